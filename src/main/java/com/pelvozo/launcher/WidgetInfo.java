package com.pelvozo.launcher;

/**
 * A built-in widget offered in edit mode: a module (ids 8087..8093) or a placeholder entry
 * (-1000..-1005). Not an ItemInfo: its id is an int that callers switch on.
 */
public class WidgetInfo {

    public int id;
    /** The item type the widget gets when placed (5, a module widget). */
    public int itemType;
    public int spanX = 1;
    public int spanY = 1;
    public int minSpanX = 1;
    public int minSpanY = 1;

    public WidgetInfo(int id, int itemType) {
        this.id = id;
        this.itemType = itemType;
    }
}
