/*
 * Hosts the online and local wallpaper pages in a ViewPager under a two-tab indicator. selectTab
 * keeps tab and page in sync whether the user taps a tab or swipes. Lifecycle events are passed
 * down to both pages: start shows them, stop hides them, and destroy releases them and then ends
 * the process. Every stop arms a refresh that the next start applies to both pages, and every
 * activity result is forwarded to both.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.config.TabPagerAdapter;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;
import com.pelvozo.launcher.theme.store.config.WpaperConfigService;

import java.util.ArrayList;

public class WallpaperTabActivity extends Activity implements
		ViewPager.OnPageChangeListener {

	private ThemeTab indicator;
	private ViewPager viewPager;
	private TabView onlineView;
	private TabView localView;
	private int currentIndex;
    private boolean pendingRefresh;
	private ArrayList<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        WallpaperStore.init();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_wallpaper_activity);
		onlineView = new WallpaperOnLineView(this);
		onlineView.initView(savedInstanceState);
		localView = new WallpaperLocalView(this);
		localView.initView(savedInstanceState);
		indicator = (ThemeTab) findViewById(R.id.indicator_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		// Pages are added in the order of the tab indices 0 and 1 given to addTab, so a pager
		// position and a tab index name the same page.
		pageViews.add(onlineView);
		indicator.addTab(0, getString(R.string.play_wallpaper_tab_online),
				new View.OnClickListener() {
					@Override
					public void onClick(View version) {
						selectTab(0);
					}
				});
		pageViews.add(localView);
		indicator.addTab(1, getString(R.string.play_wallpaper_tab_local),
				new View.OnClickListener() {
					@Override
					public void onClick(View version) {
						selectTab(1);
					}
				});
		currentIndex = 0;
		viewPager.setAdapter(new TabPagerAdapter(pageViews));
		viewPager.setCurrentItem(currentIndex);
		indicator.selectTab(currentIndex);
		viewPager.setOnPageChangeListener(this);
        WpaperConfigService.requestConfig(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	protected final void selectTab(int from) {
		// The equality check ends the round trip. Tapping tab 1 sets currentIndex to 1 and moves
		// the pager, whose onPageSelected(1) calls back here and stops.
		if (currentIndex != from && viewPager != null) {
			currentIndex = from;
			viewPager.setCurrentItem(currentIndex);
			indicator.selectTab(currentIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (localView != null) {
			localView.onShow();
		}
		if (onlineView != null) {
			onlineView.onShow();
		}
        // False on the first start. After any stop, such as while the viewer activity is open,
        // both pages reload on return, because the online page's onShow loads only once.
        if(pendingRefresh) {
            onlineView.refresh();
            localView.refresh();
            pendingRefresh = false;
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The config service may finish while this screen is away, so the next start refreshes.
		pendingRefresh = true;
		if (localView != null) {
			localView.onHide();
		}
		if (onlineView != null) {
			onlineView.onHide();
		}
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (localView != null) {
			localView.onDestroyView();
		}
		if (onlineView != null) {
			onlineView.onDestroyView();
		}
		// Ends the whole app process after both pages have released their resources.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pages get every result, whatever its request code.
        onlineView.onActivityResult(requestCode, resultCode, data);
        localView.onActivityResult(requestCode, resultCode, data);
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
