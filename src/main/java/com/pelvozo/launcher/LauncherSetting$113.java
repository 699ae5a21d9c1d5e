package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.update.CheckUpdateActivity;

final class LauncherSetting$113 implements Preference.OnPreferenceClickListener {

	LauncherSetting$113(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// This listener records no click and returns true, marking the click as handled.
		CheckUpdateActivity.showCachedUpdateLog(setting);
		return true;
	}

	private final LauncherSetting setting;
}
