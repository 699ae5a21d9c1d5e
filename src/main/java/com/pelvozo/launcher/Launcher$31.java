/*
 * Animation listener that swaps the search bar from background to content. At the start it
 * deactivates the content, fades out the background and leaves it invisible. At the end it
 * reactivates the content and makes it visible. The animate field is a constant true, so both
 * guarded calls always run.
 */
package com.pelvozo.launcher;

import android.view.View;
import android.view.animation.Animation;

final class Launcher$31 implements Animation.AnimationListener {
	private final boolean animate = true;
	final Launcher launcher;

	Launcher$31(final Launcher animation) {
		this.launcher = animation;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		if (this.animate)
			this.launcher.searchBarContent.activate();
		this.launcher.searchBarContent.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		if (this.animate)
			this.launcher.searchBarContent.deactivate();
		this.launcher.searchBarBackground
				.startAnimation(this.launcher.fadeOutAnimation);
		this.launcher.searchBarBackground.setVisibility(View.INVISIBLE);
	}
}
