/*
 * Click handler for the second of two default checkboxes; it mirrors the first one's handler with
 * code 3102 and with the roles of the checkboxes swapped.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$48 implements Preference.OnPreferenceClickListener {

		LauncherSetting$48(LauncherSetting activity) {
			setting = activity;
		}

	public final boolean onPreferenceClick(Preference preference) {
		LauncherSetting.logClick(preference);
		if (setting.secondDefaultCheck.isChecked()) {
			// Code 3102 goes to access$7400 before the checkbox is cleared.
			LauncherSetting.access$7400(setting, 3102);
			setting.secondDefaultCheck.setChecked(false);
		} else {
			// If the first checkbox is checked, nothing happens; if both are clear, the dialog is
			// shown.
			if (!setting.firstDefaultCheck.isChecked())
				setting.showDefaultDialog(setting);
		}
		return false;
	}

		final LauncherSetting setting;
	}
