/*
 * Starts the tab host's scale animation on its paged view as soon as the underline slide begins,
 * so the two play together; repeat and end need no action.
 */
package com.pelvozo.launcher;

import android.view.animation.Animation;

final class TabIndicatorAnimationListener implements
		Animation.AnimationListener {
	final EditModeTabHost tabHost;
	private final Animation scale;

	TabIndicatorAnimationListener(EditModeTabHost aTabHost, Animation newScale) {
		tabHost = aTabHost;
		scale = newScale;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		if (scale != null &&  tabHost.pagedView != null) {
			tabHost.pagedView.startAnimation(scale);
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {}

	@Override
	public final void onAnimationEnd(Animation animation) {}
	
}
