/*
 * Deferred start for the compatibility-animator transition. Acting only while
 * currentCompatAnimator is still this set, it builds hardware layers for the listed views when
 * layers are supported. It then disables the shared layer state and starts both the compatibility
 * animator and the launcher's framework currentAnimator.
 */
package com.pelvozo.launcher;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

import java.util.ArrayList;

final class Launcher$58 implements Runnable {
    final Launcher launcher;
    private final AnimatorSet set;
    private final ArrayList list;

    Launcher$58(Launcher paramLauncher, AnimatorSet paramCompatAnimatorSet, ArrayList paramArrayList) {
        this.launcher = paramLauncher;
        this.set = paramCompatAnimatorSet;
        this.list = paramArrayList;
    }

    public final void run() {
        // Only currentCompatAnimator is compared; currentAnimator is started as it stands, so it
        // must be non-null whenever this set is current.
        if (this.launcher.currentCompatAnimator == this.set) {
            if (BitmapUtils.isLayerSupported()) {
                for (int i = 0; i < this.list.size(); i++) {
                    View localView = (View) this.list.get(i);
                    if ((localView != null)
                            && ((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || (localView.isAttachedToWindow()))) {
                        localView.buildLayer();
                    }
                }
            }
            if (Launcher.sLayerState != null) {
                Launcher.sLayerState.enabled = false;
            }
            this.launcher.currentCompatAnimator.start();
            this.launcher.currentAnimator.start();
        }
    }


}
