package com.pelvozo.launcher.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base of the two-finger detectors (SwipeDetector, RotateDetector): it keeps the vector from the
 * first to the second pointer of the start event and of the last event, and tells a gesture
 * whose fingers start at the screen's edge (where system gestures run) as invalid.
 */
public abstract class MultiTouchDetector extends BaseGestureDetector {

	private final float edgeSlop;

	private final float rightSlop;

	private final float bottomSlop;

	protected float startDeltaX;

	protected float startDeltaY;

	protected float currentDeltaX;

	protected float currentDeltaY;

	public MultiTouchDetector(Context context) {
		super(context);
		edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		rightSlop = metrics.widthPixels - edgeSlop;
		bottomSlop = metrics.heightPixels - edgeSlop;
	}

	@Override
	protected void recordSecondEvent(MotionEvent event) {
		super.recordSecondEvent(event);
		MotionEvent first = startEvent;
		if (first.getPointerCount() > 1) {
			startDeltaX = first.getX(1) - first.getX(0);
			startDeltaY = first.getY(1) - first.getY(0);
		}
		if (event.getPointerCount() > 1) {
			currentDeltaX = event.getX(1) - event.getX(0);
			currentDeltaY = event.getY(1) - event.getY(0);
		}
	}

	/** Fewer than two pointers, or one of the first two within the edge slop of the screen. */
	protected boolean isInvalidGesture(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return true;
		}
		float offsetX = event.getRawX() - event.getX();
		float offsetY = event.getRawY() - event.getY();
		for (int i = 0; i < 2; i++) {
			float x = event.getX(i) + offsetX;
			float y = event.getY(i) + offsetY;
			if (x < edgeSlop || y < edgeSlop || x > rightSlop || y > bottomSlop) {
				return true;
			}
		}
		return false;
	}
}
