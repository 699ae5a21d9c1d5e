package com.pelvozo.launcher.setting.pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.TwoStatePreference;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.umeng.a.b;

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

        checkPreference = (TwoStatePreference) findPreference("pref_sidebar_enable");
        checkPreference.setOnPreferenceChangeListener(new CommonPrefActivity$2(this));
        CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_notification_toolbar");
        toolbarPref.setOnPreferenceChangeListener(new CommonPrefActivity$3(this));
        findPreference("pref_common_security_and_privacy")
                .setOnPreferenceClickListener(new CommonPrefActivity$4(this));
        findPreference("pref_gesture_mode").setOnPreferenceChangeListener(new CommonPrefActivity$5(this));
        refreshPreferences(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b.a(this);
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
        modePref.setSummary(modePref.getEntry());
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonPrefActivity.class));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "CommonPrefActivity");
        b.a(context, "StartPrefActivity", map);
    }
}
