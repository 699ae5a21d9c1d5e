/*
 * Runnable that calls Launcher.access$6800, then pushes the bottom bar down by barOffset: the top
 * margin is set to barOffset and the bottom margin to its negative, so an offset of 48 gives
 * margins 48 and -48. Finally it clears any animation on the bar.
 */
package com.pelvozo.launcher;

import android.widget.FrameLayout;

final class Launcher$39 implements Runnable {
	final Launcher launcher;

	Launcher$39(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void run() {
		Launcher.access$6800(this.launcher);
		FrameLayout.LayoutParams layoutParams=(FrameLayout.LayoutParams) this.launcher.bottomBar.getLayoutParams();
		layoutParams.topMargin=this.launcher.barOffset;
		layoutParams.bottomMargin=-this.launcher.barOffset;
		this.launcher.bottomBar.setLayoutParams(layoutParams);
		this.launcher.bottomBar
				.clearAnimation();
	}
}
