/*
 * Delayed task that switches the launcher into edit mode through Launcher.openEditMode.
 */
package com.pelvozo.launcher;

final class Launcher$22$1 implements Runnable {
	final Launcher$22 parent;

	Launcher$22$1(final Launcher$22 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.launcher.openEditMode();
	}
}
