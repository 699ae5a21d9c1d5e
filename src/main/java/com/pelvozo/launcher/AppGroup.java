package com.pelvozo.launcher;

import java.util.ArrayList;

/**
 * A drawer group (a tab of the drawer): its key (the tab tag), label, whether it is shown, the
 * icons per row of its pages, and its apps (GroupStore).
 */
public final class AppGroup {
    public String tag;
    public String label;
    public int shown;
    public int column;
    public final ArrayList<AppInfo> items = new ArrayList<AppInfo>();

    public AppGroup(String tag, String label, int shown, int column) {
        this.tag = tag;
        this.label = label;
        this.shown = shown;
        this.column = column;
    }
}
