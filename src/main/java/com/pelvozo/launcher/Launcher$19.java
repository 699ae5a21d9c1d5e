/*
 * Click listener that creates the wallpaper task on the first click and reuses it afterwards, so
 * removeCallbacks cancels a still-pending earlier post before the task is reposted after
 * Launcher.ACTION_DELAY.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$19 implements View.OnClickListener {
	final Launcher launcher;
	private Runnable task;

	Launcher$19(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(View view) {
		if (this.task == null) {
			this.task = new Launcher$19$1(this);
		}
		Runnable task = this.task;
		this.launcher.getWindow().getDecorView().getHandler()
				.removeCallbacks(task);
		this.launcher.getWindow().getDecorView().getHandler()
				.postDelayed(task, Launcher.ACTION_DELAY);
	}
}
