/*
 * Preference click handler that logs the click and then asks the settings activity to reload.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$45 implements Preference.OnPreferenceClickListener {

		LauncherSetting$45(LauncherSetting activity) {
			setting = activity;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			setting.reload();
			// Returning false leaves the click unconsumed.
			return false;
		}

		final LauncherSetting setting;
	}
