/*
 * Builds a new ARGB_8888 bitmap the size of the source and paints four layers onto it through one
 * canvas: a shift read from the source, then noise, a tint and a second shift, each reading back
 * from the output bitmap itself.
 */
package com.pelvozo.launcher.theme.effect.preset;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvozo.launcher.theme.effect.base.BaseFilter;
import com.pelvozo.launcher.theme.effect.layer.ColorEffect;
import com.pelvozo.launcher.theme.effect.layer.NoiseEffect;
import com.pelvozo.launcher.theme.effect.layer.ShiftEffect;

/**
 * Layered filter with tint effect.
 */
public final class LayeredFilterOne extends BaseFilter {

	@Override
	public final Bitmap apply(Bitmap src) {
		if (src == null) {
			return null;
		}
		final Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		// Shift
		final ShiftEffect shift = new ShiftEffect(33, 11);
		shift.draw(canvas, src);
		// Add noise
		new NoiseEffect(11, -23).draw(canvas, bitmap);
		// Tint
		new ColorEffect(-30, 30).draw(canvas, bitmap);
		// Shift again with new amounts
		shift.setFirstShift(0);
		// The first ShiftEffect is reused with amounts 0 and 15 for the last layer instead of
		// creating another instance.
		shift.setSecondShift(15);
		shift.draw(canvas, bitmap);
		System.gc();
		return bitmap;
	}

}
