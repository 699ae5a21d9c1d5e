/*
 * Click listener that creates the launcher-settings task on the first click and reuses it, so each
 * click cancels a pending post before reposting it after Launcher.ACTION_DELAY.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$24 implements View.OnClickListener {
	final Launcher launcher;
	private Runnable task;

	Launcher$24(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(View view) {
		if (task == null) {
			task = new Launcher$24$1(this);
		}
		this.launcher.getWindow().getDecorView().getHandler()
				.removeCallbacks(task);
		this.launcher.getWindow().getDecorView().getHandler()
				.postDelayed(task, Launcher.ACTION_DELAY);
	}
}
