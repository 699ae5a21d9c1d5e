/*
 * Builds the common settings screen from XML, then gives each preference a listener that keeps a
 * reference back to this activity. refreshPreferences sets the sidebar switch from the stored
 * state in SettingsHelper and shows the chosen mode's label as its summary. It runs once at
 * creation and again inside the sidebar listener, so checkPreference must be assigned before
 * either call. The security entry may first open an unlock pattern screen with request code 1102,
 * and onActivityResult continues to the security settings only when that screen returns RESULT_OK.
 */
package com.pelvozo.launcher.setting.pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.locker.UnlockPatternActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The common settings: the sidebar switch, the notification toolbar, security and privacy, and
 * the launcher mode. Reached from the hidden apps notice and a launcher dialog.
 */
public class CommonPrefActivity extends PreferenceActivity {

    /** The sidebar switch (key pref_sidebar_enable). */
    TwoStatePreference checkPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_common);

        // Must be assigned before refreshPreferences reads it below; a missing key or a preference
        // of another type fails here with a null or cast error.
        checkPreference = (TwoStatePreference) findPreference("pref_sidebar_enable");
        checkPreference.setOnPreferenceChangeListener(new SidebarSwitchListener(this));
        CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_notification_toolbar");
        toolbarPref.setOnPreferenceChangeListener(new NotificationToolbarListener(this));
        findPreference("pref_common_security_and_privacy")
                .setOnPreferenceClickListener(new SecurityAndPrivacyClickListener(this));
        findPreference("pref_gesture_mode").setOnPreferenceChangeListener(new LauncherModeListener(this));
        refreshPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause, so the analytics session covers exactly
        // the time this screen is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1102: the unlock pattern was drawn (or just created).
        if (requestCode == 1102 && resultCode == RESULT_OK) {
            LauncherSetting.openSecurityAndPrivacy(this);
        }
    }

    /** Shows the stored sidebar state and the chosen mode. */
    public static void refreshPreferences(CommonPrefActivity activity) {
        activity.checkPreference.setChecked(SettingsHelper.isSidebarEnabled(activity));
        ListPreference modePref = (ListPreference) activity.findPreference("pref_gesture_mode");
        // getEntry is the label matching the stored value, or null when no value matches, which
        // clears the summary.
        modePref.setSummary(modePref.getEntry());
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonPrefActivity.class));
        // The event is logged after the activity is launched, with the activity's name under
        // "type".
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "CommonPrefActivity");
        MobclickAgent.onEvent(context, "StartPrefActivity", map);
    }

    static final class SidebarSwitchListener implements Preference.OnPreferenceChangeListener {
        final CommonPrefActivity activity;

        SidebarSwitchListener(CommonPrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object value) {
            LauncherSetting.logPreferenceChange(preference, value);

            // Runs before the comparison and resets the switch to the state stored in
            // SettingsHelper, so the checks below compare the new value with the stored state
            // rather than with the switch's own value.
            CommonPrefActivity.refreshPreferences(activity);

            // If value is true and the stored state is false, the sidebar is enabled; if value is
            // true and the stored state is already true, nothing is applied or logged as a click.
            if((Boolean)value) {
                if(!activity.checkPreference.isChecked()) {
                    LauncherSetting.logPreferenceClick(preference);
                    LauncherSetting.applyEnabled(activity);
                }
            } else {
                if(activity.checkPreference.isChecked()) {
                    LauncherSetting.logPreferenceClick(preference);
                    LauncherSetting.applyDisabled(activity);
                }
            }
            return true;
        }
    }

    static final class NotificationToolbarListener implements Preference.OnPreferenceChangeListener {
        final CommonPrefActivity activity;
        NotificationToolbarListener(CommonPrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            Intent intent = null;
            // The same action is sent either way, with operation 100 when checked and 101 when
            // unchecked; setPackage limits delivery to a service in this app.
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
            // Returning true lets the checkbox save the new state.
            return true;
        }

    }

    static final class SecurityAndPrivacyClickListener implements Preference.OnPreferenceClickListener {
        final CommonPrefActivity activity;
        SecurityAndPrivacyClickListener(CommonPrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            LauncherSetting.logPreferenceClick(preference);

            // With no pattern saved (null or empty), the security screen opens directly; otherwise
            // the pattern must be drawn first, and the result returns through onActivityResult
            // with code 1102.
            String pattern = LauncherSettings.getUnlockPattern(activity);
            if (pattern == null || pattern.isEmpty()) {
                LauncherSetting.openSecurityAndPrivacy(activity);
            } else {
                UnlockPatternActivity.startUnlock(activity, 1102, null, null);
            }
            // Returning false leaves the click unconsumed, so the preference's default click
            // handling still runs.
            return false;
        }

    }

    static final class LauncherModeListener implements Preference.OnPreferenceChangeListener {
        final CommonPrefActivity activity;
        LauncherModeListener(CommonPrefActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference,
                Object newValue) {
            LauncherSetting.logPreferenceChange(preference, newValue);

            // The list values must be integer strings; any other value throws
            // NumberFormatException before anything is applied.
            final int themeColor = Integer.parseInt((String) newValue);

            // The swipe-up gesture is reset only when the mode changes. For example, switching
            // from 0 to 3 stores "13" without calling onThemeColorChanged, while switching from 3
            // to 1 calls it and stores "8".
            if (LauncherSettings.getThemeColor(activity) != themeColor) {
                if(themeColor == 2 || themeColor == 4 || themeColor == 3) {
                    LauncherSettings.putString(activity, "pref_guesture_swipe_up", "13");

                } else if(themeColor == 0 || themeColor == 1){
                    Launcher.onThemeColorChanged();

                    LauncherSettings.putString(activity, "pref_guesture_swipe_up", "8");

                } else {
                    Launcher.onThemeColorChanged();
                }
            }
            // Applied on every change, even when the mode is the same as the stored one.
            LauncherSetting.applyThemeColor(activity, themeColor);
            return true;
        }
    }
}
