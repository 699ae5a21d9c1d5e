// Stand-in for the circular-reveal library com.reveal (its SupportAnimator): a
// ValueAnimator that grows the clip radius on the nearest RevealFrameLayout ancestor
// of the target, exposed to callers as a NineOldAndroids Animator.
package com.reveal.animation;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.reveal.widget.RevealFrameLayout;

/**
 * Plays a float animation from the start to the end radius, handing each value to the target's
 * nearest RevealFrameLayout ancestor as its clip radius and clearing that clip on end; with no
 * such ancestor, frames do nothing.
 */
public class Animator {

    private final ValueAnimator animator;

    Animator(final View target, final int centerX, final int centerY, float startRadius,
            float endRadius) {
        animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                RevealFrameLayout layout = findLayout(target);
                if (layout != null) {
                    layout.setRevealClip(target, centerX, centerY, (Float) a.getAnimatedValue());
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator a) {
                RevealFrameLayout layout = findLayout(target);
                if (layout != null) {
                    layout.clearRevealClip();
                }
            }
        });
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public com.nineoldandroids.animation.Animator getSupportAnimator() {
        return animator;
    }

    private static RevealFrameLayout findLayout(View target) {
        ViewParent parent = target.getParent();
        while (parent != null) {
            if (parent instanceof RevealFrameLayout) {
                return (RevealFrameLayout) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
