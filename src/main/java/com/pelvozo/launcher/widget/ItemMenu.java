package com.pelvozo.launcher.widget;

import android.widget.PopupWindow;

/**
 * The menu over a long-pressed item, shown in a popup window. Issue 9 (the item menu and its
 * actions) owns this class; the app search panel (AppsYaHooSearchView) only closes it.
 */
public class ItemMenu {

    private final PopupWindow popup;

    public ItemMenu(PopupWindow popup) {
        this.popup = popup;
    }

    public void dismiss() {
        popup.dismiss();
    }
}
