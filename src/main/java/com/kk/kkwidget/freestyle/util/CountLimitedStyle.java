package com.kk.kkwidget.freestyle.util;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * The "heart" free-style shape: 10 to 20 slots on a heart curve. The slot views and taps are
 * those of the ring (FreeStyleShapeAdapter); only the places differ.
 */
public class CountLimitedStyle implements ShapeView.ShapeStyle {
    private final FreeStyleShapeAdapter slotViews;
    private final int screenWidth;

    public CountLimitedStyle(Context context) {
        slotViews = new FreeStyleShapeAdapter(context);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Slot num at angle t = 2 pi num / count on the curve x = 16 sin^3 t,
     * y = 13 cos t - 5 cos 2t - 2 cos 3t - cos 4t (x from -16 to 16, y from -17 to 12), scaled to
     * 4/5 of the screen-wide square and centred. Slot 0 is the dip at the top.
     */
    @Override
    public ShapeView.Point getPosition(int num) {
        double t = 2 * Math.PI * num / getItemCount();
        double x = 16 * Math.pow(Math.sin(t), 3);
        double y = 13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t);
        double unit = screenWidth * 0.8 / 32;
        return new ShapeView.Point((int) (screenWidth / 2 + x * unit), (int) (screenWidth / 2 - (y + 2.5) * unit));
    }

    @Override
    public View getView(int num) {
        return slotViews.getView(num);
    }

    @Override
    public int getItemCount() {
        return slotViews.getItemCount();
    }

    @Override
    public void setEditMode(boolean editMode) {
        slotViews.setEditMode(editMode);
    }

    @Override
    public int getMinItems() {
        return 10;
    }

    @Override
    public int getMaxItems() {
        return 20;
    }

    /** Five steps of two slots. */
    @Override
    public int getCountStep() {
        return 5;
    }

    @Override
    public int getItemSpacing() {
        return slotViews.getItemSpacing();
    }

    @Override
    public void setAppInfos(List<FreeStyleAppInfo> appInfos) {
        slotViews.setAppInfos(appInfos);
    }

    @Override
    public void setItemCount(int count) {
        slotViews.setItemCount(count);
    }

    @Override
    public void setShowMode() {
        slotViews.setShowMode();
    }

    @Override
    public int getShapeType() {
        return 102;
    }

    @Override
    public void setAppWidgetId(int id) {
        slotViews.setAppWidgetId(id);
    }
}
