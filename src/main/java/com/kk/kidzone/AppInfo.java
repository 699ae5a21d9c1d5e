/*
 * Holds one launchable app's label, component names, action and icon, plus pinned and checked
 * flags. Sorting puts pinned apps before unpinned ones, then orders by label.
 */
package com.kk.kidzone;

import android.graphics.drawable.Drawable;

public final class AppInfo implements Comparable {
    public String action;

    public boolean checked;

    public String className;
    public Drawable icon;
    public String label;

    public String packageName;
    public boolean pinned;

    public AppInfo(String label, String packageName, String className,
                   String action, Drawable icon) {
        this.label = label;
        this.packageName = packageName;
        this.className = className;
        this.action = action;
        this.icon = icon;
        // New entries start pinned and unchecked.
        this.pinned = true;
        this.checked = false;
    }

    public final int compareTo(Object obj) {
        AppInfo app = (AppInfo) obj;

        if (this.pinned && !app.pinned) {
            return -1;
        } else if (!this.pinned && app.pinned) {
            return 1;
        }
        // When both entries share the same pinned state, they fall back to case-sensitive String
        // order on the label.
        return this.label.compareTo(app.label);
    }
}
