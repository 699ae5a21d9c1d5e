package com.pelvozo.launcher;

import android.content.ContentValues;

/**
 * A widget placed on the home screen, the tag of its view: a system app widget (itemType 4,
 * widgetId is its appWidgetId) or a built-in module widget (itemType 5, type is its module id
 * 8080..8093).
 */
public class WorkspaceTask extends ItemInfo {

    /** The module id (8080..8093) of a module widget; 0 for a system app widget. */
    public int type;
    /** The appWidgetId of a system widget, or the id a module widget keeps its settings under. */
    public long widgetId = -1;
    /** The desktop screen id, the same as screen. */
    public long screenId = -1;

    public WorkspaceTask() {
        itemType = ITEM_TYPE_MODULE;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        if (screenId >= 0) {
            values.put(LauncherProvider.Favorites.SCREEN, screenId);
        }
        values.put(LauncherProvider.Favorites.APPWIDGET_ID, widgetId);
        values.put(LauncherProvider.Favorites.MODULE_TYPE, type);
    }
}
