/*
 * Runs the launcher's upgrade steps when an upgrade is pending. It marks the upgrade done only
 * after the steps return, so later runs skip it.
 */
package com.pelvozo.launcher;

import com.pelvozo.launcher.util.AppUtils;

final class Launcher$85 implements Runnable {
    final Launcher launcher;

    Launcher$85(Launcher launcher) {
        this.launcher = launcher;
    }

    public final void run() {
        if (AppUtils.hasPendingUpgrade(this.launcher)) {
            this.launcher.runUpgradeSteps(this.launcher);
            AppUtils.markUpgradeDone(this.launcher);
        }
    }
}
