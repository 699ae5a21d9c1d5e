package com.pelvozo.launcher.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.pelvozo.launcher.R;

/** Drawables the launcher draws itself instead of loading them. */
public final class DrawableUtils {

    private static final int FILL_COLOR = 0x66FFFFFF;
    private static final int EDGE_COLOR = 0xCCFFFFFF;

    private DrawableUtils() {
    }

    /**
     * The folder preview background of style 5: a translucent white rounded square with a light
     * edge, of the app icon size. A BitmapDrawable, as the icon editor reads its bitmap.
     */
    public static Drawable createPortalBackground(Resources res) {
        int size = res.getDimensionPixelSize(R.dimen.app_icon_size);
        float stroke = Math.max(1f, size / 32f);
        float radius = size / 5f;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rect = new RectF(stroke, stroke, size - stroke, size - stroke);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(FILL_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(EDGE_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        return new BitmapDrawable(res, bitmap);
    }
}
