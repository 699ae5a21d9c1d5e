/*
 * Builds the sidebar row of five quick-launch tiles (phone, flashlight, clock, calculator, camera)
 * and drives the camera flash as a torch. A tap opens either the stored "package;class" shortcut
 * or a default app through AppUtils, then posts message 4097 to the callback handler. A long press
 * opens a chooser keyed by a per-tile preference name. The flashlight tile goes through
 * lightHandler to toggleFlashlight, which opens or releases the shared static camera, updates the
 * static flashOn flag and the saved setting, and broadcasts a light-change action. This view's
 * receiver turns that broadcast into the tile's selected state, and onReady releases the camera
 * and unregisters the receiver.
 */
package com.kk.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.hide.ChoseNotificationAppActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.pelvozo.launcher.util.AppUtils;

import java.util.HashMap;

public final class PopularAppContainerView extends BaseContainer implements
		SurfaceHolder.Callback, View.OnClickListener, View.OnLongClickListener {

	private View rootView;
	private LinearLayout phoneLayout;
	private LinearLayout lightLayout;
	private ImageView lightImage;
	private LinearLayout clockLayout;
	private LinearLayout calculatorLayout;
	private LinearLayout cameraLayout;

	private SurfaceHolder surfaceHolder;
	
	/**
	 * Static, so it outlives one view instance. It records whether a torch preview was last
	 * started, and the receiver reads it to draw the indicator.
	 */
	public static boolean flashOn = false;
	private Context context;
	private Handler callbackHandler;

	/**
	 * Fires for broadcasts from the constructor and from toggleFlashlight. It repaints from
	 * flashOn rather than from the intent, so the intent carries no payload.
	 */
	private BroadcastReceiver lightChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && TextUtils.equals(intent.getAction(), "com.kk.laucnher.ACTION_SIDEBRA_LIGHT_CHANGE")) {
				updateLightIndicator(flashOn);
			}
		}
	};
	
	/**
	 * Static and shared by every instance; null means no camera is held. Each release path sets it
	 * back to null so the next call opens a fresh camera.
	 */
	public static Camera camera = null;
	/**
	 * A tap on the light tile posts 1001 here, so the camera work runs on a later pass of the
	 * looper, after the indicator has already been flipped.
	 */
	private Handler lightHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1001) {
				toggleFlashlight();
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Inflates the tiles, sets up the tiny transparent preview surface and registers the receiver.
	 * When the device has a flash and the saved setting says the flashlight is on, it reopens the
	 * camera in torch mode so the light matches the setting.
	 */
	public PopularAppContainerView(Context context, Handler callbackHandler) {
		super(context);
		this.context = context;
		this.callbackHandler = callbackHandler;

		LayoutInflater inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(
				R.layout.sliding_bar_popularapp_viewpager_fragment1, this);

		phoneLayout = (LinearLayout) rootView
				.findViewById(R.id.popularapp_layout_phonecall);
		lightLayout = (LinearLayout) rootView
				.findViewById(R.id.popularapp_layout_light);
		lightImage = (ImageView) rootView.findViewById(R.id.popularapp_img_light);
		clockLayout = (LinearLayout) rootView
				.findViewById(R.id.popularapp_layout_clock);
		calculatorLayout = (LinearLayout) rootView
				.findViewById(R.id.popularapp_layout_calculator);
		cameraLayout = (LinearLayout) rootView
				.findViewById(R.id.popularapp_layout_camera);

		SurfaceView surfaceView = (SurfaceView) rootView
				.findViewById(R.id.sfPreview);

		// a 1x1 preview surface is needed to keep the torch on
		ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
		params.width = 1;
		params.height = 1;
		surfaceView.setLayoutParams(params);
		surfaceView.setZOrderOnTop(true);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

		// Registered before the broadcast below is sent, so this view's own broadcast also reaches
		// its indicator.
		// From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
		AppUtils.registerReceiver(this.context, lightChangeReceiver, new IntentFilter("com.kk.laucnher.ACTION_SIDEBRA_LIGHT_CHANGE"));

		// Runs only on devices that report a camera flash. Without that feature nothing is opened
		// and no broadcast is sent from here.
		PackageManager pm = this.context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			try {
				if (LauncherSettings.isFlashlightEnabled(this.context)) {
					// Reuses a camera left open by an earlier instance, since the field is static.
					if (camera == null) {
						camera = Camera.open();
					}
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					// Torch mode only takes effect while a preview runs, and the preview needs the
					// surface attached first.
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					flashOn = true;

				}
			} catch (Exception e) {
				// Any failure while opening or configuring the camera turns the flash off and
				// releases it. If even that throws, the inner catch still stops the preview and
				// releases the camera so it is not left held.
				try {
					if (camera != null) {
						Camera.Parameters parameters = camera.getParameters();
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				} catch (Exception ex) {
					if (camera != null) {
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				}

				// Clearing the setting stops the next construction from retrying a camera that
				// just failed; the user then sees the unsupported message.
				flashOn = false;
				LauncherSettings.setFlashlightEnabled(this.context, false);
				Toast.makeText(this.context, R.string.unsupport,
						Toast.LENGTH_SHORT).show();
			}

			// Sent on success and failure alike, so the receiver registered above syncs the tile's
			// indicator with flashOn.
			this.context.sendBroadcast(new Intent(
					"com.kk.laucnher.ACTION_SIDEBRA_LIGHT_CHANGE"));
		}

		phoneLayout.setOnClickListener(this);
		lightLayout.setOnClickListener(this);
		clockLayout.setOnClickListener(this);
		calculatorLayout.setOnClickListener(this);
		cameraLayout.setOnClickListener(this);

		phoneLayout.setOnLongClickListener(this);
		lightLayout.setOnLongClickListener(this);
		clockLayout.setOnLongClickListener(this);
		calculatorLayout.setOnLongClickListener(this);
		cameraLayout.setOnLongClickListener(this);
	}

	/**
	 * The tile's image uses its selected state to show on or off. If the field is null the image
	 * is looked up again, and nothing happens if it still cannot be found.
	 */
	private void updateLightIndicator(boolean isLightOn) {
		if (lightImage == null) {
			if (rootView != null) {
				lightImage = (ImageView) rootView.findViewById(R.id.popularapp_img_light);
			}
		}
		if (lightImage != null) {
			lightImage.setSelected(isLightOn);
		}
	}

	@Override
	public void onClick(View v) {

		// Each tile reads its saved shortcut. A null or empty value means no custom app was
		// chosen, so the tile's default app opens instead. Every tap also logs an analytics event
		// whose type names the tile.
		if (v == phoneLayout) {
			String path = LauncherSettings.getPhoneShortcut(context);
			if (path == null || path.isEmpty()) {
				AppUtils.openPhone(this.context);
				sendCallbackMessage();
			} else {
				launchShortcut(path);
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "popular_phone");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == cameraLayout) {
			String path = LauncherSettings.getCameraShortcut(context);
			if (path == null || path.isEmpty()) {
				AppUtils.openCamera(this.context);
				sendCallbackMessage();
			} else {
				launchShortcut(path);
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "popular_camera");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == clockLayout) {
			String path = LauncherSettings.getClockShortcut(context);
			if (path == null || path.isEmpty()) {
				AppUtils.openClock(this.context);
				sendCallbackMessage();
			} else {
				launchShortcut(path);
			}

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "popular_clock");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == calculatorLayout) {
			String path = LauncherSettings.getCalculatorShortcut(context);
			if (path == null || path.isEmpty()) {
				AppUtils.openCalculator(this.context);
				sendCallbackMessage();
			} else {
				launchShortcut(path);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "popular_calculator");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
		if (v == lightLayout) {
			String path = LauncherSettings.getLightShortcut(context);
			if (path == null || path.isEmpty()) {
				// The indicator is flipped from its current selected state before the camera work
				// runs. Removing any queued 1001 first keeps at most one toggle pending.
				updateLightIndicator(lightImage != null && !lightImage.isSelected());
				lightHandler.removeMessages(1001);
				lightHandler.sendEmptyMessage(1001);
			} else {
				launchShortcut(path);
			}
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("type", "popular_flash_light");
			com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		}
	}

	/**
	 * Message 4097 asks the handler's owner to close the sidebar; nothing is sent when no handler
	 * was passed in.
	 */
	private void sendCallbackMessage() {
		if (callbackHandler != null) {
			Message msg = callbackHandler.obtainMessage(4097);
			msg.sendToTarget();
		}
	}

	// path is stored as "package;class"
	private void launchShortcut(String path) {
		// For "pkg;pkg.Main", parts[0] is "pkg", the package, and parts[1] is "pkg.Main", the
		// activity class handed to AppUtils.launchApp.
		String[] parts = path.split(";");
		if (parts != null && parts.length != 0) {
			AppUtils.launchApp(this.context, parts[0], parts[1]);
			sendCallbackMessage();
		}
	}

	/**
	 * Every long press logs one analytics event, even on a view that is not a tile. For a tile it
	 * opens the chooser seeded with the current shortcut and that tile's key, closes the sidebar,
	 * and returns true so no click follows.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean consumed = false;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", "popular_onLongClick");
		com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
		if (v == this.phoneLayout) {
			consumed = true;
			String path = LauncherSettings.getSidebarShortcut(context,
					"pref_sidebar_phone");
			chooseApp(path, "pref_sidebar_phone");
			sendCallbackMessage();
		}
		else if (v == this.cameraLayout) {
			consumed = true;
			String path = LauncherSettings.getSidebarShortcut(context,
					"pref_sidebar_camera");
			chooseApp(path, "pref_sidebar_camera");
			sendCallbackMessage();
		} else if (v == this.clockLayout) {
			consumed = true;
			String path = LauncherSettings.getSidebarShortcut(context,
					"pref_sidebar_clock");
			chooseApp(path, "pref_sidebar_clock");
			sendCallbackMessage();
		} else if (v == this.calculatorLayout) {
			consumed = true;
			String path = LauncherSettings.getSidebarShortcut(context,
					"pref_sidebar_calculator");
			chooseApp(path, "pref_sidebar_calculator");
			sendCallbackMessage();
		} else if (v == this.lightLayout) {
			consumed = true;
			String path = LauncherSettings.getSidebarShortcut(context,
					"pref_sidebar_flashlight");
			chooseApp(path, "pref_sidebar_flashlight");
			sendCallbackMessage();
		}
		return consumed;
	}
	
	/**
	 * Starts ChoseNotificationAppActivity's chooser with the current shortcut, the preference key
	 * it belongs to, and 68 as the last argument.
	 */
	private void chooseApp(String path, String key) {
		ChoseNotificationAppActivity.startChooser(context, path, key, 68);
	}

	/**
	 * The surface callbacks are empty because the holder is handed to the camera directly in the
	 * constructor and in toggleFlashlight, and no work waits on these events.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * SidebarFragment.onDestroy calls this; it releases the shared camera and unregisters the
	 * receiver. Each step swallows its own exception, so a camera already released or a receiver
	 * already removed does not block the other.
	 */
	@Override
	public void onReady() {
		super.onReady();
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
		}
		try {
			context.unregisterReceiver(lightChangeReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Uses flashOn to pick the direction. When on, it turns the flash off and releases the camera;
	 * when off, it opens the camera if needed and starts a torch preview. Either way it saves the
	 * new state, and the final broadcast always fires so the indicator follows flashOn.
	 */
	protected void toggleFlashlight() {
		PackageManager pm = this.context.getPackageManager();
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			try {
				if (flashOn) {
					// flashOn is true but no camera is held, so the light cannot be switched off
					// the normal way. The setting is cleared and the app's own process is ended.
					if (camera == null) {
						flashOn = false;
						LauncherSettings.setFlashlightEnabled(context, false);
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						Camera.Parameters parameters = camera.getParameters();
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						camera.stopPreview();
						camera.release();
						camera = null;
						flashOn = false;
						LauncherSettings.setFlashlightEnabled(context, false);

					}
				} else {
					if (camera == null) {
						camera = Camera.open();

					}
					Camera.Parameters parameters = camera.getParameters();
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					flashOn = true;
					LauncherSettings.setFlashlightEnabled(context, true);
				}

			} catch (Exception e) {
				try {
					if (camera != null) {
						Camera.Parameters parameters = camera.getParameters();
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(parameters);
						camera.stopPreview();
						camera.release();
						camera = null;
					}
				} catch (Exception ex) {
					if (camera != null) {
						camera.release();
						camera = null;
					}
				}
				// When the saved setting still says on, it is cleared and the process ends, so the
				// next start does not restore a flash that just failed; otherwise only the toast
				// shows.
				if (LauncherSettings.isFlashlightEnabled(context)) {
					LauncherSettings.setFlashlightEnabled(context, false);
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				Toast.makeText(this.context, R.string.unsupport,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			// Same handling as a failed toggle when the device reports no flash at all.
			if (LauncherSettings.isFlashlightEnabled(context)) {
				LauncherSettings.setFlashlightEnabled(context, false);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			Toast.makeText(this.context, R.string.unsupport,
					Toast.LENGTH_SHORT).show();
		}

		context.sendBroadcast(new Intent("com.kk.laucnher.ACTION_SIDEBRA_LIGHT_CHANGE"));
	}
}
