/*
 * End listener for the nineoldandroids version of the apps-customize transition. When the
 * animation finishes, it calls Launcher.access$8000 on the first view and on the tab host with the
 * visible flag. It then hides hiddenView and sets the tab host and the other views back to
 * LAYER_TYPE_NONE. Last, it tells the paged view the transition ended and clears the launcher's
 * page transition flag.
 */
package com.pelvozo.launcher;

import android.view.View;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

final class Launcher$43 extends AnimatorListenerAdapter {
	final Launcher launcher;
	private final View firstView;
	private final View hiddenView;
	private final AppsCustomizePagedView pagedView;
	private final AppsCustomizeTabHost tabHost;
	private final View thirdView;
	private final boolean visible;
	private final View fourthView;
	private final View fifthView;
	private final View secondView;



	Launcher$43(Launcher launcher, View v, boolean visible,
			AppsCustomizeTabHost host, View v1, View v2, View v3, View v4,
			View v5, AppsCustomizePagedView pagedView) {
		this.launcher = launcher;
		this.firstView = v;
		this.visible = visible;
		this.tabHost = host;
		this.hiddenView = v1;
		this.secondView = v2;
		this.thirdView=v3;
		this.fourthView = v4;
		this.fifthView = v5;
		this.pagedView = pagedView;
	}

	@Override
	public final void onAnimationEnd(final com.nineoldandroids.animation.Animator animator) {
		Launcher.access$8000(this.launcher, this.firstView, this.visible,
				false);
		Launcher.access$8000(this.launcher, this.tabHost, this.visible, false);
		this.hiddenView.setVisibility(View.INVISIBLE);
		this.tabHost.setLayerType(View.LAYER_TYPE_NONE, null);
		// Views two to four are reset only when they are non-null and already have a nonzero
		// width, so views never laid out are left alone; view five only has to be non-null.
		if ((this.secondView != null) && (this.secondView.getWidth() != 0))
			this.secondView.setLayerType(View.LAYER_TYPE_NONE, null);
		if ((this.thirdView != null) && (this.thirdView.getWidth() != 0))
			this.thirdView.setLayerType(View.LAYER_TYPE_NONE, null);
		if ((this.fourthView != null) && (this.fourthView.getWidth() != 0))
			this.fourthView.setLayerType(View.LAYER_TYPE_NONE, null);
		if (this.fifthView != null)
			this.fifthView.setLayerType(View.LAYER_TYPE_NONE, null);
		// The paged view is notified first; the page transition flag is then cleared only when
		// pageTransition exists.
		this.pagedView.onTransitionEnd(true);
		if (this.launcher.pageTransition != null)
			this.launcher.pageTransition.setTransitioning(false);
	}
}
