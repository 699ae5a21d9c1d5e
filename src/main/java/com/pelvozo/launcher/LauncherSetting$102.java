package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$102 implements Preference.OnPreferenceClickListener {

	LauncherSetting$102(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		// Records the click, then restores defaults. Returning false keeps the default click
		// handling.
		LauncherSetting.restoreDefaults(setting);
		return false;
	}

	private final LauncherSetting setting;
}
