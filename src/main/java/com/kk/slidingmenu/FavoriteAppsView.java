/*
 * Renders up to nine favorite apps as tappable icon slots, and turns the slot after the last app
 * into an add button. The constructor looks up ten slot containers and their images, makes itself
 * their click listener, then calls refresh; setApps swaps in a new list and key string and calls
 * refresh again. refresh clears every slot, fills icons for the first apps and picks the add slot,
 * which onClick later compares against. Clicks launch the matching app or open the chooser, log an
 * analytics event, and may post message 4097 to the shared handler.
 */
package com.kk.slidingmenu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvozo.launcher.ChoseAppsActivity;
import com.pelvozo.launcher.IconCache;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public final class FavoriteAppsView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ArrayList<ResolveInfo> apps;
	/**
	 * Never read by refresh; it is passed unchanged to the chooser (after
	 * AppUtils.parseComponentNames) or to the broadcast extra when the add slot is tapped.
	 */
	private String appKeys;
	/**
	 * Set by every refresh to the slot just after the last shown app, so slot 1 when the list is
	 * empty and slot 10 when nine or more apps are shown.
	 */
	private LinearLayout addSlot;

	/**
	 * May be null, in which case notifyChanged does nothing.
	 */
	private Handler handler;

	private View rootView;
	private LinearLayout secondRow, favoriteLayout1, favoriteLayout2,
			favoriteLayout3, favoriteLayout4;
	private LinearLayout favoriteLayout5, favoriteLayout6, favoriteLayout7,
			favoriteLayout8, favoriteLayout9;
	private LinearLayout favoriteLayout10;
	private ImageView favoriteImage1, favoriteImage2, favoriteImage3,
			favoriteImage4, favoriteImage5;
	private ImageView favoriteImage6, favoriteImage7, favoriteImage8,
			favoriteImage9, favoriteImage10;

	IconCache iconCache;

	public FavoriteAppsView(Context context, ArrayList<ResolveInfo> apps,
			String appKeys, Handler handler) {
		super(context);
		this.context = context;
		this.apps = apps;
		this.appKeys = appKeys;
		this.handler = handler;
		// Passing this as the root attaches the inflated layout to this LinearLayout, so every
		// findViewById below searches that layout.
		rootView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.siding_bar_favoriteapps_childview_first, this);
		secondRow = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_second_row);

		favoriteLayout1 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout1);

		favoriteLayout2 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout2);

		favoriteLayout3 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout3);

		favoriteLayout4 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout4);

		favoriteLayout5 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout5);

		favoriteLayout6 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout6);

		favoriteLayout7 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout7);

		favoriteLayout8 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout8);

		favoriteLayout9 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout9);

		favoriteLayout10 = (LinearLayout) rootView
				.findViewById(R.id.favorite_app_layout10);

		favoriteImage1 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img1);

		favoriteImage2 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img2);

		favoriteImage3 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img3);

		favoriteImage4 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img4);

		favoriteImage5 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img5);

		favoriteImage6 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img6);

		favoriteImage7 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img7);

		favoriteImage8 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img8);

		favoriteImage9 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img9);

		favoriteImage10 = (ImageView) rootView
				.findViewById(R.id.favorite_app_img10);

		// All ten slots share this listener, and onClick tells them apart by identity. Whether a
		// tap reaches it is controlled by the clickable flags that refresh sets.
		favoriteLayout10.setOnClickListener(this);
		favoriteLayout9.setOnClickListener(this);
		favoriteLayout8.setOnClickListener(this);
		favoriteLayout7.setOnClickListener(this);
		favoriteLayout6.setOnClickListener(this);
		favoriteLayout5.setOnClickListener(this);
		favoriteLayout4.setOnClickListener(this);
		favoriteLayout3.setOnClickListener(this);
		favoriteLayout2.setOnClickListener(this);
		favoriteLayout1.setOnClickListener(this);

		// Fetched before refresh because loadAppIcon reads it; loadAppIcon fetches it again if it
		// is still null.
		iconCache = LauncherApp.getInstance().getIconCache();

		// Must run after every slot lookup above, since refresh dereferences each slot view; apps
		// must be non-null here.
		refresh();
	}

	/**
	 * The list is kept by reference, not copied. onClick indexes into it directly, so outside
	 * changes affect launches at once but only show up as icons after the next refresh.
	 */
	public void setApps(ArrayList<ResolveInfo> apps, String appKeys) {
		this.apps = apps;
		this.appKeys = appKeys;
		this.refresh();
	}

	/**
	 * Resets every slot first and then fills only what the current list needs, so a shorter list
	 * never leaves icons or clickable slots from an earlier, longer one.
	 */
	private void refresh() {

		// Clearing all ten backgrounds wipes both old app icons and an old add icon.
		applyBackground(favoriteImage10, null);
		applyBackground(favoriteImage9, null);
		applyBackground(favoriteImage8, null);
		applyBackground(favoriteImage7, null);
		applyBackground(favoriteImage6, null);
		applyBackground(favoriteImage5, null);
		applyBackground(favoriteImage4, null);
		applyBackground(favoriteImage3, null);
		applyBackground(favoriteImage2, null);
		applyBackground(favoriteImage1, null);

		// Only the filled slots and the add slot are made clickable again below.
		favoriteLayout10.setClickable(false);
		favoriteLayout9.setClickable(false);
		favoriteLayout8.setClickable(false);
		favoriteLayout7.setClickable(false);
		favoriteLayout6.setClickable(false);
		favoriteLayout5.setClickable(false);
		favoriteLayout4.setClickable(false);
		favoriteLayout3.setClickable(false);
		favoriteLayout2.setClickable(false);
		favoriteLayout1.setClickable(false);

		// The count is capped at nine so that slot 10 can serve as the add slot. For example, with
		// 12 apps n becomes 9, slots 1 to 9 get icons, and slot 10 becomes the add slot.
		int n = apps.size();
		if (n > 9)
			n = 9;

		if (n > 4)
			secondRow.setVisibility(View.VISIBLE);
		else
			secondRow.setVisibility(View.GONE);

		// This is the fallback icon for any app whose icon is missing, fails to load or has a
		// recycled bitmap.
		Drawable defaultDrawable = getResources().getDrawable(
				R.drawable.ic_launcher_info_normal_holo);

		// cases fall through so every slot up to n gets its icon
		switch (n) {
		// Entry depends on n. For example, n = 3 enters at case 3 and falls through cases 2 and 1,
		// putting apps 2, 1 and 0 into slots 3, 2 and 1. With n = 0 no case matches.
		case 9:
			favoriteLayout9.setClickable(true);
			Drawable d9 = loadAppIcon(apps.get(8));
			setIconWithFallback(favoriteImage9, d9, defaultDrawable);

		case 8:
			favoriteLayout8.setClickable(true);
			Drawable d8 = loadAppIcon(apps.get(7));
			setIconWithFallback(favoriteImage8, d8, defaultDrawable);

		case 7:
			favoriteLayout7.setClickable(true);
			Drawable d7 = loadAppIcon(apps.get(6));
			setIconWithFallback(favoriteImage7, d7, defaultDrawable);

		case 6:
			favoriteLayout6.setClickable(true);
			Drawable d6 = loadAppIcon(apps.get(5));
			setIconWithFallback(favoriteImage6, d6, defaultDrawable);

		case 5:
			favoriteLayout5.setClickable(true);
			Drawable d5 = loadAppIcon(apps.get(4));
			setIconWithFallback(favoriteImage5, d5, defaultDrawable);

		case 4:
			favoriteLayout4.setClickable(true);
			Drawable d4 = loadAppIcon(apps.get(3));
			setIconWithFallback(favoriteImage4, d4, defaultDrawable);

		case 3:
			favoriteLayout3.setClickable(true);
			Drawable d3 = loadAppIcon(apps.get(2));
			setIconWithFallback(favoriteImage3, d3, defaultDrawable);

		case 2:
			favoriteLayout2.setClickable(true);

			Drawable d2 = loadAppIcon(apps.get(1));
			setIconWithFallback(favoriteImage2, d2, defaultDrawable);

		case 1:
			favoriteLayout1.setClickable(true);
			Drawable d1 = loadAppIcon(apps.get(0));
			setIconWithFallback(favoriteImage1, d1, defaultDrawable);
			// This is the only break, so every case from n down to 1 runs.
			break;
		}

		// Because n is at most 9, n + 1 always lands in cases 1 to 10, so addSlot is always set
		// again here. For example, an empty list gives slot 1, and nine apps give slot 10.
		addSlot = null;
		n = n + 1;
		switch (n) {
		case 1:
			favoriteLayout1.setClickable(true);
			// Sets the add icon as the background that was cleared at the top of refresh.
			favoriteImage1.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout1;
			break;

		case 2:
			favoriteLayout2.setClickable(true);
			favoriteImage2.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout2;
			break;

		case 3:
			favoriteLayout3.setClickable(true);
			favoriteImage3.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout3;
			break;

		case 4:
			favoriteLayout4.setClickable(true);
			favoriteImage4.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout4;
			break;

		case 5:
			favoriteLayout5.setClickable(true);
			favoriteImage5.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout5;
			break;

		case 6:
			favoriteLayout6.setClickable(true);
			favoriteImage6.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout6;
			break;

		case 7:
			favoriteLayout7.setClickable(true);
			favoriteImage7.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout7;
			break;

		case 8:
			favoriteLayout8.setClickable(true);
			favoriteImage8.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout8;
			break;

		case 9:
			favoriteLayout9.setClickable(true);
			favoriteImage9.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout9;
			break;

		case 10:
			favoriteLayout10.setClickable(true);
			favoriteImage10.setBackgroundResource(R.drawable.favorite_app_add);
			addSlot = favoriteLayout10;
			break;

		}
	}

	/**
	 * Tries the shared icon cache first and asks the PackageManager only on a miss. Any exception
	 * from loadIcon is swallowed, so the result is null when the app is null or both sources fail,
	 * and the caller then uses the fallback.
	 */
	private Drawable loadAppIcon(ResolveInfo app) {
		Drawable d = null;
		if (app != null) {
			if (iconCache == null)
				iconCache = LauncherApp.getInstance().getIconCache();

			d = iconCache.getIcon(app);
			if (d == null) {
				PackageManager pm = context.getPackageManager();
				try {
					d = app.loadIcon(pm);
				} catch (Exception e) {

				}
			}
		}
		return d;
	}

	/**
	 * Uses the fallback f when d is null, when d's bitmap is recycled, or when anything in the
	 * check throws; otherwise it shows d. It does nothing when v is null.
	 */
	private static void setIconWithFallback(ImageView v, Drawable d, Drawable f) {
		if (v == null)
			return;
		try {
			if (d != null) {
				if (d instanceof BitmapDrawable) {
					// A recycled bitmap cannot be drawn, so the fallback takes its place.
					if (((BitmapDrawable) d).getBitmap().isRecycled()) {
						applyBackground(v, f);
					} else {
						applyBackground(v, d);
					}
				} else {
					applyBackground(v, d);
				}
			} else {
				applyBackground(v, f);
			}
		} catch (Exception e) {
			applyBackground(v, f);
		}

	}

	/**
	 * setBackground only exists from API level 16; older devices use setBackgroundDrawable.
	 * Passing null clears the background.
	 */
	private static void applyBackground(ImageView v, Drawable d) {
		if (v == null)
			return;
		if (Build.VERSION.SDK_INT >= 16) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	@Override
	public void onClick(View v) {
		// The add slot is checked first; it is never also an app slot, because it always sits
		// right after the last shown app.
		if (v == addSlot) {
			// An Activity context opens the chooser for result code 51 with the current favorites
			// preselected. Any other context launches the launcher package and sends the keys in a
			// broadcast instead.
			if (context instanceof Activity) {
				Activity a = (Activity) context;
				String title = context
						.getString(R.string.sidebar_favorite_app_title);
				ArrayList<ComponentName> list = AppUtils.parseComponentNames(appKeys);
				ChoseAppsActivity.startWithComponents(a, list, title, 51);
			} else {

				AppUtils.launchPackage(context, "com.pelvozo.launcher");

				Intent intent = new Intent(
						"com.pelvozo.launcher.ACTION_TOUCHER_ADD_FAVORITE_APPS");
				intent.putExtra("extra_toucher_add_favorite_apps_strings",
						appKeys);
				context.sendBroadcast(intent);
				// Only this non-Activity branch notifies the handler.
				notifyChanged();
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "addApp_Fav");
			// The analytics event is logged in both branches.
			MobclickAgent.onEvent(context, "Sidebar", map);
		}
		else {
			// Slot k launches apps.get(k - 1). If the launch throws, for example because the list
			// shrank since the last refresh, the error is swallowed and notifyChanged is skipped,
			// but the event is still logged. Slot 10 has no branch, since it only ever serves as
			// the add slot.
			if (v == favoriteLayout1) {
				try {
					AppUtils.launchActivity(context, apps.get(0).activityInfo.packageName,
							apps.get(0).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite1 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout2) {
				try {
					AppUtils.launchActivity(context, apps.get(1).activityInfo.packageName,
							apps.get(1).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite2 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout3) {
				try {
					AppUtils.launchActivity(context, apps.get(2).activityInfo.packageName,
							apps.get(2).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite3 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout4) {
				try {
					AppUtils.launchActivity(context, apps.get(3).activityInfo.packageName,
							apps.get(3).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite4 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout5) {
				try {
					AppUtils.launchActivity(context, apps.get(4).activityInfo.packageName,
							apps.get(4).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite5 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout6) {
				try {
					AppUtils.launchActivity(context, apps.get(5).activityInfo.packageName,
							apps.get(5).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite6 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout7) {
				try {
					AppUtils.launchActivity(context, apps.get(6).activityInfo.packageName,
							apps.get(6).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite7 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout8) {
				try {
					AppUtils.launchActivity(context, apps.get(7).activityInfo.packageName,
							apps.get(7).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite8 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == favoriteLayout9) {
				try {
					AppUtils.launchActivity(context, apps.get(8).activityInfo.packageName,
							apps.get(8).activityInfo.name);
					notifyChanged();
				} catch (Exception e) {

				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("type", "Favorite9 + Fav");
				MobclickAgent.onEvent(context, "Sidebar", map);
			}
		}
	}

	/**
	 * Posts message code 4097 to the handler, or does nothing when no handler was given.
	 */
	private void notifyChanged() {
		if (handler != null)
			handler.obtainMessage(4097)
					.sendToTarget();
	}
}
