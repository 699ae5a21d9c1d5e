package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$108 implements Preference.OnPreferenceClickListener {

	LauncherSetting$108(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		// Resets the layout on every click. False keeps the default click handling.
		LauncherSetting.resetLayout(setting);
		return false;
	}

	private final LauncherSetting setting;
}
