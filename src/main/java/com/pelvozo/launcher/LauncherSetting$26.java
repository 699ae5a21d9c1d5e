/*
 * Click handler for a nested preference screen that logs the click and runs
 * LauncherSetting.updateScreen on the screen captured at construction.
 */
package com.pelvozo.launcher;

import android.preference.Preference;
import android.preference.PreferenceScreen;

	final class LauncherSetting$26 implements Preference.OnPreferenceClickListener {

		LauncherSetting$26(LauncherSetting setting,
				PreferenceScreen screen) {
			this.screen = screen;
			this.setting = setting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			LauncherSetting.updateScreen(screen);
			// Not consuming the click lets the default handling open the screen once it has been
			// updated.
			return false;
		}

		final LauncherSetting setting;
		private final PreferenceScreen screen;
	}
