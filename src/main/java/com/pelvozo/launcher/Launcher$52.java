/*
 * Animation listener that sets the given view to INVISIBLE when the animation ends, so the view
 * keeps its layout space but is no longer drawn.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$52 extends AnimatorListenerAdapter {
    final Launcher launcher;
    private final View view;

    Launcher$52(Launcher launcher, View view) {
        this.launcher = launcher;
        this.view = view;
    }

    public final void onAnimationEnd(Animator animator) {
        this.view.setVisibility(View.INVISIBLE);
    }


}
