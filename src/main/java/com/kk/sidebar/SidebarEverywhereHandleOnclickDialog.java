/*
 * Shows a tip about tapping the handle and records it as seen when the user taps its button. The
 * static isShowing flag is true from creation until the activity pauses or is destroyed, and
 * pausing also finishes it, so the tip closes as soon as it leaves the foreground.
 */
package com.kk.sidebar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

public class SidebarEverywhereHandleOnclickDialog extends Activity{
	public static boolean isShowing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sidebar_everywhere_handle_onclick);
		TextView textview_got_it = (TextView)findViewById(R.id.everywhere_handle_onclick_got_it);
		textview_got_it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip is marked shown only here, so leaving the tip any other way leaves it
				// unmarked.
				LauncherSettings.markHandleOnclickTipShown(SidebarEverywhereHandleOnclickDialog.this);
				finish();
			}
		});
		isShowing = true;
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
        isShowing = false;
        finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        isShowing = false;
	}
}
