package com.pelvozo.launcher;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An item of the home screen: an app shortcut, a folder or a widget, with the place it takes.
 * The fields match the columns of the provider's favorites table.
 */
public class ItemInfo {

    /** The id of an item that has no row yet. */
    public static final long NO_ID = -1;

    /** Container of items on a desktop page. */
    public static final long CONTAINER_DESKTOP = -100;
    /** Container of items in the dock. */
    public static final long CONTAINER_HOTSEAT = -101;
    /** Container of folders that live in the app drawer. */
    public static final long CONTAINER_DRAWER = -200;

    public static final int ITEM_TYPE_APPLICATION = 0;
    public static final int ITEM_TYPE_SHORTCUT = 1;
    public static final int ITEM_TYPE_FOLDER = 2;
    public static final int ITEM_TYPE_APPWIDGET = 4;
    public static final int ITEM_TYPE_MODULE = 5;
    /** A folder drawn as a set of pressed preview slots (super folder). */
    public static final int ITEM_TYPE_SPECIAL_FOLDER = -2;
    public static final int ITEM_TYPE_PRIVATE_FOLDER = -4;

    /** Values of the iconType column. */
    public static final int ICON_TYPE_RESOURCE = 0;
    public static final int ICON_TYPE_BITMAP = 1;
    public static final int ICON_TYPE_FOLDER_BITMAP = 2;

    public long id = NO_ID;
    /** -100 desktop, -101 dock, -200 drawer folder, or the id of the folder holding the item. */
    public long container = NO_ID;
    /** The desktop screen id; in the dock, the rank (or 1000 + 100 * dock page + cell). */
    public long screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int itemType;
    /** The dock page of a dock item, unpacked from screen by Hotseat. */
    public int hotseatPage;
    public CharSequence title;

    public ItemInfo() {
    }

    /** Copies the place and type of another item; the id stays that of the copy's source. */
    ItemInfo(ItemInfo info) {
        id = info.id;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        itemType = info.itemType;
        hotseatPage = info.hotseatPage;
        title = info.title;
    }

    /** The intent that the item starts, or null for items that start nothing. */
    public Intent getIntent() {
        return null;
    }

    /**
     * Writes the item's columns into values. Subclasses add their own columns.
     */
    void onAddToDatabase(ContentValues values) {
        values.put(LauncherProvider.Favorites.ITEM_TYPE, itemType);
        values.put(LauncherProvider.Favorites.CONTAINER, container);
        values.put(LauncherProvider.Favorites.SCREEN, screen);
        values.put(LauncherProvider.Favorites.CELLX, cellX);
        values.put(LauncherProvider.Favorites.CELLY, cellY);
        values.put(LauncherProvider.Favorites.SPANX, spanX);
        values.put(LauncherProvider.Favorites.SPANY, spanY);
        if (title != null) {
            values.put(LauncherProvider.Favorites.TITLE, title.toString());
        }
    }

    /**
     * PNG bytes of the bitmap for the icon column, or null when it cannot be written.
     */
    public static byte[] flattenBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(size, 32));
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w("ItemInfo", "Could not write icon");
            return null;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screen + " cell(" + cellX + "," + cellY + ") span(" + spanX + "," + spanY
                + ") title=" + title + ")";
    }
}
