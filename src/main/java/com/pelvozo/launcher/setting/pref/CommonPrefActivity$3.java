package com.pelvozo.launcher.setting.pref;

import android.content.Intent;
import android.preference.Preference;

final class CommonPrefActivity$3 implements Preference.OnPreferenceChangeListener {
    final CommonPrefActivity activity;
    CommonPrefActivity$3(CommonPrefActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the notification toolbar service for operation 100 when the value turns on and 101 when
     * it turns off.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Intent intent = null;
        // newValue must be a Boolean, or the cast throws.
        if((Boolean)newValue) {
            intent = new Intent(
        			"com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR")
        			.setPackage(activity.getPackageName())
        			.putExtra(
        					"extra_tools_notify_operation",
        					100);
    		activity.startService(intent);
        } else {
            intent = new Intent(
        			"com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR")
        			.setPackage(activity.getPackageName())
        			.putExtra(
        					"extra_tools_notify_operation",
        					101);
        	activity.startService(intent);
        }
        // True lets the new value be saved.
        return true;
    }

}
