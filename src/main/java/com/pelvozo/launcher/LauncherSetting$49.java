/*
 * Preference click handler that logs the click and passes the clicked preference to
 * LauncherSetting.handleDefault.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$49 implements Preference.OnPreferenceClickListener {

		LauncherSetting$49(LauncherSetting activity) {
			setting = activity;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
	LauncherSetting.handleDefault(setting, preference);
	// Returning false leaves the framework's default click handling in place.
	return false;
		}

		final LauncherSetting setting;
	}
