/*
 * Preference click handler that broadcasts the launcher's exit action, clears default settings
 * when LauncherSetting.access$7200 returns true, and then closes the settings activity.
 */
package com.pelvozo.launcher;

import android.content.Intent;
import android.preference.Preference;

	final class LauncherSetting$46 implements Preference.OnPreferenceClickListener {

		LauncherSetting$46(LauncherSetting setting) {
			this.setting = setting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
			Intent intent = new Intent(
					"com.pelvozo.launcher.broadcast.action_exit_launcher");
			// The broadcast is sent before finish, so receivers hear it while the activity is
			// still alive.
			setting.sendBroadcast(intent);
			if (LauncherSetting.access$7200(setting)) {
				LauncherSetting.clearDefaults(setting);
			}
			// finish runs whether or not the defaults were cleared.
			setting.finish();
			return false;
		}

		final LauncherSetting setting;
	}
