/*
 * Deferred start for the framework transition animator set. It proceeds only while the launcher's
 * currentAnimator is still the set it was created with, so a superseded transition does nothing.
 * It then calls Launcher.access$7800 on the anchor view and the tab host, applies the starting
 * alpha to fadeView, builds hardware layers for the listed views and starts currentAnimator.
 */
package com.pelvozo.launcher;

import android.animation.AnimatorSet;
import android.os.Build;
import android.view.View;

import java.util.ArrayList;

final class Launcher$47 implements Runnable {
	final Launcher launcher;
	
	private final AnimatorSet animatorSet;
	private final View anchorView;
	private final float alpha;
	private final View fadeView;
	private final ArrayList<View> layers;
	private final boolean visible;

	private final AppsCustomizeTabHost tabHost;

	Launcher$47(Launcher launcher, AnimatorSet set, View v, boolean visible,
			AppsCustomizeTabHost host, View v1, float alpha,
			ArrayList<View> layers) {
		this.launcher = launcher;
		this.animatorSet = set;
		this.anchorView = v;
		this.visible = visible;
		this.tabHost = host;
		this.fadeView = v1;
		this.alpha = alpha;
		this.layers = layers;
	}

	@Override
	public final void run() {
		// Only start if this animator set is still the current one
		if (this.launcher.currentAnimator == this.animatorSet) {
			Launcher.access$7800(this.launcher, this.anchorView, this.visible);
			Launcher.access$7800(this.launcher, this.tabHost, this.visible);
			this.fadeView.setAlpha(this.alpha);
			for (int i = 0; i < this.layers.size(); i++) {
				View v = (View) layers.get(i);
				if (v != null) {
					boolean isAttached = true;
					// Before API 19 there is no isAttachedToWindow, so every non-null view gets
					// buildLayer; from API 19 on, only attached views do.
					if (Build.VERSION.SDK_INT >= 19) {
						isAttached = v.isAttachedToWindow();
					}
					if (isAttached == true) {
						v.buildLayer();
					}
				}
			}
			this.launcher.currentAnimator.start();
		}
	}
}
