package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page of the drawer container (Launcher.getDrawerContainer). The drawer pager lets a
 * downward drag pull the drawer down (its swipe-down action) only while the page says it can.
 */
class DrawerPage extends FrameLayout {

    DrawerPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawer can be pulled down: the page's drawer pager shows a grid page, or its list
     * scrolled to the top.
     */
    public boolean canPullDown() {
        View view = findViewById(R.id.apps_customize_pane_content);
        if (!(view instanceof AppsCustomizePagedView)) {
            return true;
        }
        AppsCustomizePagedView pager = (AppsCustomizePagedView) view;
        View page = pager.getPageAt(pager.getCurrentPage());
        return !(page instanceof AppDrawerPage) || ((AppDrawerPage) page).isListAtTop();
    }
}
