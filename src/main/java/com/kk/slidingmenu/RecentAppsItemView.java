/*
 * Shows up to five recent apps as icon tiles in one sidebar row and launches the tapped one. The
 * list from the constructor or setApps is drawn by refreshViews, which first clears every slot and
 * makes it unclickable, then fills the first min(size, 5) slots. Each icon comes from the launcher
 * IconCache, then the ResolveInfo's own icon, then a default image. A tap on slot n launches
 * recentApps.get(n - 1) by package and activity name, logs an analytics event, and posts message
 * 4097 to the handler.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvozo.launcher.IconCache;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public final class RecentAppsItemView extends LinearLayout implements View.OnClickListener {

	private Context context;
	/**
	 * Index 0 fills the first slot; only the first five entries are ever shown or launched.
	 */
	private ArrayList<ResolveInfo> recentApps;
	private Handler handler;

	private LinearLayout firstAppLayout;
	private LinearLayout secondAppLayout;
	private LinearLayout thirdAppLayout;
	private LinearLayout fourthAppLayout;
	private LinearLayout fifthAppLayout;

	private View rootView;

	private ImageView fifthAppIcon;
	private ImageView fourthAppIcon;
	private ImageView thirdAppIcon;
	private ImageView secondAppIcon;
	private ImageView firstAppIcon;
	
	/**
	 * Taken from LauncherApp's icon cache; loadAppIcon fetches it again when it is null.
	 */
	IconCache iconLoader;

	public RecentAppsItemView(Context context, ArrayList<ResolveInfo> recentApps, Handler handler) {
		super(context);
		this.context = context;
		this.recentApps = recentApps;
		this.handler = handler;

		
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rootView = inflater.inflate(R.layout.siding_bar_recentapps_childview_first, this);

		firstAppLayout = (LinearLayout) rootView.findViewById(R.id.recent_app_layout1);
		secondAppLayout = (LinearLayout) rootView.findViewById(R.id.recent_app_layout2);
		thirdAppLayout = (LinearLayout) rootView.findViewById(R.id.recent_app_layout3);
		fourthAppLayout = (LinearLayout) rootView.findViewById(R.id.recent_app_layout4);
		fifthAppLayout = (LinearLayout) rootView.findViewById(R.id.recent_app_layout5);

		firstAppIcon = (ImageView) rootView.findViewById(R.id.recent_app_img1);
		secondAppIcon = (ImageView) rootView.findViewById(R.id.recent_app_img2);
		thirdAppIcon = (ImageView) rootView.findViewById(R.id.recent_app_img3);
		fourthAppIcon = (ImageView) rootView.findViewById(R.id.recent_app_img4);
		fifthAppIcon = (ImageView) rootView.findViewById(R.id.recent_app_img5);

		fifthAppLayout.setOnClickListener(this);
		fourthAppLayout.setOnClickListener(this);
		thirdAppLayout.setOnClickListener(this);
		secondAppLayout.setOnClickListener(this);
		firstAppLayout.setOnClickListener(this);

		iconLoader = LauncherApp.getInstance().getIconCache();
		refreshViews();
	}
	
	/**
	 * Replaces the list and redraws. The list must not be null, since refreshViews calls size() on
	 * it.
	 */
	public void setApps(ArrayList<ResolveInfo> recentApps) {
		this.recentApps = recentApps;
		refreshViews();
	}

	/**
	 * Clearing every slot first handles a shrinking list: going from 5 apps to 2, slots three to
	 * five lose their old icons and stop taking taps.
	 */
	private void refreshViews() {

		setIconBackground(fifthAppIcon, null);
		setIconBackground(fourthAppIcon, null);
		setIconBackground(thirdAppIcon, null);
		setIconBackground(secondAppIcon, null);
		setIconBackground(firstAppIcon, null);
		
		fifthAppLayout.setClickable(false);
		fourthAppLayout.setClickable(false);
		thirdAppLayout.setClickable(false);
		secondAppLayout.setClickable(false);
		firstAppLayout.setClickable(false);

		// For 7 apps displayCount is 5. For 3 it is 3, so the switch enters at case 3 and falls
		// through to case 1. For 0 the default case leaves every slot empty.
		int appsSize = recentApps.size();
		int displayCount = 0;
		if (appsSize <= 5) {
			displayCount = appsSize;
		} else {
			displayCount = 5;
		}
		
		Drawable defaultTitleIcon = getResources().getDrawable(R.drawable.ic_launcher_info_normal_holo);
		Drawable drawable = null;
		// cases fall through so every slot up to displayCount is filled
		switch (displayCount) {
		case 5:
			fifthAppLayout.setClickable(true);
			drawable = loadAppIcon(recentApps.get(4));
			setIconOrFallback(fifthAppIcon, drawable, defaultTitleIcon);
		case 4:
			fourthAppLayout.setClickable(true);
			drawable = loadAppIcon(recentApps.get(3));
			setIconOrFallback(fourthAppIcon, drawable, defaultTitleIcon);
		case 3:
			thirdAppLayout.setClickable(true);
			drawable = loadAppIcon(recentApps.get(2));
			setIconOrFallback(thirdAppIcon, drawable, defaultTitleIcon);
		case 2:
			secondAppLayout.setClickable(true);
			drawable = loadAppIcon(recentApps.get(1));
			setIconOrFallback(secondAppIcon, drawable, defaultTitleIcon);
		case 1:
			firstAppLayout.setClickable(true);
			drawable = loadAppIcon(recentApps.get(0));
			setIconOrFallback(firstAppIcon, drawable, defaultTitleIcon);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Tries the icon cache first, then asks the PackageManager through ResolveInfo.loadIcon. A
	 * failure there is ignored and null is returned, and the caller then shows the default icon.
	 */
	private Drawable loadAppIcon(ResolveInfo appInfo) {
		Drawable drawable = null;
		if (appInfo == null) {
			return null;
		} else {
			if (iconLoader == null) {
				iconLoader = LauncherApp.getInstance().getIconCache();
			}
			drawable = iconLoader.getIcon(appInfo);
			if (drawable == null) {
				PackageManager pm = context.getPackageManager();
				try {
					drawable = appInfo.loadIcon(pm);
				} catch (Exception ex) {
				}
			}
			return drawable;
		}
	}

	/**
	 * Falls back when the drawable is null, is a BitmapDrawable whose bitmap was already recycled,
	 * or throws while being set; a recycled bitmap cannot be drawn.
	 */
	private static void setIconOrFallback(ImageView target, Drawable drawable, Drawable fallback) {
		if (target != null) {
			try {
				if (drawable != null) {
					if (drawable instanceof BitmapDrawable) {
						if (!((BitmapDrawable) drawable).getBitmap().isRecycled()) {
							setIconBackground(target, drawable);
						} else {
							setIconBackground(target, fallback);
						}
					} else {
						setIconBackground(target, drawable);
					}
				} else {
					setIconBackground(target, fallback);
				}
			} catch (Exception ex) {
				setIconBackground(target, fallback);
			}
		}
	}

	/**
	 * Icons are set as the view background, not its image. setBackground exists from API 16, and
	 * older versions use setBackgroundDrawable. A null drawable clears the slot.
	 */
	@SuppressWarnings("deprecation")
	private static void setIconBackground(ImageView target, Drawable drawable) {
		if (target != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				target.setBackground(drawable);
			} else {
				target.setBackgroundDrawable(drawable);
			}
		}
	}

	/**
	 * Each slot launches the list entry at the matching index. Any exception from the launch is
	 * swallowed, which also skips the close message, but the analytics event is still logged.
	 */
	@Override
	public void onClick(View v) {
		if (v == firstAppLayout) {
			try {
				AppUtils.launchApp(context, recentApps.get(0).activityInfo.packageName,
						recentApps.get(0).activityInfo.name);
				sendCloseMessage();
			} catch (Exception ex) {
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Recent1 + Fav");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}

		if (v == secondAppLayout) {
			try {
				AppUtils.launchApp(context, recentApps.get(1).activityInfo.packageName,
						recentApps.get(1).activityInfo.name);
				sendCloseMessage();
			} catch (Exception ex) {
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Recent2 + Fav");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}

		if (v == thirdAppLayout) {
			try {
				AppUtils.launchApp(context, recentApps.get(2).activityInfo.packageName,
						recentApps.get(2).activityInfo.name);
				sendCloseMessage();
			} catch (Exception ex) {
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Recent3 + Fav");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == fourthAppLayout) {
			try {
				AppUtils.launchApp(context, recentApps.get(3).activityInfo.packageName,
						recentApps.get(3).activityInfo.name);
				sendCloseMessage();
			} catch (Exception ex) {
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Recent4 + Fav");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == fifthAppLayout) {
			try {
				AppUtils.launchApp(context, recentApps.get(4).activityInfo.packageName,
						recentApps.get(4).activityInfo.name);
				sendCloseMessage();
			} catch (Exception ex) {
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "Recent5 + Fav");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
	}
	
	/**
	 * Posts 4097, the same close request the other sidebar containers send; nothing is sent
	 * without a handler.
	 */
	private void sendCloseMessage() {
		if (handler != null) {
			Message msg = handler.obtainMessage(4097);
			msg.sendToTarget();
		}
	}

}
