package com.pelvozo.launcher.setting.pref;

import android.preference.Preference;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.locker.UnlockPatternActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

final class CommonPrefActivity$4 implements Preference.OnPreferenceClickListener {
    final CommonPrefActivity activity;
    CommonPrefActivity$4(CommonPrefActivity activity) {
        this.activity = activity;
    }

    @Override
	public final boolean onPreferenceClick(Preference preference) {
    	LauncherSetting.logPreferenceClick(preference);
    	
    	// With no saved pattern the settings open directly. Otherwise the user must draw it first,
    	// using request code 1102.
    	String pattern = LauncherSettings.getUnlockPattern(activity);
		if (pattern == null || pattern.isEmpty()) {
			LauncherSetting.openSecurityAndPrivacy(activity);
		} else {
			UnlockPatternActivity.startUnlock(activity, 1102, null, null);
		}
		// Returning false lets the preference's default click handling run as well.
		return false;
	}

}
