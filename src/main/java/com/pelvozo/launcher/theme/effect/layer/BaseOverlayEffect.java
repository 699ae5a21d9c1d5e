package com.pelvozo.launcher.theme.effect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.pelvozo.launcher.theme.effect.base.BaseFilter;

/**
 * Channel mixer: each output channel is a mix of the input's red, green and blue in percent.
 * It starts as the identity; (30, 59, 9) for all three channels gives the picture's grey.
 */
public class BaseOverlayEffect extends BaseFilter {

    private final float[] mix = {
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    public void adjustRed(int red, int green, int blue) {
        setRow(0, red, green, blue);
    }

    public void adjustGreen(int red, int green, int blue) {
        setRow(1, red, green, blue);
    }

    public void adjustBlue(int red, int green, int blue) {
        setRow(2, red, green, blue);
    }

    private void setRow(int row, int red, int green, int blue) {
        mix[row * 5] = red / 100f;
        mix[row * 5 + 1] = green / 100f;
        mix[row * 5 + 2] = blue / 100f;
    }

    /**
     * Draws image mixed onto the canvas, replacing its pixels. The image may be the canvas's own
     * bitmap. Returns image.
     */
    public Bitmap draw(Canvas canvas, Bitmap image) {
        Bitmap copy = image.copy(Bitmap.Config.ARGB_8888, false);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(mix)));
        drawReplacing(canvas, copy, paint);
        copy.recycle();
        return image;
    }

    @Override
    public Bitmap apply(Bitmap src) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap), src);
        return bitmap;
    }
}
