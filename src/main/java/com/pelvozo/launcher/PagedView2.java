package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The pager of the dock: PagedView that can also page vertically (the dock turned on its side in
 * landscape), with a gesture state for swipes across the paging axis that the subclass decides
 * on in determineScrollingStart.
 */
public abstract class PagedView2 extends PagedView {

    /** Pages are stacked top to bottom. */
    protected boolean vertical;
    /** Pages fade out as they scroll away from the middle. */
    protected boolean fadeInAdjacentScreens;

    public PagedView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the pager up again, once the subclass has chosen vertical and its other options. */
    protected void initPagedView() {
        init();
    }

    @Override
    protected boolean isVerticalPaging() {
        return vertical;
    }

    public int getCurrentPageIndex() {
        return getCurrentPage();
    }

    /** Turns hardware layers of the pages' items on or off. */
    protected void setChildrenLayersEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                ((CellLayout) page).setLayerEnabled(enabled);
            } else {
                page.setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
            }
        }
    }

    /** Called when the pages start moving. */
    protected void onPageBeginMoving() {
    }

    /** Called when the pages have settled. */
    protected void onPageEndMoving() {
    }

    @Override
    protected void updateCacheOnScrollStart() {
        super.updateCacheOnScrollStart();
        onPageBeginMoving();
    }

    @Override
    protected void resetCacheState() {
        super.resetCacheState();
        onPageEndMoving();
    }

    /** Removes the items of one page. */
    public void removePageItems(int screen) {
        View page = getPageView(screen);
        if (page instanceof CellLayout) {
            ((CellLayout) page).removeAllViewsInLayout();
        }
    }

    /**
     * A move across the paging axis past the touch slop scaled by touchSlopScale starts the
     * gesture state (5); a move along it past the plain slop starts scrolling.
     */
    @Override
    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale) {
        int pointerIndex = ev.findPointerIndex(activePointerId);
        if (pointerIndex == -1) {
            return;
        }
        float xDiff = Math.abs(ev.getX(pointerIndex) - downMotionX);
        float yDiff = Math.abs(ev.getY(pointerIndex) - downMotionY);
        float along = vertical ? yDiff : xDiff;
        float across = vertical ? xDiff : yDiff;
        if (across > touchSlop * touchSlopScale && across > along) {
            touchState = TOUCH_STATE_GESTURE;
            cancelCurrentPageLongPress();
        } else if (along > touchSlop) {
            super.determineScrollingStart(ev, 1.0f);
        }
    }

    /** The dock decides on gestures in determineScrollingStart only. */
    @Override
    protected void determineScrollingStartByAngle(MotionEvent ev) {
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!fadeInAdjacentScreens) {
            return;
        }
        int size = vertical ? getMeasuredHeight() : getMeasuredWidth();
        if (size <= 0) {
            return;
        }
        int scroll = vertical ? t : l;
        for (int i = 0; i < getChildCount(); i++) {
            float progress = Math.abs(scroll - getScrollForPage(i)) / (float) size;
            getPageView(i).setAlpha(1f - Math.min(1f, progress));
        }
    }
}
