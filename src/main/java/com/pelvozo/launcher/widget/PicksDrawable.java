package com.pelvozo.launcher.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * The icon of an app pick on the picks widget: the bitmap, smoothed when scaled into its slot.
 */
public class PicksDrawable extends BitmapDrawable {

    public PicksDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        setFilterBitmap(true);
        setAntiAlias(true);
    }
}
