package com.pelvozo.launcher;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * The app drawer: a tab "APPS" with all apps and one tab per shown drawer group
 * (AppsDrawerGroupsActivity), over one shared page view (AppsCustomizePagedView) that shows the
 * chosen tab's apps. While it comes in or goes away it takes no touches. A long press on "APPS"
 * opens the hidden apps (HideAppsShowActivity).
 */
public class AppsCustomizeTabHost extends TabHost implements TabHost.OnTabChangeListener,
        TabHost.TabContentFactory {

    private AppsCustomizePagedView pagedView;
    private boolean transitioning;

    public AppsCustomizeTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setup();
        pagedView = (AppsCustomizePagedView) findViewById(R.id.apps_customize_pane_content);
        setOnTabChangedListener(this);
    }

    AppsCustomizePagedView getPagedView() {
        return pagedView;
    }

    /** Makes the tabs again: "APPS", then the page view's groups. */
    void refreshTabs() {
        String current = pagedView.getContentTag();
        setOnTabChangedListener(null);
        clearAllTabs();
        addTab(AppsCustomizePagedView.TAG_APPS, getContext().getString(R.string.all_apps_button_label));
        boolean found = false;
        for (AppGroup group : pagedView.appGroups) {
            addTab(group.tag, group.label);
            found |= group.tag.equals(current);
        }
        setOnTabChangedListener(this);
        if (found) {
            setCurrentTabByTag(current);
        } else if (!AppsCustomizePagedView.TAG_APPS.equals(current)) {
            pagedView.setContentTag(AppsCustomizePagedView.TAG_APPS);
        }
    }

    private void addTab(String tag, String label) {
        TextView indicator = new TextView(getContext());
        indicator.setText(label);
        indicator.setGravity(Gravity.CENTER);
        indicator.setSingleLine(true);
        indicator.setTextColor(0xFFFFFFFF);
        indicator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (AppsCustomizePagedView.TAG_APPS.equals(tag)) {
            // A long press on the "APPS" tab shows the hidden apps.
            indicator.setOnLongClickListener(v -> {
                HideAppsShowActivity.start((Activity) getContext(), 1001);
                return true;
            });
        }
        addTab(newTabSpec(tag).setIndicator(indicator).setContent(this));
    }

    /** The tabs have no content of their own: the page view under them shows the chosen tab. */
    @Override
    public View createTabContent(String tag) {
        return new View(getContext());
    }

    @Override
    public void onTabChanged(String tabId) {
        pagedView.setContentTag(tabId);
    }

    /** The drawer is coming in or going away: touches are kept from its pages meanwhile. */
    void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    boolean isTransitioning() {
        return transitioning;
    }

    /** Shows the tabs and the pages in full, as before a transition. */
    void reset() {
        setAlpha(1f);
        getTabWidget().setVisibility(VISIBLE);
        pagedView.setContentVisible(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return transitioning || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return transitioning || super.onTouchEvent(ev);
    }
}
