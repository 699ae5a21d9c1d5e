/*
 * Click handler for the first of two default checkboxes; it clears this checkbox when checked, and
 * otherwise shows the default dialog only if neither checkbox is checked.
 */
package com.pelvozo.launcher;

import android.preference.Preference;

	final class LauncherSetting$47 implements Preference.OnPreferenceClickListener {

		LauncherSetting$47(LauncherSetting launcherSetting) {
			setting = launcherSetting;
		}

	public final boolean onPreferenceClick(Preference preference) {
		LauncherSetting.logClick(preference);
		if (setting.firstDefaultCheck.isChecked()) {
			// Code 3101 goes to access$7400 before the checkbox is cleared.
			LauncherSetting.access$7400(setting, 3101);
			setting.firstDefaultCheck.setChecked(false);
		} else {
			// If the second checkbox is checked, nothing happens; if both are clear, the dialog is
			// shown.
			if (!setting.secondDefaultCheck.isChecked())
				setting.showDefaultDialog(setting);
		}
		return false;
	}

		final LauncherSetting setting;
	}
