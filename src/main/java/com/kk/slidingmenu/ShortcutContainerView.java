/*
 * Holds the sidebar's shortcut panel: a two-page ViewPager with a QuickToggleLayout first and a
 * BluetoothRotateLayout second, both given the constructor's handler. An arrow view flips between
 * the pages, and a page listener keeps the arrow's selected state matched to the current page.
 * onReady releases both pages.
 */
package com.kk.slidingmenu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvozo.launcher.R;

import java.util.ArrayList;

public class ShortcutContainerView extends BaseContainer {
	private Context context;
	private ViewPager viewPager;

	private ArrayList<View> pages;

	QuickToggleLayout firstPage;
	BluetoothRotateLayout secondPage;

	private Handler handler;

	public ShortcutContainerView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		setup(context);
	}

	/**
	 * Built from XML, so handler is null when it is passed to both pages.
	 */
	public ShortcutContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	private void setup(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.slidingmenu_viewpager, this);
		viewPager = (ViewPager) findViewById(R.id.shortcut_viewpager);

        // Tapping the arrow on page 0 smooth-scrolls to page 1; on any other page it goes back to
        // page 0.
        final View rightArrow = (View) findViewById(R.id.shortcut_right_arrow);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1, true);
                } else {
                    viewPager.setCurrentItem(0, true);
                }
            }
        });

		if (pages == null) {
			pages = new ArrayList<View>();
		}
		pages.clear();

		firstPage = new QuickToggleLayout(this.context, handler);
		secondPage = new BluetoothRotateLayout(this.context, handler);
		pages = new ArrayList<View>();
		pages.add(firstPage);
		pages.add(secondPage);

		viewPager.setAdapter(new AppPagerAdapter(pages));
        // The arrow is selected exactly while page 1 is current, and deselected on page 0.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    rightArrow.setSelected(true);
                } else {
                    rightArrow.setSelected(false);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
	}

	@Override
	public void onReady() {
		// setup creates both pages for either constructor, so neither is null here.
		firstPage.release();
		secondPage.release();
	}

}
