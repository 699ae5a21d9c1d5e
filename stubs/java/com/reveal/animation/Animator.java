// Stand-in for the circular-reveal library com.reveal (its SupportAnimator): a
// ValueAnimator that grows the clip radius on the nearest RevealFrameLayout ancestor
// of the target, exposed to callers as a com.a.a.a_2.
package com.reveal.animation;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.a.a.a_2;
import com.reveal.widget.RevealFrameLayout;

public class Animator {

    private final ValueAnimator animator;
    private final a_2 supportAnimator;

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
            public void onAnimationEnd(android.animation.Animator a) {
                RevealFrameLayout layout = findLayout(target);
                if (layout != null) {
                    layout.clearRevealClip();
                }
            }
        });
        supportAnimator = new a_2(animator);
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public a_2 getSupportAnimator() {
        return supportAnimator;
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
