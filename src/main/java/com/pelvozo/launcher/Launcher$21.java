/*
 * Long-click listener that posts a newly built system-settings task after Launcher.ACTION_DELAY
 * milliseconds and returns true, so the long click counts as consumed.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$21 implements View.OnLongClickListener {
	final Launcher launcher;

	Launcher$21(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final boolean onLongClick(View view) {
		Runnable task = new Launcher$21$1(this);
		this.launcher.getWindow().getDecorView().getHandler()
				.removeCallbacks(task);
		this.launcher.getWindow().getDecorView().getHandler()
				.postDelayed(task, Launcher.ACTION_DELAY);
		return true;
	}
}
