/*
 * Preference click handler that logs the click and opens a feedback email whose subject carries
 * the app name and whose body holds device details.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.DeviceInfo;

	final class LauncherSetting$37 implements Preference.OnPreferenceClickListener {

		LauncherSetting$37(LauncherSetting launcherSetting) {
			setting = launcherSetting;
		}

		public final boolean onPreferenceClick(Preference preference) {
			LauncherSetting.logClick(preference);
	// The title resource is formatted with the app name as its argument, and DeviceInfo supplies
	// the body text.
	AppUtils.sendEmail(setting, "feedback@sample-team.example", setting.getString(
					R.string.email_feedback_title, AppUtils.getAppName(setting)), DeviceInfo
					.getDeviceInfo(setting));
	// Returning false leaves the click unconsumed.
	return false;
		}

		final LauncherSetting setting;
	}
