package com.pelvozo.launcher;

import android.view.View;

import com.a.a.a_2;

/**
 * Only the end callback does work: it hides the view and clears its background, since resource 0
 * removes it.
 */
final class Launcher$56 implements a_2.a_3 {
    final Launcher launcher;
    private final View view;

    Launcher$56(Launcher paramLauncher, View paramView) {
        this.launcher = paramLauncher;
        this.view = paramView;
    }

    public final void onAnimationCancel(a_2 animator) {
    }

    public final void onAnimationEnd(a_2 animator) {
        this.view.setVisibility(View.INVISIBLE);
        this.view.setBackgroundResource(0);
    }

    public final void onAnimationRepeat(a_2 animator) {
    }

    public final void onAnimationStart(a_2 animator) {

    }


}
