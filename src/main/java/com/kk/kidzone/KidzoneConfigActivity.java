/*
 * Shows the Kids Zone preference screen and copies the internet, time and airplane choices into
 * the "Kids_Zone" shared preferences, which NetworkControl reads back. Changing the internet
 * choice also switches Wi-Fi and mobile data immediately. The airplane flag is stored only below
 * API 17. A premium key check decides whether the more-apps entry gets the pro layout or opens a
 * notice dialog.
 */
package com.kk.kidzone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

public class KidzoneConfigActivity extends PreferenceActivity {

	private boolean proUnlocked = false;
	private Preference moreAppsPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		addPreferencesFromResource(R.xml.kidzone_setting_config);  
		// NetworkControl opens the same file name with the same mode, so values written here drive
		// its isWifiSwitchOn and isGprsSwitchOn checks.
		final SharedPreferences config = getSharedPreferences("Kids_Zone",
				Context.MODE_MULTI_PROCESS);
		
        final ListPreference prefer_wifi = (ListPreference) findPreference("config_internet");
		prefer_wifi
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// "0" turns off both Wi-Fi and data, "1" turns both on, and "2" allows
						// Wi-Fi only. Any other number changes nothing but is still saved. A
						// non-numeric value throws NumberFormatException.
						switch(Integer.parseInt((String)newValue)){
						case 0:
							NetworkControl.setWifiEnabled2(KidzoneConfigActivity.this, false);
							NetworkControl.setMobileDataEnabled(KidzoneConfigActivity.this, false);
							break;
							default:
							break;
						case 1:
							NetworkControl.setWifiEnabled2(KidzoneConfigActivity.this, true);
							NetworkControl.setMobileDataEnabled(KidzoneConfigActivity.this, true);
							break;
						case 2:
							NetworkControl.setWifiEnabled2(KidzoneConfigActivity.this, true);
							NetworkControl.setMobileDataEnabled(KidzoneConfigActivity.this, false);
							break;
						}
						// The value is saved after the radios are switched. Returning true lets
						// the ListPreference keep the new value as well.
						config.edit().putString("config_internet", (String)newValue)
								.commit();
						return true;
					}
				});
		
		ListPreference prefer_time = (ListPreference) findPreference("config_time");
		prefer_time
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// This value is only stored here; nothing in this screen acts on it.
						config.edit().putString("config_time", (String) newValue)
								.commit();
						return true;
					}
				});

		    final CheckBoxPreference prefer_airplane = (CheckBoxPreference) findPreference("air_plane_mode");
			prefer_airplane
					.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference preference) {
							// isChecked already reads the toggled state. On API 17 and above,
							// checking the box only shows a toast and stores nothing.
							if (prefer_airplane.isChecked()) {
								if (Build.VERSION.SDK_INT >= 17) {//Above android 4.2.
									Toast.makeText(KidzoneConfigActivity.this, R.string.not_support_airplane, Toast.LENGTH_SHORT).show();
								} else {
									config.edit().putBoolean("air_plane_mode", true)
										.commit();
								}
								
							} else {
								// Unchecking clears the stored flag on every API level.
								config.edit().putBoolean("air_plane_mode", false)
										.commit();
							}
							
							return true;
						}
					});
			
		moreAppsPref = findPreference("kidzone_more_apps");

		// Without the key, the entry gets the pro layout and is set up by LauncherSetting. With
		// the key, clicking it shows the notice dialog instead.
		proUnlocked = AppUtils.hasPremiumKey(this, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");
		if (!proUnlocked) {
			
			if (moreAppsPref != null) {
				moreAppsPref.setLayoutResource(R.layout.preference_layout_pro);
				LauncherSetting.setupProPreference(this, moreAppsPref);
			}
		} else {
			 if(moreAppsPref!=null) {
				 moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					 public boolean onPreferenceClick(Preference preference) {
						 showProNotice();
						 return true;
					 }
				 });
			 }
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The OK button has no listener, so it only dismisses the dialog.
	 */
	protected final void showProNotice() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.notice).setMessage(R.string.kidzone_pro_tips);
		dialog.setPositiveButton(R.string.ok, null);
		dialog.show();
	}
}
