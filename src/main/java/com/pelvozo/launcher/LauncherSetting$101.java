package com.pelvozo.launcher;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$101 implements Preference.OnPreferenceClickListener {

	LauncherSetting$101(final LauncherSetting setting, final CheckBoxPreference checkBox) {
		super();
		this.setting = setting;
		this.checkBox = checkBox;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if (checkBox.isChecked())
			SettingsHelper.LauncherSettings.setAccessibilityEnabled(setting, false);

		// Returning false leaves the framework's normal click handling in place.
		return false;
	}

	private final LauncherSetting setting;
	private final CheckBoxPreference checkBox;
}
