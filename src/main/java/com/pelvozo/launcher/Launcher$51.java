/*
 * One-shot layout listener: on the next global layout pass it runs the given action, then
 * unregisters itself from the tab host's observer.
 */
package com.pelvozo.launcher;

import android.view.ViewTreeObserver;

final class Launcher$51 implements ViewTreeObserver.OnGlobalLayoutListener {
    final Launcher launcher;
    private final AppsCustomizeTabHost host;
    private final Runnable action;

    Launcher$51(Launcher launcher, Runnable action, AppsCustomizeTabHost host) {
        this.launcher = launcher;
        this.action = action;
        this.host = host;
    }

    public final void onGlobalLayout() {
        try {
            this.action.run();
            // Removal comes after run, so if run throws, the listener stays registered and runs
            // again on the next layout pass.
            this.host.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } catch (Exception e) {
            try {
                String msg = "onGlobalLayout_" + e.getMessage();
            } catch (Exception ignored){}
        }
    }
}
