/*
 * Delayed task that opens the wallpaper picker through Launcher.openWallpaperPicker.
 */
package com.pelvozo.launcher;

final class Launcher$19$1 implements Runnable {
	final Launcher$19 parent;

	Launcher$19$1(final Launcher$19 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		this.parent.launcher.openWallpaperPicker();
	}
}
