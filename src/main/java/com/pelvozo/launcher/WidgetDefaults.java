package com.pelvozo.launcher;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The built-in widgets of the edit-mode widget tab: the modules offered first (cleaner, search
 * bar, picks, weather), the entries that open a list or a store page (-1000 system widgets, -1001
 * launcher actions, -1002 launcher shortcut, -1003 Super Widget, -1004 more widgets, -1005
 * calendar), and the preview and name of each id.
 */
final class WidgetDefaults {

    /** Least sizes (in cells) the built-in widgets are resized to. */
    static final Point SIZE_SMALL = new Point(2, 1);
    static final Point SIZE_MEDIUM = new Point(1, 1);
    static final Point SIZE_LARGE = new Point(4, 1);

    private WidgetDefaults() {
    }

    /**
     * The entries before the modules EditModePagedView adds: 8080 cleaner, 8081 search bar, 8082
     * picks and 8083 weather, then the system's widgets and shortcut activities (the model's
     * appsByPackage) by package, but for the launcher's own and those the tab shows in their own
     * places (Super Widget, the AlphaDroid widgets, the calendar).
     */
    static ArrayList<Object> getDefaultWidgets() {
        ArrayList<Object> widgets = new ArrayList<Object>();
        widgets.add(module(8080, 4, 1, SIZE_SMALL));
        widgets.add(module(8081, 4, 1, SIZE_SMALL));
        widgets.add(module(8082, 4, 1, SIZE_SMALL));
        widgets.add(module(8083, 4, 2, SIZE_SMALL));
        String own = LauncherApp.getInstance().getContext().getPackageName();
        ArrayList<String> packages = new ArrayList<String>(LauncherModel.appsByPackage.keySet());
        Collections.sort(packages);
        for (String pkg : packages) {
            if (!pkg.equals(own) && !pkg.equals("com.kk.superwidget") && !pkg.equals("com.kk.calendar")
                    && !pkg.equals("play.google.com/store/apps/developer?id=AlphaDroid")) {
                widgets.addAll(LauncherModel.appsByPackage.get(pkg));
            }
        }
        return widgets;
    }

    private static WidgetInfo module(int id, int spanX, int spanY, Point minSpan) {
        WidgetInfo info = new WidgetInfo(id, ItemInfo.ITEM_TYPE_MODULE);
        info.spanX = spanX;
        info.spanY = spanY;
        info.minSpanX = minSpan.x;
        info.minSpanY = minSpan.y;
        return info;
    }

    /** An entry of the tab that is not placed itself (ids -1000..-1005), one cell large. */
    static WidgetInfo createWidgetInfo(int id) {
        return new WidgetInfo(id, ItemInfo.ITEM_TYPE_MODULE);
    }

    /** The preview image (a drawable of the launcher) of a built-in widget or entry. */
    static int resolveWidgetSource(WidgetInfo info) {
        switch (info.id) {
            case -1000:
                return R.drawable.widget_preview_system_widgets;
            case -1001:
                return R.drawable.widget_preview_system_actions;
            case -1002:
                return R.drawable.widget_preview_kk_shortcut;
            case -1003:
                return R.drawable.widget_preview_super_widget;
            case 8080:
                return R.drawable.widget_preview_cleaner;
            case 8081:
                return R.drawable.widget_preview_search;
            case 8082:
                return R.drawable.widget_preview_picks;
            case 8083:
                return R.drawable.widget_preview_weather;
            case 8087:
                return R.drawable.widget_preview_frame;
            case 8088:
                return R.drawable.widget_preview_contact;
            case 8089:
                return R.drawable.widget_preview_switch;
            case 8090:
                return R.drawable.widget_preview_clock;
            case 8091:
                return R.drawable.widget_preview_freestyle;
            case 8092:
                return R.drawable.widget_preview_boost;
            case 8093:
                return R.drawable.widget_preview_digital_clock;
            default:
                return R.drawable.widget_preview_more;
        }
    }

    /** The name shown under a built-in widget or entry. */
    static int resolveWidgetName(WidgetInfo info) {
        switch (info.id) {
            case -1000:
                return R.string.widget_name_system_widgets;
            case -1001:
                return R.string.group_shortcuts;
            case -1002:
                return R.string.shortcut_kk_actions;
            case -1003:
                return R.string.widget_name_super_widget;
            case -1005:
                return R.string.widget_name_calendar;
            case 8080:
                return R.string.widget_name_cleaner;
            case 8081:
                return R.string.widget_name_search;
            case 8082:
                return R.string.widget_name_picks;
            case 8083:
                return R.string.widget_name_weather;
            case 8087:
                return R.string.widget_name_frame;
            case 8088:
                return R.string.widget_name_contact;
            case 8089:
                return R.string.widget_name_switch;
            case 8090:
                return R.string.widget_name_clock;
            case 8091:
                return R.string.widget_name_freestyle;
            case 8092:
                return R.string.widget_name_boost;
            case 8093:
                return R.string.widget_name_digital_clock;
            default:
                return R.string.widget_name_dashclock;
        }
    }
}
