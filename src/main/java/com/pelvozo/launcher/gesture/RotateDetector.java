/*
 * Detects a two-finger rotation on top of MultiTouchDetector and reports its begin and end to a
 * RotateListener. A second finger going down records the start event. The gesture begins once
 * isInvalidGesture returns false, checked again on later moves, and started takes the listener's
 * onRotationBegin answer. While started, moves refresh the latest event, and a pointer up or
 * cancel reports the end and resets; angles come from the inherited start and current deltas.
 */
package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

public final class RotateDetector extends MultiTouchDetector {
	public interface RotateListener {

		public boolean shouldContinueRotation();

		public boolean onRotationBegin(RotateDetector detector);

		public void onRotationEnd(RotateDetector detector);
	}

	public static class SimpleRotateListener implements RotateListener {

		@Override
		public boolean shouldContinueRotation() {
			return false;
		}

		@Override
		public boolean onRotationBegin(RotateDetector detector) {
			return true;
		}

		@Override
		public void onRotationEnd(RotateDetector detector) {
		}

	}
	private boolean gestureInProgress;

	private final RotateListener listener;

	public RotateDetector(Context context, RotateListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onUnstartedTouch(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_DOWN:
			reset();
			startEvent = MotionEvent.obtain(event);
			eventTimeDelta = 0;
			recordSecondEvent(event);
			// gestureInProgress holds the isInvalidGesture result: true means wait for a later
			// move before beginning.
			gestureInProgress = isInvalidGesture(event);
			if (!gestureInProgress) {
				started = listener.onRotationBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestureInProgress) {
				gestureInProgress = isInvalidGesture(event);
				if (!gestureInProgress) {
					started = listener.onRotationBegin(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (gestureInProgress) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStartedTouch(int action, MotionEvent event) {
		switch (action) {
		case MotionEvent.ACTION_POINTER_UP:
			recordSecondEvent(event);
			if (!gestureInProgress) {
				listener.onRotationEnd(this);
			}
			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			recordSecondEvent(event);
			// Moves count only while pressure stays above 0.67 of the start, e.g. 0.5 against 0.6
			// gives 0.83 and passes; when the listener agrees, the current event becomes the new
			// start, so later angles are measured from here.
			if (currentPressure / startPressure > 0.67f) {
				if (listener.shouldContinueRotation()) {
					startEvent.recycle();
					startEvent = MotionEvent.obtain(event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!gestureInProgress) {
				listener.onRotationEnd(this);
			}
			reset();
			break;
		default:
			break;
		}
	}

	@Override
	protected void reset() {
		super.reset();
		gestureInProgress = false;
	}
	public float getStartRotation() {
		// atan2 gives radians in -pi..pi, turned into degrees, e.g. deltas of 1 and 1 give 45.
		return (float) (Math.atan2(startDeltaY, startDeltaX) * 180 / Math.PI);
	}

	public float getEndRotation() {
		return (float) (Math.atan2(currentDeltaY, currentDeltaX) * 180 / Math.PI);
	}

}
