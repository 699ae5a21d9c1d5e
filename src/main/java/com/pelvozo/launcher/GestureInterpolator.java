package com.pelvozo.launcher;

import android.view.animation.Interpolator;

/**
 * An ease-in-out curve blended with a straight line. The strength is in percent: 100 gives the
 * full cosine ease-in-out, 0 a linear motion, and 50 the halfway mix.
 */
public class GestureInterpolator implements Interpolator {

    private final float strength;

    public GestureInterpolator(int strengthPercent) {
        this.strength = strengthPercent / 100f;
    }

    @Override
    public float getInterpolation(float input) {
        float eased = (float) (1.0 - Math.cos(Math.PI * input)) / 2f;
        return input + (eased - input) * strength;
    }
}
