/*
 * Shows a full-width progress dialog over this activity and closes itself when the
 * ACTION_PROGRESSBAR_DISMISS broadcast arrives. The receiver is registered in onCreate before the
 * dialog appears. It is removed in onDestroy, after the dialog is dismissed.
 */
package com.kk.kkscreenshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelvozo.launcher.R;
import com.kk.kkscreenshot.util.ScreenMetrics;
import com.umeng.analytics.MobclickAgent;

public class HidenActivity extends Activity {

	private Dialog screenshotingDialog;

	private BroadcastReceiver dismissReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishing leads to onDestroy, which does the dialog and receiver cleanup.
			if (intent != null
					&& "com.kk.kkscreenshot.ACTION_PROGRESSBAR_DISMISS"
							.equals(intent.getAction())) {
				HidenActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(dismissReceiver, new IntentFilter(
				"com.kk.kkscreenshot.ACTION_PROGRESSBAR_DISMISS"));
		screenshotingDialog = new Dialog(this,
				android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		screenshotingDialog.setContentView(R.layout.screenshot_screenshoting);
		screenshotingDialog.show();
		// Width -1 is MATCH_PARENT. Height is 80 dp in pixels, so a density of 2.0 gives 160 px.
		screenshotingDialog.getWindow().setLayout(-1, (int) (80.0F * ScreenMetrics.density));
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (screenshotingDialog != null && screenshotingDialog.isShowing()) {
			screenshotingDialog.dismiss();
		}
		if (dismissReceiver != null) {
			// Unregistering a receiver that is not registered throws, so any failure is ignored.
			try {
				unregisterReceiver(dismissReceiver);
			} catch (Exception e) {
			}
		}
		super.onDestroy();
	}

}
