/*
 * Builds the security and privacy settings screen from XML and wires click listeners onto its
 * entries. One entry opens pattern setup, and two open the app picker tagged 68 for locked apps or
 * 71 for guest-mode hidden apps. onActivityResult uses those same codes to write the returned app
 * list back to LauncherSettings. When the pro key package is missing, three checkboxes get a pro
 * layout and marking. Clicks on those three checkboxes are always also passed to
 * LauncherSetting.onProPreferenceClick. Screen opens, clicks and the kids-zone switch are reported
 * to MobclickAgent.
 */
package com.pelvozo.launcher.setting.pref;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.pelvozo.launcher.ChoseAppsActivity;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.locker.ChooseLockPattern;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CommonSecurityAndPrivacyPrefActivity extends PreferenceActivity {

    /**
     * These three are kept as fields so onPreferenceTreeClick can recognise them by reference;
     * each is null if its key is absent from the XML.
     */
    private CheckBoxPreference lockHiddenAppPref;
    private CheckBoxPreference enableAppLockPref;
    private CheckBoxPreference enablePrivateFolderPref;
    /**
     * Only used in onCreate to decide whether the three checkboxes get the pro treatment.
     */
    private boolean proVersion = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.settings_common_security_and_privacy);
        lockHiddenAppPref = (CheckBoxPreference) findPreference("pref_common_lock_hidden_app");
        enableAppLockPref = (CheckBoxPreference) findPreference("pref_common_enable_app_lock");
        enablePrivateFolderPref = (CheckBoxPreference) findPreference("pref_common_enable_private_folder");

        Preference changeUnlockPatternPref = findPreference("pref_common_change_unlock_pattern");
        // findPreference returns null for a key missing from the loaded XML, so every lookup here
        // is null-checked before wiring a listener.
        if(changeUnlockPatternPref != null ){
            changeUnlockPatternPref.
            setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(
                        Preference preference) {
                    LauncherSetting.logPreferenceClick(preference);
                    
                    // Opens pattern setup with code 1100, which onActivityResult does not handle,
                    // so nothing on this screen reacts to its result.
                    ChooseLockPattern.start(CommonSecurityAndPrivacyPrefActivity.this, 1100);
                    return true;
                }
            });
        }
        
        Preference selectApplicationPref = findPreference("pref_common_select_application");
        if(selectApplicationPref != null) {
            selectApplicationPref.
            setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(
                        Preference preference) {
                    LauncherSetting.logPreferenceClick(preference);
                    // Hands the stored locked-app string, parsed by AppUtils, to the picker
                    // together with this launcher's package string and a title. Code 68 tags the
                    // reply so onActivityResult saves it as the locked apps.
                    ChoseAppsActivity.startWithFilter(CommonSecurityAndPrivacyPrefActivity.this, 
                    		AppUtils.parseAppList(LauncherSettings.getLockedApps(CommonSecurityAndPrivacyPrefActivity.this)),
                    		"com.pelvozo.launcher;",
                            getString(R.string.pref_common_select_application_title), 68);
                    return true;
                }
            });
        }
        
        Preference setHiddenAppsForGuestModePref = findPreference("pref_common_set_hidden_apps_for_guest_mode");
        if(setHiddenAppsForGuestModePref != null){
            setHiddenAppsForGuestModePref.
            setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(
                        Preference preference) {
                    LauncherSetting.logPreferenceClick(preference);
                    // Same flow as the locked-app picker, but for the guest-mode hidden apps,
                    // tagged 71.
                    ChoseAppsActivity.startWithFilter(CommonSecurityAndPrivacyPrefActivity.this, 
                    		AppUtils.parseAppList(LauncherSettings.getGuestModeHiddenApps(CommonSecurityAndPrivacyPrefActivity.this)),
                    		"com.pelvozo.launcher;",
                            getString(R.string.pref_common_set_hidden_apps_for_guest_mode_title), 71);
                    return true;
                }
            });
        }
        
        final CheckBoxPreference kidzonePref = (CheckBoxPreference) findPreference("pref_common_enable_kidzone");
        if (kidzonePref != null) {
            kidzonePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // A CheckBoxPreference toggles before its click listener runs, so isChecked is
                    // the new state; the event fires only when kids zone is being switched on.
                    if (kidzonePref.isChecked()) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "enableKidsZone");
                        MobclickAgent.onEvent(
                                getApplicationContext(), "KidsZone", map);
                    }
                    return true;
                }
            });
        }

        // Looks for a separately installed key package; the result only decides whether the block
        // below restyles the three checkboxes.
        proVersion = AppUtils.isKeyInstalled(CommonSecurityAndPrivacyPrefActivity.this, "com.pelvozo.launcher.prokey", 
                "com.pelvozo.launcher.PREMIUN_KEY");
        
        if(!proVersion){
            if(lockHiddenAppPref != null) {
                // With the key installed, this block is skipped and the checkboxes keep the layout
                // from the XML.
                lockHiddenAppPref.setLayoutResource(R.layout.preference_layout_pro);

                LauncherSetting.markProPreference(this, lockHiddenAppPref);
            }

            if(enableAppLockPref != null) {
                enableAppLockPref.setLayoutResource(R.layout.preference_layout_pro);

                LauncherSetting.markProPreference(this, enableAppLockPref);
            }

            if(enablePrivateFolderPref != null) {
                enablePrivateFolderPref.setLayoutResource(R.layout.preference_layout_pro);

                LauncherSetting.markProPreference(this, enablePrivateFolderPref);
            }
        }

        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
        	actionBar.setHomeButtonEnabled(true);
	        actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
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
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The action-bar home button, enabled in onCreate, just finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Matched by reference against the stored fields. This runs whether or not the pro key is
        // installed, and super still handles the click afterwards.
        if (preference == lockHiddenAppPref ||
                preference == enableAppLockPref || 
                preference == enablePrivateFolderPref) {
            LauncherSetting.onProPreferenceClick(preference.getKey(), preference.getContext());
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Code 68 saves whatever list comes back whenever data is non-null, regardless of
        // resultCode; code 71 saves only when resultCode is RESULT_OK.
        if (requestCode == 68) {
            if (data != null) {
                String componentNames = data.getStringExtra("intent_key_apps");
                try {
                    // A failure while storing only prints a stack trace, so the screen keeps
                    // running and the old list stays in place.
                    LauncherSettings.setLockedApps(this, componentNames);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } 
        else if(requestCode == 71) {
            if(resultCode == RESULT_OK) {
                LauncherSettings.setGuestModeHiddenApps(this, data.getStringExtra("intent_key_apps"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        lockHiddenAppPref = null;
        enableAppLockPref = null;
        enablePrivateFolderPref = null;
    }

    /**
     * Starts the screen from the given context and logs a StartPrefActivity event whose type is
     * this class's name.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, CommonSecurityAndPrivacyPrefActivity.class));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", "CommonSecurityAndPrivacyPrefActivity");
        MobclickAgent.onEvent(context, "StartPrefActivity", map);
    }
}
