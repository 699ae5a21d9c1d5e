/*
 * Builds a two-page pager, online then installed, with a tab strip; strip clicks and pager swipes
 * both go through selectTab, so strip and pager stay on the same index. Both views are created and
 * initialised in onCreate and then follow the activity's lifecycle: onStart and onStop show and
 * hide them, and onDestroy tears them down. A package receiver registered in onCreate and
 * unregistered in onDestroy refreshes both lists, and any activity result refreshes the installed
 * list.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.config.TabPagerAdapter;
import com.pelvozo.launcher.theme.store.config.ThemeConfigService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The store's themes tab: online and installed themes in a pager with a tab strip, opening on
 * the installed page. Both lists refresh when a package is added or removed; the applied theme
 * comes from the launcher's settings.
 */
public class ThemeTabActivity extends Activity implements ViewPager.OnPageChangeListener {

    TabView onlineView;
    TabView installedView;

    private ViewPager viewPager;
    private ThemeTab tabIndicator;
    private final ArrayList<View> pages = new ArrayList<View>();
    private int currentTab;
    private BroadcastReceiver packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_tab_activity);

        onlineView = new ThemeOnlineView(this);
        onlineView.initView(savedInstanceState);
        installedView = new ThemeInstalledView(this);
        // The package name stored under pref_theme_package_name is passed as the current theme; it
        // is null when none is stored.
        installedView.setCurrentTheme(PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_theme_package_name", null));
        installedView.initView(savedInstanceState);

        tabIndicator = (ThemeTab) findViewById(R.id.indicator_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpage);
        // Pages are added in the same order as the tab indexes, so pager position 0 is online and
        // 1 is installed.
        pages.add(onlineView);
        tabIndicator.addTab(0, getString(R.string.theme_online_tab_name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        pages.add(installedView);
        tabIndicator.addTab(1, getString(R.string.theme_installed_tab_name), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        // The start index is set and applied before the page listener is attached, so this first
        // setCurrentItem does not call back into selectTab.
        currentTab = 1;
        viewPager.setAdapter(new TabPagerAdapter(pages));
        viewPager.setCurrentItem(currentTab);
        tabIndicator.selectTab(currentTab);
        viewPager.setOnPageChangeListener(this);

        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onlineView.refresh();
                installedView.refresh();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        ThemeConfigService.startUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session reporting to the Umeng analytics agent; each onResume here is paired with the
        // one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the installed list after any returning activity, whatever the request or
        // result code.
        installedView.refresh();
    }

    /** Shared by tab clicks and page swipes; the equality check ends the round trip. */
    protected final void selectTab(int index) {
        // Also returns when called before onCreate has set the pager.
        if (currentTab == index || viewPager == null) {
            return;
        }
        currentTab = index;
        viewPager.setCurrentItem(currentTab);
        tabIndicator.selectTab(currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        installedView.onShow();
        onlineView.onShow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        installedView.onHide();
        onlineView.onHide();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        installedView.onDestroyView();
        onlineView.onDestroyView();
        // The receiver is unregistered before the process is ended; it was registered once in
        // onCreate.
        unregisterReceiver(packageReceiver);
        // The store runs in its own process (":store"), which ends with its tabs.
        Process.killProcess(Process.myPid());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        selectTab(index);
    }
}
