/*
 * Preference click handler that logs the click and then resets the settings through
 * LauncherSetting.resetSettings.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$24 implements Preference.OnPreferenceClickListener {

		LauncherSetting$24(LauncherSetting activity) {
			setting = activity;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
	LauncherSetting.resetSettings(setting);
	// Returning false leaves the framework's default click handling in place.
	return false;
		}

		final LauncherSetting setting;
	}
