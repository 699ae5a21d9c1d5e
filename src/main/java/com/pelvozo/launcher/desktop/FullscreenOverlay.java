/*
 * Full-window black view that takes every touch and keeps the status and navigation bars hidden
 * while it is shown. A double tap removes it from the launcher's window manager. So does the timer
 * started by scheduleDismiss, which tells the launcher before dismissing. dismiss also turns
 * fullscreen mode off and cancels both pending tasks.
 */
package com.pelvozo.launcher.desktop;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.util.GestureConfig;

public final class FullscreenOverlay extends FrameLayout {

	/**
	 * Used only for dismissTask. hideUiTask is posted on the view's own queue, so dismiss has to
	 * cancel each one in its own place.
	 */
	private Handler handler = new Handler();
	private Launcher launcher;

	public FullscreenOverlay(Context context) {
		super(context);
		if(context instanceof Launcher) {
			this.launcher = (Launcher) context;
		}
		setBackgroundColor(Color.BLACK);
		this.setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Whenever the bars show again, they are hidden again after 3 seconds.
				if(visibility != (SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN))
					postDelayed(hideUiTask, 3000L);
			}
		});
	}
	
	/**
	 * The double tap is always consumed, even when no launcher is available to dismiss.
	 */
	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

		@Override
		public final boolean onDoubleTap(MotionEvent event) {
			if(launcher != null && launcher.getWindowManager() != null)
				dismiss();
			return true;
		}

	});

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Returning true sends every touch to onTouchEvent and the gesture detector, so no child
	 * receives events.
	 */
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
	
	/**
	 * On Jelly Bean and later, immersive mode and translucent navigation are also set. Any
	 * exception is swallowed, including the one when the view is not attached.
	 */
	public final void dismiss() {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				GestureConfig.setFullscreen(launcher, false);
			} else {
				GestureConfig.setFullscreen(launcher, false);
				launcher.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_IMMERSIVE);
				launcher.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			this.removeCallbacks(hideUiTask);
			handler.removeCallbacks(dismissTask);
			launcher.getWindowManager().removeView(this);
		} catch (Exception e) {}
	}
	
	Runnable hideUiTask = new Runnable() {
		public void run() {
			launcher.getWindow().getDecorView().setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
		}
	};
	
	/**
	 * Each call posts another 15-second dismiss. dismiss cancels every pending one.
	 */
	public final void scheduleDismiss() {
		handler.postDelayed(dismissTask, 15000L);
	}
	
	Runnable dismissTask = new Runnable() {
		public void run() {
			launcher.onFullscreenOverlayTimeout();
			FullscreenOverlay.this.dismiss();
		}
	};
}
