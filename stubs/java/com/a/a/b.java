// Stand-in for the obfuscated animator library com.a.a: b is its listener adapter
// (an a_2.a_3 whose callbacks do nothing, for subclasses to override).
package com.a.a;

public abstract class b implements a_2.a_3 {

    @Override
    public void onAnimationStart(a_2 animator) {
    }

    @Override
    public void onAnimationEnd(a_2 animator) {
    }

    @Override
    public void onAnimationCancel(a_2 animator) {
    }

    @Override
    public void onAnimationRepeat(a_2 animator) {
    }
}
