/*
 * Adds no behaviour: the constructor passes everything to TabPagerHelper, which makes itself the
 * pager's adapter and page listener.
 */
package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

/** The name AppChooserActivity uses for TabPagerHelper. */
public class DialogTabsAdapter extends TabPagerHelper {

    public DialogTabsAdapter(Context context, ViewGroup tabs, ViewPager pager) {
        super(context, tabs, pager);
    }
}
