/*
 * Backs a ViewPager with a list of page views: each position maps to the view at that index. That
 * view is added to the pager when instantiated and removed when destroyed, and it is also returned
 * as the page key.
 */
package com.kk.slidingmenu;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class AppPagerAdapter extends PagerAdapter {
	List<View> views = new ArrayList<View>();

	public AppPagerAdapter(ArrayList<View> views) {
		super();
		this.views = views;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));

	}

	public boolean isViewFromObject(View view, Object object) {
		// This identity check holds because instantiateItem returns the page view itself as its
		// key.
		return view == (object);
	}

	public int getCount() {
		return views.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		return views.get(position);
	}

	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	public Parcelable saveState() {
		// No pager state is saved, so restoreState has nothing to read.
		return null;
	}

	public void startUpdate(View container) {
	}
}
