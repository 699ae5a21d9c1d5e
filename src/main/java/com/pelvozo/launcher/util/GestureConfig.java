package com.pelvozo.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.net.URISyntaxException;
import java.util.Arrays;

/**
 * Runs the actions chosen for gestures and reads their stored forms. Action codes (as in
 * AppChooserActivity): 0 none, 1 expand notification bar, 2 system settings, 3 launcher
 * settings, 4 app drawer, 5 default page, 6 app ("pkg;cls;title;"), 7 shortcut (intent URI),
 * 8 edit mode, 9 recent apps, 10 toggle notification bar, 11 search, 12 voice search, 13 menu,
 * 14 open cover widget. Item gestures are stored as 5-field records
 * "id::type::action::name::uri::".
 */
public final class GestureConfig {

    /** The launcher settings activity (action 3). */
    private static final String LAUNCHER_SETTING_CLASS = "com.pelvozo.launcher.LauncherSetting";
    private static final String SHORTCUT_ACTIVITY_CLASS = "com.pelvozo.launcher.ShortcutActivity";
    /** Request code under which the launcher receives a shortcut made by ShortcutActivity. */
    private static final int REQUEST_CREATE_SHORTCUT = 1;
    /** Extra naming the gesture that ran a launcher action (9 = dock item). */
    private static final String EXTRA_GESTURE_SOURCE = "extra_gesture_source";
    /** Fling direction code for a downward swipe (FlingDetector). */
    private static final int DIRECTION_DOWN = 4;

    /**
     * Hosts of the launcher's own action URIs, indexed by action code; null where the action is
     * not the launcher's (the names match ShortcutActivity's shortcuts).
     */
    private static final String[] LAUNCHER_ACTIONS = {
            null, "kk_launcher_expand_otificationbar", null, null, "kk_launcher_custompageview",
            "kk_launcher_default_page", null, null, "kk_launcher_edit_mode", "kk_launcher_recent_apps",
            "kk_launcher_toggle_notificationbar", "kk_launcher_search", "kk_launcher_voice", "kk_menu",
            "kk_open_cover_widget" };

    private GestureConfig() {
    }

    /**
     * Splits the stored item gestures into their fields, whole 5-field records only. Returns
     * null when nothing is stored.
     */
    public static String[] splitActions(String records) {
        if (records == null || records.isEmpty()) {
            return null;
        }
        String[] fields = records.split("::");
        return Arrays.copyOf(fields, fields.length - fields.length % 5);
    }

    public static String[] splitEntries(String records) {
        return splitActions(records);
    }

    /** The action code of a stored field, or -1 if it is not a number. */
    public static int parseActionType(String action) {
        if (action == null) {
            return -1;
        }
        try {
            return Integer.parseInt(action.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static int parseAction(String action) {
        return parseActionType(action);
    }

    /**
     * Splits an app choice "pkg;cls;title;" into {pkg, cls, title}. Returns null for any other
     * value, e.g. the placeholder "null_string".
     */
    public static String[] splitName(String name) {
        if (name == null) {
            return null;
        }
        String[] parts = name.split(";");
        return parts.length >= 3 ? parts : null;
    }

    public static void openSystemSettings(Context context) {
        AppUtils.startActivitySafely(context, new Intent(Settings.ACTION_SETTINGS));
    }

    /** Hides or shows the status bar of the activity's window. */
    public static void setFullscreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Lets the user pick one of the launcher's own shortcuts (ShortcutActivity). The result
     * reaches the launcher's onActivityResult under request code 1, which adds it to the
     * workspace; the workspace itself is not touched here.
     */
    public static void createKKShortcut(Activity launcher, View workspace) {
        launcher.startActivityForResult(new Intent().setClassName(launcher, SHORTCUT_ACTIVITY_CLASS),
                REQUEST_CREATE_SHORTCUT);
    }

    /**
     * Runs gesture action code action. name holds the app of action 6, uri the shortcut of
     * action 7; source (e.g. 9 for a dock item) goes with the launcher's own actions, and the
     * item bundle, when given, is added to the started intent's extras.
     */
    public static void performAction(int source, Context context, int action, String name, String uri,
            Bundle item) {
        Intent intent = null;
        if (action == 2) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else if (action == 3) {
            intent = new Intent().setClassName(context, LAUNCHER_SETTING_CLASS);
        } else if (action == 6) {
            String[] app = splitName(name);
            if (app != null) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(app[0], app[1]);
            }
        } else if (action == 7 && uri != null) {
            try {
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                intent = null;
            }
        } else if (action > 0 && action < LAUNCHER_ACTIONS.length && LAUNCHER_ACTIONS[action] != null) {
            intent = AppUtils.createIntent(context.getPackageName(), LAUNCHER_ACTIONS[action])
                    .putExtra(EXTRA_GESTURE_SOURCE, source);
        }
        if (intent != null) {
            if (action == 6 || action == 7) {
                // another app: its own task, as when launched from an icon
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (item != null) {
                intent.putExtras(item);
            }
            AppUtils.startActivitySafely(context, intent);
        }
    }

    /**
     * Runs the action set for the desktop swipe-down gesture. Its app or shortcut is stored
     * under "pref_guesture_swipe_down_string".
     */
    public static void performSwipeDownAction(Context context) {
        String target = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_guesture_swipe_down_string", null);
        performAction(DIRECTION_DOWN, context, LauncherSettings.getSwipeDownAction(context), target, target, null);
    }
}
