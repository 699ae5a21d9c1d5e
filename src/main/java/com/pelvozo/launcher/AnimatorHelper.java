package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewAnimationUtils;

/**
 * Makes the animators of the launcher's views and transitions.
 */
public final class AnimatorHelper {

    private AnimatorHelper() {
    }

    public static ObjectAnimator ofFloat(View target, String property, float... values) {
        return ObjectAnimator.ofFloat(target, property, values);
    }

    public static ValueAnimator ofFloat(float... values) {
        return ValueAnimator.ofFloat(values);
    }

    /**
     * Animates properties of target (which may be a non-view, such as layout params), redrawing
     * view on every frame.
     */
    public static ObjectAnimator ofPropertyValuesHolder(Object target, final View view,
            PropertyValuesHolder... values) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, values);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.invalidate();
            }
        });
        return animator;
    }

    /** Animates properties of a view. */
    public static ObjectAnimator animateValues(View target, PropertyValuesHolder... values) {
        return ObjectAnimator.ofPropertyValuesHolder(target, values);
    }

    public static AnimatorSet createAnimatorSet() {
        return new AnimatorSet();
    }

    public static Animator createFloatAnimator(View target, String property, float... values) {
        return ofFloat(target, property, values);
    }

    /** A circle growing (or shrinking) from startRadius to endRadius around (x, y) of view. */
    public static Animator createRevealAnimator(View view, int x, int y, float startRadius,
            float endRadius) {
        return ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
    }

    /**
     * Starts a transition once host's hardware layer (when it has one) is built, so the first
     * frames do not wait for it.
     */
    public static void prepareLayers(AnimatorSet animator, View host) {
        if (animator == null) {
            return;
        }
        if (host != null && host.getLayerType() == View.LAYER_TYPE_HARDWARE && host.isAttachedToWindow()) {
            host.buildLayer();
        }
        if (!animator.isStarted()) {
            animator.start();
        }
    }
}
