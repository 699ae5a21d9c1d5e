/*
 * Preference click handler that logs the click and then asks AppUtils to open the rating page for
 * this app.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.preference.Preference;

import com.pelvozo.launcher.util.AppUtils;

	final class LauncherSetting$35 implements Preference.OnPreferenceClickListener {

		LauncherSetting$35(LauncherSetting setting) {
			this.setting = setting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
	// The settings activity serves as the Context that AppUtils needs to start the rating page.
	AppUtils.rateApp((Context) setting);
	return false;
		}

		final LauncherSetting setting;
	}
