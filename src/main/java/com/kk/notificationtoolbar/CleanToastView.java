/*
 * Shows the toast through two methods that share the showing flag and a main-looper handler. show
 * adds this view to the window manager and schedules remove after DURATION. A second show while
 * the toast is up only cancels and re-posts that removal, so the toast stays up longer. Call
 * setMessage before show, because the fallback toast reads the text at the moment show runs.
 */
package com.kk.notificationtoolbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;

/**
 * A toast over other apps for the notification toolbar's cleanup: the boost icon and a message,
 * near the bottom of the screen for a few seconds. Without leave to draw over other apps it falls
 * back to a plain toast.
 */
public class CleanToastView extends LinearLayout {

    /**
     * Time on screen in milliseconds, counted from the latest show call.
     */
    private static final long DURATION = 2500;

    private final WindowManager windowManager;
    /**
     * Main-looper handler, so the delayed removal runs on the UI thread whichever thread posted
     * it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView messageView;
    private final Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };
    /**
     * True only between a successful addView and the next remove; it keeps show from adding the
     * view twice and remove from removing it twice.
     */
    private boolean showing;

    public CleanToastView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        float density = getResources().getDisplayMetrics().density;
        // Base spacing of 12dp: for example 24 px at density 2, with half of it as vertical
        // padding and twice it as corner radius.
        int padding = Math.round(12 * density);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xdd333333);
        background.setCornerRadius(padding * 2);
        setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.notification_toolbar_clean_large_icon);
        int iconSize = Math.round(32 * density);
        addView(icon, new LayoutParams(iconSize, iconSize));

        messageView = new TextView(context);
        messageView.setTextColor(0xffffffff);
        messageView.setPadding(padding / 2, 0, 0, 0);
        addView(messageView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /** Shows the message, or shows it longer when it is already up. */
    public void show() {
        // Cancels any pending removal first, so each call restarts the full DURATION.
        handler.removeCallbacks(removeRunnable);
        if (!showing) {
            try {
                // showing is set only after addView returns, so a failed add leaves the flag false
                // and the next show tries again.
                windowManager.addView(this, createLayoutParams());
                showing = true;
            } catch (Exception e) {
                // The fallback toast handles its own timing, so return before posting a removal
                // for a view that was never added.
                Toast.makeText(getContext(), messageView.getText(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        handler.postDelayed(removeRunnable, DURATION);
    }

    private void remove() {
        if (showing) {
            // The flag is cleared before removeView, so a failure there still lets the next show
            // add the view again.
            showing = false;
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
            }
        }
    }

    private WindowManager.LayoutParams createLayoutParams() {
        // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY; earlier releases use
        // TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // The window is not focusable and not touchable, so taps and key focus go to whatever lies
        // beneath it; it is centred 64dp above the bottom edge (128 px at density 2).
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = Math.round(64 * getResources().getDisplayMetrics().density);
        return params;
    }
}
