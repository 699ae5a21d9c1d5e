/*
 * Shows a small dialog-like activity in one of three modes, chosen from its launch intent. In
 * push-notice mode it shows a stored notice and counts down how many times that notice may still
 * appear. In direct-log mode it shows the cached update log with a store button. Otherwise it
 * starts CheckUpdateService and fills in the text and buttons from the result passed back through
 * resultReceiver. The destroyed flag stops a late result from touching the views after the
 * activity has gone.
 */
package com.pelvozo.launcher.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class CheckUpdateActivity extends Activity {
	
	private final String logTag = "hi_" + CheckUpdateActivity.class
			.getSimpleName();
	
	private TextView titleView;
	private TextView messageView;
	private Button midButton;
	private Button cancelButton;
	private Button okButton;
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_update_version_activity);
		
		
		titleView = (TextView) this.findViewById(R.id.custom_title);
		messageView = (TextView) this.findViewById(R.id.message);				
		midButton = (Button) this.findViewById(R.id.btn_mid);
		cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		okButton = (Button) this.findViewById(R.id.btn_ok);
		
		// The push-notice mode returns early and never starts an update check.
		boolean bypushnotice = getIntent().getBooleanExtra("extra_push_message",false);
		
		if(bypushnotice) {
			final SharedPreferences setting = UpdatePreferences.getInstance(CheckUpdateActivity.this).getPreferences();
			String msg = setting.getString("notice_show_msg", "");
			
			titleView.setText(R.string.notice);
			messageView.setText(msg);
			midButton.setOnClickListener(new View.OnClickListener() {@Override
				public void onClick(View v) {	
					int times=setting.getInt("notice_show_times", 0);
					// A stored count of -1 is never decremented. Any other value goes down by one
					// on each dismissal, so 3 becomes 2.
					if(times!=-1)
						setting.edit().putInt("notice_show_times", times-1).commit();
					finish();
				}
			});
			
			return;
		}
		
		titleView.setText(R.string.check_update_title);
		messageView.setText(R.string.checking_update);
		midButton.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View v) {	
				finish();
			}
		});
		
		// If no cached log is stored, this branch falls through to a live check instead of showing
		// an empty dialog.
		if(getIntent().getBooleanExtra(EXTRA_UPDATE_LOG_DIRECT, false)) {
			final String log = UpdatePreferences.getInstance(CheckUpdateActivity.this).getPreferences()
					.getString(UpdatePreferences.PREF_UPDATE_LOG, null);
			if(log != null) {
				messageView.setText(Html.fromHtml(log));
				midButton.setVisibility(View.GONE);
				okButton.setVisibility(View.VISIBLE);
				okButton.setText(R.string.premium_dialog_playstore);
				okButton.setOnClickListener(new View.OnClickListener() {@Override
					public void onClick(View v) {	
						AppUtils.openPlayStore(CheckUpdateActivity.this);
						finish();
					}
				});
				return;
			}
		}
		
		// The true argument and the "use_cache" extra are passed to CheckUpdateService unchanged,
		// and the outcome arrives in resultReceiver.
		CheckUpdateService.startCheck(this, true, 
				getIntent().getBooleanExtra(
						"use_cache", false), 
				resultReceiver);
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
	public void onDestroy(){
		// Set before the superclass call, so any result delivered from now on is dropped by the
		// receiver.
		destroyed = true;
		super.onDestroy();
	}
	
	/**
	 * The Handler is created while the activity is constructed, so results are delivered to the
	 * looper of the creating thread.
	 */
	private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			
			if(destroyed) return;
			
			switch(resultCode) {
			// check finished
			case 0:
				final String changeLog = resultData.getString("change_log");
				final String httpUrl = resultData.getString("http_url");	
				final String marketUrl = resultData.getString("market_url");
				
				final boolean isLatest = resultData.getBoolean("is_latest");
				
				// When the check reports the app is up to date, only the message changes, and the
				// mid button stays as the way to close.
				if(isLatest) {
					messageView.setText(R.string.check_update_is_latest_msg);
					return;
				}
							
				// The mid button is hidden only when a change log exists. The store and download
				// buttons each appear only when their URL is non-empty.
				if(changeLog != null) {
					messageView.setText(Html.fromHtml(changeLog));
					midButton.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(marketUrl)) {
					okButton.setVisibility(View.VISIBLE);
					okButton.setText(R.string.premium_dialog_playstore);
					okButton.setOnClickListener(new View.OnClickListener() {@Override
						public void onClick(View v) {	
							AppUtils.openMarketUrl(CheckUpdateActivity.this, marketUrl);
							finish();
						}
					});
				}
				if(!TextUtils.isEmpty(httpUrl)) {
					cancelButton.setVisibility(View.VISIBLE);
					cancelButton.setText(R.string.download);
					cancelButton.setOnClickListener(new View.OnClickListener() {@Override
						public void onClick(View v) {	
							AppUtils.openDownloadUrl(CheckUpdateActivity.this, httpUrl);
								finish();
						}
					});
				}
				break;
			// check failed
			case 1:
				Toast.makeText(CheckUpdateActivity.this, R.string.check_update_failed_toast, Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Any result code other than 0 or 1 closes the activity without a message.
			default:
				finish();
				break;
			}
			
		}
	};

	public static final String EXTRA_UPDATE_LOG_DIRECT = "EXTRA_UPDATE_LOG_DIRECT";

	/**
	 * Opens this activity in direct-log mode.
	 */
	public static void showCachedUpdateLog(Context context) {
		Intent intent = new Intent(context, CheckUpdateActivity.class);
		intent.putExtra(EXTRA_UPDATE_LOG_DIRECT, true);
		context.startActivity(intent);
	}
}
