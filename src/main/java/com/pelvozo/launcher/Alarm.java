package com.pelvozo.launcher;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on the main thread: start(ms) calls the listener's onAlarm once the delay has
 * passed, unless it is cancelled or started again before.
 */
public class Alarm implements Runnable {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnAlarmListener listener;
    private boolean pending;

    public void setCallback(OnAlarmListener listener) {
        this.listener = listener;
    }

    /** Goes off delayMs from now; a pending start is replaced. */
    public void start(long delayMs) {
        handler.removeCallbacks(this);
        pending = true;
        handler.postDelayed(this, delayMs);
    }

    public void cancel() {
        handler.removeCallbacks(this);
        pending = false;
    }

    public boolean isPending() {
        return pending;
    }

    @Override
    public void run() {
        pending = false;
        if (listener != null) {
            listener.onAlarm();
        }
    }
}
