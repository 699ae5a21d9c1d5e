package com.pelvozo.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.pelvozo.launcher.setting.SettingsHelper;

import java.util.ArrayList;

/**
 * A folder (itemType 2, -2 super folder or -4 private folder) and the shortcuts it holds. The
 * views that show it (Folder, FolderIcon) listen to its changes.
 */
public class FolderInfo extends ItemInfo {

    /**
     * Changes of a folder. Folder and FolderIcon each take the calls they need, so the methods
     * do nothing unless overridden, except onTitleChanged, which hands the title to setTitle:
     * Folder tells its listeners of a rename through onTitleChanged, and FolderIcon takes it
     * as setTitle.
     */
    public interface FolderListener {
        default void onAdd(ComponentItemInfo item) {
        }

        default void onRemove(ComponentItemInfo item, boolean animate) {
        }

        default void onTitleChanged(CharSequence title) {
            setTitle(title);
        }

        default void setTitle(CharSequence title) {
        }

        default void onDataChanged() {
        }

        default void onRefresh() {
        }

        default void onItemChanged(ComponentItemInfo item) {
        }

        default void onItemUpdated(ComponentItemInfo item, boolean refresh) {
        }
    }

    /** Per-folder options (display, lock, sort) are kept in this preferences file. */
    private static final String OPTIONS_PREFS = "folder_options";

    public final ArrayList<ComponentItemInfo> contents = new ArrayList<ComponentItemInfo>();
    public final ArrayList<FolderListener> listeners = new ArrayList<FolderListener>();

    public boolean opened;
    public boolean busy;
    /** True when customIcon (iconType 2) replaces the preview. */
    public boolean hasCustomIcon;
    public Bitmap customIcon;
    /**
     * False for folders whose id is listed in the cover setting: they show their first item. The
     * folder menu switches it ("Use as cover" / "Use as folder").
     */
    public boolean usePortalPreview = true;
    /** Fixed folders stay open when one item is left. */
    public boolean isFixed;
    public boolean isGameBoost;
    public boolean isAppPicks;
    public int displayOption;
    public int lockOption;
    public int sortOption;

    public FolderInfo() {
        itemType = ITEM_TYPE_FOLDER;
    }

    /** Adds the item and tells the listeners. */
    public void add(ComponentItemInfo item) {
        contents.add(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onAdd(item);
        }
        itemsChanged();
    }

    /** Removes the item and tells the listeners, which may animate the removal. */
    public void removeItem(ComponentItemInfo item) {
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item, true);
        }
        itemsChanged();
    }

    public void addListener(FolderListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** An item moved or changed inside the folder: the listeners redraw. */
    public void notifyItemChanged(ComponentItemInfo item) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onItemChanged(item);
        }
        itemsChanged();
    }

    /**
     * An item's drag out of the open folder started: the item leaves the folder (Folder.onDrop
     * adds it back when it is dropped in the folder again); animate goes to the listeners.
     */
    public void setItemDragging(ComponentItemInfo item, boolean animate) {
        contents.remove(item);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onRemove(item, animate);
        }
        itemsChanged();
    }

    private void itemsChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDataChanged();
            listeners.get(i).onRefresh();
        }
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        if (hasCustomIcon && customIcon != null) {
            values.put(LauncherProvider.Favorites.ICON_TYPE, ICON_TYPE_FOLDER_BITMAP);
            values.put(LauncherProvider.Favorites.ICON, flattenBitmap(customIcon));
        } else {
            values.put(LauncherProvider.Favorites.ICON_TYPE, ICON_TYPE_RESOURCE);
            values.putNull(LauncherProvider.Favorites.ICON);
        }
    }

    public static int loadDisplayOption(Context context, long id) {
        return options(context).getInt("display_" + id, 0);
    }

    public static int loadLockOption(Context context, long id) {
        return options(context).getInt("lock_" + id, 0);
    }

    public static int loadSortOption(Context context, long id) {
        return options(context).getInt("sort_" + id, 0);
    }

    /**
     * Makes the folder a plain folder again: its id leaves the cover list (":id;" entries), so
     * it shows its portal preview.
     */
    public static void setCoverFolder(Context context, long id) {
        String ids = SettingsHelper.getCoverIds(context);
        String entry = ":" + id + ";";
        if (ids != null && ids.contains(entry)) {
            SettingsHelper.setCoverIds(context, ids.replace(entry, ""));
        }
    }

    private static SharedPreferences options(Context context) {
        return context.getSharedPreferences(OPTIONS_PREFS, Context.MODE_PRIVATE);
    }
}
