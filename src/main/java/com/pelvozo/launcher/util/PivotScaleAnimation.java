package com.pelvozo.launcher.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A flip about a pivot point: the view's width shrinks to nothing by the halfway point and grows
 * back, while a listener hears the interpolated time of every frame (so it can swap the view's
 * content while it is edge-on). Runs 400 ms unless told otherwise.
 */
public class PivotScaleAnimation extends Animation {

    /** Told the interpolated time, 0 to 1, of each frame. */
    public interface InterpolationListener {
        void onInterpolate(float interpolatedTime);
    }

    private static final long DEFAULT_DURATION_MS = 400;

    private final float pivotX;
    private final float pivotY;
    private InterpolationListener listener;

    public PivotScaleAnimation(float pivotX, float pivotY) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        setDuration(DEFAULT_DURATION_MS);
    }

    public void setInterpolationListener(InterpolationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setScale(Math.abs(1f - 2f * interpolatedTime), 1f, pivotX, pivotY);
        if (listener != null) {
            listener.onInterpolate(interpolatedTime);
        }
    }
}
