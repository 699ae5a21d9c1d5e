/*
 * Delayed task that opens the widget picker through Launcher.openWidgets.
 */
package com.pelvozo.launcher;

final class Launcher$18$1 implements Runnable {
	final Launcher$18 parent;

	Launcher$18$1(final Launcher$18 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.launcher.openWidgets();
	}
}
