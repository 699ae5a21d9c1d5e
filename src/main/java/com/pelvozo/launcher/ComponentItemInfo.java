package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A shortcut on the desktop, in the dock or in a folder: an app's launch intent, or an intent
 * of the launcher itself (tool box entries, ad slots), with its title and icon.
 */
public class ComponentItemInfo extends ItemInfo {

    public Intent intent;
    /** The package an ad slot advertises, or null. */
    public String adPackageId;
    /** True when the icon is the item's own bitmap (iconType 1), not the app's icon. */
    boolean customIcon;
    private Bitmap icon;

    public ComponentItemInfo() {
        itemType = ITEM_TYPE_APPLICATION;
    }

    /**
     * A shortcut that launches the component, titled and drawn from the icon cache when one is
     * given.
     */
    public ComponentItemInfo(ComponentName component, IconCache iconCache) {
        this();
        intent = AppInfo.makeLaunchIntent(component);
        if (iconCache != null && component != null) {
            title = iconCache.getTitle(component);
            icon = iconCache.getIconBitmap(component);
        }
    }

    /** A shortcut copied from an app of the all-apps list. */
    ComponentItemInfo(AppInfo app) {
        super(app);
        id = NO_ID;
        container = NO_ID;
        itemType = ITEM_TYPE_APPLICATION;
        intent = new Intent(app.intent);
        icon = app.iconBitmap;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** The package of the intent's component; "" for shortcuts without one. */
    public String getPackageName() {
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null ? cn.getPackageName() : "";
    }

    /** The class of the intent's component; "" for shortcuts without one. */
    public String getClassName() {
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null ? cn.getClassName() : "";
    }

    /**
     * The item's icon. With no icon of its own, it is taken from the cache (which may be null)
     * and kept.
     */
    public Bitmap getIcon(IconCache iconCache) {
        if (icon == null && iconCache != null) {
            ComponentName cn = intent != null ? intent.getComponent() : null;
            icon = cn != null ? iconCache.getIconBitmap(cn) : iconCache.getDefaultIconBitmap();
        }
        return icon;
    }

    /** Gives the item its own icon, which is saved with it (iconType 1). */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
        customIcon = icon != null;
    }

    @Override
    void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put(LauncherProvider.Favorites.INTENT, intent != null ? intent.toUri(0) : null);
        if (customIcon && icon != null) {
            values.put(LauncherProvider.Favorites.ICON_TYPE, ICON_TYPE_BITMAP);
            values.put(LauncherProvider.Favorites.ICON, flattenBitmap(icon));
        } else {
            values.put(LauncherProvider.Favorites.ICON_TYPE, ICON_TYPE_RESOURCE);
            values.putNull(LauncherProvider.Favorites.ICON);
        }
    }
}
