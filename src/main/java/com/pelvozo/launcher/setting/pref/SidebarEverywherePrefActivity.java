/*
 * Builds the sidebar drag handle settings screen from an XML preference resource, then looks up
 * preferences by key and attaches listeners that write settings through LauncherSettings and
 * LauncherSetting. The transparency checkbox and the opacity seek bar share one stored opacity
 * value, and each listener updates the other control so they stay in step. Clicking the adjust
 * item opens a HandleAdjustWindow, which is kept so it can be laid out again when the
 * configuration changes. Without the pro key, the background color preference is shown as a
 * pro-only item. Umeng analytics records sessions in onResume/onPause and records launches in
 * start().
 */
package com.pelvozo.launcher.setting.pref;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.MenuItem;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;
import com.android.colorpicker.ColorPickerPreference;
import com.kk.sidebar.ui.HandleAdjustWindow;
import com.kk.sidebar.ui.SeekBarPreference;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SidebarEverywherePrefActivity extends PreferenceActivity {
    private ColorPickerPreference backgroundColorPref;
    /**
     * Holds the last window opened from the adjust item so onConfigurationChanged can lay it out
     * again; it is null until the first click.
     */
    private Preference adjustHandlePref; 
    HandleAdjustWindow sidebarView;
    SeekBarPreference opacityPref;
    SwitchPreference dragHandleSwitch; 
    CheckBoxPreference transparentPref;
    private boolean premiumUnlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        addPreferencesFromResource(R.xml.settings_sidebar_everywhere);
        // The result is read only once, here, so installing the key while this screen is open has
        // no effect until the activity is created again.
        premiumUnlocked = AppUtils.isKeyInstalled(this, "com.pelvozo.launcher.prokey", "com.pelvozo.launcher.PREMIUN_KEY");
        backgroundColorPref = (ColorPickerPreference) findPreference("pref_side_bar_background_color");
        
        PreferenceScreen screen = (PreferenceScreen) findPreference("sidebar_drag_handle_setting");
        if (screen != null) {
            // The listener returns false so the normal click handling still runs and opens the
            // nested screen.
            screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(final Preference preference) {
                	LauncherSetting.onPreferenceClicked(preference);
                    LauncherSetting.setupPreferenceScreen(screen);
                    return false;
                } 
            });
        }
        
        transparentPref = (CheckBoxPreference) findPreference("pref_drag_handle_transparent");
        if (transparentPref != null) {
            transparentPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(final Preference preference) {
                    // A two-state preference changes its checked state before it calls the click
                    // listener, so this is the new state: checking the box stores 0 and unchecking
                    // it stores 30.
                    int val = transparentPref.isChecked() ? 0 : 30;
                    LauncherSettings.setDragHandleOpacity(SidebarEverywherePrefActivity.this, val);
                    // The opacity preference is assigned later in onCreate, but clicks only arrive
                    // after onCreate has finished; the null check only covers a layout that lacks
                    // the key.
                    if (opacityPref != null) {
                        opacityPref.setProgress(val);
                    }
                    return false;
                }
            });
        }
        
        dragHandleSwitch = (SwitchPreference) findPreference("drag_handle_enable");
        if (dragHandleSwitch != null) {
        	dragHandleSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// newValue is the requested state and isChecked() is still the old one. The
					// setting is written only when the two differ, so a repeated value writes
					// nothing. Returning true lets the new state be persisted.
					if ((Boolean) newValue) {
	                    if (!dragHandleSwitch.isChecked()) {
	                    	LauncherSetting.onPreferenceClicked(preference);
	                        LauncherSetting.setDragHandleEnabled(SidebarEverywherePrefActivity.this, true);
	                    }
	                } else if (dragHandleSwitch.isChecked()) {
	                	LauncherSetting.onPreferenceClicked(preference);
	                    LauncherSetting.setDragHandleEnabled(SidebarEverywherePrefActivity.this, false);
	                }
					return true;
				}
			});
        }
        
        adjustHandlePref = findPreference("adjust_handle");
        if (adjustHandlePref != null) {
        	adjustHandlePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					LauncherSetting.onPreferenceClicked(preference);
					// Each click creates a new window and replaces the reference that was held
					// before.
					sidebarView = new HandleAdjustWindow(SidebarEverywherePrefActivity.this);
                    sidebarView.show();
					return false;
				}
			});
        }
        
        opacityPref = (SeekBarPreference) findPreference("drag_handle_opacity");
        if (opacityPref != null) {
        	// The seek bar is seeded from the stored opacity so it matches any value the
        	// transparency checkbox wrote earlier.
        	opacityPref.setProgress(LauncherSettings.getDragHandleOpacity(this));
        	opacityPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				
				@Override
				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					LauncherSetting.onPreferenceChanged(preference, newValue);
					// The new value arrives as a String and is parsed as a float, then truncated,
					// so "45.7" is stored as 45.
					int opacityVal = (int) Float.parseFloat((String) newValue);
					LauncherSettings.setDragHandleOpacity(SidebarEverywherePrefActivity.this, opacityVal);
					// Any opacity other than zero clears the transparency box. Dragging to 0
					// leaves the box as it is.
					if (opacityVal != 0 && transparentPref != null) {
						transparentPref.setChecked(false);
					}
					return true;
				}
			});
        }
        
        // Without the pro key the color option is shown as a pro-only item
        if (!premiumUnlocked) {
            backgroundColorPref.setLayoutResource(R.layout.preference_layout_pro);
            LauncherSetting.markAsProPreference(this, backgroundColorPref);
        }
        
        
        // Shows the up arrow; pressing it is handled in onOptionsItemSelected.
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
        // The up arrow closes this screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
        	finish();
            return true; 
        } else {
        	return super.onOptionsItemSelected(item);
        }
    }
    
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	// Every click in the tree is logged. A click on the color preference is also reported as a
    	// pro click, whatever premiumUnlocked holds, before the default handling runs.
    	LauncherSetting.onPreferenceTreeClicked(preference);
    	if (preference == backgroundColorPref) {
			LauncherSetting.onProPreferenceClicked(preference.getKey(), preference.getContext());
		}
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window is laid out again only while it is showing; a dismissed or never-opened
        // window is skipped.
        if (sidebarView != null && sidebarView.isShowing()) {
        	sidebarView.updateLayout();
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Dropping the references lets the preferences and the window be collected with the
    	// activity.
    	backgroundColorPref = null;
    	adjustHandlePref = null;
    	sidebarView = null;
    	opacityPref = null;
    	dragHandleSwitch = null;
    	transparentPref = null;
    }
    
    /**
     * Launches this screen and logs a StartPrefActivity analytics event tagged with this class
     * name.
     */
    public static void start(Context context){
    	context.startActivity(new Intent(context, SidebarEverywherePrefActivity.class));
    	
    	HashMap<String, String> maps = new HashMap<String, String>();
    	maps.put("type", "SidebarEverywherePrefActivity");
    	MobclickAgent.onEvent(context, "StartPrefActivity", maps);
    }
}
