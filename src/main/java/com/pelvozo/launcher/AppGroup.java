package com.pelvozo.launcher;

import java.util.ArrayList;

/**
 * A tab of the app drawer: the group's key (tag), its label and the items it shows.
 */
public class AppGroup {

    public String tag;
    public String label;
    public final ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();

    public AppGroup(String tag, String label) {
        this.tag = tag;
        this.label = label;
    }
}
