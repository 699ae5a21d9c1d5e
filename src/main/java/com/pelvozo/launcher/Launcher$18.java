/*
 * Click listener that posts one reused widget task after Launcher.ACTION_DELAY milliseconds on the
 * decor view's handler, removing any pending copy first, so taps closer together than the delay
 * open widgets only once.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$18 implements View.OnClickListener {
	final Launcher launcher;
	private final Runnable task;

	Launcher$18(Launcher launcher) {
		this.launcher = launcher;
		this.task = new Launcher$18$1(this);
	}

	@Override
	public final void onClick(View view) {
		Runnable task = this.task;
		this.launcher.getWindow().getDecorView().getHandler()
				.removeCallbacks(task);
		this.launcher.getWindow().getDecorView().getHandler()
				.postDelayed(task, Launcher.ACTION_DELAY);
	}
}
