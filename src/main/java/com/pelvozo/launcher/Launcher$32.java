/*
 * Animation listener for the reverse swap. At the start the search bar content fades out and is
 * hidden. At the end, if the content still exists, the content is deactivated and the background
 * is shown again.
 */
package com.pelvozo.launcher;

import android.view.View;
import android.view.animation.Animation;

final class Launcher$32 implements Animation.AnimationListener {
	final Launcher launcher;

	Launcher$32(Launcher launcher) {
		this.launcher = launcher;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (this.launcher.searchBarContent != null) {
			this.launcher.searchBarContent.deactivate();
			this.launcher.searchBarBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.launcher.searchBarContent
				.startAnimation(this.launcher.fadeOutAnimation);
		this.launcher.searchBarContent.setVisibility(View.INVISIBLE);
	}

}
