/*
 * Delayed task that opens the device's system settings through GestureConfig.openSystemSettings,
 * using the launcher as context.
 */
package com.pelvozo.launcher;

import android.content.Context;

import com.pelvozo.launcher.util.GestureConfig;

final class Launcher$21$1 implements Runnable {
	final Launcher$21 parent;

	Launcher$21$1(final Launcher$21 parent) {
		this.parent = parent;
	}

	@Override
	public final void run() {
		GestureConfig.openSystemSettings((Context) this.parent.launcher);
	}
}
