/*
 * Hosts the locker theme screen: a two-page ViewPager with an online view and an installed view,
 * plus a tab strip kept in step through selectTab. Activity lifecycle calls are forwarded to both
 * pages as onShow, onHide and onDestroyView. A package add/remove receiver and a stop/start flag
 * both make the two pages refresh. The installed page is selected first, and a progress dialog
 * shared with the online view covers tab switches until that view's first load finishes.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.config.LockerThemeConfigService;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LockerThemeTabActivity extends Activity implements ViewPager.OnPageChangeListener {

	TabView onlineView;
	TabView installedView;

	private ViewPager viewPager;
    private ThemeTab tabIndicator;
	private ArrayList<View> pages = new ArrayList<View>();
    private int currentTab;
    private BroadcastReceiver packageReceiver;
    
    private boolean pendingRefresh;
    private ProgressDialog progressDialog;
    /**
     * Checked through AppUtils.isPackageAvailable by the package receiver as a second condition
     * for refreshing.
     */
    public static String themeStoreUrl = "play.google.com/store/apps/developer?id=ExampleDev.theme.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_tab_activity);
		this.progressDialog = new ProgressDialog(this);
		
		// Initialize views
		String currentTheme = null;
        if (this.getIntent() != null) {
        	currentTheme = this.getIntent().getStringExtra("EXTRA_CURRENT_THEME");
        }

		// The dialog is handed to the online view, whose load task dismisses it when it finishes.
		this.onlineView = new LockerOnlineView(this, progressDialog);
		this.onlineView.initView(savedInstanceState);

		this.installedView = new LockerInstalledView(this);
		this.installedView.setCurrentTheme(currentTheme);
		this.installedView.initView(savedInstanceState);

        // Find views
        tabIndicator = (ThemeTab) findViewById(R.id.indicator_layout);
		viewPager = (ViewPager) findViewById(R.id.viewpage);

		// Setup online page
		pages.add(onlineView);
		tabIndicator.addTab(0, this.getString(R.string.theme_online_tab_name), new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				LockerThemeTabActivity.this.selectTab(0);
			}
		});

		// Setup installed page
		pages.add(installedView);
		tabIndicator.addTab(1, this.getString(R.string.theme_installed_tab_name), new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				LockerThemeTabActivity.this.selectTab(1);
			}
		});
		
		// Page 1 is the installed view, so it is shown first.
		currentTab = 1;

		viewPager.setAdapter(new PagesAdapter(pages));
		viewPager.setCurrentItem(this.currentTab);
		tabIndicator.selectTab(this.currentTab);
		// The listener is attached after the initial positioning, so that selection does not pass
		// through selectTab or show the dialog.
		viewPager.setOnPageChangeListener(this);
		
        packageReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
            	// The data string carries the package scheme. Either a name that starts with the
            	// prefix or a true availability check makes both pages reload.
            	String packageName = intent.getDataString();
            	if (packageName.startsWith("package:play.google.com/store/apps/developer?id=ExampleDev.theme") ||
            		AppUtils.isPackageAvailable(context, themeStoreUrl)) {
                	// Theme packages refreshed, so we update view
                	onlineView.refresh();
                	installedView.refresh();
                }
            }
        };
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        iFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        iFilter.addDataScheme("package");
        registerReceiver(this.packageReceiver, iFilter);

		LockerThemeConfigService.startUpdate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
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
		
		// Refresh the listview
		this.installedView.refresh();
	}

	protected final void selectTab(int index) {
		// The early return also stops the loop in which setCurrentItem fires onPageSelected, which
		// calls selectTab again with the index already stored.
		if (this.currentTab == index || this.viewPager == null) {
			return;
		}
		
		// Change tabs
		this.currentTab = index;
		this.viewPager.setCurrentItem(this.currentTab);
		this.tabIndicator.selectTab(this.currentTab);
		
		// The dialog stays up until the online load task dismisses it; once loaded is true, no
		// dialog is shown.
		if (!LockerOnlineView.loaded) {
			progressDialog.setMessage(getResources().getString(R.string.applying_theme));
			progressDialog.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// The online view's onShow loads only on its first call, so a later start reloads only
		// when pendingRefresh is set.
		if (this.installedView != null) {
			this.installedView.onShow();
		}
		if (this.onlineView != null) {
			this.onlineView.onShow();
		}
		
		if (this.pendingRefresh) {
			this.onlineView.refresh();
			this.installedView.refresh();
			this.pendingRefresh = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The config service may finish while this screen is away, so the next start refreshes.
		this.pendingRefresh = true;
		
		if (this.installedView != null) {
			this.installedView.onHide();
		}
		if (this.onlineView != null) {
			this.onlineView.onHide();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (this.installedView != null) {
			this.installedView.onDestroyView();
		}
		if (this.onlineView != null) {
			this.onlineView.onDestroyView();
		}
		
		this.unregisterReceiver(this.packageReceiver);
		
		// Ends by killing the app's own process, after the pages are torn down and the receiver is
		// unregistered.
		Process.killProcess(Process.myPid());
	}
	
	/**
	 * Serves the fixed list of page views. Each view is its own key, which is why isViewFromObject
	 * compares identity.
	 */
	public final class PagesAdapter extends PagerAdapter
	{

		private List<View> views;

		public PagesAdapter(List<View> views)
		{
			this.views = views;
		}

		@Override
		public final int getCount()
		{
			return views.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		public final Object instantiateItem(ViewGroup container, int position)
		{
			// Added at child index 0 and removed in destroyItem, so the same view objects are
			// reattached whenever the pager recreates a page.
			container.addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView((View) object);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int index)
	{
		// Swipes take the same path as tab clicks, which keeps the indicator and the dialog
		// behavior in step.
		this.selectTab(index);
	}

}
