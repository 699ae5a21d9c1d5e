package com.pelvozo.launcher.setting;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.pelvozo.launcher.DeviceAdminHomeButtonReceiver;
import com.pelvozo.launcher.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The launcher's settings store. Every value lives in the default SharedPreferences, so the
 * preference screens (res/xml) and these accessors read and write the same keys. A value chosen
 * from a list (ListPreference) is stored as a String and parsed here; a number set by a dialog is
 * stored as an int or float; a colour as an int.
 */
public class SettingsHelper {

    private static final String KEY_SIDEBAR_ENABLE = "pref_sidebar_enable";
    private static final String KEY_SORTED_FOLDER_IDS = "pref_sorted_folder_ids";
    private static final String KEY_FOLDER_ANIMATION = "pref_folder_animation";
    private static final String KEY_FOLDER_TEXT_COLOR = "pref_folder_text_color";
    private static final String KEY_BOOST_ENABLED = "pref_boost_enabled";
    private static final String KEY_BOOST_PURCHASED = "pref_boost_purchased";
    private static final String KEY_GAME_FOLDER_ITEMS = "pref_game_folder_items";
    private static final String KEY_EDIT_START_TAB = "pref_edit_start_tab";
    private static final String KEY_THEME_COLOR = "pref_theme_color";
    private static final String KEY_FIRST_LAUNCH = "pref_first_launch";
    private static final String KEY_ONBOARDED = "pref_onboarded";

    private SettingsHelper() {
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Reads a list choice stored as a String, e.g. "3", as an int. */
    private static int getListInt(Context context, String key, String defValue) {
        return Integer.parseInt(prefs(context).getString(key, defValue));
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    private static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    /** Writes each key/value pair whose key is not stored yet. */
    private static void putStringsIfAbsent(Context context, String[][] defaults) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String[] pair : defaults) {
            if (!prefs.contains(pair[0])) {
                editor.putString(pair[0], pair[1]);
            }
        }
        editor.commit();
    }

    /** Desktop rows in portrait; the same value as LauncherSettings.setPortraitRows. */
    public static void setDesktopRows(Context context, int rows) {
        LauncherSettings.setPortraitRows(context, rows);
    }

    /** Desktop columns in portrait; the same value as LauncherSettings.setPortraitColumns. */
    public static void setDesktopColumns(Context context, int columns) {
        LauncherSettings.setPortraitColumns(context, columns);
    }

