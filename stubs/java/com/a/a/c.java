// Stand-in for the obfuscated animator library com.a.a: c is its "AnimatorSet",
// an a_2 over an android.animation.AnimatorSet that plays its members together.
package com.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

public class c extends a_2 {

    private final List<Animator> pending = new ArrayList<Animator>();

    public c() {
        super(new AnimatorSet());
    }

    /** Adds an animator to play together with the others. */
    public void a(a_2 animator) {
        if (animator != null) {
            pending.add(animator.getAnimator());
        }
    }

    /** Starts the set. */
    public void a() {
        AnimatorSet set = (AnimatorSet) getAnimator();
        if (!pending.isEmpty()) {
            set.playTogether(pending);
            pending.clear();
        }
        set.start();
    }
}
