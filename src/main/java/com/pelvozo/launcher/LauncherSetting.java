/*
 * Builds the launcher's settings screen from the launcher_setting XML, attaches a click or change
 * listener to each row in onCreate, and then fills the row summaries from stored values through
 * refreshSettings. Values live in the default SharedPreferences. While the activity is resumed it
 * collects the keys that change, and onPause sends them in one broadcast limited to this package,
 * then empties the list. Static helpers build the seek-bar, grid and choice dialogs that the row
 * listeners open, store or reset values, and hand work to other activities, the device policy
 * service and the package manager. Results of started activities come back to onActivityResult
 * under the REQUEST_ constants, and the tail of the class wraps MobclickAgent events for taps and
 * changes.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerPreference;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.database.FontRecord;
import com.pelvozo.launcher.gesture.AppChooserActivity;
import com.pelvozo.launcher.importer.ImportListView;
import com.pelvozo.launcher.importer.LauncherInfo;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.setting.pref.CommonSecurityAndPrivacyPrefActivity;
import com.pelvozo.launcher.setting.pref.DesktopScreenManagementPrefActivity;
import com.pelvozo.launcher.setting.pref.DrawerSortingPrefActivity;
import com.pelvozo.launcher.setting.pref.GestureAndButtonsPrefActivity;
import com.pelvozo.launcher.setting.sub.IconListPreference;
import com.pelvozo.launcher.update.CheckUpdateActivity;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.HelpActivity;
import com.pelvozo.launcher.util.SummaryFormatter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher settings (xml/launcher_setting): nested screens for the desktop, dock, drawer,
 * folders, icons, sidebar, notifications, gestures, wallpaper, advanced options, default
 * launcher and help. Each row gets its listener (the LauncherSetting$N classes) in onCreate.
 * Every value goes to the default SharedPreferences under the SettingsHelper key that the row
 * is named by; when the screen goes to the background after a change, it broadcasts
 * ACTION_SETTINGS_CHANGED with the changed keys, so the launcher can read them again
 * (new DeviceProfile for the grids).
 */
