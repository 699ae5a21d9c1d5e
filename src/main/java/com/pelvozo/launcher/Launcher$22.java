/*
 * Click listener that posts a newly created edit-mode task on the decor view's handler, so edit
 * mode opens Launcher.ACTION_DELAY milliseconds after the tap.
 */
package com.pelvozo.launcher;

import android.view.View;

final class Launcher$22 implements View.OnClickListener {
	final Launcher launcher;

	Launcher$22(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onClick(View view) {
		Runnable task = new Launcher$22$1(this);
		this.launcher.getWindow().getDecorView().getHandler()
				.removeCallbacks(task);
		this.launcher.getWindow().getDecorView().getHandler()
				.postDelayed(task, Launcher.ACTION_DELAY);
	}
}
