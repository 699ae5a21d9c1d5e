/*
 * Sidebar section that lists favourite apps on a single ViewPager page. The list is keyed by a
 * string of flattened component names, each ending in ';'. The key comes from launcher settings
 * or, when that is empty, is built from up to four entries of FavoriteManager's least-used list
 * after dropping excluded packages and components. initView resolves the list once. Each onShow()
 * rebuilds the key in the background and pushes new apps to the page only when the key differs
 * from the last one shown.
 */
package com.kk.slidingmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAppContainerView extends BaseContainer {

	
	FavoriteAppsView adapter;
	private Context context;
	private ViewPager viewPager;
	private ArrayList<View> pages;
	private AppPagerAdapter pagerAdapter;
	private RecentAppsLoadTask loadTask;
	/**
	 * Starts out empty, so the equals() check in the load task never runs on null before the first
	 * build.
	 */
	private String appsKey = "";
	private ArrayList<ResolveInfo> apps;
	/**
	 * Key of the apps currently on the page; compared against appsKey to skip resolving an
	 * unchanged list.
	 */
	private String lastAppsKey;
	private Handler handler;
	private boolean notFullScreen;

	/**
	 * The AttributeSet constructor leaves handler null and notFullScreen false.
	 */
	public FavoriteAppContainerView(Context context, Handler handler, boolean notFullScreen2) {
		super(context);
		this.handler = handler;
		this.notFullScreen = notFullScreen2;
		initView(context);
	}

	public FavoriteAppContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void onShow() {
		super.onShow();
		loadApps();
	}

	public void loadApps() {
		loadTask = new RecentAppsLoadTask();
		loadTask.execute();
	}

	final class RecentAppsLoadTask extends
			AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			refreshAppList();
			// An unchanged key returns false, so onPostExecute leaves the page as it is.
			if (appsKey.equals(lastAppsKey)) {
				return false;
			} else {
				apps = AppUtils.resolveApps(context, appsKey);
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && apps != null && adapter != null) {
				// More than four apps switches the pager to the taller list height.
				resizeList(apps.size() > 4);
				adapter.setApps(apps, appsKey);
				lastAppsKey = appsKey;
			}
		}

	}

	@Override
	public void onHide() {
		super.onHide();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void refreshAppList() {
		appsKey = SettingsHelper.LauncherSettings.getSidebarFavoriteApps(context);
		if (appsKey == null || appsKey.isEmpty()) {
			List<String> favoriteComponents = FavoriteManager.getInstance(
					context).getLeastUsedComponents();
			String excludePackages = SettingsHelper.LauncherSettings.getExcludedPackages(context);
			String excludeComponents = SettingsHelper.LauncherSettings.getExcludedComponents(context);

			int updatedNum = 0;
			StringBuffer sb = new StringBuffer();
			// Walks the list from its end and stops after four accepted entries; empty entries are
			// skipped.
			for (int i = favoriteComponents.size() - 1; i >= 0; i--) {
				if (updatedNum == 4)
					break;

				if (!favoriteComponents.get(i).isEmpty()) {
					ComponentName cname = ComponentName
							.unflattenFromString(favoriteComponents.get(i));
					// Prefixing ';' makes the check match whole package names. For example, with
					// exclusions "a.b;c.d;", the package "b" is not matched, because ";b;" does
					// not occur in ";a.b;c.d;".
					if ((";" + excludePackages).contains(";" + cname.getPackageName() + ";")) {
						continue;
					}
					if (excludeComponents.contains(cname.flattenToString()
							+ ";")) {
						continue;
					}
					sb.append(favoriteComponents.get(i)).append(";");
					updatedNum++;
				}
			}

			// When no entry qualifies, appsKey keeps the value read from settings.
			if (updatedNum != 0)
				appsKey = sb.toString();
		}
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sidingmenu_recentapps_viewpager, this);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(R.string.sidebar_favorite_app_title);
		// When notFullScreen is false, only the title's left padding is replaced by the dimension
		// resource; the other sides are kept.
		if (!notFullScreen && title != null) {
			title.setPadding(
					(int) context.getResources().getDimension(
							R.dimen.sidebar_menu_margin_not_full_screen),
					title.getPaddingTop(),
					title.getPaddingRight(),
					title.getPaddingBottom()
			);
		}
		viewPager = (ViewPager) findViewById(R.id.recentapps_viewpager);
		Typeface typeface = FontDbSetup.getTypeface(this.context);
		if (typeface != null) {
			title.setTypeface(typeface, FontDbSetup.getTypefaceStyle(this.context));
		}

		if (pages == null) {
			pages = new ArrayList<View>();
		}
		pages.clear();
		refreshAppList();
		// Recording the key here lets the first onShow() skip resolving when the settings have not
		// changed.
		lastAppsKey = appsKey;
		apps = AppUtils.resolveApps(context, appsKey);
		pages = new ArrayList<View>();
		resizeList(apps.size() > 4);

		adapter = new FavoriteAppsView(this.context, apps,appsKey, handler);
		pages.add(adapter);
		pagerAdapter = new AppPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Changes only the pager height, choosing one of two dimension resources; the other layout
	 * params are kept.
	 */
	private void resizeList(boolean useKKToolsItem) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.viewPager
				.getLayoutParams();
		if (useKKToolsItem) {
			params.height = getResources().getDimensionPixelOffset(
					R.dimen.sidebar_kktools_list_height);
		} else {
			params.height = getResources().getDimensionPixelOffset(
					R.dimen.sidebar_list_height);
		}
		viewPager.setLayoutParams(params);
	}

}
