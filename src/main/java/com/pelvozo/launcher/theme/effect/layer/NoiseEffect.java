package com.pelvozo.launcher.theme.effect.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvozo.launcher.theme.effect.base.BaseFilter;

import java.util.Random;

/**
 * Grain and brightness: each pixel gets a random value in -amount..amount plus offset added to
 * its red, green and blue alike. The grain comes from a fixed seed, so a picture always gets the
 * same grain.
 */
public class NoiseEffect extends BaseFilter {

    private static final long SEED = 0x5eedL;

    private final int amount;
    private final int offset;

    public NoiseEffect(int amount, int offset) {
        this.amount = amount;
        this.offset = offset;
    }

    /**
     * Draws image with the grain onto the canvas, replacing its pixels. The image may be the
     * canvas's own bitmap. Returns image.
     */
    public Bitmap draw(Canvas canvas, Bitmap image) {
        int[] pixels = pixelsOf(image);
        Random random = new Random(SEED);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int delta = offset + (amount > 0 ? random.nextInt(2 * amount + 1) - amount : 0);
            pixels[i] = (p & 0xff000000)
                    | clamp(((p >> 16) & 0xff) + delta) << 16
                    | clamp(((p >> 8) & 0xff) + delta) << 8
                    | clamp((p & 0xff) + delta);
        }
        Bitmap noisy = Bitmap.createBitmap(pixels, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        drawReplacing(canvas, noisy, null);
        noisy.recycle();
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
