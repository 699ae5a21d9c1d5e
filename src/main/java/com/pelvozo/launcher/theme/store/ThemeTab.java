/*
 * A horizontal row of fixed-width tab items, in which one item at a time can be marked selected.
 * addTab appends items in call order, and selectTab picks an item by its child index.
 */
package com.pelvozo.launcher.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvozo.launcher.R;

public class ThemeTab extends LinearLayout {

    private Context context;

    public ThemeTab(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public ThemeTab(final Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    /**
     * The item's view index comes from the order of addTab calls, not from position, so selectTab
     * works as expected only when tabs are added in position order.
     */
    public final void addTab(final int position, final String text, final OnClickListener listener) {
        ThemeTabItem item = new ThemeTabItem(context, position, text);
        item.setOnClickListener(listener);
        addView(item, new LinearLayout.LayoutParams(
                getResources().getDimensionPixelOffset(R.dimen.theme_indicator_width),
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Selects the child at this index and clears every other one; an index outside the children
     * leaves none selected.
     */
    public final void selectTab(final int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (i == position) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }
}
