package com.pelvozo.launcher;

import android.preference.Preference;

import com.kk.accessibility.NotificationAccessibilityService;

final class LauncherSetting$104 implements Preference.OnPreferenceClickListener {

	LauncherSetting$104(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if (!setting.notificationAccessPref.isChecked())
			try {
				// Any exception thrown while stopping is swallowed, so the click handler still
				// returns normally.
				NotificationAccessibilityService.stop(setting);
			} catch (final Exception ex) {
			}
		return false;
	}

	private final LauncherSetting setting;
}
