/*
 * An activity that closes the sidebar overlay whenever it loses the foreground and finishes itself
 * on the finish broadcast; its receiver lives from onCreate to onDestroy.
 */
package com.kk.sidebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import com.pelvozo.launcher.util.AppUtils;

public class SidebarMainActivity extends Activity {
	private ActivityReceiver receiver;
	/**
	 * Keeps repeated finish broadcasts from calling finish more than once; reset on create and
	 * destroy.
	 */
	private boolean finishRequested;

	public class ActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("org.omnirom.omniswitch.ACTION_FINISH_ACTIVITY".equals(action) && !finishRequested) {
				finishRequested = true;
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		finishRequested = false;
		receiver = new ActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.omnirom.omniswitch.ACTION_FINISH_ACTIVITY");
		// Registered before super.onCreate and paired with the unregister in onDestroy.
		// From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
		AppUtils.registerReceiver(this, receiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
	    // force hiding overlay
	    sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
	    super.onPause();
	    com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	public void onResume() {
		super.onResume();  
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so this relies on the registration in onCreate having run.
		unregisterReceiver(receiver);
		finishRequested = false;
		super.onDestroy();
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
