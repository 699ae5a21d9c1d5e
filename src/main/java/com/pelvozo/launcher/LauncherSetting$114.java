package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.util.AppUtils;

final class LauncherSetting$114 implements Preference.OnPreferenceClickListener {

	LauncherSetting$114(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		LauncherSetting.trackClick(preference);
		// Opens the market page for the pro key package. False keeps the default click handling.
		AppUtils.openMarket(setting, "com.pelvozo.launcher.prokey");
		return false;
	}

	private final LauncherSetting setting;

}
