/*
 * Hosts two child activities, app selection and config, as pages of a ViewPager inside an
 * ActivityGroup, with two tab labels above the pages. Tab clicks and page swipes both go through
 * switchPage, which moves the selected state between labels and updates currentPage. Index 0 must
 * mean the app list and 1 the config page in all three places: the page order in onCreate, the
 * TabClickListener indexes and getTabView.
 */
package com.kk.kidzone;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.config.TabPagerAdapter;

import java.util.ArrayList;

public class KidzoneSettingActivity extends ActivityGroup implements ViewPager.OnPageChangeListener  {
	private int currentPage;
	private TextView appListTab;
	private TextView configTab;


	private ViewPager viewPager;

	public KidzoneSettingActivity() {
		// Passes false as ActivityGroup's single-activity flag, because both child activities run
		// side by side as pages.
		super(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kidzone_setting);
		configTab = (TextView) findViewById(R.id.config_tab_text);
		appListTab = (TextView) findViewById(R.id.applist_tab_text);
		
		configTab.setOnClickListener(new TabClickListener(1));
		appListTab.setOnClickListener(new TabClickListener(0));

		viewPager = (ViewPager) findViewById(R.id.viewpage);
		ArrayList<View> pageViews = new ArrayList<View>();
		
		// The order of these adds fixes the page indexes: the app list is page 0 and config is
		// page 1.
		pageViews.add(startChildActivity("applist", new Intent(this,
				KidzoneAppSelectActivity.class)));
		pageViews.add(startChildActivity("config", new Intent(this,
				KidzoneConfigActivity.class)));
		
		currentPage = 0;
		viewPager.setAdapter(new TabPagerAdapter(pageViews));
		viewPager.setCurrentItem(currentPage);

		// This matches currentPage 0; without it no tab would look selected until the first
		// switch.
		appListTab.setSelected(true);//set the default tab which is selected.
		
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * FILL_IN_DATA copies the host intent's data into the child intent only when the child has
	 * none. The child's decor view then becomes a page.
	 */
	private View startChildActivity(String name, Intent intent) {
		intent.fillIn(getIntent(), Intent.FILL_IN_DATA);
		Window window = getLocalActivityManager()
				.startActivity(name, intent);
		return window.getDecorView();
	};

	public final class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}

		@Override
		public final void onClick(View v) {
			// Clicking the current tab does nothing. switchPage runs before setCurrentItem, so
			// when onPageSelected fires, currentPage already equals the position and the switch is
			// skipped there.
			if (currentPage != tabIndex) {
				switchPage(this.tabIndex, currentPage);
				viewPager.setCurrentItem(this.tabIndex);
			}
		}
	}

	private void switchPage(int newPage, int oldPage) {
		TextView tabView1 = getTabView(oldPage);
		TextView tabView2 = getTabView(newPage);
		// An unknown index leaves both labels untouched, but currentPage is still set.
		if (tabView1 != null && tabView2 != null) {
			tabView1.setSelected(false);
			tabView2.setSelected(true);
		}
		currentPage = newPage;
	}

	private TextView getTabView(int index) {
		if (index == 0) {
			return appListTab;
		}
		if (index == 1) {
			return configTab;
		}

		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void Back(View view) {
		// Finishing the host closes both pages with it.
		finish();
	}

	public static void launch(Context context) {
		Intent intent = new Intent(context, KidzoneSettingActivity.class);
		context.startActivity(intent);
	}


	@Override
	public void onPageSelected(int position) {
		// This guard stops a page change that a tab click started from switching the labels twice.
		if (currentPage != position) {
			switchPage(position, currentPage);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
}
