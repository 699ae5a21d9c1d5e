/*
 * Error callback that only logs the failure and changes no launcher state.
 */
package com.pelvozo.launcher;

import android.util.Log;

import com.dorlelor.adsdk.a_2;

final class Launcher$89 implements a_2 {
    final Launcher launcher;

    Launcher$89(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void a() {
        Log.e("Launcher", "shuffleClick error");
    }
}
