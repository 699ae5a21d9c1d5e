/*
 * Detects a two-finger vertical swipe, built like the rotation detector on MultiTouchDetector but
 * tracking the vertical midpoint of the two fingers. It begins once isInvalidGesture returns false
 * and takes the listener's onSwipeBegin answer as started; a pointer up or cancel ends it through
 * onSwipeEnd and resets. Each recorded event refreshes startY from the start event and currentY
 * from the latest, and the listener reads them back through the getters.
 */
package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.view.MotionEvent;

public final class SwipeDetector extends MultiTouchDetector {
	public interface SwipeListener {

		public boolean shouldContinueSwipe();

		public boolean onSwipeBegin(SwipeDetector detector);

		public void onSwipeEnd(SwipeDetector detector);
	}

	public static class SimpleSwipeListener implements SwipeListener {

		@Override
		public boolean shouldContinueSwipe() {
			return false;
		}

		@Override
		public boolean onSwipeBegin(SwipeDetector detector) {
			return true;
		}

		@Override
		public void onSwipeEnd(SwipeDetector detector) {
		}

	}

	private float startY;

	private float currentY;

	private boolean swipeInProgress;

	private final SwipeListener listener;

	public SwipeDetector(Context context, SwipeListener listener) {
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
			swipeInProgress = isInvalidGesture(event);
			if (!swipeInProgress) {
				started = listener.onSwipeBegin(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeInProgress) {
				swipeInProgress = isInvalidGesture(event);
				if (!swipeInProgress) {
					started = listener.onSwipeBegin(this);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (swipeInProgress) {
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
			if (!swipeInProgress) {
				listener.onSwipeEnd(this);
			}
			reset();
			break;
		case MotionEvent.ACTION_MOVE:
			recordSecondEvent(event);
			if (currentPressure / startPressure > 0.67f) {
				// Besides the pressure filter, the midpoint must have moved more than half a pixel
				// before shouldContinueSwipe is asked; rebasing startEvent makes the next startY
				// come from this event.
				if (Math.abs(currentY - startY) > 0.5f) {
					if (listener.shouldContinueSwipe()) {
						startEvent.recycle();
						startEvent = MotionEvent.obtain(event);
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (!swipeInProgress) {
				listener.onSwipeEnd(this);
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
		swipeInProgress = false;
		// Zeroed so the getters read 0 between gestures.
		startY = 0;
		currentY = 0;
	}

	@Override
	protected void recordSecondEvent(MotionEvent event) {
		super.recordSecondEvent(event);
		final MotionEvent first = startEvent;
		final MotionEvent second = lastEvent;
		// Midpoint of pointers 0 and 1, e.g. Y values 100 and 300 give 200; both events need at
		// least two pointers.
		startY = (first.getY(0) + first.getY(1)) / 2;
		currentY = (second.getY(0) + second.getY(1)) / 2;
	}

	public float getCurrentY() {
		return currentY;
	}

	public float getStartY() {
		return startY;
	}

}
