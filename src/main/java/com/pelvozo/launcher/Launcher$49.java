/*
 * Listener for the all-apps show or hide animation. At start it zeroes the tab host's translation,
 * makes it visible and brings it to the front of its siblings. At end it updates the visibility of
 * both the view and the host for the show direction.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$49 extends AnimatorListenerAdapter {
    final Launcher launcher;
    private final View view;
    private final boolean show;
    private final AppsCustomizeTabHost host;
    /**
     * Set when the animation starts; the end handler subtracts it from the current time to get the
     * elapsed milliseconds.
     */
    long startTime;

    Launcher$49(Launcher launcher, AppsCustomizeTabHost host, View view, boolean show) {
        this.launcher = launcher;
        this.host = host;
        this.view = view;
        this.show = show;
    }

    public final void onAnimationStart(Animator animator) {
        this.startTime = System.currentTimeMillis();
        // Translation is zeroed so the host is drawn at its laid-out position while it animates.
        this.host.setTranslationX(0.0F);
        this.host.setTranslationY(0.0F);
        this.host.setVisibility(View.VISIBLE);
        this.host.bringToFront();

    }


    public final void onAnimationEnd(Animator animator) {
        Launcher.updateViewVisibility(launcher, view, show, false);

        Launcher.updateViewVisibility(launcher, this.host, show, false);
        // The drawer's transition flag (Launcher.pageTransition) is cleared when it is set.
        if (this.launcher.pageTransition != null) {
            this.launcher.pageTransition.setTransitioning(false);
        }
        String msg = "show allapps anim cost " + (System.currentTimeMillis() - this.startTime);
    }

}
