package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.pm.ActivityInfo;

/**
 * A shortcut-creating activity (CREATE_SHORTCUT) offered in edit mode.
 */
public class ActivityShortcutInfo extends ShortcutItemInfo {

    /** The activity, whose icon IconCache.getIcon(ActivityInfo) draws. */
    public ActivityInfo iconRef;

    public ActivityShortcutInfo(ActivityInfo activityInfo) {
        iconRef = activityInfo;
        itemType = ITEM_TYPE_SHORTCUT;
        componentName = new ComponentName(activityInfo.packageName, activityInfo.name);
    }
}
