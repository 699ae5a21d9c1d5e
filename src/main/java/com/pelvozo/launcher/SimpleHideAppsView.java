package com.pelvozo.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;

/**
 * The pages of the hidden-apps screen (HideAppsShowActivity): the apps of the hidden packages
 * (or of the private folder's components) in grid pages (SimpleHideCellLayout). A tap starts the
 * app.
 */
public class SimpleHideAppsView extends PagedView implements View.OnClickListener, View.OnTouchListener {

    /** The apps shown, in the app list's order; null until a setter ran. */
    ArrayList<AppInfo> appList;
    /** The screen that hosts the view. */
    final Context host;
    /** The pages. */
    ArrayList<SimpleHideCellLayout> appItems = new ArrayList<SimpleHideCellLayout>();

    public SimpleHideAppsView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        host = context;
    }

    /** Shows the installed apps of these packages. */
    public void setHiddenPackages(ArrayList<String> packages) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (AppInfo app : installedApps()) {
            if (packages.contains(app.componentName.getPackageName())) {
                apps.add(app);
            }
        }
        appList = apps;
    }

    /** Shows the installed apps of these components. */
    public void setComponents(ArrayList<ComponentName> components) {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        for (AppInfo app : installedApps()) {
            if (components.contains(app.componentName)) {
                apps.add(app);
            }
        }
        appList = apps;
    }

    private static ArrayList<AppInfo> installedApps() {
        return new ArrayList<AppInfo>(LauncherApp.getInstance().getModel().allAppsList.data);
    }

    /** Builds the pages again: as many as the apps fill, at least one. */
    public void loadApps() {
        removeAllViews();
        appItems.clear();
        for (int i = 0; ; i++) {
            SimpleHideCellLayout page = new SimpleHideCellLayout(host, this);
            page.populatePage(i);
            if (i > 0 && page.getChildCount() == 0) {
                break;
            }
            appItems.add(page);
            addView(page, new PagedView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        setCurrentPage(0);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof AppInfo) {
            AppUtils.startActivitySafely(getContext(), ((AppInfo) tag).intent);
        }
    }

    /** Press feedback of the icons, as in the launcher menu. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_down));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_up));
                break;
            default:
                break;
        }
        return false;
    }
}
