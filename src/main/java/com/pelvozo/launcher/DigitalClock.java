/*
 * Displays the current time as hours and minutes, refreshed once per wall-clock minute. Attaching
 * to a window registers a screen-on receiver and a system settings observer, re-reads the
 * 12/24-hour preference and starts a self-rescheduling tick on a handler. Detaching unregisters
 * both and sets a flag that stops the tick chain. A screen-on broadcast forces an immediate
 * refresh, and the shared screenWasOn flag keeps that extra tick from starting a second chain.
 * Settings changes only swap the pattern, which shows on the next tick.
 */
package com.pelvozo.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.Calendar;

public class DigitalClock extends TextView {

    Calendar calendar;
    String timeFormat;
    private SettingsObserver settingsObserver;
    private Runnable tickRunnable;
    private Handler handler;
    private boolean detached = false;
    /**
     * Set by a screen-on broadcast and cleared by the next tick, which then skips rescheduling.
     */
    private boolean screenWasOn = false;
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenWasOn = true;
                // A screen-on before any tick has started builds the handler first; that first run
                // consumes the flag, so the post below starts the minute chain.
                if (handler == null || tickRunnable == null) {
                    startTicking();
                }
                // When a chain already runs, this tick only refreshes the text and clears the flag
                // instead of adding a duplicate chain.
                handler.post(tickRunnable);
            }
        }
    };

    public DigitalClock(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public DigitalClock(final Context context) {
        super(context);
        setup();
    }

    private void setup() {
        try {
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        } catch (final Exception ex) {}
        settingsObserver = new SettingsObserver();
        updateTimeFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before ticking restarts, because a tick that sees the flag set neither updates
        // nor reschedules.
        detached = false;
        super.onAttachedToWindow();
        final IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // The receiver is registered on attach and unregistered on detach.
        getContext().registerReceiver(screenReceiver, screenFilter);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                settingsObserver);
        // The 24-hour setting may have changed while the view was detached and unobserved.
        updateTimeFormat();
        startTicking();
    }

    private void startTicking() {
        handler = new Handler();
        tickRunnable = new Runnable() {
            @Override
            public final void run() {
                if (!detached) {
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    final CharSequence newTime = DateFormat.format(
                            timeFormat, calendar);
                    setText(newTime);
                    invalidate();
                    if (!screenWasOn) {
                        // schedule the next tick at the start of the next minute
                        long now = SystemClock.uptimeMillis();
                        // Waits until the next whole minute of wall-clock time. For example, a
                        // wall-clock time 5000 ms into its minute gives now + (60000 - 5000).
                        long next = now + (60000L - System.currentTimeMillis() % 60000L);
                        // postAtTime uses the uptime clock, so the wall-clock delay is added to
                        // uptimeMillis.
                        handler.postAtTime(tickRunnable, next);
                    } else {
                        screenWasOn = false;
                    }
                }
            }
        };
        tickRunnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Makes any already-posted tick return without rescheduling, which ends the chain.
        detached = true;
        if (screenReceiver != null) {
            try {
                getContext().unregisterReceiver(screenReceiver);
            } catch (final Exception ex) {}
        }
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    private void updateTimeFormat() {
        // Single-letter hour patterns give unpadded hours, for example 9:05, and the 12-hour
        // pattern has no AM/PM marker.
        if (DateFormat.is24HourFormat(getContext())) {
            timeFormat = "k:mm";
        } else {
            timeFormat = "h:mm";
        }
    }

    /**
     * Registered on all of Settings.System with descendants, so any system setting change re-reads
     * the preference.
     */
    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver() {
            super(new Handler());
        }

        @Override
        public final void onChange(final boolean selfChange) {
            updateTimeFormat();
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(DigitalClock.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(DigitalClock.class.getName());
    }
}
