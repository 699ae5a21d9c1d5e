package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$111 implements Preference.OnPreferenceClickListener {

	LauncherSetting$111(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if ((setting.primaryPref != null) && setting.secondaryPref.isChecked()) {
			// The primary is cleared only after the secondary has become checked.
			setting.primaryPref.setChecked(false);
			setting.primaryPref.shouldCommit();
		}
		return false;
	}

	private final LauncherSetting setting;
}
