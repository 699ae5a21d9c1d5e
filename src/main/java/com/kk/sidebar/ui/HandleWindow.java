package com.kk.sidebar.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.kk.sidebar.SidebarConfig;
import com.kk.sidebar.SidebarController;
import com.kk.sidebar.SidebarEverywhereHandleOnclickDialog;

/**
 * The drag handle of the sidebar everywhere: a strip on the screen edge in a window over other
 * apps. A swipe from it towards the middle of the screen asks for the sidebar panel
 * (ACTION_SHOW_OVERLAY); the first plain tap shows the tip that says so. Place, size and look
 * come from SidebarConfig: the right edge when handleLocation is 0, else the left.
 */
public class HandleWindow {

    static final String ACTION_SHOW_OVERLAY = "com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY";
    /** Set by LauncherSettings.markHandleOnclickTipShown once the tip was dismissed. */
    private static final String KEY_TIP_SHOWN = "pref_sidebar_handle_tip_shown";

    private final Context context;
    private final WindowManager windowManager;
    private final SidebarConfig config;
    private SidebarController controller;
    private HandleView view;
    private boolean showing;

    public HandleWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.config = SidebarConfig.getInstance(context);
    }

    public void setController(SidebarController controller) {
        this.controller = controller;
    }

    /** Adds the handle window, only while the drag handle is enabled. */
    public void show() {
        if (showing || !config.dragHandleEnabled) {
            return;
        }
        createView();
        view.applyLook();
        try {
            windowManager.addView(view, createLayoutParams());
            showing = true;
        } catch (Exception e) {
        }
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(view);
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Hides or shows the strip while keeping its window (the panel is open meanwhile). */
    public void updateVisibility(boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** Applies the configured place, size and look to a showing handle. */
    public void updateLayout() {
        if (!showing) {
            return;
        }
        view.applyLook();
        try {
            windowManager.updateViewLayout(view, createLayoutParams());
        } catch (Exception e) {
        }
    }

    /** Follows a change of the sidebar settings (key null: all of them). */
    public void onPreferenceChanged(String key) {
        if (!config.dragHandleEnabled) {
            hide();
        } else if (showing) {
            updateLayout();
        } else {
            show();
        }
    }

    /** Builds the strip on first use and forgets any swipe in progress. */
    public void createView() {
        if (view == null) {
            view = new HandleView(context);
        }
        view.resetDrag();
    }

    /** Readies the strip for the next swipe once the panel has gone. */
    public void prepareView() {
        createView();
        view.applyLook();
    }

    private WindowManager.LayoutParams createLayoutParams() {
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(config.handleWidth,
                config.handleHeight, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | (config.handleLocation == 0 ? Gravity.RIGHT : Gravity.LEFT);
        params.y = config.getHandleTop();
        return params;
    }

    private void onSwipe() {
        context.sendBroadcast(new Intent(ACTION_SHOW_OVERLAY).setPackage(context.getPackageName()));
    }

    private void onTap() {
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_TIP_SHOWN, false)
                && !SidebarEverywhereHandleOnclickDialog.isShowing) {
            try {
                context.startActivity(new Intent(context, SidebarEverywhereHandleOnclickDialog.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
            }
        }
    }

    /** The strip: the handle colour at the handle opacity, and the swipe detection. */
    private final class HandleView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean moved;
        private boolean swiped;

        HandleView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        void applyLook() {
            int color = config.dragHandleColor;
            paint.setColor(Color.argb(Math.round(config.dragHandleOpacity * 255), Color.red(color),
                    Color.green(color), Color.blue(color)));
            invalidate();
        }

        void resetDrag() {
            moved = false;
            swiped = false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float radius = getWidth() / 4f;
            canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    resetDrag();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    // Inward is to the left for a handle on the right edge.
                    float inward = config.handleLocation == 0 ? -dx : dx;
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        moved = true;
                    }
                    if (!swiped && inward > touchSlop && inward > Math.abs(dy)) {
                        swiped = true;
                        onSwipe();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        onTap();
                    }
                    resetDrag();
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    resetDrag();
                    return true;
                default:
                    return true;
            }
        }
    }
}
