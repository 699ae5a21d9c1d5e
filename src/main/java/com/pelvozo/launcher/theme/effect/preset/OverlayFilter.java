/*
 * Produces a new ARGB_8888 bitmap from noise drawn from the source, then this class's own overlay
 * pass and a shift, both reading back from the output bitmap; the unqualified draw call in apply
 * reaches the override below.
 */
package com.pelvozo.launcher.theme.effect.preset;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.pelvozo.launcher.theme.effect.layer.BaseOverlayEffect;
import com.pelvozo.launcher.theme.effect.layer.NoiseEffect;
import com.pelvozo.launcher.theme.effect.layer.ShiftEffect;

/**
 * Layered filter with overlay effect.
 */
public final class OverlayFilter extends BaseOverlayEffect {

	@Override
	public final Bitmap apply(Bitmap src) {
		if (src == null) {
			return null;
		}
		final Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		// Add noise
		new NoiseEffect(0, -30).draw(canvas, src);
		// Overlay
		draw(canvas, bitmap);
		// Shift
		new ShiftEffect(12, -10).draw(canvas, bitmap);
		System.gc();
		return bitmap;
	}

	@Override
	public final Bitmap draw(Canvas canvas, Bitmap image) {
		// All three channels get the same adjustment values on every call, before the inherited
		// overlay drawing runs.
		adjustRed(30, 59, 9);
		adjustGreen(30, 59, 9);
		adjustBlue(30, 59, 9);
		return super.draw(canvas, image);
	}

}