public class LauncherSetting extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** Sent (to this package) with EXTRA_CHANGED_KEYS when settings changed. */
    public static final String ACTION_SETTINGS_CHANGED = "com.pelvozo.launcher.ACTION_SETTINGS_CHANGED";
    /**
     * Key of the ArrayList<String> extra. onPause fills it with the keys collected since the last
     * resume, and confirmPreference fills it with a single key.
     */
    public static final String EXTRA_CHANGED_KEYS = "extra_changed_keys";
    /** Set on ACTION_SETTINGS_CHANGED when the launcher should load its items again. */
    public static final String EXTRA_RELOAD = "extra_reload";
    static final String ACTION_EXIT_LAUNCHER = "com.pelvozo.launcher.broadcast.action_exit_launcher";

    // Request codes.
    public static final int REQUEST_HIDE_APPS = 33;
    /**
     * onActivityResult reads a list of ComponentName under "intent_key_apps" for this code, and it
     * makes a drawer folder only when the list holds at least two apps.
     */
    public static final int REQUEST_DRAWER_FOLDER = 34;
    /**
     * On RESULT_OK, onActivityResult opens the security and privacy screen; any other result does
     * nothing.
     */
    public static final int REQUEST_UNLOCK = 1102;
    /**
     * On RESULT_OK, onActivityResult checks firstDefaultCheck and stores the device admin as
     * enabled.
     */
    public static final int REQUEST_ADMIN_HOME_BUTTON = 3101;
    /**
     * On RESULT_OK, onActivityResult checks secondDefaultCheck and stores the same device admin
     * flag as the home-button request.
     */
    public static final int REQUEST_ADMIN_DOUBLE_TAP = 3102;

    // Indexes of access$7600's choices.
    static final int RESET_SETTINGS = 0;
    static final int RESET_LAYOUT = 1;
    /**
     * confirm hands the index to the OK listener, and access$7600 switches on it, so the three
     * values must stay distinct. RESTORE_DEFAULTS removes only a fixed set of size, opacity and
     * brightness keys, while RESET_SETTINGS clears the whole file.
     */
    static final int RESTORE_DEFAULTS = 2;

    /**
     * Visit counter in the default SharedPreferences, raised once per onCreate by countVisit. A
     * configuration change that recreates the activity therefore counts as another visit.
     */
    private static final String KEY_LATER_COUNTS = "key_later_counts";
    /** Settings visits before the rating request. */
    private static final int RATE_AFTER_VISITS = 10;

    /**
     * Replaced on every refreshSettings call, so the grid dialogs in access$6700 open with the
     * rows and columns that were stored most recently.
     */
    DeviceProfile deviceProfile;

    /**
     * The row fields are assigned in onCreate before refreshSettings runs. refreshSettings and the
     * dialog helpers dereference them without null checks, so each must be set first.
     */
    Preference fontScalePref;
    Preference iconScalePref;
    Preference percentPref;
    Preference drawerOpacityPref;
    Preference iconOpacityPref;
    Preference brightnessPref;
    Preference labelOpacityPref;
    Preference folderSizePref;
    Preference workspaceSizePref;
    Preference landscapeSizePref;
    Preference cellSizePref;
    Preference horizontalOnlyPref;
    Preference primaryPickerPref;
    Preference secondaryPickerPref;
    /** The import desktop row; bindPreference runs it. */
    Preference pendingPref;

    /**
     * Turn-off-screen boxes for the home button and the desktop double tap. onActivityResult
     * checks them after an admin grant, and refreshSettings unchecks them when
     * LauncherSettings.isTurnOffScreenEnabled is false.
     */
    CheckBoxPreference firstDefaultCheck;
    CheckBoxPreference secondDefaultCheck;
    CheckBoxPreference notificationToolbarPref;
    CheckBoxPreference circleEffectPref;
    CheckBoxPreference hideLabelsPref;
    CheckBoxPreference notificationAccessPref;
    CheckBoxPreference accessibilityServicePref;
    /** Two exclusive boxes: hide the status bar (primary) or make it transparent (secondary). */
    CheckBoxPreference primaryPref;
    CheckBoxPreference secondaryPref;

    /**
     * Sidebar master switch. refreshSettings sets its state from SettingsHelper.isSidebarEnabled,
     * so its checked state follows the stored flag rather than its own persisted value.
     */
    TwoStatePreference mainSwitchPref;
    IconListPreference effectPref;
    /**
     * Not in the XML. onCreate builds it in code and appends it to the folder screen under the key
     * pref_folder_panel_color.
     */
    PreviewColorPreference previewColorPref;

    /**
     * Keys written since the last onResume, each added once and kept in the order of their first
     * change. onPause sends a copy and then clears the list.
     */
    private final ArrayList<String> changedKeys = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tree must be inflated first, because every findPreference below searches it. A key
        // that is missing from the XML gives null, and the listener call on it then throws.
        addPreferencesFromResource(R.xml.launcher_setting);
        // refreshSettings builds another profile at the end of onCreate and replaces this one.
        deviceProfile = new DeviceProfile(this);

        // Once the pref_first_run_done flag is stored as true, the row is removed from the root
        // screen; until then it stays and gets a click listener. The removal assumes that the row
        // sits directly in the root screen.
        if (getSharedPrefs(this).getBoolean("pref_first_run_done", false)) {
            getPreferenceScreen().removePreference(findPreference("pref_first_run_done"));
        } else {
            findPreference("pref_first_run_done").setOnPreferenceClickListener(new LauncherSetting$13(this));
        }

        // The nested screens refresh their rows when opened.
        PreferenceScreen general = screen("pref_screen_general");
        // The general screen's listener gets no screen argument. Each of the other screens below
        // passes its own PreferenceScreen to its listener.
        general.setOnPreferenceClickListener(new LauncherSetting$2(this));
        // screen() is called twice on each of these lines; both calls find the same object in the
        // same tree.
        screen("pref_screen_desktop").setOnPreferenceClickListener(new LauncherSetting$22(this, screen("pref_screen_desktop")));
        screen("pref_screen_dock").setOnPreferenceClickListener(new LauncherSetting$23(this, screen("pref_screen_dock")));
        screen("pref_screen_drawer").setOnPreferenceClickListener(new LauncherSetting$25(this, screen("pref_screen_drawer")));
        screen("pref_screen_folder").setOnPreferenceClickListener(new LauncherSetting$26(this, screen("pref_screen_folder")));
        screen("pref_screen_icon").setOnPreferenceClickListener(new LauncherSetting$27(this, screen("pref_screen_icon")));
        screen("pref_screen_sidebar").setOnPreferenceClickListener(new LauncherSetting$28(this, screen("pref_screen_sidebar")));
        screen("pref_screen_notification").setOnPreferenceClickListener(new LauncherSetting$29(this, screen("pref_screen_notification")));
        screen("pref_screen_gesture").setOnPreferenceClickListener(new LauncherSetting$30(this, screen("pref_screen_gesture")));
        screen("pref_screen_theme").setOnPreferenceClickListener(new LauncherSetting$31(this, screen("pref_screen_theme")));
        screen("pref_screen_advanced").setOnPreferenceClickListener(new LauncherSetting$32(this, screen("pref_screen_advanced")));
        screen("pref_screen_default_launcher").setOnPreferenceClickListener(new LauncherSetting$33(this, screen("pref_screen_default_launcher")));
        screen("pref_screen_help").setOnPreferenceClickListener(new LauncherSetting$34(this, screen("pref_screen_help")));

        // General
        findPreference("pref_apply_changes").setOnPreferenceClickListener(new LauncherSetting$42(this));
        // The refresh, reload and app-info rows each get their own listener class.
        findPreference("pref_refresh").setOnPreferenceClickListener(new LauncherSetting$107(this));
        findPreference("pref_reload").setOnPreferenceClickListener(new LauncherSetting$45(this));
        findPreference("pref_app_info").setOnPreferenceClickListener(new LauncherSetting$44(this));

        // Desktop
        workspaceSizePref = findPreference("pref_desktop_grid");
        // primaryPickerPref and secondaryPickerPref are the same objects as workspaceSizePref and
        // landscapeSizePref.
        primaryPickerPref = workspaceSizePref;
        // The portrait and landscape desktop grids get their own listener classes, while the
        // folder and drawer grids use GridClick. access$6700 chooses the dialog's values by
        // comparing the row object.
        workspaceSizePref.setOnPreferenceClickListener(new LauncherSetting$95(this));
        landscapeSizePref = findPreference("pref_desktop_grid_landscape");
        secondaryPickerPref = landscapeSizePref;
        landscapeSizePref.setOnPreferenceClickListener(new LauncherSetting$73(this));
        // The margin list is passed to its own listener. updateScreen later shows its chosen entry
        // as the summary.
        ListPreference desktopMargin = (ListPreference) findPreference("pref_desktop_margin");
        desktopMargin.setOnPreferenceChangeListener(new LauncherSetting$99(this, desktopMargin));
        findPreference("pref_desktop_transition_effect").setOnPreferenceChangeListener(new LauncherSetting$84(this));
        hideLabelsPref = (CheckBoxPreference) findPreference("pref_hide_icon_labels");
        hideLabelsPref.setOnPreferenceClickListener(new LauncherSetting$103(this));
        // Row for the wallpaper scrolling ratio (see access$7100). Its summary is a stored float
        // shown as a percentage.
        percentPref = findPreference("pref_percent_ratio");
        percentPref.setOnPreferenceClickListener(new LauncherSetting$91(this));
        // ScreenLink is shared by several rows and dispatches on the row's key, so this key must
        // match a case in ScreenLink.onPreferenceClick; otherwise the tap is only logged.
        findPreference("pref_desktop_screen_management").setOnPreferenceClickListener(new ScreenLink(this));

        // Dock
        ListPreference dockMargin = (ListPreference) findPreference("pref_dock_margin");
        // Same pattern as the desktop margin: the ListPreference is passed to its listener.
        dockMargin.setOnPreferenceChangeListener(new LauncherSetting$100(this, dockMargin));

        // App drawer
        cellSizePref = findPreference("pref_drawer_grid");
        // GridClick keeps this row so that access$6700 can tell the drawer grid apart from the
        // other grids by identity.
        cellSizePref.setOnPreferenceClickListener(new GridClick(this, cellSizePref));
        findPreference("pref_drawer_slide_orientation").setOnPreferenceChangeListener(new LauncherSetting$92(this));
        // refreshSettings enables this row only while the stored slide orientation equals
        // "Horizontal".
        horizontalOnlyPref = findPreference("pref_drawer_loop_scroll");
        drawerOpacityPref = findPreference("pref_drawer_opacity");
        drawerOpacityPref.setOnPreferenceClickListener(new LauncherSetting$96(this));
        findPreference("pref_drawer_sorting").setOnPreferenceClickListener(new ScreenLink(this));
        findPreference("pref_drawer_new_folder").setOnPreferenceClickListener(new LauncherSetting$89(this));
        findPreference("pref_hide_apps").setOnPreferenceClickListener(new LauncherSetting$90(this));

        // Folders
        PreferenceScreen folderScreen = screen("pref_screen_folder");
        folderSizePref = findPreference("pref_folder_grid");
        folderSizePref.setOnPreferenceClickListener(new GridClick(this, folderSizePref));
        effectPref = (IconListPreference) findPreference("pref_folder_animation");
        effectPref.setOnPreferenceChangeListener(new LauncherSetting$93(this));
        circleEffectPref = (CheckBoxPreference) findPreference("pref_folder_circle_effect");
        circleEffectPref.setOnPreferenceClickListener(new LauncherSetting$94(this));
        // setKey runs before addPreference, so the row joins the screen with its key and reads and
        // writes that SharedPreferences entry. It is added last and so appears at the end of the
        // folder screen.
        previewColorPref = new PreviewColorPreference(this);
        previewColorPref.setKey("pref_folder_panel_color");
        previewColorPref.setTitle("Folder colour");
        folderScreen.addPreference(previewColorPref);

        // Icons and labels
        iconScalePref = findPreference("pref_icon_scale");
        iconScalePref.setOnPreferenceClickListener(new LauncherSetting$88(this));
        fontScalePref = findPreference("pref_font_scale");
        fontScalePref.setOnPreferenceClickListener(new LauncherSetting$86(this));
        // The lambda returns chooseFont's result, which is always true, so the tap counts as
        // handled and does not reach onPreferenceTreeClick.
        findPreference("pref_theme_select_font").setOnPreferenceClickListener(pref -> chooseFont());
        labelOpacityPref = findPreference("pref_label_opacity");
        labelOpacityPref.setOnPreferenceClickListener(new LauncherSetting$97(this));
        iconOpacityPref = findPreference("pref_icon_opacity");
        iconOpacityPref.setOnPreferenceClickListener(new LauncherSetting$85(this));

        // Sidebar
        mainSwitchPref = (TwoStatePreference) findPreference("pref_sidebar_enable");
        // A change listener. Its boolean result decides whether the platform stores the new switch
        // state.
        mainSwitchPref.setOnPreferenceChangeListener(new LauncherSetting$76(this));
        findPreference("pref_sidebar_display_mode").setOnPreferenceChangeListener(new LauncherSetting$75(this));
        findPreference("pref_sidebar_in_launcher").setOnPreferenceClickListener(new LauncherSetting$77(this));
        findPreference("pref_sidebar_everywhere").setOnPreferenceClickListener(new LauncherSetting$78(this));
        findPreference("pref_sidebar_phone").setOnPreferenceClickListener(new LauncherSetting$79(this));
        findPreference("pref_sidebar_flashlight").setOnPreferenceClickListener(new LauncherSetting$80(this));
        findPreference("pref_sidebar_clock").setOnPreferenceClickListener(new LauncherSetting$81(this));
        findPreference("pref_sidebar_calculator").setOnPreferenceClickListener(new LauncherSetting$82(this));
        findPreference("pref_sidebar_camera").setOnPreferenceClickListener(new LauncherSetting$83(this));

        // Notifications
        notificationToolbarPref = (CheckBoxPreference) findPreference("pref_notification_toolbar");
        // A change listener rather than a click listener, so the value it returns decides whether
        // the new checkbox state is persisted.
        notificationToolbarPref.setOnPreferenceChangeListener(new LauncherSetting$87(this));
        notificationAccessPref = (CheckBoxPreference) findPreference("pref_notification_access");
        notificationAccessPref.setOnPreferenceClickListener(new LauncherSetting$104(this));
        accessibilityServicePref = (CheckBoxPreference) findPreference("pref_accessibility_service");
        accessibilityServicePref.setOnPreferenceClickListener(new LauncherSetting$105(this));
        CheckBoxPreference countsOnly = (CheckBoxPreference) findPreference("pref_notification_counts_only");
        // The box is passed in so the listener can work on the same CheckBoxPreference it is
        // attached to.
        countsOnly.setOnPreferenceClickListener(new LauncherSetting$101(this, countsOnly));

        // Gestures and buttons
        findPreference("pref_gesture_and_buttons").setOnPreferenceClickListener(new ScreenLink(this));
        // refreshSettings shows the stored mode's entry as this list's summary through
        // applyGestureMode.
        findPreference("pref_gesture_mode").setOnPreferenceChangeListener(new LauncherSetting$109(this));
        firstDefaultCheck = (CheckBoxPreference) findPreference("pref_guesture_home_button_to_turn_off_screen");
        firstDefaultCheck.setOnPreferenceClickListener(new LauncherSetting$47(this));
        secondDefaultCheck = (CheckBoxPreference) findPreference("pref_guesture_desktop_double_tap_to_turn_off_screen");
        secondDefaultCheck.setOnPreferenceClickListener(new LauncherSetting$48(this));

        // Wallpaper and status bar
        findPreference("pref_live_wallpaper").setOnPreferenceClickListener(new LauncherSetting$110(this));
        // The brightness row's summary is derived inversely from the stored value; see
        // refreshSettings and access$6900.
        brightnessPref = findPreference("pref_brightness");
        brightnessPref.setOnPreferenceClickListener(new LauncherSetting$74(this));
        primaryPref = (CheckBoxPreference) findPreference("pref_hide_status_bar");
        primaryPref.setOnPreferenceClickListener(new LauncherSetting$112(this));
        secondaryPref = (CheckBoxPreference) findPreference("pref_transparent_status_bar");
        secondaryPref.setOnPreferenceClickListener(new LauncherSetting$111(this));

        // Advanced
        findPreference("pref_common_security_and_privacy").setOnPreferenceClickListener(new LauncherSetting$98(this));
        // bindPreference compares against this field, so it must hold the import row before any
        // listener calls bindPreference.
        pendingPref = findPreference("pref_import_desktop");
        pendingPref.setOnPreferenceClickListener(new LauncherSetting$106(this));
        findPreference("pref_reset_settings").setOnPreferenceClickListener(new LauncherSetting$24(this));
        findPreference("pref_reset_layout").setOnPreferenceClickListener(new LauncherSetting$108(this));
        findPreference("pref_restore_defaults").setOnPreferenceClickListener(new LauncherSetting$102(this));
        // A change listener on the debug row, so its result decides whether the new value is
        // stored.
        findPreference("pref_help_to_debug").setOnPreferenceChangeListener(new LauncherSetting$38(this));
        findPreference("pref_restart").setOnPreferenceClickListener(new LauncherSetting$41(this));
        findPreference("pref_exit_launcher").setOnPreferenceClickListener(new LauncherSetting$46(this));

        // Default launcher
        findPreference("pref_set_default_launcher").setOnPreferenceClickListener(new LauncherSetting$49(this));

        // Help and about
        findPreference("pref_help").setOnPreferenceClickListener(new LauncherSetting$119(this));
        Preference translate = findPreference("pref_help_to_translate");
        translate.setOnPreferenceClickListener(new LauncherSetting$39(this, translate));
        findPreference("pref_feedback").setOnPreferenceClickListener(new LauncherSetting$37(this));
        findPreference("pref_rate").setOnPreferenceClickListener(new LauncherSetting$35(this));
        findPreference("pref_about").setOnPreferenceClickListener(new LauncherSetting$40(this));
        findPreference("pref_check_update").setOnPreferenceClickListener(new ScreenLink(this));
        findPreference("pref_update_log").setOnPreferenceClickListener(new LauncherSetting$113(this));
        findPreference("pref_pro_key").setOnPreferenceClickListener(new LauncherSetting$114(this));

        // Summaries are filled only after every field above has been assigned, because
        // refreshSettings reads them without checks.
        refreshSettings(this);
        // Runs last, so a rating dialog opened by countVisit appears on top of the finished
        // screen.
        countVisit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the activity is resumed. Changes written while it is paused, or
        // before the first resume (including countVisit's counter), are not collected.
        getSharedPrefs(this).registerOnSharedPreferenceChangeListener(this);
        // Paired with MobclickAgent.onPause in onPause to mark the session on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered before the broadcast, so nothing is added to changedKeys while it is being
        // sent and cleared.
        getSharedPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
        if (!changedKeys.isEmpty()) {
            // A copy of the list goes into the intent, so the clear() below cannot empty what the
            // broadcast carries. setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED).setPackage(getPackageName())
                    .putStringArrayListExtra(EXTRA_CHANGED_KEYS, new ArrayList<String>(changedKeys)));
            changedKeys.clear();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Null keys are skipped, because on newer platform versions a clear() reports a null key.
        // Duplicates are kept out too: three moves of the same slider add its key once.
        if (key != null && !changedKeys.contains(key)) {
            changedKeys.add(key);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The tap is logged first; the base class then does its own handling, such as opening a
        // nested PreferenceScreen, and its result is returned unchanged.
        handlePreferenceTreeClick(preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case acts only on RESULT_OK. A cancelled request or an unknown code does nothing
        // beyond the super call.
        switch (requestCode) {
            case REQUEST_UNLOCK:
                if (resultCode == RESULT_OK) {
                    openSecurityAndPrivacy(this);
                }
                break;
            case REQUEST_HIDE_APPS:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> packages = data.getStringArrayListExtra("intent_key_apps");
                    // Each package name is followed by ';', so a.b and c.d are stored as
                    // "a.b;c.d;".
                    StringBuilder hidden = new StringBuilder();
                    for (String pkg : packages) {
                        hidden.append(pkg).append(';');
                    }
                    LauncherSettings.setHiddenApps(this, hidden.toString());
                }
                break;
            case REQUEST_DRAWER_FOLDER:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<ComponentName> apps = data.getParcelableArrayListExtra("intent_key_apps");
                    // Fewer than two picked apps make no folder.
                    if (apps != null && apps.size() >= 2) {
                        addDrawerFolder(apps);
                    }
                }
                break;
            case REQUEST_ADMIN_HOME_BUTTON:
                if (resultCode == RESULT_OK) {
                    // Both admin requests set the same single LauncherSettings device-admin flag
                    // when the grant succeeds.
                    firstDefaultCheck.setChecked(true);
                    LauncherSettings.setDeviceAdminEnabled(this, true);
                }
                break;
            case REQUEST_ADMIN_DOUBLE_TAP:
                if (resultCode == RESULT_OK) {
                    secondDefaultCheck.setChecked(true);
                    LauncherSettings.setDeviceAdminEnabled(this, true);
                }
                break;
        }
    }

    /** A folder in the app drawer holding apps (saved through the model). */
    private void addDrawerFolder(ArrayList<ComponentName> apps) {
        // The folder is stored in the drawer container before its items, because each item is then
        // moved into container folder.id.
        FolderInfo folder = new FolderInfo();
        folder.title = getString(R.string.folder_name);
        LauncherModel.moveItem(this, folder, ItemInfo.CONTAINER_DRAWER, 0, 0, 0);
        // The item icons come from the app-wide IconCache held by LauncherApp.
        IconCache iconCache = LauncherApp.getInstance().getIconCache();
        for (int i = 0; i < apps.size(); i++) {
            ComponentItemInfo item = new ComponentItemInfo(apps.get(i), iconCache);
            // Each app takes position i as its second coordinate, so three apps land at 0, 1 and
            // 2, in the order of the result list.
            LauncherModel.moveItem(this, item, folder.id, 0, i, 0);
            folder.add(item);
        }
    }

    /**
     * Casts whatever findPreference returns. A key that names a row which is not a screen throws
     * ClassCastException, and a missing key gives null.
     */
    private PreferenceScreen screen(String key) {
        return (PreferenceScreen) findPreference(key);
    }

    /**
     * Every value in this class is read from and written to the context package's default
     * SharedPreferences file.
     */
    private static SharedPreferences getSharedPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Counts the visits; on the tenth one, asks for a rating ("Later" asks again two visits on). */
    private void countVisit() {
        SharedPreferences prefs = getSharedPrefs(this);
        // The counter only grows here and is never reset by this method, so the dialog appears
        // when the count equals exactly 10 and not on later visits, unless something else changes
        // the stored count.
        int visits = prefs.getInt(KEY_LATER_COUNTS, 0) + 1;
        // commit() writes synchronously, so the new count is stored before the comparison shows
        // the dialog.
        prefs.edit().putInt(KEY_LATER_COUNTS, visits).commit();
        if (visits == RATE_AFTER_VISITS) {
            new AlertDialog.Builder(this).setTitle("Rate")
                    .setMessage("Do you like the launcher? Rate it on the store.")
                    .setPositiveButton(R.string.confirm, (dialog, which) -> rateApp(this))
                    .setNegativeButton("Later", new LauncherSetting$122(this, this))
                    .show();
        }
    }

    // ---- Summaries ----

    /** Reads the stored values again and shows them in the rows' summaries. */
    static void refreshSettings(LauncherSetting setting) {
        // A new DeviceProfile is built on every call, so the grid summaries show values that were
        // just written, for example after RESTORE_DEFAULTS removed the grid keys.
        setting.deviceProfile = new DeviceProfile(setting);
        DeviceProfile grid = setting.deviceProfile;
        setting.workspaceSizePref.setSummary(grid.portraitRows + " x " + grid.portraitColumns);
        setting.landscapeSizePref.setSummary(grid.landscapeRows + " x " + grid.landscapeColumns);
        setting.folderSizePref.setSummary(grid.folderRows + " x " + grid.folderColumns);
        // The drawer grid values are cast to int for display, so 5.0 rows appear as "5 x ...".
        setting.cellSizePref.setSummary((int) grid.cellRows + " x " + (int) grid.cellColumns);
        setting.fontScalePref.setSummary(percent(setting, setting.fontScalePref, 1f));
        setting.iconScalePref.setSummary(percent(setting, setting.iconScalePref, 1f));
        setting.labelOpacityPref.setSummary(percent(setting, setting.labelOpacityPref, 1f));
        setting.iconOpacityPref.setSummary(percent(setting, setting.iconOpacityPref, 1f));
        setting.drawerOpacityPref.setSummary(percent(setting, setting.drawerOpacityPref, 1f));
        setting.percentPref.setSummary(percent(setting, setting.percentPref, 1f));
        // Brightness is stored as 0..255 with 255 as the default, and the summary shows the
        // dimming. For example, a stored 191 gives (255-191)*100/255 = 6400/255 = 25 by integer
        // division, shown as "25%".
        setting.brightnessPref.setSummary((255 - brightness(setting)) * 100 / 255 + "%");
        String orientation = LauncherSettings.getDrawerSlideOrientation(setting);
        setting.findPreference("pref_drawer_slide_orientation")
                .setSummary(SummaryFormatter.getSummary(setting, orientation));
        // Compared case-sensitively, so loop scrolling is enabled only for the exact value
        // "Horizontal".
        setting.horizontalOnlyPref.setEnabled(orientation.equals("Horizontal"));
        setting.mainSwitchPref.setChecked(SettingsHelper.isSidebarEnabled(setting));
        // A box stays checked only if it already was checked and the feature is on. This can
        // uncheck a box but never checks one.
        setting.firstDefaultCheck.setChecked(setting.firstDefaultCheck.isChecked()
                && LauncherSettings.isTurnOffScreenEnabled(setting));
        setting.secondDefaultCheck.setChecked(setting.secondDefaultCheck.isChecked()
                && LauncherSettings.isTurnOffScreenEnabled(setting));
        setting.findPreference("pref_about").setSummary(AppUtils.getVersionName(setting));
        // Runs after the fixed summaries above, so only ListPreference rows with a chosen entry
        // get new summaries. Rows set above that are not lists keep their text.
        updateScreen(setting.getPreferenceScreen());
        access$5300(setting);
        access$5600(setting);
        // Sets the mode list's summary from the stored gesture mode.
        applyGestureMode(setting, LauncherSettings.getGestureMode(setting));
    }

    /** The float stored under the row's key as a percentage, e.g. 0.8 as "80%". */
    private static String percent(Context context, Preference pref, float defValue) {
        // The value is stored as a float ratio: 1.25 becomes 125 after rounding and is shown as
        // "125%". A missing key uses defValue, so the default reads "100%".
        return Math.round(getSharedPrefs(context).getFloat(pref.getKey(), defValue) * 100) + "%";
    }

    private static int brightness(Context context) {
        // 255 when unset, which refreshSettings shows as 0% dimming.
        return getSharedPrefs(context).getInt("pref_brightness", 255);
    }

    /** Shows each list's chosen entry as its summary, in screen and its nested screens. */
    public static void updateScreen(PreferenceScreen screen) {
        updateGroup(screen);
    }

    /** Same as updateScreen. */
    public static void setupPreferenceScreen(PreferenceScreen screen) {
        updateScreen(screen);
    }

    private static void updateGroup(PreferenceGroup group) {
        // A ListPreference with a chosen entry gets that entry as its summary. A row is searched
        // recursively only when it is not such a list, which is how nested screens are covered. An
        // entry that already equals the summary is left alone, and a list with no chosen entry
        // keeps its summary.
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference pref = group.getPreference(i);
            CharSequence entry = pref instanceof ListPreference ? ((ListPreference) pref).getEntry() : null;
            if (entry != null && !TextUtils.equals(entry, pref.getSummary())) {
                pref.setSummary(entry);
            } else if (pref instanceof PreferenceGroup) {
                updateGroup((PreferenceGroup) pref);
            }
        }
    }

    /**
     * The summary of a gesture row: the app's title for action 6 ("pkg;cls;title;" under
     * stringKey), the shortcut's name for action 7 (a shortcut URI under stringKey), else the
     * action's title.
     */
    public static void updateActionSummary(Context context, int action, String stringKey,
            Preference pref, String[] titles) {
        String stored = getSharedPrefs(context).getString(stringKey, null);
        // An action outside the titles range falls back to titles[0]: action 9 with five titles
        // shows titles[0]. titles must hold at least one element.
        CharSequence summary = action >= 0 && action < titles.length ? titles[action] : titles[0];
        if (action == 6 && stored != null) {
            // A value that splits into fewer than three parts keeps the action's title; otherwise
            // the third part is the label.
            String[] parts = stored.split(";");
            if (parts.length >= 3) {
                summary = parts[2];
            }
        } else if (action == 7 && stored != null) {
            try {
                // parseUri with flags 0 reads the stored URI. A malformed string, or a URI without
                // the shortcut_extra_name extra, keeps the action's title.
                String name = Intent.parseUri(stored, 0).getStringExtra("shortcut_extra_name");
                if (name != null) {
                    summary = name;
                }
            } catch (java.net.URISyntaxException e) {
                // keeps the action's title
            }
        }
        pref.setSummary(summary);
    }

    /** Refreshes the sidebar rows: enabled while the sidebar is on. */
    static void access$5300(LauncherSetting setting) {
        // The single switch state enables or disables the display-mode row and the five tile rows
        // together.
        boolean enabled = SettingsHelper.isSidebarEnabled(setting);
        for (String key : new String[] {"pref_sidebar_display_mode", "pref_sidebar_phone",
                "pref_sidebar_flashlight", "pref_sidebar_clock", "pref_sidebar_calculator",
                "pref_sidebar_camera"}) {
            setting.findPreference(key).setEnabled(enabled);
        }
    }

    /** Shows the app chosen for each sidebar tile. */
    static void access$5600(LauncherSetting setting) {
        PackageManager pm = setting.getPackageManager();
        for (String key : new String[] {"pref_sidebar_phone", "pref_sidebar_flashlight",
                "pref_sidebar_clock", "pref_sidebar_calculator", "pref_sidebar_camera"}) {
            // Each tile's value is read as "pkg;cls". A missing or malformed value shows "Default
            // app", and an activity that can no longer be found shows its package name instead of
            // a label.
            String value = LauncherSettings.getSidebarItemState(setting, key);
            CharSequence summary = "Default app";
            ComponentName cn = parseSidebarApp(value);
            if (cn != null) {
                try {
                    summary = pm.getActivityInfo(cn, 0).loadLabel(pm);
                } catch (PackageManager.NameNotFoundException e) {
                    summary = cn.getPackageName();
                }
            }
            setting.findPreference(key).setSummary(summary);
        }
    }

    private static ComponentName parseSidebarApp(String value) {
        // Only the first two ';'-separated parts count, so "com.a;com.a.Main;x" gives that
        // component; a single part gives null.
        if (value == null) {
            return null;
        }
        String[] parts = value.split(";");
        return parts.length >= 2 ? new ComponentName(parts[0], parts[1]) : null;
    }

    static void setPreferenceText(Preference pref, String text) {
        // Sets the row's title, not its summary.
        pref.setTitle(text);
    }

    // ---- Dialogs of the rows ----

    private static SeekBar bar(View view) {
        // Every seek-bar dialog inflates preference_seekbar_drawericonsize, so this id finds the
        // bar in each of them.
        return (SeekBar) view.findViewById(R.id.drawerIconSizeseekBar);
    }

    private static void showDialog(Activity activity, Preference pref, View view,
            DialogInterface.OnClickListener ok) {
        // Cancel has no listener, so dismissing the dialog leaves the stored value as it was; only
        // the OK listener writes.
        new AlertDialog.Builder(activity).setTitle(pref.getTitle()).setView(view)
                .setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, null).show();
    }

    private static int storedPercent(Context context, Preference pref, int offset) {
        // Turns a stored ratio into a bar position. For example, 1.2 with offset 50 gives 120 - 50
        // = 70, so bar positions 0..100 stand for 50%..150%. A missing key is read as 1.0.
        return Math.round(getSharedPrefs(context).getFloat(pref.getKey(), 1f) * 100) - offset;
    }

    /** Label size, 50% to 150%. */
    static void access$6100(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        // With offset 50, the default 1.0 opens the bar at 50, which is the middle of the
        // 50%..150% range.
        bindBar(view, 100, storedPercent(setting, setting.fontScalePref, 50), new LauncherSetting$4(setting, text));
        showDialog(activity, setting.fontScalePref, view, new LauncherSetting$3(setting, activity, bar(view)));
    }

    /** Icon size, 50% to 150%. */
    static void access$6200(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        // Same mapping as the label size: a stored 0.75 opens the bar at 25.
        bindBar(view, 100, storedPercent(setting, setting.iconScalePref, 50), new LauncherSetting$129(setting, text));
        showDialog(activity, setting.iconScalePref, view, new LauncherSetting$5(setting, activity, bar(view)));
    }

    /** Label opacity, 0% to 100%. */
    static void access$6300(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        // Offset 0, so a stored 0.6 opens the bar at 60.
        bindBar(view, 100, storedPercent(setting, setting.labelOpacityPref, 0), new LauncherSetting$127(setting, text));
        showDialog(activity, setting.labelOpacityPref, view, new LauncherSetting$128(setting, activity, bar(view)));
    }

    /** Icon opacity, 0% to 100%. */
    static void access$6500(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        bindBar(view, 100, storedPercent(setting, setting.iconOpacityPref, 0), new LauncherSetting$12(setting, text));
        showDialog(activity, setting.iconOpacityPref, view, new LauncherSetting$14(setting, activity, bar(view)));
    }

    /** The grid dialog of a grid row (desktop, landscape desktop, folder or drawer). */
    static void access$6700(LauncherSetting setting, Activity activity, Preference pref) {
        // Initial values come from deviceProfile as refreshSettings last built it. A row that is
        // not the landscape, folder or drawer grid falls to the portrait values.
        DeviceProfile grid = setting.deviceProfile;
        int rows;
        int columns;
        if (pref == setting.landscapeSizePref) {
            rows = grid.landscapeRows;
            columns = grid.landscapeColumns;
        } else if (pref == setting.folderSizePref) {
            rows = grid.folderRows;
            columns = grid.folderColumns;
        } else if (pref == setting.cellSizePref) {
            rows = (int) grid.cellRows;
            columns = (int) grid.cellColumns;
        } else {
            rows = grid.portraitRows;
            columns = grid.portraitColumns;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setGravity(android.view.Gravity.CENTER);
        // Both pickers share the range set in picker().
        NumberPicker rowsPicker = picker(activity, rows);
        NumberPicker columnsPicker = picker(activity, columns);
        layout.addView(rowsPicker);
        TextView times = new TextView(activity);
        times.setText(" x ");
        layout.addView(times);
        layout.addView(columnsPicker);
        DialogInterface.OnClickListener ok;
        // The OK listener is chosen by the same identity test as the initial values, so each grid
        // row gets its own listener class with both pickers.
        if (pref == setting.landscapeSizePref) {
            ok = new LauncherSetting$125(setting, rowsPicker, columnsPicker, activity);
        } else if (pref == setting.folderSizePref) {
            ok = new LauncherSetting$123(setting, rowsPicker, columnsPicker, activity);
        } else if (pref == setting.cellSizePref) {
            ok = new LauncherSetting$126(setting, rowsPicker, columnsPicker, activity);
        } else {
            ok = new LauncherSetting$124(setting, rowsPicker, columnsPicker, activity);
        }
        showDialog(activity, pref, layout, ok);
    }

    private static NumberPicker picker(Activity activity, int value) {
        NumberPicker picker = new NumberPicker(activity);
        // Grid sizes are limited to 2..12 rows or columns.
        picker.setMinValue(2);
        picker.setMaxValue(12);
        picker.setValue(value);
        return picker;
    }

    /** Drawer background opacity, 0% to 100%. */
    static void access$6800(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        bindBar(view, 100, storedPercent(setting, setting.drawerOpacityPref, 0), new LauncherSetting$10(setting, text));
        showDialog(activity, setting.drawerOpacityPref, view, new LauncherSetting$11(setting, activity, bar(view)));
    }

    /** Wallpaper dimming, 0 to 255 (stored inverted as the brightness). */
    static void access$6900(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        // The bar shows dimming on a 0..255 scale rather than 0..100. A stored brightness of 200
        // opens the bar at 55.
        bindBar(view, 255, 255 - brightness(setting), new LauncherSetting$15(setting, text));
        showDialog(activity, setting.brightnessPref, view, new LauncherSetting$16(setting, activity, bar(view)));
    }

    /** Wallpaper scrolling, 0% to 100%. */
    static void access$7100(LauncherSetting setting, Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.preference_seekbar_drawericonsize, null);
        TextView text = (TextView) view.findViewById(R.id.drawerIconSizetextView);
        // Offset 0, so a stored 0.3 opens the bar at 30.
        bindBar(view, 100, storedPercent(setting, setting.percentPref, 0), new LauncherSetting$8(setting, text));
        showDialog(activity, setting.percentPref, view, new LauncherSetting$9(setting, activity, bar(view)));
    }

    private static void bindBar(View view, int max, int progress, SeekBar.OnSeekBarChangeListener listener) {
        SeekBar bar = bar(view);
        bar.setMax(max);
        // The position is clamped into 0..max. For example, a stored 1.8 with offset 50 gives 130,
        // and the bar opens at 100.
        bar.setProgress(Math.max(0, Math.min(max, progress)));
        // The listener is called once by hand, because setProgress ran before it was attached.
        // This shows the starting value in the dialog's text.
        listener.onProgressChanged(bar, bar.getProgress(), false);
        bar.setOnSeekBarChangeListener(listener);
    }

    // ---- Sidebar ----

    /** Lets the user pick the app of a sidebar tile; value is the current "pkg;cls". */
    static void updateSidebarItem(LauncherSetting setting, String value, String key) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = setting.getPackageManager();
        // Lists every activity that matches MAIN with the LAUNCHER category. The one whose
        // "pkg;cls" equals value is preselected.
        List<ResolveInfo> apps = pm.queryIntentActivities(main, 0);
        CharSequence[] labels = new CharSequence[apps.size()];
        String[] values = new String[apps.size()];
        // Stays -1, so no item is checked, when value is null or matches no listed app.
        int checked = -1;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo info = apps.get(i);
            labels[i] = info.loadLabel(pm);
            values[i] = info.activityInfo.packageName + ";" + info.activityInfo.name;
            if (values[i].equals(value)) {
                checked = i;
            }
        }
        // A tap applies the choice at once; the dialog has only a Cancel button.
        new AlertDialog.Builder(setting).setTitle(setting.findPreference(key).getTitle())
                .setSingleChoiceItems(labels, checked, new SidebarAppChoice(setting, key, values))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Stores the app picked for a sidebar tile. */
    static final class SidebarAppChoice implements DialogInterface.OnClickListener {
        private final LauncherSetting setting;
        private final String key;
        private final String[] values;

        SidebarAppChoice(LauncherSetting setting, String key, String[] values) {
            this.setting = setting;
            this.key = key;
            this.values = values;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which indexes values, which was filled in the same order as the labels, so the
            // tapped app's "pkg;cls" is stored. The tile summaries are then refreshed and the
            // dialog closed.
            LauncherSettings.putString(setting, key, values[which]);
            access$5600(setting);
            dialog.dismiss();
        }
    }

    /** Sidebar master switch: on. */
    static void enableMainSwitch(LauncherSetting setting) {
        applyEnabled(setting);
    }

    /** Sidebar master switch: off. */
    static void disableMainSwitch(LauncherSetting setting) {
        applyDisabled(setting);
    }

    public static void applyEnabled(Context context) {
        setSidebarEnabled(context, true);
    }

    public static void applyDisabled(Context context) {
        setSidebarEnabled(context, false);
    }

    /** The sidebar master switch (SettingsHelper.isSidebarEnabled). */
    public static void setSidebarEnabled(Context context, boolean enabled) {
        // commit() writes synchronously. While this activity is resumed, the change is also
        // collected into changedKeys.
        getSharedPrefs(context).edit().putBoolean("pref_sidebar_enable", enabled).commit();
    }

    /** Starts (flags 300) or stops (301) the sidebar handle shown over other apps. */
    public static void setDragHandleEnabled(Context context, boolean enabled) {
        // A service start intent limited to this package. The on/off choice travels in the flags
        // field.
        Intent intent = new Intent("com.pelvozo.launcher.LauncherService.ACTION_SIDEBAR");
        intent.setPackage(context.getPackageName());
        intent.setFlags(enabled ? 300 : 301);
        context.startService(intent);
    }

    /** Swipe left opens the sidebar: the sidebar itself has to be on. Never consumes the click. */
    public static boolean handleSwipeLeftEnabled(Context context, CheckBoxPreference pref) {
        // Writes only when the sidebar is currently off.
        if (!SettingsHelper.isSidebarEnabled(context)) {
            setSidebarEnabled(context, true);
        }
        return false;
    }

    // ---- Gestures and launcher mode ----

    public static void handleGesturePreferenceClick(Activity activity, Preference pref) {
        // Only the row's key is handed to the app chooser.
        AppChooserActivity.startWithPreference(activity, pref.getKey());
    }

    /** Shows the launcher mode chosen (0..4) on the mode list, when the screen has one. */
    static void applyGestureMode(LauncherSetting setting, int mode) {
        applyThemeColor(setting, mode);
    }

    /** Same as applyGestureMode, for any settings screen holding the mode list. */
    public static void applyThemeColor(Context context, int mode) {
        // Does nothing unless context is a PreferenceActivity with a ListPreference under
        // pref_gesture_mode and mode is one of its values. For example, mode 2 selects the entry
        // whose value is "2".
        if (context instanceof PreferenceActivity) {
            Preference pref = ((PreferenceActivity) context).findPreference("pref_gesture_mode");
            if (pref instanceof ListPreference) {
                ListPreference list = (ListPreference) pref;
                int index = list.findIndexOfValue(String.valueOf(mode));
                if (index >= 0) {
                    list.setSummary(list.getEntries()[index]);
                }
            }
        }
    }

    // ---- Device admin (turn the screen off) ----

    /** Explains, then asks for the device admin; the result comes back under code. */
    static void access$7400(LauncherSetting setting, int code) {
        // The device admin request starts only after the notice is acknowledged. onActivityResult
        // acts only when code is one of the two admin request codes.
        new AlertDialog.Builder(setting).setTitle(R.string.notice)
                .setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg)
                .setPositiveButton(R.string.got_it, (dialog, which) -> {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                            new ComponentName(setting, DeviceAdminHomeButtonReceiver.class));
                    setting.startActivityForResult(intent, code);
                }).show();
    }

    /** Neither turn-off-screen box is set: the device admin is given up. */
    void showDefaultDialog(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, DeviceAdminHomeButtonReceiver.class);
        // The admin is removed only when it is active, but the stored flag is cleared either way,
        // so both end up off.
        if (dpm.isAdminActive(admin)) {
            dpm.removeActiveAdmin(admin);
        }
        LauncherSettings.setDeviceAdminEnabled(context, false);
    }

    // ---- Notifications ----

    void requestAccessibility(Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        // FLAG_ACTIVITY_NEW_TASK lets this start from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(context, intent);
    }

    // ---- Checkboxes that ask first ----

    /** Hiding the labels is confirmed in a dialog, which checks the box on OK. */
    static void resetCheckbox(LauncherSetting setting, CheckBoxPreference box) {
        // The dialog takes its title and message from the box itself. OK checks the box and Cancel
        // leaves it unchanged.
        new AlertDialog.Builder(setting).setTitle(box.getTitle()).setMessage(box.getSummary())
                .setPositiveButton(R.string.ok, (dialog, which) -> box.setChecked(true))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** The box's new state goes to the launcher at once; the click goes on as usual. */
    static boolean confirmPreference(LauncherSetting setting, CheckBoxPreference box) {
        // By the time this listener runs, the click has already toggled and persisted the box. The
        // broadcast carries only its key. The same key is also collected by
        // onSharedPreferenceChanged, so onPause sends it again.
        setting.sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED).setPackage(setting.getPackageName())
                .putStringArrayListExtra(EXTRA_CHANGED_KEYS, listOf(box.getKey())));
        // Returning false lets the click go on to onPreferenceTreeClick.
        return false;
    }

    private static ArrayList<String> listOf(String key) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.add(key);
        return keys;
    }

    // ---- Reset, restart, exit ----

    static void resetSettings(LauncherSetting setting) {
        confirm(setting, "Reset settings", RESET_SETTINGS);
    }

    static void resetLayout(LauncherSetting setting) {
        confirm(setting, "Reset desktop", RESET_LAYOUT);
    }

    static void restoreDefaults(LauncherSetting setting) {
        confirm(setting, "Default sizes", RESTORE_DEFAULTS);
    }

    /**
     * The index goes to LauncherSetting$17, the OK listener; Cancel does nothing.
     */
    private static void confirm(LauncherSetting setting, String title, int index) {
        new AlertDialog.Builder(setting).setTitle(title).setMessage("Are you sure?")
                .setPositiveButton(R.string.ok, new LauncherSetting$17(setting, index))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Runs a confirmed reset (RESET_SETTINGS, RESET_LAYOUT or RESTORE_DEFAULTS). */
    static void access$7600(LauncherSetting setting, Context context, int index) {
        SharedPreferences prefs = getSharedPrefs(context);
        switch (index) {
            case RESET_SETTINGS:
                // clear() removes every key in the default file, including the visit counter and
                // pref_first_run_done. The four SettingsHelper init calls then run before
                // recreate() rebuilds this screen.
                prefs.edit().clear().commit();
                SettingsHelper.initDockSettings(context);
                SettingsHelper.initGestureSettings(context);
                SettingsHelper.initSearchSettings(context);
                SettingsHelper.initThemeSettings(context);
                setting.recreate();
                break;
            case RESET_LAYOUT:
                // Deletes every row of both provider tables and sets EMPTY_DATABASE_CREATED in the
                // provider's own preferences file, then restarts the process.
                context.getContentResolver().delete(LauncherProvider.Favorites.CONTENT_URI, null, null);
                context.getContentResolver().delete(LauncherProvider.WorkspaceScreens.CONTENT_URI, null, null);
                context.getSharedPreferences(LauncherProvider.PREFS_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean("EMPTY_DATABASE_CREATED", true).commit();
                restartApp(setting);
                break;
            case RESTORE_DEFAULTS:
                // Only these grid, scale, opacity and brightness keys are removed, and readers
                // fall back to their defaults: a missing pref_font_scale reads as 1.0 and shows
                // "100%".
                SharedPreferences.Editor editor = prefs.edit();
                for (String key : new String[] {"pref_desktop_rows", "pref_desktop_columns",
                        "pref_desktop_rows_land", "pref_desktop_columns_land", "pref_folder_rows",
                        "pref_folder_columns", "pref_drawer_rows", "pref_drawer_columns",
                        "pref_font_scale", "pref_icon_scale", "pref_label_opacity", "pref_icon_opacity",
                        "pref_drawer_opacity", "pref_percent_ratio", "pref_brightness"}) {
                    editor.remove(key);
                }
                editor.commit();
                refreshSettings(setting);
                break;
        }
    }

    /** Restarting applies everything now: asks first (or restarts at once when now is true). */
    static void applyOption(LauncherSetting setting, boolean now) {
        // With now true the restart happens without a dialog; otherwise LauncherSetting$121
        // handles OK.
        if (now) {
            restartApp(setting);
            return;
        }
        new AlertDialog.Builder(setting).setTitle("Apply changes")
                .setMessage("Restart the launcher now?")
                .setPositiveButton(R.string.ok, new LauncherSetting$121(setting, setting))
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Goes to the home screen and ends the process, so the launcher starts anew. */
    static void restartApp(Activity activity) {
        // setPackage limits the HOME intent to this app, so no chooser appears. finish and
        // killProcess then end the process, and nothing after killProcess runs.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(activity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(activity, home);
        activity.finish();
        Process.killProcess(Process.myPid());
    }

    /** The system's page of this app. */
    static void openPreferences(Context context) {
        // Builds the "package:" URI of this app for the system's app details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        AppUtils.startActivitySafely(context, intent);
    }

    /** Asks the launcher to load its items again. */
    void reload() {
        // Unlike onPause, this broadcast carries no changed keys, only EXTRA_RELOAD set to true.
        sendBroadcast(new Intent(ACTION_SETTINGS_CHANGED).setPackage(getPackageName())
                .putExtra(EXTRA_RELOAD, true));
    }

    /** Runs the row held in pendingPref: the desktop import. */
    void bindPreference(LauncherSetting setting, Preference pref) {
        // Does nothing for any row other than pendingPref. The import list it opens closes when a
        // launcher is picked.
        if (pref == pendingPref) {
            importDesktop(setting, true);
        }
    }

    /** This launcher is the default home app. */
    static boolean access$7200(LauncherSetting setting) {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With MATCH_DEFAULT_ONLY the preferred HOME activity is returned when one is set. When
        // none is set the platform's chooser is returned instead; its package differs, so the
        // result is false.
        ResolveInfo info = setting.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && info.activityInfo != null
                && setting.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Forgets this launcher as the default home app. */
    static void clearDefaults(LauncherSetting setting) {
        // Clears only the preferred-activity choices held for this package.
        setting.getPackageManager().clearPackagePreferredActivities(setting.getPackageName());
    }

    /**
     * Lets the user choose the home app: enables HomeReset (a second, disabled HOME activity), so
     * the system shows its chooser for the HOME intent, then disables it again.
     */
    static void handleDefault(LauncherSetting setting, Preference pref) {
        PackageManager pm = setting.getPackageManager();
        ComponentName fakeHome = new ComponentName(setting, com.pelvozo.launcher.setting.sub.HomeReset.class);
        // DONT_KILL_APP keeps this process running while the component state changes. The reset to
        // COMPONENT_ENABLED_STATE_DEFAULT returns it to whatever the manifest declares.
        pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.startActivitySafely(setting, home);
        pm.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
                PackageManager.DONT_KILL_APP);
    }

    // ---- Security and privacy ----

    /** No pattern yet: offers to draw one (ChooseLockPattern, code 1102). */
    static void showCreatePattern(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.pref_common_security_and_privacy_title)
                .setMessage(R.string.unlock_draw_pattern)
                .setPositiveButton(R.string.ok, new LauncherSetting$20(context))
                .setNegativeButton(R.string.cancel, null).show();
    }

    public static void openSecurityAndPrivacy(Context context) {
        CommonSecurityAndPrivacyPrefActivity.launch(context);
    }

    // ---- Help, about, rating, import ----

    void showInfo() {
        // Shows the app name and version name in a plain dialog whose only button closes it.
        new AlertDialog.Builder(this).setTitle(AppUtils.getAppName(this))
                .setMessage("Version " + AppUtils.getVersionName(this))
                .setPositiveButton(R.string.ok, null).show();
    }

    public static void showHelp(Context context) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra("show_or_hide_title", 101);
        intent.putExtra("switch_webview_select", 202);
        context.startActivity(intent);
    }

    public static void rateApp(Context context) {
        AppUtils.rateApp(context);
    }

    /**
     * Lists the other launchers installed; picking one asks to import its desktop. With
     * closeOnPick the list closes when one is picked.
     */
    public static void importDesktop(Context context, boolean closeOnPick) {
        // The listener is created before the list so the list can report taps to it. Its dialog
        // field is set only after show() returns.
        ImportPick pick = new ImportPick(closeOnPick);
        ImportListView list = new ImportListView(context, LauncherInfo.listInstalled(context), pick);
        pick.dialog = new AlertDialog.Builder(context, R.style.HoloLightAlertDialog)
                .setTitle(R.string.kk_import_desktop_widget).setView(list)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Closes the import list when a launcher is picked. */
    static final class ImportPick implements AdapterView.OnItemClickListener {
        private final boolean closeOnPick;
        /**
         * Assigned by importDesktop after show(); null until then.
         */
        Dialog dialog;

        ImportPick(boolean closeOnPick) {
            this.closeOnPick = closeOnPick;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With closeOnPick false, or before the dialog is assigned, a tap leaves the list
            // open.
            if (closeOnPick && dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /** Rows that open another settings screen (by key). */
    static final class ScreenLink implements Preference.OnPreferenceClickListener {
        private final LauncherSetting setting;

        ScreenLink(LauncherSetting setting) {
            this.setting = setting;
        }

        @Override
        public boolean onPreferenceClick(Preference pref) {
            // Logs the tap first, then opens the screen that matches the key; a key with no case
            // is only logged.
            logClick(pref);
            switch (pref.getKey()) {
                case "pref_desktop_screen_management":
                    DesktopScreenManagementPrefActivity.launch(setting);
                    break;
                case "pref_drawer_sorting":
                    DrawerSortingPrefActivity.launch(setting);
                    break;
                case "pref_gesture_and_buttons":
                    GestureAndButtonsPrefActivity.launchSettings(setting);
                    break;
                case "pref_check_update":
                    setting.startActivity(new Intent(setting, CheckUpdateActivity.class));
                    break;
            }
            // Returning false lets the click go on to onPreferenceTreeClick, which logs it again
            // as a tree click.
            return false;
        }
    }

    /** The folder and drawer grid rows. */
    static final class GridClick implements Preference.OnPreferenceClickListener {
        private final LauncherSetting setting;
        private final Preference pref;

        GridClick(LauncherSetting setting, Preference pref) {
            this.setting = setting;
            this.pref = pref;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Logs the tapped row, then opens the grid dialog for the stored row, with this
            // activity as both setting and dialog host.
            handlePreferenceClick(preference);
            access$6700(setting, setting, pref);
            return false;
        }
    }

    /** Lists the default font and those FontDbHelper holds; the one tapped labels the launcher's items. */
    private boolean chooseFont() {
        List<FontRecord> fonts = FontDbSetup.getUserFonts(this);
        // Index 0 is "Default", so a tap at which maps to fonts.get(which - 1). For example, the
        // third name selects the second stored font, and 0 passes null.
        String[] names = new String[fonts.size() + 1];
        names[0] = "Default";
        for (int i = 0; i < fonts.size(); i++) {
            names[i + 1] = fonts.get(i).fontName;
        }
        new AlertDialog.Builder(this).setTitle("Label font").setItems(names,
                (dialog, which) -> FontDbSetup.selectFont(this, which > 0 ? fonts.get(which - 1) : null)).show();
        // The click counts as handled.
        return true;
    }

    /** The folder panel colour; setPreviewColor picks the colour that suits the open effect. */
    static final class PreviewColorPreference extends ColorPickerPreference {

        PreviewColorPreference(Context context) {
            // Built without XML attributes, so its key and title come from onCreate.
            super(context, (AttributeSet) null);
        }

        void setPreviewColor(int color) {
            // A change listener can veto the colour. Once it is accepted the colour is persisted,
            // onSetInitialValue(true, null) asks the row to restore that persisted value, and
            // notifyChanged redraws the row.
            if (callChangeListener(color)) {
                persistInt(color);
                onSetInitialValue(true, null);
                notifyChanged();
            }
        }
    }

    // ---- Pro rows ----

    /**
     * Marks a row as Prime only (callers give it the pro layout): its value can't change, and a
     * tap offers the Prime key.
     */
    public static void setupProPreference(Context context, Preference pref) {
        // The change listener returns false, so a new value is never stored.
        pref.setOnPreferenceChangeListener((p, value) -> false);
        // Returning true marks the tap as handled, so onPreferenceTreeClick does not receive it.
        // The tap is logged before the premium dialog is shown.
        pref.setOnPreferenceClickListener(p -> {
            handleProPreferenceClick(p.getKey(), context);
            AppUtils.showPremiumDialog(context);
            return true;
        });
    }

    /** Same as setupProPreference. */
    public static void markProPreference(Context context, Preference pref) {
        setupProPreference(context, pref);
    }

    /** Same as setupProPreference. */
    public static void markAsProPreference(Context context, Preference pref) {
        setupProPreference(context, pref);
    }

    public static void handleProPreferenceClick(String key, Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", key);
        // The event carries the row's key under "type".
        MobclickAgent.onEvent(context, "KKSetting_onProPreferenceClick", map);
    }

    /** Same as handleProPreferenceClick. */
    public static void onProPreferenceClick(String key, Context context) {
        handleProPreferenceClick(key, context);
    }

    /** Same as handleProPreferenceClick. */
    public static void onProPreferenceClicked(String key, Context context) {
        handleProPreferenceClick(key, context);
    }

    // ---- Analytics (umeng stand-in) ----

    /** Records a tap on a row. */
    public static void logClick(Preference pref) {
        // Any exception from building the map or from the analytics call is swallowed, so logging
        // cannot stop the click handling.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", pref.getKey());
            MobclickAgent.onEvent(pref.getContext(), "KKSetting_onPreferenceClick", map);
        } catch (Exception e) {
        }
    }

    public static void trackClick(Preference pref) {
        logClick(pref);
    }

    public static void handlePreferenceClick(Preference pref) {
        logClick(pref);
    }

    public static void logPreferenceClick(Preference pref) {
        logClick(pref);
    }

    public static void onPreferenceClicked(Preference pref) {
        logClick(pref);
    }

    /** Records a changed value. */
    public static void logChange(Preference pref, Object value) {
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", pref.getKey());
            // String.valueOf turns a null value into "null".
            map.put("value", String.valueOf(value));
            MobclickAgent.onEvent(pref.getContext(), "KKSetting_onPreferenceChange", map);
        } catch (Exception e) {
        }
    }

    public static void trackChange(Preference pref, Object value) {
        logChange(pref, value);
    }

    public static void handlePreferenceChange(Preference pref, Object value) {
        logChange(pref, value);
    }

    public static void logPreferenceChange(Preference pref, Object value) {
        logChange(pref, value);
    }

    public static void onPreferenceChanged(Preference pref, Object value) {
        logChange(pref, value);
    }

    /** Records a tap that reached the screen (onPreferenceTreeClick). */
    public static void handlePreferenceTreeClick(Preference pref) {
        // Exceptions are swallowed here as well, so onPreferenceTreeClick always reaches its super
        // call.
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", pref.getKey());
            MobclickAgent.onEvent(pref.getContext(), "KKSetting_onPreferenceTreeClick", map);
        } catch (Exception e) {
        }
    }

    public static void onPreferenceTreeClicked(Preference pref) {
        handlePreferenceTreeClick(pref);
    }

    public static void logEvent(String event, String label, Context context) {
        // Unlike logClick and logChange, this overload catches no exception.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", label);
        MobclickAgent.onEvent(context, event, map);
    }

    public static void logEvent(String event, Context context) {
        // Records the event without any parameters.
        MobclickAgent.onEvent(context, event);
    }

    public static void logEventWithLabel(String event, String label, Context context) {
        logEvent(event, label, context);
    }

    public static void recordEvent(String event, Context context) {
        logEvent(event, context);
    }
}
