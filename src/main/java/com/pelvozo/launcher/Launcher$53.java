/*
 * End-of-animation cleanup for the framework-animator all-apps transition. It hides the source
 * view, applies the show-direction visibility update to the source and secondary views, and runs
 * the optional end action. It then undoes the temporary animation state: layers are dropped and
 * alpha is restored on the optional views, the apps page content and all its children are made
 * visible, and the background's translation and alpha are reset. Finally the current page is
 * re-applied before the apps page is told the transition ended.
 */
package com.pelvozo.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class Launcher$53 extends AnimatorListenerAdapter {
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
    private final View hiddenView;

    Launcher$53(Launcher launcher, View fromView, boolean show, View secondaryView, Runnable endAction, View hiddenView, View iconView, View labelView, View tabView, View backgroundView, AppsCustomizePagedView appsPage) {
        this.launcher = launcher;
        this.fromView = fromView;
        this.show = show;
        this.secondaryView = secondaryView;
        this.endAction = endAction;
        this.hiddenView = hiddenView;
        this.iconView = iconView;
        this.labelView = labelView;
        this.tabView = tabView;
        this.backgroundView = backgroundView;
        this.appsPage = appsPage;
    }

    public final void onAnimationEnd(Animator animator) {

        // fromView is set GONE before the visibility update, so it stops taking layout space;
        // fromView, secondaryView, hiddenView and appsPage are used without null checks.
        this.fromView.setVisibility(View.GONE);
        Launcher.updateViewVisibility(launcher, this.fromView,
                this.show, true);
        Launcher.updateViewVisibility(launcher, this.secondaryView,
                this.show, true);
        // endAction is optional and runs before any layer or alpha cleanup.
        if (this.endAction != null) {
            this.endAction.run();
        }


        hiddenView.setVisibility(View.INVISIBLE);
        hiddenView.setLayerType(View.LAYER_TYPE_NONE, null);
        // iconView, labelView, tabView and backgroundView may each be null and are checked one by
        // one.
        if (iconView != null) {
            iconView.setLayerType(View.LAYER_TYPE_NONE, null);
            iconView.setAlpha(1f);
        }
        if (labelView != null) {
            labelView.setLayerType(View.LAYER_TYPE_NONE, null);
            labelView.setAlpha(1f);
        }
        if (tabView != null) {
            tabView.setLayerType(View.LAYER_TYPE_NONE, null);
            tabView.setAlpha(1f);
        }
        if (backgroundView != null) {
            backgroundView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        appsPage.setContentVisible(true);

        // Each direct child of the apps page is set back to VISIBLE; with zero children the loop
        // does nothing.
        int i = 0;
        int count = this.appsPage.getChildCount();
        while (i < count) {
            appsPage.getChildAt(i).setVisibility(View.VISIBLE);
            i++;
        }
        // Unlike the other optional views, the background has its translation reset to 0 and its
        // alpha to 1 here, after the page content is visible again.
        if (backgroundView != null) {
            backgroundView.setTranslationX(0f);
            backgroundView.setTranslationY(0f);
            backgroundView.setAlpha(1f);
        }

        // Setting the page to its own index re-applies the current page once the visibility and
        // layer changes above are done.
        this.appsPage.setCurrentPage(this.appsPage.getCurrentPage());


        launcher.appsCustomizePage.onTransitionEnd();
    }


}
