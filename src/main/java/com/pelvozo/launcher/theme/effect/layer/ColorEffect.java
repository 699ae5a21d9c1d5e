package com.pelvozo.launcher.theme.effect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.pelvozo.launcher.theme.effect.base.BaseFilter;

/**
 * A colour tint: adds the first amount to the red channel and the second to the blue one (each
 * -255..255), so (40, -40) warms a picture and (-30, 30) cools it.
 */
public class ColorEffect extends BaseFilter {

    private final int red;
    private final int blue;

    public ColorEffect() {
        this(0, 0);
    }

    public ColorEffect(int red, int blue) {
        this.red = red;
        this.blue = blue;
    }

    /**
     * Draws image tinted onto the canvas, replacing its pixels. The image may be the canvas's own
     * bitmap. Returns image.
     */
    public Bitmap draw(Canvas canvas, Bitmap image) {
        Bitmap copy = image.copy(Bitmap.Config.ARGB_8888, false);
        ColorMatrix matrix = new ColorMatrix(new float[] {
                1, 0, 0, 0, red,
                0, 1, 0, 0, 0,
                0, 0, 1, 0, blue,
                0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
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
