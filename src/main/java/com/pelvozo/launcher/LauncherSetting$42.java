/*
 * Preference click handler that logs the click and calls LauncherSetting.applyOption with false.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$42 implements Preference.OnPreferenceClickListener {

		LauncherSetting$42(LauncherSetting activity) {
			setting = activity;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
	LauncherSetting.applyOption(setting, false);
	// Returning false leaves the framework's default click handling in place.
	return false;
		}

		final LauncherSetting setting;
	}
