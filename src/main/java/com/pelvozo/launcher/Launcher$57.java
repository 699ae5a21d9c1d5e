/*
 * Runs when the compatibility-animator all-apps transition finishes. It hides the source view and
 * applies the show-direction visibility update to it and to the secondary view, then runs the
 * optional end action. Next it clears layers and restores full alpha on the optional views, shows
 * the apps page content and re-applies its current page. Last it signals the end of the transition
 * on the instance, then calls the static all-apps-ready notification.
 */
package com.pelvozo.launcher;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * End cleanup for the NineOldAndroids Animator-based transition. It matches Launcher$53 without hiddenView or the
 * child-visibility loop, and it also calls onAllAppsReady.
 */
final class Launcher$57 extends AnimatorListenerAdapter {
    final Launcher launcher;
    private final boolean show;
    private final Runnable endAction;
    private final View iconView;
    private final View labelView;
    private final View tabView;
    private final View backgroundView;
    private final AppsCustomizePagedView appsPage;
    private final View fromView;
    private final View secondaryView;

    /**
     * Arguments map, in order, to fromView, show, secondaryView and endAction, then to the icon,
     * label, tab and background views and the apps page. Only endAction and the four single views
     * may be null.
     */
    Launcher$57(Launcher paramLauncher, View paramView1, boolean paramBoolean, View paramView2, Runnable paramRunnable, View paramView4, View paramView5, View paramView6, View paramView7, AppsCustomizePagedView paramAppsCustomizePagedView) {
        this.launcher = paramLauncher;
        this.fromView = paramView1;
        this.show = paramBoolean;
        this.secondaryView = paramView2;
        this.endAction = paramRunnable;
        this.iconView = paramView4;
        this.labelView = paramView5;
        this.tabView = paramView6;
        this.backgroundView = paramView7;
        this.appsPage = paramAppsCustomizePagedView;
    }

    public final void onAnimationEnd(Animator animator) {
        // fromView becomes GONE before the visibility update so it no longer takes layout space.
        this.fromView.setVisibility(View.GONE);
        Launcher.updateViewVisibility(this.launcher,
                this.fromView, this.show, true);
        Launcher.updateViewVisibility(this.launcher,
                this.secondaryView, this.show, true);
        if (this.endAction != null) {
            this.endAction.run();
        }
        if (this.iconView != null) {
            this.iconView.setLayerType(View.LAYER_TYPE_NONE, null);
            this.iconView.setAlpha(1.0F);
        }
        if (this.labelView != null) {
            this.labelView.setLayerType(View.LAYER_TYPE_NONE, null);
            this.labelView.setAlpha(1.0F);
        }
        if (this.tabView != null) {
            this.tabView.setLayerType(View.LAYER_TYPE_NONE, null);
            this.tabView.setAlpha(1.0F);
        }
        // Only the background's layer is cleared; its alpha and translation stay as the animation
        // left them.
        if (this.backgroundView != null) {
            this.backgroundView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        this.appsPage.setContentVisible(true);

        // Setting the page to its own index re-applies the current page after the content is shown
        // again.
        this.appsPage.setCurrentPage(this.appsPage.getCurrentPage());

        this.launcher.appsCustomizePage.onTransitionEnd();
        AppsCustomizePagedView.onAllAppsReady();
    }


}
