package com.pelvozo.launcher.theme.effect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvozo.launcher.theme.effect.base.BaseFilter;

/**
 * Channel split: the red channel moves right by the first shift and the blue channel by the
 * second (in pixels; negative moves left), green stays. Past the picture's side the nearest
 * column is repeated, so a plain picture stays plain.
 */
public class ShiftEffect extends BaseFilter {

    private int firstShift;
    private int secondShift;

    public ShiftEffect(int firstShift, int secondShift) {
        this.firstShift = firstShift;
        this.secondShift = secondShift;
    }

    public void setFirstShift(int shift) {
        firstShift = shift;
    }

    public void setSecondShift(int shift) {
        secondShift = shift;
    }

    /**
     * Draws image with its channels split onto the canvas, replacing its pixels. The image may be
     * the canvas's own bitmap. Returns image.
     */
    public Bitmap draw(Canvas canvas, Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] source = pixelsOf(image);
        int[] pixels = new int[source.length];
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) {
                int p = source[row + x];
                int red = source[row + column(x - firstShift, width)];
                int blue = source[row + column(x - secondShift, width)];
                pixels[row + x] = (p & 0xff00ff00) | (red & 0x00ff0000) | (blue & 0x000000ff);
            }
        }
        Bitmap shifted = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        drawReplacing(canvas, shifted, null);
        shifted.recycle();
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

    private static int column(int x, int width) {
        return x < 0 ? 0 : (x >= width ? width - 1 : x);
    }
}
