/*
 * Hosts the app drawer's sorting settings screen, built from an XML preference resource. Listeners
 * on the slide-orientation and sort-mode lists pass each change to LauncherSetting and keep the
 * summaries and the quick A–Z bar checkbox in step. The field sortMode mirrors the chosen sort
 * mode; the A–Z bar is enabled only while it is 0. Choosing mode 3 opens a separate editor, and
 * mode 3 is applied only when a result for request code 301 comes back OK. A screen-off broadcast
 * closes the screen while it is open.
 */
package com.pelvozo.launcher.setting.pref;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.sub.IconListPreference;
import com.pelvozo.launcher.util.SummaryFormatter;
import com.kk.draggablegridviewpager.DraggableGridViewPagerTestActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DrawerSortingPrefActivity extends PreferenceActivity {

    private IconListPreference appsSortPreference;

    /**
     * Set true in onCreate after registration and false in onDestroy, so the receiver finishes the
     * activity only in between.
     */
    private boolean receiverActive = false;

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (receiverActive) {
                    DrawerSortingPrefActivity.this.finish();
                }
            }
        }
    };

    CheckBoxPreference quickAZBarPreference;
    /**
     * Starts at -1 and is loaded from the stored sort mode at the end of onCreate.
     */
    int sortMode = -1;

    /**
     * Starts this screen from any Context and records an analytics event tagged with the class
     * name.
     */
    public static void launch (final Context ctx) {
        ctx.startActivity(new Intent(ctx, DrawerSortingPrefActivity.class));

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", "DrawerSortingPrefActivity");
        MobclickAgent.onEvent(ctx, "StartPrefActivity", params);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_drawer_host_sorting);
        quickAZBarPreference = (CheckBoxPreference) findPreference("pref_drawer_enable_quick_A_Z_bar");

        IconListPreference preference = (IconListPreference) findPreference("pref_drawer_slide_orientation");
        if (null != preference) {
            // The summary is first filled from the stored orientation, then refreshed from each
            // newly chosen value.
            preference.setSummary(SummaryFormatter.getSummary(this, LauncherSettings.getDrawerSlideOrientation(this)));
            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    LauncherSetting.onPreferenceChanged(preference, newVal);
                    preference.setSummary(SummaryFormatter.getSummary(DrawerSortingPrefActivity.this, (String) newVal));
                    return true;
                }
            });
        }

        this.appsSortPreference = (IconListPreference) findPreference("pref_apps_sort_new_second");
        if (null != this.appsSortPreference) {
            this.appsSortPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public final boolean onPreferenceChange(final Preference preference, final Object newVal) {
                    LauncherSetting.onPreferenceChanged(preference, newVal);
                    // The list value must be a decimal string; anything else throws
                    // NumberFormatException. LauncherSetting has already been told of the change
                    // before this point, even if it is rejected below.
                    final int parseInt = Integer.parseInt((String) newVal);
                    if (3 == parseInt) {
                        // Custom order: open the editor; only keep the choice if it was already active
                        DraggableGridViewPagerTestActivity.start(DrawerSortingPrefActivity.this);
                        // Returning false keeps the old stored value. For example, with sortMode
                        // 0, picking "3" opens the editor but leaves sortMode at 0.
                        if (DrawerSortingPrefActivity.this.sortMode != 3)
                            return false;
                    }
                    // For example, picking "1" sets sortMode to 1 and disables the A–Z bar;
                    // picking "0" enables it again.
                    DrawerSortingPrefActivity.this.sortMode = parseInt;
                    DrawerSortingPrefActivity.this.quickAZBarPreference.setEnabled(DrawerSortingPrefActivity.this.sortMode == 0);
                    return true;
                }
            });
        }

        this.receiverActive = true;
        // Unregistered in onDestroy.
        this.registerReceiver(this.screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        this.sortMode = LauncherSettings.getAppsSortMode(this);
        // Uses quickAZBarPreference without a null check, so the resource must define that key.
        this.quickAZBarPreference.setEnabled(this.sortMode == 0);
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
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                // Custom order confirmed in the editor: switch to the custom sort mode
                if (resultCode == RESULT_OK) {
                    // Only results for request code 301 with RESULT_OK reach here; all other
                    // results are ignored.
                    this.sortMode = 3;
                    this.quickAZBarPreference.setEnabled(this.sortMode == 0);
                    // Writes "3" into the list directly, so the listener's rejection of 3 is not
                    // involved.
                    this.appsSortPreference.setSelectedValue(new StringBuilder(String.valueOf(this.sortMode)).toString());
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.screenOffReceiver != null) {
            try {
                // Any exception from unregistering is swallowed, and nulling the field stops a
                // second attempt.
                this.unregisterReceiver(this.screenOffReceiver);
            } catch (Exception ignored) {
            }
            this.screenOffReceiver = null;
        }
        this.receiverActive = false;
        // Clears the preference references once the receiver is gone.
        this.appsSortPreference = null;
        this.quickAZBarPreference = null;
    }

}
