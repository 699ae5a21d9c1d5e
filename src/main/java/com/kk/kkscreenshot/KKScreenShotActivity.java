/*
 * Turns the screenshot service on and off and keeps that choice in shared preferences under
 * ScreenShotService.prefOpenKey, so a later onCreate restarts the service and restores the running
 * layout. Starting shows the stop button and tips and registers a receiver for
 * ACTION_STOP_SCREENSHOT_SERVICE. The stop button and that broadcast both go through
 * stopScreenShot, which reverses each of those steps and stores false. The watch button hands an
 * image view intent to whatever app can take it.
 */
package com.kk.kkscreenshot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.kk.kkscreenshot.service.ScreenShotService;
import com.umeng.analytics.MobclickAgent;

public class KKScreenShotActivity extends Activity {

	private Button startButton;
	private Button stopButton;
	private Button watchButton;
	private TextView tipsView;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenshot_activity_kkscreenshot);
		startButton = (Button) findViewById(R.id.start);
		stopButton = (Button) findViewById(R.id.stop);
		watchButton = (Button) findViewById(R.id.watch);
		tipsView = (TextView) findViewById(R.id.tips);
		startButton.setOnClickListener(buttonClickListener);
		stopButton.setOnClickListener(buttonClickListener);
		watchButton.setOnClickListener(buttonClickListener);
		// The file is named after the package and opened in multi-process mode, so a write made
		// from another process is picked up when the file is reopened.
		preferences = getSharedPreferences(getPackageName(),
				Context.MODE_MULTI_PROCESS);
		boolean isScreenShotOpen = preferences.getBoolean(
				ScreenShotService.prefOpenKey, false);
		// A stored true restarts the service and re-registers the stop receiver, mirroring the
		// start button without rewriting the flag.
		if (isScreenShotOpen) {
			Intent intent = new Intent(KKScreenShotActivity.this,
					ScreenShotService.class);
			startService(intent);
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.VISIBLE);
			registerStopReceiver();
		}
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


	private void registerStopReceiver() {
		registerReceiver(stopReceiver, new IntentFilter(
				"com.kk.kkscreenshot.ACTION_STOP_SCREENSHOT_SERVICE"));
	}

	/**
	 * The stop button and the stop broadcast both end here.
	 */
	protected final void stopScreenShot() {
		Intent intent = new Intent(KKScreenShotActivity.this,
				ScreenShotService.class);
		stopService(intent);
		stopButton.setVisibility(View.GONE);
		startButton.setVisibility(View.VISIBLE);
		tipsView.setVisibility(View.INVISIBLE);
		// commit writes synchronously, so the next onCreate reads false.
		preferences.edit()
				.putBoolean(ScreenShotService.prefOpenKey, false)
				.commit();
		// Unregistering a receiver that is not registered throws IllegalArgumentException. It is
		// ignored here and in onDestroy.
		try {
			unregisterReceiver(stopReceiver);
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(stopReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	BroadcastReceiver stopReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// TextUtils.equals also accepts a null action.
			if (intent != null
					&& TextUtils
							.equals(
									"com.kk.kkscreenshot.ACTION_STOP_SCREENSHOT_SERVICE",
									intent.getAction())) {
				stopScreenShot();
			}
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start:
				Intent intent = new Intent(KKScreenShotActivity.this,
						ScreenShotService.class);
				startService(intent);
				startButton.setVisibility(View.GONE);
				stopButton.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
				preferences.edit()
						.putBoolean(ScreenShotService.prefOpenKey, true)
						.commit();
				registerStopReceiver();
				break;
			case R.id.stop:
				stopScreenShot();
				break;
			case R.id.watch:
				// If no app handles an image view intent, the exception is ignored and nothing
				// opens.
				Intent intentScreenShot = new Intent(Intent.ACTION_VIEW);
				intentScreenShot.setType("image/*");
				try {
					startActivity(intentScreenShot);
				} catch (ActivityNotFoundException e) {
				}
				break;
			}
		}
	};
}
