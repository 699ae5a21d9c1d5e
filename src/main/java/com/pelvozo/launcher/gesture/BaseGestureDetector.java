/*
 * Base for two-finger gesture detectors: onTouchEvent masks the action and routes it to
 * onUnstartedTouch until a subclass sets started, then to onStartedTouch. Subclasses keep copies
 * of the first and latest events in startEvent and lastEvent, along with pressures and elapsed
 * time, and call reset to recycle them and return to the unstarted state.
 */
package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

public abstract class BaseGestureDetector {

	protected final Context context;

	protected boolean started;

	protected float currentPressure;

	protected float startPressure;

	protected MotionEvent lastEvent;

	protected MotionEvent startEvent;

	protected long eventTimeDelta;

	public BaseGestureDetector(Context context) {
		this.context = context;
	}

	public final boolean onTouchEvent(MotionEvent event) {
		// Masking with 0xff drops the pointer index bits, so a second finger reads as
		// ACTION_POINTER_DOWN.
		int action = event.getAction() & 0xff;

		if (!started) {
			onUnstartedTouch(action, event);
		} else {
			onStartedTouch(action, event);
		}

		// Always reports the event as consumed.
		return true;
	}

	/**
	 * Keeps a copy of the given event and updates the elapsed time and the
	 * pressures relative to the start event.
	 */
	protected void recordSecondEvent(MotionEvent event) {
		// startEvent must already be set, since the time delta and the start pressure are read
		// from it.
		final MotionEvent first = startEvent;
		final MotionEvent second;
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		second = MotionEvent.obtain(event); 
		lastEvent = second;
		eventTimeDelta = event.getEventTime() - first.getEventTime();

		final int secondIndex = event.getActionIndex();
		currentPressure = event.getPressure(secondIndex);
		final int firstIndex = first.getActionIndex();
		startPressure = first.getPressure(firstIndex);
	}

	/**
	 * Reset/clear the detector. Essentially goes back to its original state.
	 */
	protected void reset() {
		if (startEvent != null) {
			startEvent.recycle();
			startEvent = null;
		}
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		started = false;
	}

	protected abstract void onUnstartedTouch(int action, MotionEvent event);

	protected abstract void onStartedTouch(int action, MotionEvent event);
}
