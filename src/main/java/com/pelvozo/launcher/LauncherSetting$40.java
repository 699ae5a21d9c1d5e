/*
 * Preference click handler that logs the click and then calls showInfo on the settings activity.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$40 implements Preference.OnPreferenceClickListener {

		LauncherSetting$40(LauncherSetting setting) {
			this.setting = setting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			setting.showInfo();
			// Returning false leaves the click unconsumed.
			return false;
		}

		final LauncherSetting setting;
	}
