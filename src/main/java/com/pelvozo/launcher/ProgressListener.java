package com.pelvozo.launcher;

import android.animation.ValueAnimator;

/**
 * Hears an animation's progress as two weights: from falls from 1 to 0 while to rises from 0 to 1
 * (onProgress(1 - t, t) for the animated fraction t).
 */
abstract class ProgressListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float t = animation.getAnimatedFraction();
        onProgress(1f - t, t);
    }

    public abstract void onProgress(float from, float to);
}
