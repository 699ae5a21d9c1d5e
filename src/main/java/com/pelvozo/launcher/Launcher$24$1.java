/*
 * Delayed task that opens the launcher's own settings screen through openLauncherSettings.
 */
package com.pelvozo.launcher;

final class Launcher$24$1 implements Runnable {
	final Launcher$24 parent;

	Launcher$24$1(final Launcher$24 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.launcher.openLauncherSettings();
	}
}
