package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$13 implements Preference.OnPreferenceClickListener {

	LauncherSetting$13(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		// Marks the first run as done, then finishes this screen. False keeps the default click
		// handling.
		SettingsHelper.LauncherSettings.setFirstRunDone(setting, true);
		setting.finish();
		return false;
	}

	private final LauncherSetting setting;
}