    /** New install: the dock icon scale and the per-item (dock) gesture records. */
    public static void initDockSettings(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(LauncherSettings.KEY_DOCK_ICON_SCALE)) {
            editor.putFloat(LauncherSettings.KEY_DOCK_ICON_SCALE, 1f);
        }
        if (!prefs.contains(LauncherSettings.KEY_ITEM_GESTURES)) {
            editor.putString(LauncherSettings.KEY_ITEM_GESTURES, "");
        }
        if (!prefs.contains(LauncherSettings.KEY_ITEM_GESTURES_ENABLED)) {
            editor.putBoolean(LauncherSettings.KEY_ITEM_GESTURES_ENABLED, false);
        }
        editor.commit();
    }

    /**
     * New install: the desktop gesture actions (decimal Strings, as AppChooserActivity writes
     * them): swipe up opens edit mode (8), swipe down expands the notification bar (1), the
     * others do nothing (0); and the gesture mode.
     */
    public static void initGestureSettings(Context context) {
        putStringsIfAbsent(context, new String[][] {
                {LauncherSettings.KEY_SWIPE_UP, LauncherSettings.DEFAULT_SWIPE_UP},
                {LauncherSettings.KEY_SWIPE_DOWN, LauncherSettings.DEFAULT_SWIPE_DOWN},
                {LauncherSettings.KEY_PINCH_IN, "0"},
                {LauncherSettings.KEY_PINCH_OUT, "0"},
                {LauncherSettings.KEY_DESKTOP_DOUBLE_TAP, "0"},
                {LauncherSettings.KEY_LONG_PRESS_MENU_BUTTON, "0"},
                {LauncherSettings.KEY_TWO_FINGERS_UP, "0"},
                {LauncherSettings.KEY_TWO_FINGERS_DOWN, "0"},
                {LauncherSettings.KEY_TWO_FINGERS_ROTATE_CCW, "0"},
                {LauncherSettings.KEY_TWO_FINGERS_ROTATE_CW, "0"},
                {LauncherSettings.KEY_GESTURE_MODE, LauncherSettings.DEFAULT_GESTURE_MODE},
        });
    }

    /** New install: the desktop search bar is shown and the Google notice is still due. */
    public static void initSearchSettings(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(LauncherSettings.KEY_DESKTOP_SEARCH)) {
            editor.putBoolean(LauncherSettings.KEY_DESKTOP_SEARCH, true);
        }
        if (!prefs.contains(LauncherSettings.KEY_GOOGLE_NOTICE_SHOWN)) {
            editor.putBoolean(LauncherSettings.KEY_GOOGLE_NOTICE_SHOWN, false);
        }
        editor.commit();
    }

    /** New install: the built-in theme ("native", as the theme store lists it) is applied. */
    public static void initThemeSettings(Context context) {
        putStringsIfAbsent(context, new String[][] {
                {LauncherSettings.KEY_THEME_PACKAGE_NAME, "native"},
                {LauncherSettings.KEY_THEME_NAME, context.getString(R.string.native_theme)},
        });
    }

    /** Records that the launcher has started for the first time since it was installed. */
    public static void markFirstLaunch(Context context) {
        putBoolean(context, KEY_FIRST_LAUNCH, true);
    }

    /** Records that the install has been set up (onboarded) with its defaults. */
    public static void markOnboarded(Context context) {
        putBoolean(context, KEY_ONBOARDED, true);
    }

    /** Sidebar master switch; on by default. */
    public static boolean isSidebarEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SIDEBAR_ENABLE, true);
    }

    /** The "enable private folder" checkbox of the security and privacy screen. */
    public static boolean isPrivateFolderEnabled(Context context) {
        return prefs(context).getBoolean("pref_common_enable_private_folder", false);
    }

    /** Private-folder apps, "pkg/cls;pkg/cls;"; the same value as getPrivateFolderApps. */
    public static String getFolderComponents(Context context) {
        return LauncherSettings.getPrivateFolderApps(context);
    }

    /** Hidden packages, "pkg;pkg;", kept out of app choosers; the same value as getHiddenApps. */
    public static String getAppsFolderPackages(Context context) {
        return LauncherSettings.getHiddenApps(context);
    }

    /** Ids of the items in the game folder, stored as "id;id;"; empty when there is none. */
    public static String[] getGameFolderItems(Context context) {
        String items = prefs(context).getString(KEY_GAME_FOLDER_ITEMS, "");
        return items.isEmpty() ? new String[0] : items.split(";");
    }

    /** Tab that edit mode opens on (2 to 4 open the apps content). */
    public static int getStartTab(Context context) {
        return prefs(context).getInt(KEY_EDIT_START_TAB, 0);
    }

    /** Solid wallpaper colour (ARGB) last picked in edit mode (LauncherSettings.setThemeColor). */
    public static int getSelectedColor(Context context) {
        return prefs(context).getInt(KEY_THEME_COLOR, Color.BLACK);
    }

    /** Unlock pattern; the same value as LauncherSettings.getUnlockPattern. */
    public static String getLockPattern(Context context) {
        return LauncherSettings.getUnlockPattern(context);
    }

    /** Ids of the folders sorted by name, as a new set that the caller may change and save back. */
    public static Set<String> getSortedFolderIds(Context context) {
        return new HashSet<String>(prefs(context).getStringSet(KEY_SORTED_FOLDER_IDS,
                Collections.<String>emptySet()));
    }

    public static void setSortedFolderIds(Context context, Set<String> ids) {
        prefs(context).edit()
                .putStringSet(KEY_SORTED_FOLDER_IDS, new HashSet<String>(ids)).commit();
    }

    /** Folder cover ids, ":id;:id;", never null; same as LauncherSettings.getCoverFolderIds. */
    public static String getCoverIds(Context context) {
        return LauncherSettings.getCoverFolderIds(context);
    }

    public static void setCoverIds(Context context, String ids) {
        putString(context, LauncherSettings.KEY_COVER_FOLDER_IDS, ids);
    }

    /** Folder open effect: "Zoom", "Circle" or "CircleSpeedy". */
    public static String getFolderAnimation(Context context) {
        return prefs(context).getString(KEY_FOLDER_ANIMATION, "Circle");
    }

    public static int getFolderTextColor(Context context) {
        return prefs(context).getInt(KEY_FOLDER_TEXT_COLOR, Color.WHITE);
    }

    public static boolean isBoostEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BOOST_ENABLED, false);
    }

    public static boolean hasBoostPurchase(Context context) {
        return prefs(context).getBoolean(KEY_BOOST_PURCHASED, false);
    }

    /** Game folder ad slot 0..3: six ";;"-joined fields, or "" when empty; never null. */
    public static String getGameAdSlot(Context context, int slot) {
        return prefs(context).getString("pref_game_ad_slot_" + slot, "");
    }

    public static void saveGameSlot(Context context, int slot, String value) {
        putString(context, "pref_game_ad_slot_" + slot, value);
    }

    /** Toolbox folder ad slot 0..3: six ";;"-joined fields, or "" when empty; never null. */
    public static String getToolboxAdSlot(Context context, int slot) {
        return prefs(context).getString("pref_toolbox_ad_slot_" + slot, "");
    }

    public static void saveToolboxSlot(Context context, int slot, String value) {
        putString(context, "pref_toolbox_ad_slot_" + slot, value);
    }

    /**
     * The settings that the launcher, its settings screens, the sidebar and the widgets read and
     * write by name.
     */
    public static final class LauncherSettings {

        static final String KEY_SWIPE_UP = "pref_guesture_swipe_up";
        static final String KEY_SWIPE_DOWN = "pref_guesture_swipe_down";
        static final String KEY_PINCH_IN = "pref_guesture_pinch_in";
        static final String KEY_PINCH_OUT = "pref_guesture_pinch_out";
        static final String KEY_DESKTOP_DOUBLE_TAP = "pref_guesture_desktop_double_tap";
        static final String KEY_LONG_PRESS_MENU_BUTTON = "pref_guesture_long_press_menu_button";
        static final String KEY_TWO_FINGERS_UP = "pref_guesture_two_fingers_up";
        static final String KEY_TWO_FINGERS_DOWN = "pref_guesture_two_fingers_down";
        static final String KEY_TWO_FINGERS_ROTATE_CCW = "pref_guesture_two_fingers_rotate_ccw";
        static final String KEY_TWO_FINGERS_ROTATE_CW = "pref_guesture_two_fingers_rotate_cw";
        /** Swipe up opens edit mode (action 8). */
        static final String DEFAULT_SWIPE_UP = "8";
        /** Swipe down expands the notification bar (action 1). */
        static final String DEFAULT_SWIPE_DOWN = "1";
        static final String KEY_GESTURE_MODE = "pref_gesture_mode";
        static final String DEFAULT_GESTURE_MODE = "1";
        static final String KEY_ITEM_GESTURES = "pref_item_gestures";
        static final String KEY_ITEM_GESTURES_ENABLED = "pref_item_gestures_enabled";
        static final String KEY_DOCK_ICON_SCALE = "pref_dock_icon_scale";
        static final String KEY_DESKTOP_SEARCH = "pref_desktop_search";
        static final String KEY_GOOGLE_NOTICE_SHOWN = "pref_google_notice_shown";
        static final String KEY_THEME_PACKAGE_NAME = "pref_theme_package_name";
        static final String KEY_THEME_NAME = "pref_theme_name";
        static final String KEY_COVER_FOLDER_IDS = "pref_cover_folder_ids";
        private static final String KEY_HIDDEN_APPS = "pref_hidden_apps";
        private static final String KEY_PRIVATE_FOLDER_APPS = "pref_private_folder_apps";
        private static final String KEY_UNLOCK_PATTERN = "pref_unlock_pattern";
        private static final String KEY_SIDEBAR_DISPLAY_MODE = "pref_sidebar_display_mode";
        private static final String KEY_SIDEBAR_BACKGROUND_COLOR = "pref_side_bar_background_color";
        private static final String KEY_SIDEBAR_FAVORITE_APPS = "pref_sidebar_favorite_apps";
        private static final String KEY_DRAG_HANDLE_OPACITY = "drag_handle_opacity";
        private static final String KEY_APPS_SORT_MODE = "pref_apps_sort_new_second";
        private static final String KEY_APPS_SORT_CHANGED = "pref_apps_sort_changed";
        private static final String KEY_DEVICE_ADMIN_ENABLED = "pref_device_admin_enabled";
        private static final String KEY_HOME_BUTTON_TURN_OFF_UNLOCKED =
                "pref_home_button_turn_off_unlocked";
        private static final String KEY_FLASHLIGHT_ON = "pref_sidebar_flashlight_on";
        private static final String KEY_COLOR_THEME_FLAG = "pref_color_theme_flag";

        private LauncherSettings() {
        }

        // ---- Desktop gestures: action codes stored as decimal Strings ----

        private static int getGestureAction(Context context, String key, String defValue) {
            return getListInt(context, key, defValue);
        }

        public static int getSwipeUpAction(Context context) {
            return getGestureAction(context, KEY_SWIPE_UP, DEFAULT_SWIPE_UP);
        }

        public static int getSwipeDownAction(Context context) {
            return getGestureAction(context, KEY_SWIPE_DOWN, DEFAULT_SWIPE_DOWN);
        }

        public static int getPinchInAction(Context context) {
            return getGestureAction(context, KEY_PINCH_IN, "0");
        }

        public static int getPinchOutAction(Context context) {
            return getGestureAction(context, KEY_PINCH_OUT, "0");
        }

        public static int getDesktopDoubleTapAction(Context context) {
            return getGestureAction(context, KEY_DESKTOP_DOUBLE_TAP, "0");
        }

        public static int getLongPressMenuButtonAction(Context context) {
            return getGestureAction(context, KEY_LONG_PRESS_MENU_BUTTON, "0");
        }

        public static int getTwoFingersUpAction(Context context) {
            return getGestureAction(context, KEY_TWO_FINGERS_UP, "0");
        }

        public static int getTwoFingersDownAction(Context context) {
            return getGestureAction(context, KEY_TWO_FINGERS_DOWN, "0");
        }

        public static int getTwoFingersRotateCcwAction(Context context) {
            return getGestureAction(context, KEY_TWO_FINGERS_ROTATE_CCW, "0");
        }

        public static int getTwoFingersRotateCwAction(Context context) {
            return getGestureAction(context, KEY_TWO_FINGERS_ROTATE_CW, "0");
        }

        /** Same as getTwoFingersRotateCcwAction. */
        public static int getRotateCcwAction(Context context) {
            return getTwoFingersRotateCcwAction(context);
        }

        /** Same as getTwoFingersRotateCwAction. */
        public static int getRotateCwAction(Context context) {
            return getTwoFingersRotateCwAction(context);
        }

        /** Stores a String value; note the order (value, then key). */
        public static void saveStringValue(Context context, String value, String key) {
            putString(context, key, value);
        }

        /**
         * Stores the shortcut URI chosen for a gesture under gestureKey + "_string", where the
         * settings summary reads the shortcut name back.
         */
        public static void setGestureShortcutUri(Context context, String gestureKey, String uri) {
            putString(context, gestureKey + "_string", uri);
        }

        /** Stores a String preference under key. */
        public static void putString(Context context, String key, String value) {
            SettingsHelper.putString(context, key, value);
        }

        /** Same as putString. */
        public static void setPreference(Context context, String key, String value) {
            putString(context, key, value);
        }

        /** Same as putString; the value is the gesture's action code. */
        public static void setGestureAction(Context context, String key, String value) {
            putString(context, key, value);
        }

        /** Launcher (gesture) mode 0..4 from the settings list; 2 to 4 put KK menu on swipe up. */
        public static int getGestureMode(Context context) {
            return getListInt(context, KEY_GESTURE_MODE, DEFAULT_GESTURE_MODE);
        }

        /** The mode list of the common settings screen; same value as getGestureMode. */
        public static int getThemeColor(Context context) {
            return getGestureMode(context);
        }

        /** Edit-mode layout (0 shows four tabs); the same launcher mode as getGestureMode. */
        public static int getEditModeType(Context context) {
            return getGestureMode(context);
        }

        /** Per-item swipe gestures, records "id::type::action::name::uri::" (type 3 up, 4 down). */
        public static String getItemGestures(Context context) {
            return prefs(context).getString(KEY_ITEM_GESTURES, "");
        }

        /** Same as getItemGestures (the dock reads the same records). */
        public static String getDockGestureActions(Context context) {
            return getItemGestures(context);
        }

        public static void setItemGestures(Context context, String records) {
            SettingsHelper.putString(context, KEY_ITEM_GESTURES, records);
        }

        public static void setItemGesturesEnabled(Context context, boolean enabled) {
            putBoolean(context, KEY_ITEM_GESTURES_ENABLED, enabled);
        }

        // ---- Grid sizes, scales and opacities ----

        public static void setPortraitRows(Context context, int rows) {
            putInt(context, "pref_desktop_rows", rows);
        }

        public static void setPortraitColumns(Context context, int columns) {
            putInt(context, "pref_desktop_columns", columns);
        }

        public static void setLandscapeRows(Context context, int rows) {
            putInt(context, "pref_desktop_rows_land", rows);
        }

        public static void setLandscapeColumns(Context context, int columns) {
            putInt(context, "pref_desktop_columns_land", columns);
        }

        /** App drawer rows. */
        public static void setCellRows(Context context, int rows) {
            putInt(context, "pref_drawer_rows", rows);
        }

        /** App drawer columns. */
        public static void setCellColumns(Context context, int columns) {
            putInt(context, "pref_drawer_columns", columns);
        }

        public static void setFolderRows(Context context, int rows) {
            putInt(context, "pref_folder_rows", rows);
        }

        public static void setFolderColumns(Context context, int columns) {
            putInt(context, "pref_folder_columns", columns);
        }

        public static void setFontScale(Context context, float scale) {
            putFloat(context, "pref_font_scale", scale);
        }

        /** Desktop icon scale; read back by getWorkspaceIconScale. */
        public static void setIconScale(Context context, float scale) {
            putFloat(context, "pref_icon_scale", scale);
        }

        public static float getWorkspaceIconScale(Context context) {
            return prefs(context).getFloat("pref_icon_scale", 1f);
        }

        public static float getDockIconScale(Context context) {
            return prefs(context).getFloat(KEY_DOCK_ICON_SCALE, 1f);
        }

        /** Scale of the icons inside a folder preview. */
        public static float getSettingScale(Context context) {
            return prefs(context).getFloat("pref_setting_scale", 1f);
        }

        public static void setPercentRatio(Context context, float ratio) {
            putFloat(context, "pref_percent_ratio", ratio);
        }

        public static void setDrawerOpacity(Context context, float opacity) {
            putFloat(context, "pref_drawer_opacity", opacity);
        }

        public static void setIconOpacity(Context context, float opacity) {
            putFloat(context, "pref_icon_opacity", opacity);
        }

        public static void setLabelOpacity(Context context, float opacity) {
            putFloat(context, "pref_label_opacity", opacity);
        }

        /** Brightness 0..255. */
        public static void setBrightness(Context context, int brightness) {
            putInt(context, "pref_brightness", brightness);
        }

        /** Widget padding: 1 no horizontal, 2 no vertical, 3 none, other values keep it. */
        public static int getWidgetPaddingMode(Context context) {
            return getListInt(context, "pref_widget_padding", "0");
        }

        public static int getDrawerLabelOption(Context context) {
            return getListInt(context, "pref_drawer_label_option", "0");
        }

        /** Sets the option that depends on another list (reset to "0" by that list). */
        public static void setDependentValue(Context context, String value) {
            putString(context, "pref_dependent_value", value);
        }

        // ---- Folders ----

        /** Folder preview style from the settings list. */
        public static int getFolderPreviewStyle(Context context) {
            return getListInt(context, "pref_folder_preview_style", "2");
        }

        /** Folder background style 1..6 from the settings list. */
        public static int getFolderBackgroundStyle(Context context) {
            return getListInt(context, "pref_folder_background_style", "1");
        }

        /** Folder panel colour, or -1 when none was picked. */
        public static int getFolderPanelColor(Context context) {
            return prefs(context).getInt("pref_folder_panel_color", -1);
        }

        /** Folder cover ids, ":id;:id;", never null. */
        public static String getCoverFolderIds(Context context) {
            return prefs(context).getString(KEY_COVER_FOLDER_IDS, "");
        }

        // ---- App drawer ----

        /** Drawer sort: 0 A-Z, 3 custom order, 4 most used (list value). */
        public static int getAppsSortMode(Context context) {
            return getListInt(context, KEY_APPS_SORT_MODE, "0");
        }

        public static void setSortMode(Context context, int mode) {
            SettingsHelper.putString(context, KEY_APPS_SORT_MODE, String.valueOf(mode));
        }

        /** Same as setSortMode. */
        public static void setSortStyle(Context context, int mode) {
            setSortMode(context, mode);
        }

        /** Flags the drawer order as changed, so the drawer sorts its apps again. */
        public static void markSortChanged(Context context) {
            putBoolean(context, KEY_APPS_SORT_CHANGED, true);
        }

        /** Usage counts were reset: the drawer order must be rebuilt (flag of markSortChanged). */
        public static void resetSortOrder(Context context) {
            markSortChanged(context);
        }

        /** "Horizontal" or "Vertical". */
        public static String getDrawerSlideOrientation(Context context) {
            return prefs(context).getString("pref_drawer_slide_orientation", "Horizontal");
        }

        /** Drawer groups as "key;label;shown;column;" runs; at first two hidden groups. */
        public static String getDrawerGroups(Context context) {
            return prefs(context).getString("pref_drawer_groups",
                    "games;" + context.getString(R.string.drawer_group_games) + ";0;4;tools;"
                            + context.getString(R.string.drawer_group_tools) + ";0;4;");
        }

        public static void setDrawerGroups(Context context, String groups) {
            SettingsHelper.putString(context, "pref_drawer_groups", groups);
        }

        // ---- Hidden apps, private folder, locks ----

        /** Hidden packages, "pkg;pkg;"; "" when none. */
        public static String getHiddenApps(Context context) {
            return prefs(context).getString(KEY_HIDDEN_APPS, "");
        }

        public static void setHiddenApps(Context context, String packages) {
            SettingsHelper.putString(context, KEY_HIDDEN_APPS, packages);
        }

        /** Private-folder apps, "pkg/cls;pkg/cls;"; "" when none. */
        public static String getPrivateFolderApps(Context context) {
            return prefs(context).getString(KEY_PRIVATE_FOLDER_APPS, "");
        }

        public static void setPrivateFolderApps(Context context, String components) {
            SettingsHelper.putString(context, KEY_PRIVATE_FOLDER_APPS, components);
        }

        /** Favourite apps, "pkg/cls;"; the sidebar favourites. */
        public static String getFavoriteApps(Context context) {
            return getSidebarFavoriteApps(context);
        }

        public static boolean isHideAppsCloseOnScreenOff(Context context) {
            return prefs(context).getBoolean("pref_hide_apps_close_on_screen_off", true);
        }

        public static boolean isHideAppsSystemWide(Context context) {
            return prefs(context).getBoolean("pref_hide_apps_system_wide", false);
        }

        public static void setHideAppsSystemWide(Context context, boolean systemWide) {
            putBoolean(context, "pref_hide_apps_system_wide", systemWide);
        }

        /** Records that the hidden-apps screen has been opened. */
        public static void setHideAppsOpened(Context context, boolean opened) {
            putBoolean(context, "pref_hide_apps_opened", opened);
        }

        /** Apps locked behind the pattern, "pkg/cls;". */
        public static String getLockedApps(Context context) {
            return prefs(context).getString("pref_locked_apps", "");
        }

        public static void setLockedApps(Context context, String components) {
            SettingsHelper.putString(context, "pref_locked_apps", components);
        }

        /** Apps hidden in guest mode, "pkg/cls;". */
        public static String getGuestModeHiddenApps(Context context) {
            return prefs(context).getString("pref_guest_mode_hidden_apps", "");
        }

        public static void setGuestModeHiddenApps(Context context, String components) {
            SettingsHelper.putString(context, "pref_guest_mode_hidden_apps", components);
        }

        /** The saved unlock pattern, or null when none is set. */
        public static String getUnlockPattern(Context context) {
            return prefs(context).getString(KEY_UNLOCK_PATTERN, null);
        }

        /** Saves the unlock pattern (PatternCodec form) that getUnlockPattern reads. */
        public static void setUnlockPattern(Context context, String pattern) {
            SettingsHelper.putString(context, KEY_UNLOCK_PATTERN, pattern);
        }

        /** The kid zone is locked with the unlock pattern; same value as getUnlockPattern. */
        public static String getKidZonePassword(Context context) {
            return getUnlockPattern(context);
        }

        // ---- Desktop lock, device admin, one-off flags ----

        /** The "lock desktop" checkbox. */
        public static boolean isLongPressLocked(Context context) {
            return prefs(context).getBoolean("pref_desktop_lock_desktop", false);
        }

        /** Whether editing a locked desktop has been allowed (see setDesktopEditable). */
        public static boolean isLongPressUnlockGranted(Context context) {
            return prefs(context).getBoolean("pref_desktop_editable", false);
        }

        public static void setDesktopEditable(Context context, boolean editable) {
            putBoolean(context, "pref_desktop_editable", editable);
        }

        /** Turn-off-screen is on when the user enabled it and the device admin is still active. */
        public static boolean isTurnOffScreenEnabled(Context context) {
            DevicePolicyManager dpm =
                    (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            return prefs(context).getBoolean(KEY_DEVICE_ADMIN_ENABLED, false)
                    && dpm.isAdminActive(
                            new ComponentName(context, DeviceAdminHomeButtonReceiver.class));
        }

        public static void setTurnOffScreenEnabled(Context context, boolean enabled) {
            putBoolean(context, KEY_DEVICE_ADMIN_ENABLED, enabled);
        }

        /** Same as setTurnOffScreenEnabled. */
        public static void setDeviceAdminEnabled(Context context, boolean enabled) {
            setTurnOffScreenEnabled(context, enabled);
        }

        /** Whether "home button turns off screen" is unlocked without the pro key. */
        public static boolean isHomeButtonTurnOffUnlocked(Context context) {
            return prefs(context).getBoolean(KEY_HOME_BUTTON_TURN_OFF_UNLOCKED, false);
        }

        /**
         * The free unlock is granted to users who updated from an older version: the version
         * code recorded at install ("key_primary_version") is below the running one.
         */
        public static boolean canUnlockHomeButtonTurnOff(Context context) {
            try {
                int current = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
                return prefs(context).getInt("key_primary_version", current) < current;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        public static void unlockHomeButtonTurnOff(Context context) {
            putBoolean(context, KEY_HOME_BUTTON_TURN_OFF_UNLOCKED, true);
        }

        public static void setAccessibilityEnabled(Context context, boolean enabled) {
            putBoolean(context, "pref_accessibility_service", enabled);
        }

        public static boolean shouldShowGoogleNotice(Context context) {
            return !prefs(context).getBoolean(KEY_GOOGLE_NOTICE_SHOWN, false);
        }

        public static void setGoogleNoticeShown(Context context) {
            putBoolean(context, KEY_GOOGLE_NOTICE_SHOWN, true);
        }

        /** Turns the desktop search bar off. */
        public static void clearDesktopSearch(Context context) {
            putBoolean(context, KEY_DESKTOP_SEARCH, false);
        }

        public static void setFirstRunDone(Context context, boolean done) {
            putBoolean(context, "pref_first_run_done", done);
        }

        /** Stores the vote flag for one app version. */
        public static void setVoteSubmitted(Context context, int version, boolean submitted) {
            putBoolean(context, "pref_vote_submitted_" + version, submitted);
        }

        // ---- Themes ----

        /** True once after something asked the colour theme screen to apply the colour theme. */
        public static boolean getColorThemeFlag(Context context) {
            return prefs(context).getBoolean(KEY_COLOR_THEME_FLAG, false);
        }

        public static void resetColorThemeFlag(Context context) {
            putBoolean(context, KEY_COLOR_THEME_FLAG, false);
        }

        public static void setThemeName(Context context, String name) {
            SettingsHelper.putString(context, KEY_THEME_NAME, name);
        }

        public static void setThemePackageName(Context context, String packageName) {
            SettingsHelper.putString(context, KEY_THEME_PACKAGE_NAME, packageName);
        }

        /** Solid colour (ARGB) picked in edit mode; read by SettingsHelper.getSelectedColor. */
        public static void setThemeColor(Context context, int color) {
            putInt(context, KEY_THEME_COLOR, color);
        }

        /** Clock widget theme key. */
        public static String getSelectedKey(Context context) {
            return prefs(context).getString("pref_clock_theme_key",
                    "kk_clock_theme_key_default_first");
        }

        public static void saveSelectedKey(Context context, String key) {
            SettingsHelper.putString(context, "pref_clock_theme_key", key);
        }

        // ---- Sidebar ----

        /** "full screen" or "not full screen". */
        public static String getSidebarDisplayMode(Context context) {
            return prefs(context).getString(KEY_SIDEBAR_DISPLAY_MODE, "full screen");
        }

        /** Same as getSidebarDisplayMode. */
        public static String getSidebarMode(Context context) {
            return getSidebarDisplayMode(context);
        }

        /** Same as getSidebarDisplayMode. */
        public static String getScreenMode(Context context) {
            return getSidebarDisplayMode(context);
        }

        /** The sidebar colour picker's value. */
        public static int getSidebarBackgroundColor(Context context) {
            return prefs(context).getInt(KEY_SIDEBAR_BACKGROUND_COLOR,
                    context.getResources().getColor(R.color.sidebar_background_color_full_screen));
        }

        public static void setSidebarBackgroundColor(Context context, int color) {
            putInt(context, KEY_SIDEBAR_BACKGROUND_COLOR, color);
        }

        /** Saved handle offset in pixels, or -1 when none. */
        public static int getSidebarHandleOffset(Context context) {
            return prefs(context).getInt("pref_sidebar_handle_offset", -1);
        }

        /** Drag handle opacity 0..100 (the seek bar's int value). */
        public static int getDragHandleOpacity(Context context) {
            return prefs(context).getInt(KEY_DRAG_HANDLE_OPACITY, 30);
        }

        public static void setDragHandleOpacity(Context context, int opacity) {
            putInt(context, KEY_DRAG_HANDLE_OPACITY, opacity);
        }

        /** Turns on "swipe left opens the sidebar" in the launcher. */
        public static void enableSwipeLeft(Context context) {
            putBoolean(context, "pref_enable_allow_swipe_left", true);
        }

        public static void markHandleOnclickTipShown(Context context) {
            putBoolean(context, "pref_sidebar_handle_tip_shown", true);
        }

        /** App chosen for a sidebar tile ("pkg;cls") under its key, or null for the default app. */
        public static String getSidebarShortcut(Context context, String key) {
            return prefs(context).getString(key, null);
        }

        /** Same as getSidebarShortcut. */
        public static String getSidebarItemState(Context context, String key) {
            return getSidebarShortcut(context, key);
        }

        public static String getPhoneShortcut(Context context) {
            return getSidebarShortcut(context, "pref_sidebar_phone");
        }

        public static String getCameraShortcut(Context context) {
            return getSidebarShortcut(context, "pref_sidebar_camera");
        }

        public static String getClockShortcut(Context context) {
            return getSidebarShortcut(context, "pref_sidebar_clock");
        }

        public static String getCalculatorShortcut(Context context) {
            return getSidebarShortcut(context, "pref_sidebar_calculator");
        }

        public static String getLightShortcut(Context context) {
            return getSidebarShortcut(context, "pref_sidebar_flashlight");
        }

        /** Whether the sidebar torch is on. */
        public static boolean isFlashlightEnabled(Context context) {
            return prefs(context).getBoolean(KEY_FLASHLIGHT_ON, false);
        }

        public static void setFlashlightEnabled(Context context, boolean enabled) {
            putBoolean(context, KEY_FLASHLIGHT_ON, enabled);
        }

        /** Sidebar favourites, "pkg/cls;pkg/cls;"; "" lets the sidebar pick the most used apps. */
        public static String getSidebarFavoriteApps(Context context) {
            return prefs(context).getString(KEY_SIDEBAR_FAVORITE_APPS, "");
        }

        /** Packages kept out of the sidebar favourites: the hidden apps, "pkg;". */
        public static String getExcludedPackages(Context context) {
            return getHiddenApps(context);
        }

        /** Components kept out of the sidebar favourites: the private-folder apps, "pkg/cls;". */
        public static String getExcludedComponents(Context context) {
            return getPrivateFolderApps(context);
        }

        /** Sidebar tool ids, e.g. "101;102;104"; all six tools by default. */
        public static String getKKToolsConfig(Context context) {
            return prefs(context).getString("pref_kk_tools_config", "101;102;103;104;105;106");
        }

        /** Tool names (";"-separated) shown in the notification toolbar. */
        public static String getNotificationToolbarTools(Context context) {
            return prefs(context).getString("pref_notification_toolbar_tools", "");
        }

        /** Recommended-app ad 0..2, or null when none was received. */
        public static String getRecommendAdInfo(Context context, int index) {
            return prefs(context).getString("pref_recommend_ad_info_" + index, null);
        }

        /** India ad 0..1, or null when none was received. */
        public static String getIndiaAdInfo(Context context, int index) {
            return prefs(context).getString("pref_india_ad_info_" + index, null);
        }
    }
}
