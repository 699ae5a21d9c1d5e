package com.pelvozo.launcher.theme.effect.base;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * A bitmap effect: apply returns a new bitmap with the effect, leaving the source as it is.
 */
public abstract class BaseFilter {

    public abstract Bitmap apply(Bitmap src);

    /**
     * Draws bitmap at the canvas's origin through paint (which may be null), replacing the pixels
     * under it instead of blending with them.
     */
    protected static void drawReplacing(Canvas canvas, Bitmap bitmap, Paint paint) {
        Paint replacing = paint != null ? paint : new Paint();
        replacing.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawBitmap(bitmap, 0, 0, replacing);
    }

    /** The pixels of image (ARGB), row by row. */
    protected static int[] pixelsOf(Bitmap image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** The value clamped to 0..255. */
    protected static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
