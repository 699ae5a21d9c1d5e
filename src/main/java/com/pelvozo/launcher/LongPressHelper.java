package com.pelvozo.launcher;

import android.view.View;
import android.view.ViewConfiguration;

/**
 * Performs a view's long click when a press lasts the long-press timeout: the view posts the
 * check on its touch down and cancels it on up or cancel.
 */
public class LongPressHelper implements Runnable {

    private final View view;
    private boolean posted;

    public LongPressHelper(View view) {
        this.view = view;
    }

    public void postCheckForLongPress() {
        cancelLongPress();
        posted = true;
        view.postDelayed(this, ViewConfiguration.getLongPressTimeout());
    }

    public void cancelLongPress() {
        posted = false;
        view.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (posted && view.getParent() != null && view.hasWindowFocus() && view.isPressed()) {
            view.performLongClick();
        }
        posted = false;
    }
}
