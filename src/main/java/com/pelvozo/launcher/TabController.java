package com.pelvozo.launcher;

import android.view.View;

/** The edit-mode tab host as the launcher sees it while edit mode shows, scrolls and closes. */
public interface TabController {

    void onShowEditMode(Launcher launcher, boolean isShownAlready, boolean animated);

    void onHideEditMode(Launcher launcher, boolean animated);

    void onScrollProgress(float progress);

    void onEditModeExit(Launcher launcher, boolean animated, boolean reset);

    View getContentLayout();
}
