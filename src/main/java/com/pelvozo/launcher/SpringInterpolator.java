package com.pelvozo.launcher;

import android.view.animation.Interpolator;

/**
 * A spring that overshoots its end once and settles back on 1. The strength is in percent:
 * 100 gives about a 10% overshoot, smaller values less.
 */
public class SpringInterpolator implements Interpolator {

    private final float tension;

    public SpringInterpolator(int strengthPercent) {
        tension = 1.5f * strengthPercent / 100f;
    }

    @Override
    public float getInterpolation(float t) {
        // The overshoot curve of OvershootInterpolator, shifted to end at 1.
        t -= 1f;
        return t * t * ((tension + 1f) * t + tension) + 1f;
    }
}
