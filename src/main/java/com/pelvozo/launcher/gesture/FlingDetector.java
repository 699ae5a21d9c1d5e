/*
 * Classifies a finished touch as a fling direction from its velocity and reports it to one
 * listener. Events feed a lazily obtained VelocityTracker through addMovement or processMovement.
 * processMovement evaluates on ACTION_UP or whenever useOnIntercept is set, then recycles the
 * tracker so the next gesture starts empty.
 */
package com.pelvozo.launcher.gesture;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class FlingDetector {

	public interface OnFlingListener {
		public void onFling(int type);
	}

	private VelocityTracker velocityTracker = null;

	private OnFlingListener listener = null;

	@SuppressWarnings("deprecation")
	private final int maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();

	public final void setListener(OnFlingListener listener) {
		this.listener = listener;
	}

	/**
	 * Only records the event; no evaluation happens here.
	 */
	public final void addMovement(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
	}

	public final void onTouchEvent(MotionEvent event) {
		processMovement(event, false);
	}

	public final void processMovement(MotionEvent event, boolean useOnIntercept) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		if (event.getAction() == MotionEvent.ACTION_UP || useOnIntercept) {
			// Units of 1000 give pixels per second, capped at the system's maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int vX = (int) velocityTracker.getXVelocity();
			int vY = (int) velocityTracker.getYVelocity();
			if (listener != null) {
				// Direction codes: 1 left, 2 right, 3 up, 4 down, 0 none.
				int type = 0;
				if (useOnIntercept) {
					// The intercept path reports only horizontal flings and the plain path only
					// vertical ones, past 200 px/s. The dominant axis is judged by absolute values,
					// e.g. vX=300 and vY=-500 gives none.
					if (vX > 200 && Math.abs(vX) > Math.abs(vY)) {
						type = 2;
					} else if (vX < -200 && Math.abs(vX) > Math.abs(vY)) {
						type = 1;
					}
				} else {
					if (Math.abs(vY) > Math.abs(vX) && vY > 200) {
						type = 4;
					} else if (Math.abs(vY) > Math.abs(vX) && vY < -200) {
						type = 3;
					}
				}
				// The listener is called even when no direction qualifies, with type 0.
				listener.onFling(type);
			}
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
		}
	}

}
