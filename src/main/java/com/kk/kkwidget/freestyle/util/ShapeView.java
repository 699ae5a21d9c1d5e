package com.kk.kkwidget.freestyle.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the slots of a ShapeStyle: the view of slot i is centred on getPosition(i). Positions
 * are given in a square as wide as the screen; the square is fitted into this view, centred,
 * and shrunk by the scale (the widget size).
 */
public class ShapeView extends FrameLayout {

    /** A point in the style's square. */
    public static class Point {
        public int x;
        public int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * The slots of a free-style shape and their views. The setting screen's names (setCount,
     * getMinCount, ...) map to the layout's names.
     */
    public interface ShapeStyle {
        /** Centre of slot i in the screen-wide square. */
        Point getPosition(int i);

        /** The view of slot i, or null to leave it empty. */
        View getView(int i);

        int getItemCount();

        /** True shows app names under the icons. */
        void setEditMode(boolean editMode);

        int getMinItems();

        int getMaxItems();

        int getItemSpacing();

        void setAppInfos(List<FreeStyleAppInfo> appInfos);

        void setItemCount(int count);

        /** Views for the home screen: a tap starts the app (or picks one for an empty slot). */
        void setShowMode();

        /** 101 ring, 102 heart (the value FreeStylePrefs stores). */
        int getShapeType();

        void setAppWidgetId(int id);

        default void setWidgetId(int id) {
            setAppWidgetId(id);
        }

        /** Steps of the count bar; the count moves by (max - min) / steps. */
        default int getCountStep() {
            return Math.max(1, (getMaxItems() - getMinItems()) / 2);
        }

        default int getMinCount() {
            return getMinItems();
        }

        default int getMaxCount() {
            return getMaxItems();
        }

        default void setCount(int count) {
            setItemCount(count);
        }

        default int getCount() {
            return getItemCount();
        }

        default int getStyle() {
            return getShapeType();
        }

        default void setShowAppName(boolean show) {
            setEditMode(show);
        }
    }

    private ShapeStyle style;
    private float scale = 1f;
    private final List<Integer> slots = new ArrayList<Integer>();

    public ShapeView(Context context) {
        super(context);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShapeStyle(ShapeStyle style) {
        this.style = style;
        refresh();
    }

    public ShapeStyle getShapeStyle() {
        return style;
    }

    /** Rebuilds the slot views from the style. */
    public void refresh() {
        removeAllViews();
        slots.clear();
        if (style == null) {
            return;
        }
        for (int i = 0; i < style.getItemCount(); i++) {
            View view = style.getView(i);
            if (view != null) {
                slots.add(i);
                addView(view);
            }
        }
    }

    /** Size of the shape relative to this view, 0.3 to 1. */
    public void setScale(float scale) {
        this.scale = scale;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (style == null) {
            return;
        }
        int width = right - left;
        int height = bottom - top;
        float square = getResources().getDisplayMetrics().widthPixels;
        float fit = Math.min(width, height) / square * scale;
        float offsetX = (width - square * fit) / 2f;
        float offsetY = (height - square * fit) / 2f;
        float childScale = Math.min(fit, 1f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point p = style.getPosition(slots.get(i));
            int cx = (int) (offsetX + p.x * fit);
            int cy = (int) (offsetY + p.y * fit);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            child.setScaleX(childScale);
            child.setScaleY(childScale);
        }
    }
}
