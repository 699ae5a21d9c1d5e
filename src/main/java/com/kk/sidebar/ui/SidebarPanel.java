/*
 * Shows and hides a sidebar as a window added through the WindowManager over other apps, sliding
 * its content in from the side set by the handle location. show() builds the views once, then adds
 * the window, or re-lays it out if it is still attached. It finishes in onShown(), after the slide
 * when animation is on. hide() marks the panel as hiding and finishes in onHidden(), which removes
 * the window. The shown and hiding flags carry state between these steps. The controller callback
 * must be set before show() or hide(), because the touch, key and completion paths call it.
 */
package com.kk.sidebar.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.kk.sidebar.KeyEventHelper;
import com.kk.sidebar.SampleListView;
import com.kk.sidebar.SidebarConfig;
import com.kk.sidebar.SidebarController;

import java.util.HashMap;

public final class SidebarPanel {
	private Context context;
	private SidebarConfig settings;
	private WindowManager windowManager;
	private LayoutInflater inflater;
	private FrameLayout container;
	private View contentView;
	/**
	 * True only from the end of the show transition until hide() starts; the touch and Back
	 * handlers act only while it is set.
	 */
	private boolean shown;
	private SampleListView listView;
	private SidebarController callback;
	private TranslateAnimation slideAnimation;
	private AnimationSet animationSet;
	private Handler handler = new Handler();
	/**
	 * Cleared on every show; onHidden() simulates a key press only when this is set and the
	 * sidebar is disabled in settings.
	 */
	private boolean pendingRestore;
	/**
	 * Set from hide() until onHidden() runs, so show() can tell that the window is still attached
	 * while it slides out.
	 */
	private boolean hiding;

