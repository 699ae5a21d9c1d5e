package com.pelvozo.launcher;

import android.content.ComponentName;

/**
 * An item dragged out of edit mode that is not on the home screen yet: a shortcut-creating
 * activity (itemType 1), a system app widget (4) or a built-in module widget (5).
 */
public class ShortcutItemInfo extends ItemInfo {

    public ComponentName componentName;
    /** The smallest span the item can be resized to. */
    public int minSpanX = 1;
    public int minSpanY = 1;

    public ShortcutItemInfo() {
    }

    /** A copy of another pending item. */
    public ShortcutItemInfo(ShortcutItemInfo info) {
        super(info);
        componentName = info.componentName;
        minSpanX = info.minSpanX;
        minSpanY = info.minSpanY;
    }
}
