/*
 * Lets the user place the sidebar handle on a full-screen dimmed overlay window. show reloads the
 * saved preferences into location, top and height, builds the view tree once and adds it.
 * AdjustView edits those three fields on each drag, clamp keeps them on screen, and save writes
 * them back when the finger lifts. updateLayout refits top and height after a screen size change,
 * and dismiss removes the window but keeps the views for the next show. onDraw, clamp and save all
 * read the three fields as shared state.
 */
package com.kk.sidebar.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.sidebar.SidebarConfig;
import com.pelvozo.launcher.R;

/**
 * A screen over everything for placing the sidebar handle: the handle is drawn where it is; a
 * drag moves it up and down and, once past the middle of the screen, to the other edge; a drag
 * of its lower end changes its height. Each change is saved at once to the preferences that
 * SidebarConfig reads (handle_pos_start_relative_*, handle_height_*, drag_handle_location_new),
 * so a running handle follows. OK or Back closes it.
 */
public class HandleAdjustWindow {

    private static final int HANDLE_COLOR = 0xff33b5e5;
    private static final int DIM_COLOR = 0x99000000;

    private final Context context;
    private final WindowManager windowManager;
    private final SidebarConfig config;
    private final SharedPreferences prefs;
    private FrameLayout root;
    private AdjustView adjustView;
    /**
     * Set only after addView succeeds, so dismiss and updateLayout act only on a window that was
     * added; a failed add leaves it false and a later show tries again.
     */
    private boolean showing;

    /** Edge (0 right, else left), top and height in pixels, as being adjusted. */
    private int location;
    private int top;
    private int height;

    public HandleAdjustWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.config = SidebarConfig.getInstance(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Shows the adjust screen with the handle where it is now. */
    public void show() {
        if (showing) {
            return;
        }
        // Reloading here makes the screen start from what save last wrote, not from values left
        // over from an earlier showing.
        config.loadPreferences(context, prefs);
        location = config.handleLocation;
        top = config.getHandleTop();
        height = config.handleHeight;
        // The view tree is built once and reused across dismiss and show.
        if (root == null) {
            createView();
        }
        try {
            windowManager.addView(root, createLayoutParams());
            showing = true;
            // Focus lets the root's key listener receive Back; the window is added without
            // FLAG_NOT_FOCUSABLE, so it can take focus.
            root.requestFocus();
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        try {
            windowManager.removeView(root);
        } catch (Exception e) {
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /** Fits the screen and the handle to a new screen size (rotation). */
    public void updateLayout() {
        if (!showing) {
            return;
        }
        config.loadPreferences(context, prefs);
        // Only top and height are reread, so location keeps its edited value; clamp then fits both
        // to the new screen height.
        top = config.getHandleTop();
        height = config.handleHeight;
        clamp();
        try {
            windowManager.updateViewLayout(root, createLayoutParams());
        } catch (Exception e) {
        }
        adjustView.invalidate();
    }

    private void createView() {
        root = new FrameLayout(context);
        root.setBackgroundColor(DIM_COLOR);
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on the release handles each Back press once; other keys return false
                // and are not consumed.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        adjustView = new AdjustView(context);
        root.addView(adjustView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        TextView hint = new TextView(context);
        hint.setText(R.string.drag_handle_adjust_hint);
        hint.setTextColor(0xffffffff);
        hint.setGravity(Gravity.CENTER);
        // 48 dp of side padding, so 96 px at density 2; the same value is the OK button's bottom
        // margin.
        int padding = Math.round(48 * config.density);
        hint.setPadding(padding, 0, padding, 0);
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FrameLayout.LayoutParams okParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        okParams.bottomMargin = padding;
        root.addView(ok, okParams);
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // From API 26, windows over other apps must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE
        // serves older releases.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, type, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private void clamp() {
        int screenHeight = config.getScreenHeight();
        // Height is bounded first, so the top range below uses the final height. Example: screen
        // 1920, height 300 and top 1800 give top 1620.
        height = Math.max(config.minHandleY, Math.min(height, screenHeight));
        top = Math.max(0, Math.min(top, screenHeight - height));
    }

    /** Saves the handle as SidebarConfig reads it: the top as a percentage of the height. */
    private void save() {
        // The landscape keys are written only when the screen is landscape and the
        // transposed-layout resource flag is set; otherwise the portrait keys are written.
        boolean landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE
                && context.getResources().getBoolean(R.bool.hotseat_transpose_layout_with_orientation);
        // Top is stored in whole percent units of the screen height, truncated: a 1920 px screen
        // gives a unit of 19, so top 400 stores 21. The max with 1 keeps the unit nonzero on
        // screens under 100 px.
        int percentUnit = Math.max(1, config.getScreenHeight() / 100);
        // commit writes synchronously, before the touch handler returns.
        prefs.edit()
                .putInt(landscape ? "handle_pos_start_relative_land" : "handle_pos_start_relative_port",
                        top / percentUnit)
                .putInt(landscape ? "handle_height_land" : "handle_height_port", height)
                .putInt("drag_handle_location_new", location)
                .commit();
    }

    /** Draws the handle being adjusted and takes the drags on it. */
    private final class AdjustView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean moving;
        private boolean resizing;
        private float downY;
        private int startTop;
        private int startHeight;

        AdjustView(Context context) {
            super(context);
            paint.setColor(HANDLE_COLOR);
        }

        private int handleLeft() {
            // Location 0 puts the handle against the right edge: a 1080 px wide view with a 30 px
            // handle gives left 1050.
            return location == 0 ? getWidth() - config.handleWidth : 0;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int left = handleLeft();
            canvas.drawRect(left, top, left + config.handleWidth, top + height, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The hit area is 16 dp wider on every side, so a thin handle is easy to grab;
                    // at density 3 that is 48 px.
                    int slop = Math.round(16 * config.density);
                    int left = handleLeft();
                    boolean inside = event.getX() >= left - slop && event.getX() <= left + config.handleWidth + slop
                            && y >= top - slop && y <= top + height + slop;
                    if (!inside) {
                        // Returning false on ACTION_DOWN means this view gets no further events of
                        // that gesture.
                        return false;
                    }
                    // The lower quarter of the handle is its grip for the height.
                    resizing = y > top + height * 3 / 4;
                    moving = !resizing;
                    // The start values are kept so that each move applies the total distance from
                    // the press rather than adding up small steps.
                    downY = y;
                    startTop = top;
                    startHeight = height;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (moving) {
                        top = startTop + Math.round(y - downY);
                        // Crossing the middle flips the edge: left of centre gives 1 (left edge),
                        // otherwise 0 (right).
                        location = event.getX() < getWidth() / 2f ? 1 : 0;
                    } else if (resizing) {
                        height = startHeight + Math.round(y - downY);
                    }
                    // Clamping after each move keeps the drawn handle on screen; nothing is saved
                    // until release.
                    clamp();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a gesture that began as a move or a resize is saved.
                    if (moving || resizing) {
                        save();
                    }
                    moving = false;
                    resizing = false;
                    return true;
                default:
                    return true;
            }
        }
    }
}
