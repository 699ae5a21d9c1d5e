/*
 * Runs each filter preset on a one-colour bitmap and reads the middle pixel, so each expected
 * colour can be worked out by hand from the preset's steps. Native graphics mode makes the bitmaps
 * hold real pixels. The last check shows that apply returns a new result and leaves its source
 * bitmap unchanged.
 */
package com.pelvozo.launcher.theme.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvozo.launcher.theme.effect.preset.LayeredFilterOne;
import com.pelvozo.launcher.theme.effect.preset.OverlayFilter;
import com.pelvozo.launcher.theme.effect.preset.TintFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectPresetTest {

    private static Bitmap plain(int color) {
        // 40 by 30, so (20, 15) is the centre.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertRgb(int r, int g, int b, int pixel) {
        // A tolerance of 1 per channel absorbs rounding in the presets' arithmetic, as in
        // overlay's 51 + 41.3 + 1.8 = 94.1.
        assertEquals(r, Color.red(pixel), 1);
        assertEquals(g, Color.green(pixel), 1);
        assertEquals(b, Color.blue(pixel), 1);
    }

    @Test
    public void presetsChangeAPictureAsTheySay() {
        Bitmap grey = plain(Color.rgb(128, 128, 128));
        Bitmap orange = plain(Color.rgb(200, 100, 50));

        // Tint: 40 darker, then warmer (red +40, blue -40).
        assertRgb(128, 88, 48, new TintFilter().apply(grey).getPixel(20, 15));

        // Overlay: 30 darker, then grey by luminance (30% red, 59% green, 9% blue of 170, 70, 20).
        assertRgb(94, 94, 94, new OverlayFilter().apply(orange).getPixel(20, 15));

        // Layered: grain of at most 11 around 23 darker, then cooler (red -30, blue +30).
        int cooled = new LayeredFilterOne().apply(grey).getPixel(20, 15);
        // Grain makes exact values unpredictable. So the test checks only the cooling's order, red
        // < green < blue, and that green stays within 11 of 128 − 23 = 105.
        assertTrue(Color.red(cooled) < Color.green(cooled) && Color.green(cooled) < Color.blue(cooled));
        assertTrue(Math.abs(Color.green(cooled) - 105) <= 11);

        // The source stays as it was.
        assertEquals(Color.rgb(128, 128, 128), grey.getPixel(20, 15));
    }
}
