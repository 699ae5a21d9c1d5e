package com.pelvozo.launcher;

import android.content.Context;
import android.widget.GridLayout;

/**
 * A page of edit-mode widget or wallpaper previews: a grid of columns by rows previews. A layout
 * callback runs once after the next layout, when the previews have their size.
 */
public class PageContainer extends GridLayout {

    private final int columns;
    private Runnable layoutCallback;

    public PageContainer(Context context, int columns, int rows) {
        super(context);
        // The rows follow from the previews added (their row specs); rows is not needed here.
        this.columns = columns;
        setColumnCount(columns);
    }

    /** The number of columns the page was made with. */
    public int getAutoColumnCount() {
        return columns;
    }

    /** Removes the previews, and the layout callback with them. */
    public void removeAllViewsOnPage() {
        removeAllViews();
        layoutCallback = null;
        setLayerType(LAYER_TYPE_NONE, null);
    }

    /** Runs the callback once after the next layout; null drops a waiting one. */
    public void setLayoutCallback(Runnable callback) {
        layoutCallback = callback;
        if (callback != null) {
            requestLayout();
        }
    }

    /** Same as setLayoutCallback. */
    public void setOnLayoutListener(Runnable callback) {
        setLayoutCallback(callback);
    }

    @Override
    public void setChildrenDrawnWithCacheEnabled(boolean enabled) {
        super.setChildrenDrawnWithCacheEnabled(enabled);
    }

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page is as wide as its minimum width (the pager's content width), so all pages have
        // the same width however few previews they hold.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getSuggestedMinimumWidth() > 0) {
            width = Math.min(getSuggestedMinimumWidth(), width);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (layoutCallback != null) {
            Runnable callback = layoutCallback;
            layoutCallback = null;
            callback.run();
        }
    }
}
