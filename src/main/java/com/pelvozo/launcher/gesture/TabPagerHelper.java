package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over a ViewPager whose pages are the pager's own XML children. Each addTab puts a title in
 * the tab row and pages to the child with the given id; the pages stay where the layout put them,
 * so callers can still find them in the layout.
 */
public class TabPagerHelper extends PagerAdapter implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private final Context context;
    private final ViewGroup tabs;
    private final ViewPager pager;
    private final List<View> pages = new ArrayList<View>();

    public TabPagerHelper(Context context, ViewGroup tabs, ViewPager pager) {
        this.context = context;
        this.tabs = tabs;
        this.pager = pager;
        pager.setAdapter(this);
        pager.setOnPageChangeListener(this);
    }

    /** Adds a tab titled titleRes for the pager child pageViewId. */
    public void addTab(int titleRes, int pageViewId) {
        TextView tab = new TextView(context);
        tab.setText(titleRes);
        tab.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setTag(pages.size());
        tab.setOnClickListener(this);
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pages.add(pager.findViewById(pageViewId));
        notifyDataSetChanged();
        onPageSelected(pager.getCurrentItem());
    }

    @Override
    public void onClick(View tab) {
        pager.setCurrentItem((Integer) tab.getTag());
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() == null) {
            container.addView(page);
        } else {
            // Already the pager's child: the pager lays out only pages it knows, so lay it out now.
            page.requestLayout();
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages belong to the layout and stay in it.
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : 0.5f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
