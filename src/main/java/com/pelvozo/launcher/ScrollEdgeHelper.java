package com.pelvozo.launcher;

import android.support.v4.widget.AutoScrollHelper;
import android.widget.ScrollView;

/** Scrolls a ScrollView while a touch (or a drag) rests near its top or bottom edge. */
public class ScrollEdgeHelper extends AutoScrollHelper {

    private final ScrollView scrollView;

    public ScrollEdgeHelper(ScrollView scrollView) {
        super(scrollView);
        this.scrollView = scrollView;
    }

    @Override
    public void scrollTargetBy(int deltaX, int deltaY) {
        scrollView.scrollBy(deltaX, deltaY);
    }

    @Override
    public boolean canTargetScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canTargetScrollVertically(int direction) {
        return scrollView.canScrollVertically(direction);
    }
}
