/*
 * Root layout of the wallpaper picker screen that forwards the bottom system-window inset to its
 * activity.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class WallpaperRootView extends RelativeLayout {

    private final WallpaperPickerActivity activity;

    public WallpaperRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating this view from any context other than WallpaperPickerActivity throws
        // ClassCastException.
        activity = (WallpaperPickerActivity) context;
    }

    public WallpaperRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (WallpaperPickerActivity) context;
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        activity.setBottomInset(insets.bottom);
        // Returning true consumes the insets, so children are not padded for them.
        return true;
    }
}
