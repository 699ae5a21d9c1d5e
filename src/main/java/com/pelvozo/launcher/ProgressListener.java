package com.pelvozo.launcher;

import android.animation.ValueAnimator;

/**
 * Hears an animation's progress as two weights that add up to one: how much of the start value
 * (from) and of the end value (to) a frame shows.
 */
abstract class ProgressListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = animation.getAnimatedFraction();
        onProgress(1f - t, t);
    }

    public abstract void onProgress(float from, float to);
}
