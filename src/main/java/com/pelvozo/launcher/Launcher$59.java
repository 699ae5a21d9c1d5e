/*
 * Update listener that fades two views together by passing one minus the animated float to
 * setViewAlpha. For example, 0.25 gives 0.75, so an animator running from 0 to 1 takes both views
 * from 1 to 0.
 */
package com.pelvozo.launcher;

import android.animation.ValueAnimator;
import android.view.View;

final class Launcher$59 implements ValueAnimator.AnimatorUpdateListener {
    final Launcher launcher;
    private final View firstView;
    private final View secondView;

    Launcher$59(Launcher launcher, View firstView, View secondView) {
        this.launcher = launcher;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or the cast fails.
        float v = 1.0F - ((Float)animation.getAnimatedValue()).floatValue();
        Launcher.setViewAlpha(this.firstView, v);
        Launcher.setViewAlpha(this.secondView, v);
    }


}
