// Stand-in for the obfuscated animator library com.a.a (a NineOldAndroids-style
// "Animator"): wraps an android.animation.Animator and bridges a_3 listeners to it.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class a_2 {

    /** Listener with the callbacks of the obfuscated library's AnimatorListener. */
    public interface a_3 {
        void onAnimationStart(a_2 animator);

        void onAnimationEnd(a_2 animator);

        void onAnimationCancel(a_2 animator);

        void onAnimationRepeat(a_2 animator);
    }

    private final Animator animator;

    public a_2(Animator animator) {
        this.animator = animator;
    }

    /** The platform animator doing the work. */
    public Animator getAnimator() {
        return animator;
    }

    public void addListener(final a_3 listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                listener.onAnimationStart(a_2.this);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                listener.onAnimationEnd(a_2.this);
            }

            @Override
            public void onAnimationCancel(Animator a) {
                listener.onAnimationCancel(a_2.this);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
                listener.onAnimationRepeat(a_2.this);
            }
        });
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
