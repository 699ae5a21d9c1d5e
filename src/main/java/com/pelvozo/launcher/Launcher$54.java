/*
 * Deferred start for a framework AnimatorSet transition. If the launcher's current animator is
 * still this set, it builds hardware layers for the listed views when layers are supported. It
 * then disables the shared layer state and starts the animator.
 */
package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

final class Launcher$54 implements Runnable {
    final Launcher launcher;
    private final AnimatorSet set;
    private final ArrayList list;

    Launcher$54(Launcher launcher, AnimatorSet set, ArrayList list) {
        this.launcher = launcher;
        this.set = set;
        this.list = list;
    }

    public final void run() {
        if (this.launcher.currentAnimator ==this.set) {
            if (BitmapUtils.isLayerSupported()) {
                for (int i = 0; i < this.list.size(); i++) {
                    View view = (View) this.list.get(i);
                    // Null entries are skipped. isAttachedToWindow exists only from KitKat, so
                    // older versions skip that check and build a layer for every non-null view.
                    if ((view != null)
                            && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || (view.isAttachedToWindow()))) {
                        view.buildLayer();
                    }
                }
            }
            if (Launcher.sLayerState != null) {
                Launcher.sLayerState.enabled = false;
            }
            this.launcher.currentAnimator.start();
        }
    }


}
