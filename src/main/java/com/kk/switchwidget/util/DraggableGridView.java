/*
 * Lays out its tiles in rows of four equal-width cells and, while editing is on, turns touches
 * into drag-and-swap moves. setAdapter fills the children, onMeasure sizes the cells from the
 * width and the tallest child, and onLayout places child i at column i % 4, row i / 4. During a
 * drag the tile's index is kept in dragged, which also drives the drawing order so the tile stays
 * on top. On release the two children are swapped and the adapter gets the same pair of indices,
 * so the adapter's order and the child order stay in step.
 */
package com.kk.switchwidget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of four columns holding the views of an ItemAdapter. While editing, it takes every touch:
 * a tile dragged onto another swaps places with it, and the adapter is told through moveItem.
 * Otherwise touches go to the tiles.
 */
public class DraggableGridView extends ViewGroup {
    private static final int COLUMNS = 4;

    private ItemAdapter adapter;
    private boolean editing;
    private int horizontalSpacing;
    private int verticalSpacing;
    /**
     * Index of the tile being dragged, or -1 when none; read by both the drawing order and the
     * touch handling.
     */
    private int dragged = -1;
    /**
     * Touch point of the down event; moves are drawn as offsets from it.
     */
    private float downX;
    private float downY;

    public DraggableGridView(Context context) {
        super(context);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraggableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Lets the dragged tile draw above the others. */
    public void init() {
        // Without this the view never consults getChildDrawingOrder and draws children in index
        // order.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = spacing;
        // Spacing changes both the cell width and the tile positions, so a new measure and layout
        // pass is needed.
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        verticalSpacing = spacing;
        requestLayout();
    }

    /** Replaces the tiles with one view per adapter item, in order. */
    public void setAdapter(ItemAdapter adapter) {
        this.adapter = adapter;
        // Old tiles are dropped first, so calling this again does not append a second set.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 1000, padding 20 on each side and spacing 10 give (1000 - 40 - 30) / 4 =
        // 232 per cell; too little width clamps to 0.
        int cellWidth = Math.max(0, (width - getPaddingLeft() - getPaddingRight()
                - horizontalSpacing * (COLUMNS - 1)) / COLUMNS);
        int cellSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is forced to the cell, height is left free, so each tile reports its natural
            // height.
            child.measure(cellSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rounds up: 5 tiles need 2 rows; 0 tiles need 0 rows, and the height is then only the
        // padding.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * rowHeight
                + Math.max(0, rows - 1) * verticalSpacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            rowHeight = Math.max(rowHeight, getChildAt(i).getMeasuredHeight());
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The column stride uses the child's measured width, which onMeasure set to the cell
            // width.
            int left = getPaddingLeft() + (i % COLUMNS) * (child.getMeasuredWidth() + horizontalSpacing);
            // Every row gets the height of the tallest tile, found here the same way as in
            // onMeasure.
            int top = getPaddingTop() + (i / COLUMNS) * (rowHeight + verticalSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With no drag, or a stale index, children draw in index order.
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        // the dragged tile is drawn last, the others keep their order
        if (i == childCount - 1) {
            return dragged;
        }
        // Example: 5 children with dragged 1: slots 0 to 4 draw children 0, 2, 3, 4 and then 1.
        return i < dragged ? i : i + 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While editing, every event is taken from the tiles, so taps on them do nothing.
        return editing;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down outside every tile leaves dragged at -1 but still returns true, so the rest
            // of the gesture arrives here and is ignored.
            dragged = indexAt(event.getX(), event.getY());
            downX = event.getX();
            downY = event.getY();
            if (dragged >= 0) {
                // Stops ancestors, such as an enclosing scroll view, from taking the gesture once
                // a tile is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
            }
            return true;
        case MotionEvent.ACTION_MOVE:
            if (dragged >= 0) {
                View child = getChildAt(dragged);
                // Only the translation moves; layout bounds stay put, so the hit test on release
                // still uses the grid positions.
                child.setTranslationX(event.getX() - downX);
                child.setTranslationY(event.getY() - downY);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragged >= 0) {
                View child = getChildAt(dragged);
                // Translation is cleared first so the tile lands exactly in whichever cell it ends
                // up in.
                child.setTranslationX(0);
                child.setTranslationY(0);
                int target = event.getActionMasked() == MotionEvent.ACTION_UP
                        ? indexAt(event.getX(), event.getY()) : -1;
                if (target >= 0 && target != dragged) {
                    swapChildren(dragged, target);
                    // Uses the same from and to indices as the child swap, so the adapter can
                    // mirror it.
                    adapter.moveItem(dragged, target);
                }
                dragged = -1;
                invalidate();
            }
            return true;
        default:
            return true;
        }
    }

    /** The index of the tile under (x, y), or -1. */
    private int indexAt(float x, float y) {
        // Hit test on layout bounds, inclusive on left and top and exclusive on right and bottom;
        // the first match wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private void swapChildren(int from, int to) {
        int low = Math.min(from, to);
        int high = Math.max(from, to);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        // The higher index is removed first so the lower index still points at the right child.
        // Example from 1 to 3: [0,1,2,3] becomes [0,2], then [0,3,2], then [0,3,2,1].
        removeViewAt(high);
        removeViewAt(low);
        addView(highView, low);
        addView(lowView, high);
    }
}
