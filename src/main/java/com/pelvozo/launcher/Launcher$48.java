/*
 * Per-frame update listener that reads the animator's current value and passes it as an alpha to
 * Launcher.access$7900 for both the stored view and the tab host.
 */
package com.pelvozo.launcher;

import android.animation.ValueAnimator;
import android.view.View;

final class Launcher$48 implements ValueAnimator.AnimatorUpdateListener {
	final Launcher launcher;
	private final View view;
	private final AppsCustomizeTabHost tabHost;

	Launcher$48(Launcher launcher, View v, AppsCustomizeTabHost host) {
		this.launcher = launcher;
		this.view = v;
		this.tabHost = host;
	}

	@Override
	public void onAnimationUpdate(final ValueAnimator animation) {
		// A null animator is rejected with a RuntimeException instead of being skipped.
		if (animation != null) {
			// The animated value must be a Float; any other value type fails this cast.
			float alpha = (Float) animation.getAnimatedValue();
			Launcher.access$7900(this.view, alpha);
			Launcher.access$7900(this.tabHost, alpha);
		} else {
			throw new RuntimeException("animation is null");
		}
	}
}
