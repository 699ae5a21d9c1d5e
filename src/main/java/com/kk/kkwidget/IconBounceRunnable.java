/*
 * Plays a two-step press animation on the widget's clear view: a "down" animation first, and when
 * it ends, an "up" animation. Both keep their end state through fillAfter, so the view rests in
 * the final pose. The widget's click listener posts it after a short delay.
 */
package com.kk.kkwidget;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelvozo.launcher.R;

final class IconBounceRunnable implements Runnable {
    final CleanProgressWidget widget;


    IconBounceRunnable(CleanProgressWidget cleanProgressWidget) {
        widget = cleanProgressWidget;
    }

    @Override
    public void run() {
        final Animation animationDown = AnimationUtils.loadAnimation(this.widget.context, R.anim.menu_customize_icon_down);
        animationDown.setFillAfter(true);
        animationDown.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                Animation animationUp = AnimationUtils.loadAnimation(IconBounceRunnable.this.widget.context, R.anim.menu_customize_icon_up);
                animationUp.setFillAfter(true);
                IconBounceRunnable.this.widget.clearView.startAnimation(animationUp);
            }
        });
        widget.clearView.startAnimation(animationDown);
    }
}
