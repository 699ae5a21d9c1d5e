/*
 * Shows the sidebar's recent apps as a single page inside a ViewPager. setup loads the list
 * synchronously and builds the page. Each onShow starts LoadAppsTask, which reloads the list on a
 * worker thread and hands it to the page only when the most recent app has changed. lastPackage,
 * the package of the first app, carries that comparison from one load to the next.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;

public class RecentAppsContainerView extends BaseContainer {
    private Context context;
    private ViewPager viewPager;
    private AppPagerAdapter pagerAdapter;

    private ArrayList<View> pages;

    RecentAppsItemView appsPage;

    private ArrayList<ResolveInfo> apps;
    private LoadAppsTask loadTask;
    /**
     * Package of the first app from the last load that reached the page; stays null while every
     * load so far was empty.
     */
    private String lastPackage;
    private Handler handler;
    private boolean fullScreen;

    public RecentAppsContainerView(Context context, Handler handler, boolean isFullScreen) {
        super(context);
        this.handler = handler;
        this.fullScreen = isFullScreen;
        setup(context);
    }

    @Override
    public void onShow() {
        super.onShow();
        loadTask = new LoadAppsTask();
        loadTask.execute();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cancelling keeps onPostExecute from touching the page after the panel is hidden.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public RecentAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);

        TextView title = (TextView) findViewById(R.id.text_title);
        if (!fullScreen) {
            if (title != null) {
                title.setPadding((int) this.context.getResources().getDimension(R.dimen.sidebar_menu_margin_not_full_screen), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
            }
        }

        viewPager = (ViewPager) findViewById(R.id.recentapps_viewpager);
        Typeface tf = FontDbSetup.getTypeface(this.context);
        if (tf != null) {
            ((TextView) findViewById(R.id.text_title)).setTypeface(tf,
                    FontDbSetup.getTypefaceStyle(this.context));
        }

        if (pages == null) {
            pages = new ArrayList<View>();
        }
        pages.clear();

        // API 21 and later use the Lollipop variant of the recent-apps lookup.
        if (Build.VERSION.SDK_INT >= 21) {
            apps = AppUtils.getRecentAppsForLollipop(this.context);
        } else {
            apps = AppUtils.getRecentApps(this.context);
        }

        // An empty list leaves lastPackage null, so the next non-empty load always updates the
        // page.
        if (apps.size() > 0) {
            lastPackage = apps.get(0).activityInfo.packageName;
        }

        pages = new ArrayList<View>();
        appsPage = new RecentAppsItemView(this.context, apps, handler);

        pages.add(appsPage);

        pagerAdapter = new AppPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

    }

    /**
     * doInBackground always returns true, so the update depends only on the list being non-empty
     * and its first package differing from lastPackage. A change lower in the list does not reach
     * the page while the first app stays the same: [A, B] followed by [A, C] keeps the page as it
     * was.
     */
    final class LoadAppsTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            if (Build.VERSION.SDK_INT >= 21) {
                apps = AppUtils.getRecentAppsForLollipop(context);
            } else {
                apps = AppUtils.getRecentApps(context);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            boolean needUpdate = (Boolean) result;
            super.onPostExecute(result);

            // An empty reload leaves both the page and lastPackage unchanged.
            if (needUpdate && apps.size() > 0) {
                if (!apps.get(0).activityInfo.packageName.equals(lastPackage)) {
                    appsPage.setApps(apps);
                    lastPackage = apps.get(0).activityInfo.packageName;
                }
            }
        }
    }
}
