package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$107 implements Preference.OnPreferenceClickListener {

	LauncherSetting$107(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		// Refreshes the settings on every click. False leaves the default click handling in place.
		setting.refreshSettings(setting);
		return false;
	}

	private final LauncherSetting setting;
}
