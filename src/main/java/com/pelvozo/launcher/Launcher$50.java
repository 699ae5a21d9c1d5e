/*
 * Deferred setup for an all-apps transition. It acts only while the launcher's current animator is
 * still the set it was built with. It then resets the tab host, updates layer state for the view
 * and the host in the show direction, and prepares layers for that animator.
 */
package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.view.View;

final class Launcher$50 implements Runnable {
    final Launcher launcher;
    private final AnimatorSet set;
    private final AppsCustomizeTabHost host;
    private final float offset;
    private final View view;
    private final boolean show;

    Launcher$50(Launcher launcher, AnimatorSet set, AppsCustomizeTabHost host, float offset, View view, boolean show) {
        this.launcher = launcher;
        this.set = set;
        this.host = host;
        this.offset = offset;
        this.view = view;
        this.show = show;
    }

    public final void run() {
        // If another transition has replaced currentAnimator before this runs, the identity check
        // fails and nothing is touched.
        if (this.launcher.currentAnimator == this.set) {
            Launcher.resetTabHost(host);
            Launcher.updateLayerState(this.launcher, this.view,
                    this.show);
            Launcher.updateLayerState(this.launcher, host, this.show);
            AnimatorHelper.prepareLayers(this.launcher.currentAnimator, host);
        }
    }

}
