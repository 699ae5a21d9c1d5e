package com.pelvozo.launcher;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A page that only takes the size it is offered: EditModePagedView measures one to learn the
 * room a page has.
 */
public class PagedViewCellLayout extends ViewGroup {

    public PagedViewCellLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
