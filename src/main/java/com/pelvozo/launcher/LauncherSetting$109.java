package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.setting.SettingsHelper;

final class LauncherSetting$109 implements Preference.OnPreferenceChangeListener {

	LauncherSetting$109(final LauncherSetting setting) {
		super();
		this.setting = setting;
	}

	public boolean onPreferenceChange(final Preference preference, final Object o) {
		LauncherSetting.trackChange(preference, o);
		// Values arrive as numeric strings, and parseInt throws on anything else.
		final int currGestureMode = Integer.parseInt((String) o);

		if (SettingsHelper.LauncherSettings.getGestureMode(setting) != currGestureMode) {
			// Modes 2, 3 and 4 set swipe-up to "13". Modes 0 and 1 notify Launcher and set "8".
			// Any other mode only notifies Launcher.
			if (currGestureMode != 2 && currGestureMode != 4 && currGestureMode != 3) {
				Launcher.onGestureModeChanged();
				if (currGestureMode == 1 || currGestureMode == 0) {
					SettingsHelper.LauncherSettings.setPreference(setting, "pref_guesture_swipe_up", "8");
				}
			} else
				SettingsHelper.LauncherSettings.setPreference(setting, "pref_guesture_swipe_up", "13");
		}

		// This runs even when the mode is unchanged.
		LauncherSetting.applyGestureMode(setting, currGestureMode);
		return true;
	}

	private final LauncherSetting setting;
}
