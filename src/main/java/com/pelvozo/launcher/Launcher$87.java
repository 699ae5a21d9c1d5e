/*
 * Ad load callback: on success it stores the list in the static Launcher.adList; on failure it
 * only logs and leaves any earlier list in place.
 */
package com.pelvozo.launcher;

import android.util.Log;

import com.dorlelor.adsdk.b_2;

import java.util.ArrayList;

final class Launcher$87 implements b_2 {
    final Launcher launcher;

    Launcher$87(Launcher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void a(ArrayList ads) {
        Log.e("Launcher", "onLoadSucceeded");
        Launcher.adList = ads;
    }

    @Override
    public void a() {
        Log.e("Launcher", "the PingStart ads fail to load");
    }
}
