package com.pelvozo.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * For the widget tests: a module widget saved in the provider as edit mode saves it, the Launcher
 * started as Android starts it for HOME, and the widget's view found on its desktop.
 */
public final class DesktopWidgets {

    private DesktopWidgets() {
    }

    /** Saves a module widget (itemType 5) of the type, keeping its settings under widgetId, on a page of its own. */
    public static void save(int type, long widgetId, int spanX, int spanY) {
        ContentValues values = new ContentValues();
        values.put(LauncherProvider.Favorites.ITEM_TYPE, ItemInfo.ITEM_TYPE_MODULE);
        values.put(LauncherProvider.Favorites.MODULE_TYPE, type);
        values.put(LauncherProvider.Favorites.APPWIDGET_ID, widgetId);
        values.put(LauncherProvider.Favorites.CONTAINER, ItemInfo.CONTAINER_DESKTOP);
        values.put(LauncherProvider.Favorites.SCREEN, 2);
        values.put(LauncherProvider.Favorites.CELLX, 0);
        values.put(LauncherProvider.Favorites.CELLY, 0);
        values.put(LauncherProvider.Favorites.SPANX, spanX);
        values.put(LauncherProvider.Favorites.SPANY, spanY);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherProvider.Favorites.CONTENT_URI, values);
    }

    /** Starts the Launcher and waits until the model has bound the widget of the type; returns its view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T start(int type) throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        View found = null;
        for (int i = 0; i < 500 && found == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            found = find(launcher.getWindow().getDecorView(), type);
        }
        if (found == null) {
            throw new AssertionError("no widget of type " + type + " on the desktop");
        }
        return (T) found;
    }

    /** The view whose tag is a module widget of the type. */
    public static View find(View view, int type) {
        Object tag = view.getTag();
        if (tag instanceof WorkspaceTask && ((WorkspaceTask) tag).itemType == ItemInfo.ITEM_TYPE_MODULE
                && ((WorkspaceTask) tag).type == type) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
