package com.kk.kkwidget.freestyle.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The settings of each free-style widget, kept under its widget id: style (101 ring, 102 heart),
 * app count, apps, size in percent, columns, rows and whether app names show. Apps have two
 * copies: the committed one the home-screen widget shows (temp false) and a working copy edited
 * while the setting screen is open (temp true).
 */
public final class FreeStylePrefs {
    /**
     * Extra of the style picker's intent: the widget was dropped on the home screen rather than
     * tapped. The picker passes it on as EXTRA_IS_DROP_WIDGET.
     */
    public static final String EXTRA_IS_NEW_WIDGET = "is_new_widget";
    /** Broadcast extra: the created widget was dropped, so the launcher places it itself. */
    public static final String EXTRA_IS_DROP_WIDGET = "is_drop_widget";
    /** Intent extra: the setting screen was opened from the style picker. */
    public static final String EXTRA_FROM_STYLE_SELECT = "from_style_select";

    private static final String PREFS_NAME = "free_style_widget";

    private FreeStylePrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String appsKey(int widgetId, boolean temp) {
        return (temp ? "temp_apps_" : "apps_") + widgetId;
    }

    /**
     * The apps stored for the widget, or null when none were ever saved. Stored as
     * "position:flattenedComponent;" entries.
     */
    public static ArrayList<FreeStyleAppInfo> loadAppInfos(Context context, int widgetId, boolean temp) {
        String value = prefs(context).getString(appsKey(widgetId, temp), null);
        if (value == null) {
            return null;
        }
        ArrayList<FreeStyleAppInfo> infos = new ArrayList<FreeStyleAppInfo>();
        for (String entry : value.split(";")) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                ComponentName component = ComponentName.unflattenFromString(entry.substring(colon + 1));
                if (component != null) {
                    infos.add(new FreeStyleAppInfo(Integer.parseInt(entry.substring(0, colon)), component));
                }
            }
        }
        return infos;
    }

    public static ArrayList<FreeStyleAppInfo> loadApps(Context context, int widgetId, boolean temp) {
        return loadAppInfos(context, widgetId, temp);
    }

    public static void saveAppInfos(Context context, int widgetId, ArrayList<FreeStyleAppInfo> infos, boolean temp) {
        StringBuilder value = new StringBuilder();
        for (FreeStyleAppInfo info : infos) {
            value.append(info.getPosition()).append(':').append(info.getComponentName().flattenToString()).append(';');
        }
        prefs(context).edit().putString(appsKey(widgetId, temp), value.toString()).commit();
    }

    public static void saveApps(Context context, int widgetId, ArrayList<FreeStyleAppInfo> infos, boolean temp) {
        saveAppInfos(context, widgetId, infos, temp);
    }

    /** 101 ring, 102 heart, -1 when not set. */
    public static int getStyle(Context context, int widgetId) {
        return prefs(context).getInt("style_" + widgetId, -1);
    }

    public static void saveStyle(Context context, int widgetId, int style) {
        prefs(context).edit().putInt("style_" + widgetId, style).commit();
    }

    /** The number of slots, 0 when not set. */
    public static int getAppCount(Context context, int widgetId) {
        return prefs(context).getInt("count_" + widgetId, 0);
    }

    public static void saveAppCount(Context context, int widgetId, int count) {
        prefs(context).edit().putInt("count_" + widgetId, count).commit();
    }

    /** Size in percent of the widget area, 30 to 100 (default). */
    public static int getWidgetSize(Context context, int widgetId) {
        return prefs(context).getInt("size_" + widgetId, 100);
    }

    public static void saveWidgetSize(Context context, int widgetId, int percent) {
        prefs(context).edit().putInt("size_" + widgetId, percent).commit();
    }

    /** Columns of the preview, 2 to 4 (default). */
    public static int getColumnCount(Context context, int widgetId) {
        return prefs(context).getInt("columns_" + widgetId, 4);
    }

    public static void saveColumnCount(Context context, int widgetId, int columns) {
        prefs(context).edit().putInt("columns_" + widgetId, columns).commit();
    }

    /** Rows of the preview, 2 to 4 (default). */
    public static int getRowCount(Context context, int widgetId) {
        return prefs(context).getInt("rows_" + widgetId, 4);
    }

    public static void saveRowCount(Context context, int widgetId, int rows) {
        prefs(context).edit().putInt("rows_" + widgetId, rows).commit();
    }

    public static boolean getShowAppName(Context context, int widgetId) {
        return prefs(context).getBoolean("show_name_" + widgetId, false);
    }

    public static void saveShowAppName(Context context, int widgetId, boolean show) {
        prefs(context).edit().putBoolean("show_name_" + widgetId, show).commit();
    }
}
