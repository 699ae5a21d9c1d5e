/*
 * Finishing listener for an all-apps transition that has no layer cleanup. It hides the source
 * view and applies the show-direction visibility update to the source and secondary views. It then
 * runs the optional end action and signals transition end and all-apps readiness.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$60 extends AnimatorListenerAdapter {
    final Launcher launcher;
    private final boolean show;
    private final Runnable endAction;
    private final View fromView;
    private final View secondaryView;

    Launcher$60(Launcher launcher, View fromView, boolean show, View secondaryView, Runnable endAction) {
        super();
        this.launcher = launcher;
        this.fromView = fromView;
        this.show = show;
        this.secondaryView = secondaryView;
        this.endAction = endAction;
    }

    public final void onAnimationEnd(Animator animator) {
        // fromView and secondaryView are used without null checks; only endAction may be null.
        this.fromView.setVisibility(View.GONE);
        Launcher.updateViewVisibility(this.launcher,
                this.fromView, this.show, true);
        Launcher.updateViewVisibility(this.launcher,
                this.secondaryView, this.show, true);
        if (this.endAction != null) {
            this.endAction.run();
        }
        // The instance transition-end call comes before the static readiness call.
        this.launcher.appsCustomizePage.onTransitionEnd();
        AppsCustomizePagedView.onAllAppsReady();
    }


}
