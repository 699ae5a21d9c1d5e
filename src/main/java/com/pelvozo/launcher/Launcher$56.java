/*
 * NineOldAndroids listener that, when the animation ends, hides the view as INVISIBLE and removes
 * its background with resource id 0. Start, repeat and cancel do nothing.
 */
package com.pelvozo.launcher;

import android.view.View;

import com.nineoldandroids.animation.Animator;

final class Launcher$56 implements Animator.AnimatorListener {
    final Launcher launcher;
    private final View view;

    Launcher$56(Launcher paramLauncher, View paramView) {
        this.launcher = paramLauncher;
        this.view = paramView;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.INVISIBLE);
        this.view.setBackgroundResource(0);
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {

    }


}
