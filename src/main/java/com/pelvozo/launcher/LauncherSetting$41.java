/*
 * Preference click handler that logs the click and then kills the app's own process.
 */
package com.pelvozo.launcher;

import android.os.Process;
import android.preference.Preference;

	final class LauncherSetting$41 implements Preference.OnPreferenceClickListener {

		LauncherSetting$41(LauncherSetting launcherSetting) {
			setting = launcherSetting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			// Logging runs first, because the process is killed right after.
			LauncherSetting.logClick(preference);
			Process.killProcess(Process.myPid());
			return false;
		}

		final LauncherSetting setting;
	}
