/*
 * Builds the settings screen for the sidebar inside the launcher from an XML preference resource.
 * The swipe-left checkbox broadcasts its new state on each click, and when it is checked it also
 * enables swipe-left through the settings helpers. Without the pro key, the background color
 * preference is shown as a pro-only item, and clicks on it are reported as pro clicks in
 * onPreferenceTreeClick. Umeng analytics records sessions in onResume/onPause and records launches
 * in start().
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

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.android.colorpicker.ColorPickerPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SidebarInLauncherPrefActivity extends PreferenceActivity {
    private ColorPickerPreference backgroundColorPref;
    private boolean premiumUnlocked = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        addPreferencesFromResource(R.xml.settings_sidebar_in_launcher);
        premiumUnlocked = AppUtils.isKeyInstalled(this, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");
        backgroundColorPref = (ColorPickerPreference) findPreference("pref_side_bar_inlauncher_background_color");
        
        // Declared final so the anonymous listener below can read it.
        final CheckBoxPreference swipeLeftPref = (CheckBoxPreference) findPreference("pref_enable_allow_swipe_left");
        if (swipeLeftPref != null) {
            swipeLeftPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(final Preference preference) {
                	LauncherSetting.onPreferenceClicked(preference);
                	// The listener returns this value: true stops the click from reaching
                	// onPreferenceTreeClick, and false, the default, lets it through.
                	boolean swipeLeftChecked = false;
                	// The broadcast is sent on every click, before any setting is written, and
                	// carries the state the box has after the click.
                	final Intent intent = new Intent("com.pelvozo.launcher.LauncherSetting.ACTION_CHANGE_BY_SIDEBAR_GOOGLENOW");
                	intent.putExtra("extra_boolean", swipeLeftPref.isChecked());
                	sendBroadcast(intent);
                    // Only enabling writes settings here. Unchecking sends the broadcast and
                    // returns false.
                    if (swipeLeftPref.isChecked()) {
                        LauncherSettings.enableSwipeLeft(SidebarInLauncherPrefActivity.this);
                        swipeLeftChecked = LauncherSetting.handleSwipeLeftEnabled(SidebarInLauncherPrefActivity.this, swipeLeftPref);
                    }
                    return swipeLeftChecked;
                }
            });
        }
        // Without the pro key the color option is shown as a pro-only item
        if (!premiumUnlocked) {
            backgroundColorPref.setLayoutResource(R.layout.preference_layout_pro);
            LauncherSetting.markAsProPreference(this, backgroundColorPref);
        }
        
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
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
        // The up arrow simply finishes the activity.
        if (item.getItemId() == android.R.id.home) {
        	finish();
            return true; 
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	// Every click in the tree is logged. The color preference is also reported as a pro click
    	// even when premiumUnlocked is true.
    	LauncherSetting.onPreferenceTreeClicked(preference);
    	if (preference == backgroundColorPref) {
			LauncherSetting.onProPreferenceClicked(preference.getKey(), preference.getContext());
		}
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Only the color preference is held in a field, so it is the only reference to clear.
    	backgroundColorPref = null;
    }
    
    /**
     * Launches this screen and logs a StartPrefActivity event tagged with this class name.
     */
    public static void start(Context context){
    	context.startActivity(new Intent(context, SidebarInLauncherPrefActivity.class));
    	
    	HashMap<String, String> maps = new HashMap<String, String>();
    	maps.put("type", "SidebarInLauncherPrefActivity");
    	MobclickAgent.onEvent(context, "StartPrefActivity", maps);
    }
}
