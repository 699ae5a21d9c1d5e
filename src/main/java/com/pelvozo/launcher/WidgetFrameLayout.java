package com.pelvozo.launcher;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Base of the built-in widgets placed on the home screen. Its tag is the widget's WorkspaceTask.
 * A long press anywhere on it, children included, goes to the launcher as a long click, so the
 * item menu opens and the widget can be dragged or resized.
 */
public class WidgetFrameLayout extends FrameLayout {

    private final LongPressHelper longPressHelper = new LongPressHelper(this);

    public WidgetFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return longPressHelper.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return longPressHelper.onTouchEvent(ev);
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressHelper.cancel();
    }

    /**
     * Watches the touches of a widget view and its children for a long press, as AppWidgetHostView
     * children would otherwise keep it to themselves. The long click goes to the view's own
     * listener when it has one, else to the nearest long-clickable parent (the CellLayout).
     */
    static final class LongPressHelper implements Runnable {
        private final View view;
        private final int touchSlop;
        private boolean performed;
        private float downX;
        private float downY;

        LongPressHelper(View view) {
            this.view = view;
            touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        }

        /**
         * Once a long press has been performed, takes the rest of the touch from the children so
         * that none of them also sees a click.
         */
        boolean onInterceptTouchEvent(MotionEvent ev) {
            if (performed) {
                cancel();
                return true;
            }
            track(ev);
            return false;
        }

        /** Keeps the touches that no child takes, so the press can be watched to its end. */
        boolean onTouchEvent(MotionEvent ev) {
            track(ev);
            return true;
        }

        private void track(MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    performed = false;
                    view.removeCallbacks(this);
                    view.postDelayed(this, ViewConfiguration.getLongPressTimeout());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                        view.removeCallbacks(this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    performed = false;
                    view.removeCallbacks(this);
                    break;
                default:
                    break;
            }
        }

        void cancel() {
            performed = false;
            view.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!view.isAttachedToWindow()) {
                return;
            }
            View target = view;
            while (!target.isLongClickable()) {
                ViewParent parent = target.getParent();
                if (!(parent instanceof View)) {
                    return;
                }
                target = (View) parent;
            }
            if (target.performLongClick()) {
                view.setPressed(false);
                performed = true;
            }
        }
    }
}
