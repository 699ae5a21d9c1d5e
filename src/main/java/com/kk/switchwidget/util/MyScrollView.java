package com.kk.switchwidget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves touches to its children while editing, so a tile of the
 * DraggableGridView inside can be dragged without the page scrolling.
 */
public class MyScrollView extends ScrollView {
    private boolean editing;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !editing && super.onInterceptTouchEvent(ev);
    }
}
