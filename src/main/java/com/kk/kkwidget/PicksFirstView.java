/*
 * Shows a list of pick items as a horizontally paged row: the full constructor inflates a
 * ViewPager layout, builds one page view per item, adds one indicator dot per page and keeps the
 * dots in step with the selected page. Each page's icon comes from a cached local file, a
 * background download or a default launcher icon, and its size is scaled from the view's shorter
 * side. Tapping a page opens the item's link and logs an event chosen by type. The pager's
 * scroller is swapped by reflection so page changes animate over a fixed time.
 */
package com.kk.kkwidget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelvozo.launcher.DisplayUtil;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.config.TabPagerAdapter;
import com.pelvozo.launcher.theme.store.config.AppPicksConfigService;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.util.StorageUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class PicksFirstView extends LinearLayout {

	private ArrayList<PicksShowAllActivity.PicksItem> items;
	private ArrayList<View> rowViews;

	private ViewPager viewPager;
	private Context context;
	private LinearLayout indicatorPanel;
	private int currentPage;
	private int width;
	private int height;
	private LayoutInflater inflater;
	private HashMap<String, Bitmap[]> bitmapCache;
	private int type;
	private int imageHeight;

	public PicksFirstView(Context context, AttributeSet attr) {
		super(context, attr);
		currentPage = 0;
		this.context = context;
	}



	public PicksFirstView(Context context, ViewGroup parent,
			ArrayList<PicksShowAllActivity.PicksItem> sources, int position, int width,
			int height, int type) {
		super(context);
		currentPage = 0;
		this.context = context;
		// position sets the initially selected page; addPageIndicators reads currentPage, so it
		// must be set before that runs.
		currentPage = position;
		this.items = sources;
		this.width = width;
		this.height = height;
		this.type = type;
		bitmapCache = new HashMap<String, Bitmap[]>();

		if (inflater == null) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.pick_listview_row_first, this,
				true);

		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		indicatorPanel = (LinearLayout) view
				.findViewById(R.id.indicator_panel);
		// populateRows must run first: it fills rowViews, which addPageIndicators and the adapter
		// use, and sets imageHeight, which sizes this view below.
		populateRows(parent);
		addPageIndicators();

		TabPagerAdapter pagerAdapter = new TabPagerAdapter(rowViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);

		// 通过反射替换ViewPager的Scroller以固定滚动时长
		try {
			// Looks up the pager's private field by name; if it is absent or not writable the
			// exception is ignored and the default scroller stays.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedScroller fixedScroller = new FixedScroller(viewPager.getContext());

			mScroller.set(viewPager, fixedScroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				for (int i = 0; i < indicatorPanel.getChildCount(); i++) {
					ImageView iv = (ImageView) indicatorPanel.getChildAt(i);
					if (i == page ) {
						iv.setImageResource(R.drawable.ic_pageindicator_userguide_current);
					} else {
						iv.setImageResource(R.drawable.ic_pageindicator_userguide_default);
					}
				}	
			}
			
			@Override
			public void onPageScrolled(int page, float offset, int offsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 101 dp of fixed vertical space around the icon; adding imageHeight gives this row's
		// height, or just the margins when there are no items.
		int margins = DisplayUtil.dpToPx(

				20 + 44 + 20 + 17, context.getResources().getDisplayMetrics());
		layoutParams.height = margins + imageHeight;
		view.setLayoutParams(layoutParams);

	}

	public final class FixedScroller extends Scroller {

		/**
		 * Used for every scroll in place of any duration the pager asks for.
		 */
		private int scrollDuration = 1000;

		public FixedScroller(Context context) {
			super(context, null);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// The caller's duration is ignored, so every page change animates for 1000 ms.
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}
	
	public void setCurrentPage(int page) {
		currentPage = page;
		// Animates to the page; the page-change listener then updates the indicator dots.
		viewPager.setCurrentItem(page, true);
	}
	public int getCurrentPage(){
		// Reads from the pager, so it reflects swipes, which the currentPage field does not.
		return viewPager.getCurrentItem();
	}

	private void populateRows(ViewGroup parent) {
		if (rowViews == null) {
			rowViews = new ArrayList<View>();
		} else {
			rowViews.clear();
		}

		Resources resources = context.getResources();
		boolean isTablet = resources.getBoolean(R.bool.is_tablet);
		boolean isLargeTablet = resources.getBoolean(R.bool.is_large_tablet);

		// Icon width is this fraction of the available side: 0.375 on phones and 0.28125 on
		// tablets.
		float ratio = 0.375f;
		if (isTablet || isLargeTablet) {
			ratio = 0.28125f;
		}
		for (PicksShowAllActivity.PicksItem item : items) {
			View view = inflater.inflate(R.layout.pick_listview_row_item,
					parent, false);
			// 设置图标
			ImageView img = (ImageView) view.findViewById(R.id.pick_first_img);
			
			if (img != null) {
				try {
					// A local icon file is decoded through the cache; a file that fails to decode
					// is deleted and the default icon is shown.
					if (StorageUtils.fileExists(item.iconPath)) {

						try {
							Bitmap imgBitmap = loadBitmap(item.packageName, item.iconPath);
							if (imgBitmap == null) {
								img.setImageResource(R.mipmap.ic_launcher_application);
								StorageUtils.deleteFile(item.iconPath);
							} else {
								img.setImageBitmap(imgBitmap);
							}
						} catch (OutOfMemoryError e) {
							System.gc();
							img.setImageResource(R.mipmap.ic_launcher_application);
						}
					} else {
						// With no local file, the icon is downloaded in the background when a URL
						// is known; until then the page is sized from the default icon.
						if (item.iconUrl != null) {
							ImageLoadTask task = new ImageLoadTask();
							task.setTarget(img);
							task.execute(item.iconUrl, item.packageName,
									item.iconChanged + "");
						} else {
							img.setImageResource(R.mipmap.ic_launcher_application);
						}
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					img.setImageResource(R.mipmap.ic_launcher_application);
				} catch (Exception e) {
					img.setImageResource(R.mipmap.ic_launcher_application);
				}

			}

			// handle img origin
			Drawable draw = img.getDrawable();
			// While a download is pending the ImageView is empty, so the default icon's size
			// stands in for the aspect ratio.
			if (draw == null) {
				draw = getResources().getDrawable(
						R.mipmap.ic_launcher_application);
			}
			int drawWidth = draw.getIntrinsicWidth();
			int drawHeight = draw.getIntrinsicHeight();

			int newDrawWidth;
			// height
			int newDrawHeight;

			LinearLayout.LayoutParams ip = (android.widget.LinearLayout.LayoutParams) img
					.getLayoutParams();

			// The shorter of width and height limits the icon, minus the margins on that axis, and
			// the height keeps the drawable's aspect ratio. Example: width 1080, no margins and
			// the phone ratio give 405 px wide, and a 192x96 drawable gives 96*405/192 = 202 px
			// tall after integer division.
			if (width <= height) {
				newDrawWidth = (int) ((width - ip.leftMargin - ip.rightMargin) * ratio);
				newDrawHeight = (drawHeight * newDrawWidth / drawWidth);
				ip.width = newDrawWidth;
				ip.height = newDrawHeight;
				// Overwritten for each item, so the last page's icon height is the one used for
				// this view's height.
				imageHeight = newDrawHeight;
				img.setLayoutParams(ip);
			} else {
				newDrawWidth = (int) ((height - ip.topMargin - ip.bottomMargin) * ratio);
				newDrawHeight = (drawHeight * newDrawWidth / drawWidth);
				ip.width = newDrawWidth;
				ip.height = newDrawHeight;
				imageHeight = newDrawHeight;
				img.setLayoutParams(ip);
			}

			TextView title = (TextView) view.findViewById(R.id.titleId);
			TextView summary = (TextView) view.findViewById(R.id.summaryId);
			title.setText(item.title);
			summary.setText(item.summary);

			// The item is stored as the tag so the click handler reads it back from the clicked
			// view.
			view.setTag(item);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PicksShowAllActivity.PicksItem item = (PicksShowAllActivity.PicksItem) v.getTag();
					PicksShowAllActivity.openPickLink(context, item);
					// Type 101 sends an analytics event tagged with the item's title; any other
					// type goes through LauncherSetting.logEvent.
					switch (type) {
					case 101:
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("type", "appPicks:" + item.title);
						com.umeng.analytics.MobclickAgent.onEvent(getContext(),
								"KKPlay", map);
						break;
					default:
						LauncherSetting.logEvent("clickInsideItem", item.title , context);
						break;
					}
				}
			});

			rowViews.add(view);

		}
	}

	private Bitmap loadBitmap(String packageName, String path) {

		// Cache entries are one-slot holders keyed by package name; a failed decode leaves the
		// slot null, so a later call tries decoding again.
		Bitmap[] ref = bitmapCache.get(packageName);
		if (ref == null) {
			ref = new Bitmap[1];
			bitmapCache.put(packageName, ref);
		}

		if (ref[0] == null) {
			ref[0] = BitmapUtils.decodeFile(path);
			if (ref[0] == null) {
				try {
					File file = new File(path);
					file.delete();
				} catch (Exception e) {
					// ignore
				}
			}
		}

		return ref[0];
	}

	/**
	 * Initializes the page indicator view.
	 */
	private void addPageIndicators() {

		// One dot per page; the dot for currentPage starts highlighted and onPageSelected keeps
		// them in step afterwards.
		for (int i = 0; i < rowViews.size(); i++) {
			ImageView indicatorLine = new ImageView(context);
			LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			parm.rightMargin = getResources().getDimensionPixelSize(
					R.dimen.apps_customize_page_indicator_margin);
			parm.leftMargin = getResources().getDimensionPixelSize(
					R.dimen.apps_customize_page_indicator_margin);
			indicatorPanel.addView(indicatorLine, parm);
			if (i == currentPage) {
				indicatorLine
						.setImageResource(R.drawable.ic_pageindicator_userguide_current);
			} else {
				indicatorLine
						.setImageResource(R.drawable.ic_pageindicator_userguide_default);
			}
		}
	}

	public final class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		private ImageView target;

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			String packageName = params[1];
			boolean iconChanged = TextUtils.equals(params[2], "true");
			// Runs off the main thread; the returned bitmap is applied in onPostExecute on the
			// main thread.
			return AppPicksConfigService.downloadIcon(url, packageName, iconChanged);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (target != null) {
				// Whatever downloadIcon returned is set here; setTarget must be called before
				// execute, or the result is dropped.
				target.setImageBitmap(result);
			}
		}

		public void setTarget(ImageView target) {
			this.target = target;
		}
	}
}
