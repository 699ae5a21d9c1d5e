/*
 * Returns a new ARGB_8888 bitmap built from noise drawn from the source, then a tint and a shift
 * that read from the output bitmap; apply uses a separate ColorEffect instance for the tint rather
 * than this one.
 */
package com.pelvozo.launcher.theme.effect.preset;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvozo.launcher.theme.effect.layer.ColorEffect;
import com.pelvozo.launcher.theme.effect.layer.NoiseEffect;
import com.pelvozo.launcher.theme.effect.layer.ShiftEffect;

/**
 * Layered filter with tint effect.
 */
public final class TintFilter extends ColorEffect {

	@Override
	public final Bitmap apply(Bitmap src) {
		if (src == null) {
			return null;
		}
		final Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		// Add noise
		new NoiseEffect(0, -40).draw(canvas, src);
		// Tint
		new ColorEffect(40, -40).draw(canvas, bitmap);
		// Shift
		new ShiftEffect(12, -6).draw(canvas, bitmap);
		System.gc();
		return bitmap;
	}

}
