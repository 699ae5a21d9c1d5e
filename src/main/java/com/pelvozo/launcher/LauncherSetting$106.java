package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$106 implements Preference.OnPreferenceClickListener {

	LauncherSetting$106(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		// Binds whatever preference is currently held in pendingPref. Returning false keeps the
		// default click handling.
		setting.bindPreference(setting, setting.pendingPref);
		return false;
	}

	private final LauncherSetting setting;
}
