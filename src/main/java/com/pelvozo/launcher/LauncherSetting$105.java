package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.util.AccessibilityUtil;
import com.kk.accessibility.NotificationAccessibilityService;

final class LauncherSetting$105 implements Preference.OnPreferenceClickListener {

	LauncherSetting$105(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceClick(final Preference pref) {
		LauncherSetting.trackClick(pref);
		if (setting.accessibilityServicePref.isChecked()) {
			if (!AccessibilityUtil
					.isServiceEnabled(setting,
							"com.pelvozo.launcher/com.kk.accessibility.NotificationAccessibilityService")) {
				setting.requestAccessibility(setting);
				// The box is put back to unchecked because the service is not enabled yet.
				setting.accessibilityServicePref.setChecked(false);
			}
		} else
			try {
				// Exceptions while stopping are ignored.
				NotificationAccessibilityService.stop(setting);
			} catch (final Exception ex) {
			}

		return false;
	}

	private final LauncherSetting setting;
}
