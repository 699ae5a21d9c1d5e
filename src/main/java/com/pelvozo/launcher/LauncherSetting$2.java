/*
 * Preference click handler that logs the click and then refreshes the settings through
 * LauncherSetting.refreshSettings.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$2 implements Preference.OnPreferenceClickListener {

		LauncherSetting$2(LauncherSetting launcherSetting) {
			setting = launcherSetting;
		}

		public final boolean onPreferenceClick(Preference pref) {
	LauncherSetting.logClick(pref);
	LauncherSetting.refreshSettings(setting);
	// Returning false leaves the click unconsumed, so the framework still runs its default
	// handling.
	return false;
		}

		final LauncherSetting setting;
	}
