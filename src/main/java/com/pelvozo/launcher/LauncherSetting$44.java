/*
 * Preference click handler that logs the click and then calls LauncherSetting.openPreferences with
 * the settings activity as the Context.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.preference.Preference;

	final class LauncherSetting$44 implements Preference.OnPreferenceClickListener {

		LauncherSetting$44(LauncherSetting fixedlauncher) {
			setting = fixedlauncher;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			LauncherSetting.openPreferences((Context) setting);
			// Returning false leaves the click unconsumed.
			return false;
		}

		final LauncherSetting setting;
	}
