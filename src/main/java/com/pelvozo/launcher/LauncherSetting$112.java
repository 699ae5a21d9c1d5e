package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$112 implements Preference.OnPreferenceClickListener {

	LauncherSetting$112(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		boolean returnValue = false;
		if (setting.primaryPref.isChecked()) {
			if (setting.secondaryPref != null) {
				setting.secondaryPref.setChecked(false);
				setting.secondaryPref.shouldCommit();
			}
			returnValue = LauncherSetting.confirmPreference(setting, setting.primaryPref);
		}
		// This stays false when the primary is unchecked, so default click handling proceeds.
		return returnValue;
	}

	private final LauncherSetting setting;
}
