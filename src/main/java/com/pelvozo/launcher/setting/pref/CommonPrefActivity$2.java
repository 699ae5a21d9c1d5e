package com.pelvozo.launcher.setting.pref;

import android.preference.Preference;

import com.pelvozo.launcher.LauncherSetting;

final class CommonPrefActivity$2 implements Preference.OnPreferenceChangeListener {
    final CommonPrefActivity activity;

    CommonPrefActivity$2(CommonPrefActivity activity) {
        this.activity = activity;
    }

	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		LauncherSetting.logPreferenceChange(preference, value);
		
		CommonPrefActivity.refreshPreferences(activity);
		
		// Acts only when the new value differs from checkPreference's current state. The click is
		// logged only in that case.
		if((Boolean)value) {
			if(!activity.checkPreference.isChecked()) {
				LauncherSetting.logPreferenceClick(preference);
				LauncherSetting.applyEnabled(activity);
			}
		} else {
			if(activity.checkPreference.isChecked()) {
				LauncherSetting.logPreferenceClick(preference);
				LauncherSetting.applyDisabled(activity);
			}
		}
		// Returning true lets the preference store the new value.
		return true;
	}
}
