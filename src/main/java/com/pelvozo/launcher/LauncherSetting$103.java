package com.pelvozo.launcher;

import android.preference.Preference;

final class LauncherSetting$103 implements Preference.OnPreferenceClickListener {

	LauncherSetting$103(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if (setting.hideLabelsPref.isChecked()) {
			LauncherSetting.resetCheckbox(setting, setting.hideLabelsPref);
			// The uncheck comes after resetCheckbox, so that call still sees the box checked.
			setting.hideLabelsPref.setChecked(false);
		}
		return false;
	}

	private final LauncherSetting setting;
}
