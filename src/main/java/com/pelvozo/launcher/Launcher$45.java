/*
 * Deferred start for the nineoldandroids transition animators. It acts only while the launcher's
 * currentCompatAnimator is still the set captured at construction, so a run whose set has been
 * replaced by a newer transition does nothing. It calls Launcher.access$7800 on the anchor view
 * and the tab host, sets the reveal layout's alpha and prebuilds hardware layers. It then starts
 * the compat set, followed by currentAnimator when that is non-null.
 */
package com.pelvozo.launcher;

import android.os.Build;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;
import com.reveal.widget.RevealFrameLayout;

import java.util.ArrayList;

final class Launcher$45 implements Runnable {
	final Launcher launcher;
	private final AnimatorSet animatorSet;
	private final View anchorView;
	private final float alpha;
	private final ArrayList<View> layers;
	private final RevealFrameLayout layout;
	private final boolean visible;

	private final AppsCustomizeTabHost tabHost;

	Launcher$45(Launcher launcher, AnimatorSet animatorSet,
			View anchorView, boolean visible, AppsCustomizeTabHost tabHost,
			RevealFrameLayout layout, float alpha, ArrayList<View> layers) {
		this.launcher = launcher;
		this.animatorSet = animatorSet;
		this.anchorView = anchorView;
		this.visible = visible;
		this.tabHost = tabHost;
		this.layout = layout;
		this.alpha = alpha;
		this.layers = layers;
	}

	@Override
	public final void run() {
		// Only start if this animation is still the current one
		if (this.launcher.currentCompatAnimator == this.animatorSet) {
			Launcher.access$7800(this.launcher, this.anchorView, this.visible);
			Launcher.access$7800(this.launcher, this.tabHost, this.visible);
			this.layout.setAlpha(this.alpha);
			for (int i = 0; i < this.layers.size(); i++) {
				View v = (View) layers.get(i);
				if (v != null) {
					boolean isAttached = true;
					// Below API 19 isAttachedToWindow is unavailable, so every non-null view is
					// treated as attached and gets buildLayer; from API 19 on, detached views are
					// skipped.
					if (Build.VERSION.SDK_INT >= 19) {
						isAttached = v.isAttachedToWindow();
					}
					if (isAttached == true) {
						v.buildLayer();
					}
				}
			}
			this.launcher.currentCompatAnimator.start();
			// launcher.currentAnimator is started only when it is non-null.
			if (this.launcher.currentAnimator != null)
				this.launcher.currentAnimator.start();
		}
	}
}
