package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * An installed app of the all-apps list (itemType 0), or an entry that only looks like one in
 * a picker: the edit-mode folder tiles, gesture actions and blank placeholders (itemType 1).
 */
public class AppInfo extends ItemInfo {

    public ComponentName componentName;
    public Intent intent;
    public Bitmap iconBitmap;
    /** The icon as a drawable; null marks a section header in the app search lists. */
    public Drawable icon;
    /** 256..261 for the edit-mode folder tiles. */
    public int folderType;
    /** 0 once the edit-mode page has drawn the entry. */
    public int loadState;
    /** The gesture action that a gesture picker entry stands for. */
    public int action;

    /**
     * A blank entry of itemType 1, filled in by the caller.
     */
    public AppInfo() {
        itemType = ITEM_TYPE_SHORTCUT;
    }

    /**
     * The app that a MAIN/LAUNCHER activity stands for, with its title and icon from the icon
     * cache. labelCache, when given, keeps labels across calls.
     */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
            HashMap<Object, CharSequence> labelCache) {
        itemType = ITEM_TYPE_APPLICATION;
        container = NO_ID;
        componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        intent = makeLaunchIntent(componentName);
        if (iconCache != null) {
            iconCache.getTitleAndIcon(this, info, labelCache);
        } else {
            title = info.loadLabel(pm);
        }
        if (title == null) {
            title = componentName.getClassName();
        }
        if (iconBitmap != null) {
            icon = new BitmapDrawable(null, iconBitmap);
        }
    }

    /** The MAIN/LAUNCHER intent that starts the component in a new task. */
    static Intent makeLaunchIntent(ComponentName component) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** A desktop/folder shortcut of this app, not yet placed. */
    public ComponentItemInfo toComponentItemInfo() {
        return new ComponentItemInfo(this);
    }

    @Override
    public String toString() {
        return "AppInfo(title=" + title + " component=" + componentName + ")";
    }
}
