/*
 * Lets the user set the handle's opacity, open a window for adjusting the handle, and switch the
 * sidebar on or off from the action bar. Each change is written straight to the default shared
 * preferences, which SwitchService listens to and reloads into SidebarConfig. The adjust window is
 * created on demand and kept in a field so the activity can dismiss it on pause and lay it out
 * again on rotation.
 */
package com.kk.sidebar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import com.pelvozo.launcher.LauncherService;
import com.pelvozo.launcher.R;
import com.kk.sidebar.ui.HandleAdjustWindow;
import com.kk.sidebar.ui.SeekBarPreference;

public class SidebarSettingsActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
    private SharedPreferences mPrefs;
    private Preference adjustHandlePref;
    /**
     * Null until the adjust preference is first tapped; each tap replaces it with a new window.
     */
    private HandleAdjustWindow mHandleAdjuster;
    private SeekBarPreference opacityPref;
    private Switch serviceSwitch;
	@Override
	public void onPause() {
	    // The window is closed whenever the activity leaves the foreground, so it must be reopened
	    // by tapping the preference again.
	    if (mHandleAdjuster != null) {
	        mHandleAdjuster.dismiss();
	    }
	    super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.recents_settings);
		

		opacityPref = (SeekBarPreference) findPreference("drag_handle_opacity");
		// Shows the stored percent, falling back to 100 when nothing was saved.
		opacityPref.setValue(mPrefs.getInt("drag_handle_opacity", 100));
		opacityPref.setOnPreferenceChangeListener(this);

		adjustHandlePref = (Preference) findPreference("adjust_handle");
	}


	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		boolean consumed = false; 
		// Only the adjust entry is handled; for any other preference false is returned and the
		// superclass is not called.
		if(preference == adjustHandlePref) {
            mHandleAdjuster = new HandleAdjustWindow(this);
            mHandleAdjuster.show();
            consumed = true;
		}
		return consumed;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean consumed = false; 
		if(preference == opacityPref) {
			// The new value arrives as a string: "45" becomes 45.0 and is stored as 45, which
			// SidebarConfig later reads as 0.45. Returning true lets the preference keep the
			// value.
			float opacity = Float.parseFloat((String) newValue);
			mPrefs.edit().putInt("drag_handle_opacity", (int) opacity).commit();
            consumed = true;
		}
		return consumed;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
        // Only an open window needs a new layout after rotation.
        if (mHandleAdjuster != null && mHandleAdjuster.isShowing()) {
            mHandleAdjuster.updateLayout();
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//开关控制
		serviceSwitch = new Switch(this);
		// The switch starts in the saved state, off when nothing is stored.
		serviceSwitch.setChecked(mPrefs.getBoolean("drag_handle_enable", false));
		menu.add(0, 0, 0, "").setActionView(serviceSwitch).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		serviceSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ischecked = ((Switch)v).isChecked();
				// The flag is saved before the service starts, so any registered preference
				// listener already sees the new value; the intent then carries one of two distinct
				// flag values for the on and off cases.
				mPrefs.edit().putBoolean("drag_handle_enable", ischecked).commit();
				Intent intent = new Intent(SidebarSettingsActivity.this, LauncherService.class);
				intent.setAction("com.pelvozo.launcher.LauncherService.ACTION_SIDEBAR");
				if(ischecked){
					intent.setFlags(300);
				}else{
					intent.setFlags(301);
				}
				startService(intent);
			}
		});
		return true;
	}

}