	public SidebarPanel(Context context) {
		this.context = context;
		windowManager = (WindowManager) this.context
				.getSystemService(Context.WINDOW_SERVICE);
		settings = SidebarConfig.getInstance(this.context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public final void setCallback(SidebarController sidebarController) {
		callback = sidebarController;
	}

	/**
	 * Inflates the content, colours it from launcher settings and wraps it in a FrameLayout that
	 * serves as the window root. Its listeners turn a touch-down or a Back press into a hide
	 * request while the panel is shown.
	 */
	private synchronized void createView() {
		contentView = inflater.inflate(R.layout.new_view, null);
		int bgColor = SettingsHelper.LauncherSettings.getSidebarBackgroundColor(context);
		contentView.setBackgroundColor(bgColor);
		listView = (SampleListView) contentView
				.findViewById(R.id.new_samplelistfragment);

		contentView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		container = new FrameLayout(context);
		container.addView(contentView);
		container.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && shown) {
					callback.sendHideOverlayBroadcast();
					return true;
				}
				return false;
			}

		});

		container.setOnKeyListener(new android.view.View.OnKeyListener() {

			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// A repeat count of 0 limits this to the first press, so holding Back sends a
				// single request.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0 && shown) {
					callback.sendHideOverlayBroadcast();
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Runs before every show, so each session starts with a full-size, visible list and content
	 * whatever scale was applied before.
	 */
	private synchronized void prepareView() {
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setScaleX(1.0F);
		listView.setVisibility(View.VISIBLE);
		contentView.setScaleX(1.0F);
		pendingRestore = false;
	}

	public final synchronized void show() {
		if (!shown) {
			if (container == null) {
				createView();
			}
			// Runs on every show, including the first one right after createView().
			prepareView();

			String msg = "show " + System.currentTimeMillis();

			try {
				if (hiding) {
					// Still attached while sliding out, so the pending removal is dropped.
					windowManager.updateViewLayout(container,
							createLayoutParams(settings.scale));
					hiding = false;
				} else {
					windowManager.addView(container,
							createLayoutParams(settings.scale));
				}
			} catch (Exception ex) {
				// Without leave to draw over other apps there is no panel.
				return;
			}

			// With animation on, focus and the shown flag are set only when the slide ends, in
			// onShown().
			if (settings.animate) {
				animateSlide(true);
			} else {
				onShown();
			}

			// Reports an analytics event that marks the panel as opened.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "open");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar_everywhere", map);

		}
	}

	/**
	 * Takes focus so the container's key listener receives Back, and schedules a list refresh 500
	 * ms later. It then marks the panel shown and has the controller's handle window create its
	 * view.
	 */
	private synchronized void onShown() {
		String msg = "showDone " + System.currentTimeMillis();
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (listView != null)
					listView.refreshContainers();
			}
		}, 500);
		shown = true;
		callback.getHandleWindow().createView();
	}

	/**
	 * The hiding check makes this return early when show() has already taken the window back
	 * during the slide-out. Errors from removal are ignored, and the handle window is prepared
	 * again afterwards.
	 */
	private synchronized void onHidden() {
		String msg = "hideDone " + System.currentTimeMillis();
		if (!hiding)
			return;
		hiding = false;
		try {
			windowManager.removeView(container);
		} catch (Exception e) {
		}
		callback.getHandleWindow().prepareView();

		if (pendingRestore && !settings.enabled)
			KeyEventHelper.simulateKeyPress(handler);
	}

	public final synchronized void hide() {
		if (shown) {
			// Cleared at once, so the touch and Back handlers stop sending hide requests during
			// the slide-out.
			shown = false;
			hiding = true;

			try {
				// When settings are loaded, the dim amount drops to 0 first, so the background
				// lightens while the content slides away.
				if (settings.loaded) {
					windowManager.updateViewLayout(container,
							createLayoutParams(0.0F));
				}
			} catch (Exception ex) {
			}

			if (settings.animate) {
				animateSlide(false);
			} else {
				onHidden();
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "close");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar_everywhere", map);
		}
	}

	/**
	 * Builds window params with the usable sidebar width and full height. Dimming behind is turned
	 * on only when settings are loaded, using the given amount. Gravity pins the window to the
	 * top, and to the right for handle location 0 or to the left otherwise; for example, location
	 * 0 gives TOP|RIGHT.
	 */
	private WindowManager.LayoutParams createLayoutParams(float dimAmount) {
		int desiredWidth = settings.getUsableWidth(context);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				desiredWidth,
				ViewGroup.LayoutParams.MATCH_PARENT,
				// From Android 8 a window over other apps has to be an application overlay.
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				settings.loaded ? WindowManager.LayoutParams.FLAG_DIM_BEHIND
						: 0, PixelFormat.TRANSLUCENT);

		if (settings.loaded) {
			params.dimAmount = dimAmount;
		}

		params.gravity |= Gravity.TOP
				| (settings.handleLocation == 0 ? Gravity.RIGHT : Gravity.LEFT);
		return params;
	}

	public final boolean isShown() {
		return shown;
	}

	/**
	 * Reapplies size, dim and side only while the panel is shown; window manager errors are
	 * ignored.
	 */
	public final void updateLayout() {
		try {
			if (shown) {
				windowManager.updateViewLayout(container,
						createLayoutParams(settings.scale));
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Slides contentView by the full usable width over 200 ms. For handle location 0 it moves from
	 * +width to 0 when showing and from 0 to +width when hiding; other locations use -width. For
	 * example, with a width of 300 and the handle on the right, showing runs x from 300 to 0.
	 */
	private void animateSlide(boolean show) {
		int width = settings.getUsableWidth(context);

		animationSet = new AnimationSet(true);

		if (show) {
			if (settings.handleLocation == 0) {
				slideAnimation = new TranslateAnimation(width, 0, 0, 0);
			} else {
				slideAnimation = new TranslateAnimation(-width, 0, 0, 0);
			}
			slideAnimation.setDuration(200);
		} else {
			if (settings.handleLocation == 0) {
				slideAnimation = new TranslateAnimation(0, width, 0, 0);
			} else {
				slideAnimation = new TranslateAnimation(0, -width, 0, 0);
			}
			slideAnimation.setDuration(200);
		}

		// Keeps the final offset, so hidden content does not jump back into view before the window
		// is removed.
		animationSet.setFillAfter(true);

		slideAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						if (!show) {
							// The hide completion is posted rather than run inside the animation
							// callback, so the window is removed after this callback returns.
							container.post(new Runnable() {
								public void run() {
									onHidden();
								}
							});
						} else {
							onShown();
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});

		animationSet.addAnimation(slideAnimation);

		contentView.startAnimation(animationSet);
	}
}
