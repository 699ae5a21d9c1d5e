package com.pelvozo.launcher.setting.pref;

import android.preference.Preference;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

final class CommonPrefActivity$5 implements Preference.OnPreferenceChangeListener {
    final CommonPrefActivity activity;
    CommonPrefActivity$5(CommonPrefActivity activity) {
        this.activity = activity;
    }

	@Override
	public final boolean onPreferenceChange(Preference preference,
			Object newValue) {
		LauncherSetting.logPreferenceChange(preference, newValue);
	    
	    // newValue is a numeric string; anything else throws NumberFormatException.
	    final int themeColor = Integer.parseInt((String) newValue);
		
        // The gesture and notify steps run only on a real change. applyThemeColor runs every time.
        if (LauncherSettings.getThemeColor(activity) != themeColor) {
            // Colors 2, 3 and 4 set the swipe-up gesture to "13" and skip onThemeColorChanged.
            if(themeColor == 2 || themeColor == 4 || themeColor == 3) {
                LauncherSettings.putString(activity, "pref_guesture_swipe_up", "13");

            } else if(themeColor == 0 || themeColor == 1){
                Launcher.onThemeColorChanged();
                
                LauncherSettings.putString(activity, "pref_guesture_swipe_up", "8");

            } else {
                Launcher.onThemeColorChanged();
            }
        }
        LauncherSetting.applyThemeColor(activity, themeColor);
        return true;
	}
}
