// Stand-in for the circular-reveal library com.reveal (ViewAnimationUtils): builds
// a reveal animator for a view inside a RevealFrameLayout.
package com.reveal.animation;

import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    /** A negative start radius is treated as 0. */
    public static Animator createCircularReveal(View target, int centerX, int centerY,
            float startRadius, float endRadius) {
        return new Animator(target, centerX, centerY, Math.max(startRadius, 0f), endRadius);
    }
}
