/*
 * Builds the desktop screen-management settings from XML, wiring a lock-desktop checkbox and a
 * how-to-add help entry. Each click is first reported through logPreferenceClick under the
 * preference's key. Checking the lock-desktop box writes desktop-editable as false to
 * LauncherSettings, and the help entry shows a dialog. launch starts the screen and records the
 * opening.
 */
package com.pelvozo.launcher.setting.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DesktopScreenManagementPrefActivity extends PreferenceActivity {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settings_desktop_screen_management);
        final CheckBoxPreference lockDesktopPref = (CheckBoxPreference) findPreference("pref_desktop_lock_desktop");
        if (lockDesktopPref != null) {
            lockDesktopPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    
                    logPreferenceClick(preference);
                    
                    // The checkbox has already toggled when this runs, so checking it marks the
                    // desktop as not editable; unchecking writes nothing here.
                    if (lockDesktopPref.isChecked()) {
                        LauncherSettings.setDesktopEditable(DesktopScreenManagementPrefActivity.this, false);
                    }
                    
                    return true;
                }
            });
        }
        Preference howToAddPref = findPreference("pref_destop_how_to_add_desktop");
        if (howToAddPref != null) {
            howToAddPref.
            setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    logPreferenceClick(preference);
                    // Only a title and a message are set; the dialog has no buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DesktopScreenManagementPrefActivity.this);
                    builder.setTitle(R.string.pref_desktop_how_to_add_desktop_title);
                    builder.setMessage(R.string.pref_destop_how_to_add_desktop_content);
                    builder.show();
                    return true;
                }
            });
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    /**
     * Sends the preference key as the type under one shared event name. Any exception, including a
     * null preference failing on getKey, is swallowed so logging never breaks the click.
     */
    public static void logPreferenceClick(Preference preference) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", preference.getKey());
            MobclickAgent.onEvent(
                    preference.getContext(), "ScreenManagementPrefActivity_onPreferenceClick", map);
        } catch (Exception e) {
        }
    }
    
    /**
     * Follows the same start-then-log pattern as the security settings screen, with this class's
     * name as the event type.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, DesktopScreenManagementPrefActivity.class));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "DesktopScreenManagementPrefActivity");
        MobclickAgent.onEvent(context, "StartPrefActivity", map);
    }
    
}
