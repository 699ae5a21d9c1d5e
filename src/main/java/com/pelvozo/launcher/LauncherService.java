/*
 * Runs a notification toolbar and a floating sidebar, and can keep the service in the foreground,
 * with each feature chosen by the Intent action passed to onStartCommand. Turning the toolbar on
 * reads a ';'-separated tool list from settings and turns it into ToolbarItem slots. layoutToolbar
 * binds each slot to a PendingIntent that sends an operation code back into this service, and
 * refreshToolbar repaints the switch icons and posts the notification. The switch state fields are
 * shared by the connectivity receiver, the toggle operations and refreshToolbar. Starting the
 * sidebar registers RecentsReceiver and a preference listener, and stopping it removes them. After
 * each command the service stops itself once toolbar, sidebar and foreground mode are all
 * inactive.
 */
package com.pelvozo.launcher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelvozo.launcher.util.AppUtils;
import com.kk.notificationtoolbar.CleanToastView;
import com.kk.notificationtoolbar.NotificationToolbarMoreActivity;
import com.kk.sidebar.SidebarConfig;
import com.kk.sidebar.SidebarController;
import com.kk.sidebar.helper.SidebarHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 后台服务 
 * 1.通知栏我的工具 2.state bar侧边栏
 */
public class LauncherService extends Service {
	public static int launcherFlag = 49;

	//我的工具在通知栏的 notification id
	private static int NOTIFICATION_ID = 110;
	/**
	 * The same channel id is used to create the channel when the toolbar is turned on and to move
	 * the notification into it in refreshToolbar, so both places must agree.
	 */
	private static final String TOOLBAR_CHANNEL_ID = "notification_toolbar";
	//是否启动通知栏我的工具
	private boolean toolbarActive = false;
	/**
	 * Static, so it outlives one service instance; it is set when the sidebar starts and read by
	 * onConfigurationChanged together with a null check on sidebarOverlay.
	 */
	private static boolean sidebarActive;
    //是否正在运行侧边栏
	private boolean sidebarRunning = false;
	private static boolean DEBUG = false;
	/**
	 * One of the three flags checked before stopSelf; it is set by the keep-alive action with flag
	 * 200 and cleared by flag 201.
	 */
	private boolean foregroundActive=false;

	//Toolbar start-----------------------------
	private NotificationManager notificationManager;
	/**
	 * Created when the toolbar is turned on; refreshToolbar builds the posted notification from it
	 * each time.
	 */
	private NotificationCompat.Builder toolbarBuilder;
	/**
	 * Null whenever the toolbar is off, which makes refreshToolbar do nothing.
	 */
	private RemoteViews toolbarViews;
	/**
	 * Cached switch states that only choose which icon refreshToolbar draws; the receiver and the
	 * toggle operations update them.
	 */
	private boolean wifiEnabled;
	private boolean mobileDataEnabled;
	private boolean flashOn;
	/**
	 * Image view ids of the slots showing each switch kind. They are lists because the tool string
	 * may name the same switch more than once, and each occurrence adds its own id.
	 */
	private ArrayList<Integer> wifiSwitchIds = new ArrayList<>();
	private ArrayList<Integer> networkSwitchIds = new ArrayList<>();
	private ArrayList<Integer> flashSwitchIds = new ArrayList<>();
	/**
	 * Kept open only while the torch is on; toggleFlash releases it and sets it back to null when
	 * the torch goes off.
	 */
	private Camera camera;
	/**
	 * Created on first use and reused for every later cleanup result.
	 */
	private CleanToastView cleanToastView;
	//接收网络状态广播，刷新工具栏开关
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if ("con.kk.launcher.ACTION_MOBILE_STATE"
							.equals(action)) {
						mobileDataEnabled = intent.getBooleanExtra(
								"mobile_state", false);
						refreshToolbar();
					} else {
						try {
							ConnectivityManager conn = (ConnectivityManager) context
									.getSystemService(
											Context.CONNECTIVITY_SERVICE);
							NetworkInfo mobile = conn
									.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							NetworkInfo wifi = conn
									.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
							wifiEnabled = wifi.isConnectedOrConnecting();
							mobileDataEnabled = isMobileDataEnabled();
							refreshToolbar();
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	};
	/**
	 * Extra keys written into the toolbar PendingIntents by layoutToolbar and read back in
	 * onStartCommand.
	 */
	private static final String EXTRA_TOOLS_NOTIFY_COMPONENT = "extra_tools_notify_com";
	private static final String EXTRA_TOOLS_NOTIFY_OPERATION = "extra_tools_notify_operation";
	
	/**
	 * Operation codes travel inside posted PendingIntents and are matched in onStartCommand's
	 * switch. A missing extra reads as -1 and falls to the default branch.
	 */
	private static final int OPERATION_CLEANUP = 0;
	private static final int OPERATION_SHOW_MAIN = 1;
	private static final int OPERATION_SWITCHER_WIFI = 2;
	private static final int OPERATION_SWITCHER_MOBILE = 3;
	private static final int OPERATION_SWITCHER_FLASH = 4;
	private static final int OPERATION_SHOW_ALL_APPS = 5;
	
	private static final int OPERATION_RUN_COMPONENT = 10;
	
	/**
	 * These two codes switch the whole toolbar on and off, rather than acting on a single slot.
	 */
	private static final int OPERATION_NOTIFY_ON = 100;
	private static final int OPERATION_NOTIFY_OFF = 101;
	//保存自定义条目
	final class ToolbarItem {

		/**
		 * One toolbar slot. parentId is the clickable container, and imageId and textId are its
		 * children. All three are 0 for entries past the layout's five slots.
		 */
		private Bitmap icon;
		private String label;
		private String component;
		private int operation;
		int parentId;
		int imageId;
		int textId;

		public ToolbarItem(Bitmap icon, String label, int operation, String component, int parentId, int imageId, int textId) {
			super();
			this.icon = icon;
			this.label = label;
			this.component = component;
			this.operation = operation;
			this.parentId = parentId;
			this.imageId = imageId;
			this.textId = textId;
		}

	}
	/**
	 * 清理任务
	 */
	final class CleanupTask extends AsyncTask { 
		/**
		 * appContext is set in onPreExecute on the main thread before doInBackground runs.
		 */
		Context appContext;
		String releasedText = "";
		String remainText = "";
		long totalMemory = 0;
		long remainMemory = 0;
		long startMemory;
		boolean started;

		/**
		 * Runs the cleanup off the main thread; the returned value is always Integer 0 and is only
		 * cast in onPostExecute.
		 */
		protected final Object doInBackground(Object... params) {
			return measureMemory();
		}

		/**
		 * The released size is the used memory stored by the previous run minus the used memory
		 * now, both shifted right by 20 to get MiB. For example, stored 1610612736 (1536 MiB)
		 * against now 1073741824 (1024 MiB) gives 512 and the "released" message. On a first run
		 * the stored value is 0, so the result is negative and the "nothing to release" message
		 * shows.
		 */
		protected final void onPostExecute(Object result) {
			super.onPostExecute((Integer) result);
			
			SharedPreferences pref = appContext.getSharedPreferences("cleanup_widget_pref", 0);
			
			// Float arithmetic followed by the int cast truncates any fractional MiB.
			float remain = (remainMemory >> 20);
			int releasedSize = (int)((startMemory>>20) - remain);
			if (releasedSize <= 0) {
				if (cleanToastView == null) {
					cleanToastView = new CleanToastView(appContext);
				}
				cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_nothing_to_release, releasedSize));
				cleanToastView.show();
			} else {
				if (cleanToastView == null) {
					cleanToastView = new CleanToastView(appContext);
				}
				cleanToastView.setMessage(getString(R.string.cleaner_widget_toast_have_release, releasedSize));
				cleanToastView.show();
			}
			
			// Stores the current used memory as the baseline for the next run's comparison.
			pref.edit().putLong("RemainMemorySize", remainMemory).commit();
		}

		protected final void onPreExecute() {
			appContext = getApplicationContext();
			SharedPreferences pref = appContext.getSharedPreferences("cleanup_widget_pref", 0);
			// The baseline defaults to 0 when no earlier run stored one.
			startMemory = pref.getLong("RemainMemorySize", 0);
			started = true;
			super.onPreExecute();
		}

		/**
		 * Cleans first, then measures. remainMemory is total minus available, that is, memory in
		 * use after the clean.
		 */
		private Integer measureMemory() {
			com.kk.cleanupwidget.MemoryManager.clean(getApplicationContext());
			totalMemory = com.kk.cleanupwidget.MemoryManager.getTotalMemory();
			remainMemory = totalMemory
					- com.kk.cleanupwidget.MemoryManager.getAvailableMemory(appContext);
			remainText = com.kk.cleanupwidget.MemoryFormatter
					.format(remainMemory);
			releasedText = com.kk.cleanupwidget.MemoryFormatter
					.format(com.kk.cleanupwidget.MemoryManager.getAvailableMemory(appContext));
			return Integer.valueOf(0);
		}
	}

	//---------------------------------------

	private static final String ACTION_NOTIFICATION_TOOLBAR="com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR";
	//启动,停止侧边栏
	private static final String ACTION_SIDEBAR = "com.pelvozo.launcher.LauncherService.ACTION_SIDEBAR";
	private static final String ACTION_NOT_BE_KILL = "com.pelvozo.launcher.LauncherService.ACTION_NOT_BE_KILL";

	@Override
	public IBinder onBind(Intent intent) {
		// The service only supports being started, not bound.
		return null;
	}
	@Override
	public void onCreate() {
		// Attaches the sidebar helper once per service instance; the command handlers below
		// re-attach it after each command.
		super.onCreate();
		if (sidebarHelper==null) {
			sidebarHelper=new SidebarHelper(this);
			sidebarHelper.attach(LauncherService.this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent skips all handling and just returns super's restart mode.
		if (intent != null) {
			int intentFlags = intent.getFlags();
			String action = intent.getAction();
			if (ACTION_NOTIFICATION_TOOLBAR.equals(action)) {
				int operation = intent.getIntExtra(EXTRA_TOOLS_NOTIFY_OPERATION, -1);
				switch (operation) {
				case OPERATION_CLEANUP:
					collapseStatusBar(getApplicationContext());
					this.new CleanupTask().execute();
					break;
				case OPERATION_SHOW_MAIN:
					collapseStatusBar(getApplicationContext());
					NotificationToolbarMoreActivity.start(getApplicationContext());
					break;
				case OPERATION_SWITCHER_WIFI:
					// The local state is flipped before the system call, so the icon updates at
					// once. The connectivity receiver later overwrites the state with the real
					// Wi-Fi status.
					wifiEnabled = !wifiEnabled;
					WifiManager wm = (WifiManager)
							getSystemService(Context.WIFI_SERVICE);
					wm.setWifiEnabled(wifiEnabled);
					refreshToolbar();
					break;
				case OPERATION_SWITCHER_MOBILE:
					// Same optimistic flip as Wi-Fi; the mobile-state broadcast or a connectivity
					// change corrects it later.
					mobileDataEnabled = !mobileDataEnabled;
					AppUtils.setMobileDataEnabled(
							getApplicationContext(), mobileDataEnabled);
					refreshToolbar();
					break;
				case OPERATION_SWITCHER_FLASH:
					toggleFlash();
					refreshToolbar();
					break;
					// 显示所有程序
				case OPERATION_SHOW_ALL_APPS:
					// Opens the launcher in a new task with the all-apps extra, then broadcasts so
					// a running launcher can react too.
					Intent intents = new Intent(getApplicationContext(), Launcher.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("EXTRA_IS_START_ALL_APPS", true);
					startActivity(intents);
					sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_ALL_APPS"));
					collapseStatusBar(getApplicationContext());
					break;
				case OPERATION_RUN_COMPONENT:
					collapseStatusBar(getApplicationContext());
					// The flattened component string put in by layoutToolbar. A failed launch is
					// swallowed, so tapping an uninstalled app does nothing.
					String flatComp = intent.getStringExtra(EXTRA_TOOLS_NOTIFY_COMPONENT);
					Intent startMyAppl = new Intent(Intent.ACTION_MAIN);
                    startMyAppl.addCategory("android.intent.category.LAUNCHER");
                    startMyAppl.addFlags(270532608);
                    startMyAppl.setComponent(ComponentName.unflattenFromString(flatComp));
                    try {
						getApplicationContext().startActivity(startMyAppl);
					} catch (Exception e) {
					}
					break;
				case OPERATION_NOTIFY_ON:
					notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					// From API 26 a notification needs a channel; low importance keeps the toolbar
					// silent.
					if (Build.VERSION.SDK_INT >= 26) {
						notificationManager.createNotificationChannel(new NotificationChannel(TOOLBAR_CHANNEL_ID,
								getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
					}
					boolean switcherOn = true;
					// Ongoing, so the user cannot swipe the toolbar away; its visible layout comes
					// from toolbarViews set below.
					toolbarBuilder = new NotificationCompat.Builder(getApplicationContext());
					toolbarBuilder.setAutoCancel(true);
					toolbarBuilder.setOngoing(switcherOn);
					toolbarBuilder.setContentText("Hello");
					toolbarBuilder.setContentTitle("Notification");
					toolbarBuilder.setSmallIcon(R.drawable.notification_toolbar_samll_icon);
					toolbarBuilder.setWhen(System.currentTimeMillis());

					String notifyData = com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings.getNotificationToolbarTools(getApplicationContext());
					toolbarViews = new RemoteViews(getPackageName(), R.layout.notify_tools);

					// Order matters: parsing fills the switch id lists and items, layoutToolbar
					// binds them, and only then do the receivers and state reads below check those
					// lists.
					ArrayList<ToolbarItem> items = new ArrayList<LauncherService.ToolbarItem>();
					parseToolbarItems(notifyData, items);
					layoutToolbar(items);
					toolbarBuilder.setContent(toolbarViews);

					// Connectivity receivers are needed only when a Wi-Fi or mobile switch is
					// shown.
					if (wifiSwitchIds.size() > 0 || networkSwitchIds.size() > 0) {
						registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
						// From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
						AppUtils.registerReceiver(this, connectivityReceiver, new IntentFilter("con.kk.launcher.ACTION_MOBILE_STATE"));
					}
					if (flashSwitchIds.size() > 0) {

						PackageManager pm = getPackageManager();
						// camera is non-null only if the torch was left on; otherwise the initial
						// state is off.
						if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH) && this.camera != null) {
							Camera.Parameters params = camera.getParameters();
							this.flashOn = (params != null) && (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode()));
						} else {
							this.flashOn = false;
						}
					}

					if (networkSwitchIds.size() > 0) {
						mobileDataEnabled = isMobileDataEnabled();
					}
					// Posts the notification, and marks the toolbar active so the stopSelf check
					// below keeps the service running.
					refreshToolbar();
					toolbarActive = true;
					if (sidebarHelper==null) {
						sidebarHelper=new SidebarHelper(this);
					}
					sidebarHelper.attach(LauncherService.this);
					break;
				case OPERATION_NOTIFY_OFF:
					// Cancelling and nulling toolbarViews makes any later refreshToolbar call do
					// nothing.
					if (notificationManager != null)
						notificationManager.cancel(NOTIFICATION_ID);
					toolbarViews = null;
					if (connectivityReceiver != null) {
						// unregisterReceiver throws when the receiver was never registered, for
						// example when no network switch was shown, hence the empty catch.
						try {
							unregisterReceiver(connectivityReceiver);
						} catch (Exception ex) {
						}
					}
					// Turning the torch off here also releases the camera.
					if (flashOn) {
						toggleFlash();
					}
					if (wifiSwitchIds != null) {
						wifiSwitchIds.clear();
						networkSwitchIds.clear();
						flashSwitchIds.clear();
					}
					toolbarActive = false;
					if (sidebarHelper==null) {
						sidebarHelper=new SidebarHelper(this);
					}
					sidebarHelper.attach(LauncherService.this);
					break;

				default:
					break;
				}
			}
			else if (action.equals(ACTION_SIDEBAR)) {
				// For this action the intent flags carry a command code: 300 starts the sidebar
				// and 301 stops it.
				switch (intentFlags) {
				case 300:// sidebar start
					// The sidebarRunning guard keeps a repeated start from registering the
					// receiver and listener twice.
					if (!sidebarRunning) {
						sidebarManager = SidebarConfig.getInstance(this);
						sidebarOverlay = new SidebarController(this);

						recentsReceiver = new RecentsReceiver();
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY");
						filter.addAction("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY");
						filter.addAction("com.pelvozo.launcher.toucher.ACTION_HANDLE_HIDE");
						filter.addAction("com.pelvozo.launcher.toucher.ACTION_HANDLE_SHOW");
						filter.addAction("com.pelvozo.launcher.toucher.ACTION_TOGGLE_OVERLAY");
						filter.addAction("android.intent.action.ACTION_SHUTDOWN");
						// From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
						AppUtils.registerReceiver(this, recentsReceiver, filter);
						prefs = PreferenceManager.getDefaultSharedPreferences(this);
						// A null key makes the overlay apply the whole set of preferences once
						// before listening for single changes.
						applySidebarSettings(this, prefs, null);
						prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
							public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
								// Only sidebar-related keys trigger a reload; any other preference
								// change is ignored.
								if (("adjust_handle".equals(key)) || ("animate".equals(key)) || ("auto_hide_handle".equals(key))
										|| ("drag_handle_color".equals(key)) || ("drag_handle_enable".equals(key)) || ("drag_handle_location_new".equals(key))
										|| ("drag_handle_opacity".equals(key)) || ("pref_drag_handle_transparent".equals(key)) || ("handle_height_land".equals(key))
										|| ("handle_height_port".equals(key)) || ("handle_pos_start_relative_land".equals(key)) || ("handle_pos_start_relative_port".equals(key))
										|| ("show_rambar".equals(key)) || ("start_on_boot".equals(key))) {
									applySidebarSettings(LauncherService.this, sp, key);
								}
							}
						};
						prefs.registerOnSharedPreferenceChangeListener(prefsListener);
						LauncherService.sidebarActive = true;
						this.sidebarRunning = true;
					}
					
					if (sidebarHelper==null) {
						sidebarHelper=new SidebarHelper(this);
					}
					sidebarHelper.attach(LauncherService.this);
					
					break;
				case 301:// sidebar stop
					// Stop undoes start in reverse: receiver first, then hide the overlay and
					// release its handle.
					if(sidebarRunning){//sidebar 已经存在
						if (recentsReceiver != null) {
							try {
								unregisterReceiver(recentsReceiver);
							} catch (Exception ex) {
							}
						}

						if (sidebarOverlay != null){
							sidebarOverlay.hideOverlay();
							sidebarOverlay.releaseHandle();
							// The listener is removed only when an overlay exists, which start
							// always creates together with it.
							prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
						}
						this.sidebarRunning = false;
					}
					if (sidebarHelper==null) {
						sidebarHelper=new SidebarHelper(this);
					}
					sidebarHelper.attach(LauncherService.this);

					break;

				default:
					break;
				}

			}else if (action.equals(ACTION_NOT_BE_KILL)) {
				switch (intentFlags) {
				// Flag 200 turns on keep-alive. startForeground runs only below API 18, and above
				// it only the flag is set. Returning START_STICKY here skips the stopSelf check
				// below.
				case 200: {//notBeKill start
					if(Build.VERSION.SDK_INT<18){
						startForeground(42,new Notification());
					}
					
					this.foregroundActive=true;
					
					return START_STICKY;
				}
				case 201: {//notBeKill stop
					// Flag 201 leaves the foreground state and removes its notification.
					stopForeground(true);
					this.foregroundActive=false;
					break;
				}
				default:
					break;
				}

			}
			
			Log.e(">>>>>>>>>>>>>>>>>>" + action, "laucherservice的个数"+toolbarActive+sidebarRunning+foregroundActive);
			
			// Stops the service only when no feature needs it, checked after every command.
			if (!toolbarActive && (!sidebarRunning) && (!this.foregroundActive)) {
				stopSelf();
			}

		}
		// Super decides the restart mode for every path except keep-alive start.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 手机网络是否开启
	 */
	public final boolean isMobileDataEnabled() {
		// Returns false without any reflection when the network operator name is empty. Otherwise
		// it calls getMobileDataEnabled through reflection and reads the result through its string
		// form. Any reflection failure also returns false.
		boolean isEnabled = false;
		String simOperatorName = ((TelephonyManager) getSystemService(
				Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		if (simOperatorName != null && simOperatorName.length() != 0) {
			if (Build.VERSION.SDK_INT >= 9) {
				ConnectivityManager conn = (ConnectivityManager)
						getSystemService(Context.CONNECTIVITY_SERVICE);
				try {
					Object mobile = conn.getClass().getMethod("getMobileDataEnabled")
					.invoke(conn);
					if (mobile != null) {
						isEnabled = Boolean.valueOf(mobile.toString());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					isEnabled = false;
				}
			}
		}
		return isEnabled;
	}

	private void toggleFlash() {
		// Does nothing on devices without a flash. Otherwise the camera is opened lazily, and the
		// torch is turned on by setting torch mode and starting the preview. Turning it off stops
		// the preview and releases the camera.
		if (getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			try {
				if (camera == null)
					camera = Camera.open();
				if (flashOn) {
					camera.stopPreview();
					camera.release();
					camera = null;
					flashOn = false;
				} else {
					Camera.Parameters params = camera
							.getParameters();
					params
							.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
					camera.startPreview();
					flashOn = true;
				}
				refreshToolbar();
			} catch (Exception ex) {
				// On any failure the camera is released and the state is reset to off, so the next
				// toggle starts from a fresh open.
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
					flashOn = false;
				}
			}
		}
	}

	private static void collapseStatusBar(Context context) {
		// Tries collapsePanels through reflection first; if that fails, it falls back to a method
		// named collapse, and a second failure is only logged.
		try {
			Class<?> activityManager = Class
					.forName("android.app.StatusBarManager");
			Object activityStub = context.getSystemService("statusbar");
			Method activity;
			int currentVersion = android.os.Build.VERSION.SDK_INT;
			activity = activityManager.getMethod("collapsePanels");
			activity.setAccessible(true);
			activity.invoke(activityStub);
		} catch (Exception ex) {
			try {
				Class<?> activityManager = Class
						.forName("android.app.StatusBarManager");
				Object activityStub = context.getSystemService("statusbar");
				Method activity = activityManager.getMethod("collapse");
				activity.invoke(activityStub);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private void layoutToolbar(ArrayList<ToolbarItem> items) {

		// Slot 5 is fixed to the "show main" screen with request code 1, separate from the
		// configurable slots.
		toolbarViews.setOnClickPendingIntent(
				R.id.tools_notify_parent5,
				PendingIntent.getService(
						getApplicationContext(),
						1,
						new Intent(ACTION_NOTIFICATION_TOOLBAR).setClass(getApplicationContext(), LauncherService.class)
						.putExtra(
								EXTRA_TOOLS_NOTIFY_OPERATION,
								OPERATION_SHOW_MAIN),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		// Each item uses its parentId as the request code, so every slot gets its own
		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same
		// code.
		for (ToolbarItem item : items) {

			toolbarViews.setImageViewBitmap(item.imageId, item.icon);
			toolbarViews.setTextViewText(item.textId, item.label);

			// Only app shortcuts carry the component extra that onStartCommand unflattens to
			// launch them.
			if (item.operation == OPERATION_RUN_COMPONENT) {
				toolbarViews.setOnClickPendingIntent(
						item.parentId,
						PendingIntent.getService(getApplicationContext(),
								item.parentId,
								new Intent(ACTION_NOTIFICATION_TOOLBAR).setClass(getApplicationContext(), LauncherService.class)
								.putExtra(EXTRA_TOOLS_NOTIFY_OPERATION, item.operation)
								.putExtra(EXTRA_TOOLS_NOTIFY_COMPONENT, item.component),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
								));
			} else {
				toolbarViews.setOnClickPendingIntent(
						item.parentId,
						PendingIntent.getService(getApplicationContext(),
								item.parentId,
								new Intent(ACTION_NOTIFICATION_TOOLBAR).setClass(getApplicationContext(), LauncherService.class)
								.putExtra(EXTRA_TOOLS_NOTIFY_OPERATION, item.operation),
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
								));
			}
		}
	}
	private void parseToolbarItems(String notifyData, ArrayList<ToolbarItem> items) {

		// Entry i takes layout slot i, so an unresolvable entry still uses up its slot. For
		// example, in "a;b;c" the third entry goes to slot 3 even when "b" yields no item.
		String[] names = notifyData.split(";");
		// The lists are cleared on every parse so switch ids from a previous toolbar layout are
		// not repainted.
		if (wifiSwitchIds == null) {
			wifiSwitchIds = new ArrayList<Integer>();
		} else {
			wifiSwitchIds.clear();
		}
		if (networkSwitchIds == null) {
			networkSwitchIds = new ArrayList<Integer>();
		} else {
			networkSwitchIds.clear();
		}
		if (flashSwitchIds == null) {
			flashSwitchIds = new ArrayList<Integer>();
		} else {
			flashSwitchIds.clear();
		}
		//顺序不能变
		int ids[][] = {
				{R.id.tools_notify_parent1, R.id.tools_notify_image1, R.id.tools_notify_text1},
				{R.id.tools_notify_parent2, R.id.tools_notify_image2, R.id.tools_notify_text2},
				{R.id.tools_notify_parent3, R.id.tools_notify_image3, R.id.tools_notify_text3},
				{R.id.tools_notify_parent4, R.id.tools_notify_image4, R.id.tools_notify_text4},
				{R.id.tools_notify_parent6, R.id.tools_notify_image6, R.id.tools_notify_text6},
		};

		
		Resources r = getApplicationContext().getResources();
		LauncherModel model = LauncherApp.getInstance().getModel();
		PackageManager manager = getApplicationContext().getPackageManager();
		
		for (int i = 0; i < names.length; i++) {
			// 超出布局位置的条目使用 0 作为 id
			int parentId = 0;
			int imageId = 0;
			int textId = 0;
			// Entries from the sixth onward keep ids 0.
			if (i < ids.length) {
				parentId = ids[i][0];
				imageId = ids[i][1];
				textId = ids[i][2];
			}
			ToolbarItem item = null;
			if (TextUtils.equals(names[i], NotificationToolbarMoreActivity.TOOL_ALL_APPS)) {// 所有应用
				item = new ToolbarItem(
						((BitmapDrawable) r.getDrawable(R.drawable.tool_app)).getBitmap(),
						r.getString(R.string.kk_switch_all_apps),
						OPERATION_SHOW_ALL_APPS,
						names[i],
						parentId,
						imageId,
						textId
						);

			}else if (TextUtils.equals(names[i], NotificationToolbarMoreActivity.TOOL_WIFI)) {
				item = new ToolbarItem(
						((BitmapDrawable) r.getDrawable(R.drawable.switch_wifi_off)).getBitmap(),
						r.getString(R.string.switcher_wifi),
						OPERATION_SWITCHER_WIFI,
						names[i],
						parentId,
						imageId,
						textId
						);
				// Registering the image id lets refreshToolbar swap this slot's icon between on
				// and off.
				wifiSwitchIds.add(Integer.valueOf(imageId));

			}else if (TextUtils.equals(names[i], NotificationToolbarMoreActivity.TOOL_MOBILE_DATA)) {
				item = new ToolbarItem(
						((BitmapDrawable) r.getDrawable(R.drawable.switch_network_off)).getBitmap(),
						r.getString(R.string.kk_switch_apnswitch),
						OPERATION_SWITCHER_MOBILE,
						names[i],
						parentId,
						imageId,
						textId
						);
				networkSwitchIds.add(Integer.valueOf(imageId));

			}else if (TextUtils.equals(names[i], NotificationToolbarMoreActivity.TOOL_FLASHLIGHT)) {
				item = new ToolbarItem(
						((BitmapDrawable) r.getDrawable(R.drawable.switch_flash_light_state_off)).getBitmap(),
						r.getString(R.string.kk_switch_torch),
						OPERATION_SWITCHER_FLASH,
						names[i],
						parentId,
						imageId,
						textId
						);
				flashSwitchIds.add(Integer.valueOf(imageId));

			}else if (TextUtils.equals(names[i], NotificationToolbarMoreActivity.TOOL_BOOST)) {
				item = new ToolbarItem(
						((BitmapDrawable) r.getDrawable(R.drawable.notification_toolbar_clean_large_icon)).getBitmap(),
						r.getString(R.string.kk_switch_boost),
						OPERATION_CLEANUP,
						names[i],
						parentId,
						imageId,
						textId
						);
			} else {
				try {
					// Any name that is not a built-in tool is treated as a flattened
					// ComponentName. If it cannot be resolved, the resulting exception is caught
					// and no item is made.
					ComponentName component = ComponentName.unflattenFromString(names[i]);
					Intent intent = new Intent();
					intent.setComponent(component);
					ResolveInfo info = manager.resolveActivity(intent, 0);
					AppInfo appInfo = new AppInfo(manager, info, model.iconCache, null);
					item = new ToolbarItem(
							appInfo.iconBitmap, 
							appInfo.title.toString(), 
							OPERATION_RUN_COMPONENT,
							names[i],
							parentId,
							imageId,
							textId
							);
				} catch (Exception e) {
				}
			}
			if (item!=null) {
				items.add(item); 
			}

		}
	}
	/**
	 * Repaints each registered switch image from the cached state, then rebuilds and reposts the
	 * notification under the same id so it updates in place. toolbarViews is the same object set
	 * as the builder's content, so these changes appear in the next build.
	 */
	public final void refreshToolbar() {
		if (toolbarViews != null) {
			for (int i = 0; i < flashSwitchIds.size(); i++) {
				if (flashOn) {
					toolbarViews.setImageViewResource(
							flashSwitchIds.get(i),
							R.drawable.switch_flash_light_state_on
							);
				} else {
					toolbarViews.setImageViewResource(
							flashSwitchIds.get(i),
							R.drawable.switch_flash_light_state_off
							);
				}
			}
			for (int i = 0; i < networkSwitchIds.size(); i++) {
				if (mobileDataEnabled) {
					toolbarViews.setImageViewResource(
							networkSwitchIds.get(i),
							R.drawable.switch_network_on
							);
				} else {
					toolbarViews.setImageViewResource(
							networkSwitchIds.get(i),
							R.drawable.switch_network_off
							);
				}
			}
			for (int i = 0; i < wifiSwitchIds.size(); i++) {
				if (wifiEnabled) {
					toolbarViews.setImageViewResource(
							wifiSwitchIds.get(i),
							R.drawable.switch_wifi_on
							);
				} else {
					toolbarViews.setImageViewResource(
							wifiSwitchIds.get(i),
							R.drawable.switch_wifi_off
							);
				}
			}
			
			try {
				Notification notification = toolbarBuilder.build();
				// From Android 8 a notification shows only in a channel.
				if (Build.VERSION.SDK_INT >= 26) {
					// Rebuilding through recoverBuilder attaches the channel id on API 26 and
					// later.
					notification = Notification.Builder.recoverBuilder(this, notification)
							.setChannelId(TOOLBAR_CHANNEL_ID).build();
				}
				// Posting errors are swallowed, leaving the previous notification on screen.
				notificationManager.notify(NOTIFICATION_ID, notification);
			} catch (Exception ex) {
			}
		}
	}
	//Toolbar end----------------------------------------------------------
	
	private SidebarHelper sidebarHelper;
	//sidebar start--------------------------------------------
	private boolean handleVisible = true;
	/**
	 * Overlay, preferences, listener, receiver and config are all created together at sidebar
	 * start and are null before it.
	 */
	private com.kk.sidebar.SidebarController sidebarOverlay;
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
	private RecentsReceiver recentsReceiver;
	private com.kk.sidebar.SidebarConfig sidebarManager;

	/**
	 * Requires sidebar start to have created sidebarManager and sidebarOverlay. It reloads all
	 * preferences, then tells the overlay which key changed, where null stands for every key.
	 */
	public final void applySidebarSettings(Context context,SharedPreferences preferences, String key) {
		sidebarManager.loadPreferences(context, preferences);
		sidebarOverlay.onPreferenceChanged(key);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		try {
			// Hides a showing overlay when the configuration changes. If the sidebar never
			// started, the resulting exception is swallowed.
			if(sidebarOverlay.isOverlayShowing()) {
				recentsReceiver.hideSidebarOverlay();
			}

		} catch (Exception e) {
		}

		// Views are rebuilt only while the sidebar is active and an overlay exists.
		if (sidebarActive && sidebarOverlay != null) {
			sidebarOverlay.refreshViews();

		}
	}
	/**
	 * 接收侧边栏传来的广播
	 */
	public class RecentsReceiver extends BroadcastReceiver {

		private void showSidebarOverlay() {
			sidebarOverlay.showOverlay();
		}

		private void hideSidebarOverlay() {
			sidebarOverlay.hideOverlay();
		}

		/**
		 * Show and hide act only when the overlay is in the opposite state, while toggle flips it.
		 * A handle-show broadcast respects dragHandleEnabled, but a hide always hides. SCREEN_OFF
		 * is turned into the hide-overlay broadcast that this receiver then handles.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (DEBUG)
				Log.e("DEBUG","onReceive " + action);
			if ("com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY".equals(action)) {
				if (!sidebarOverlay.isOverlayShowing()) {
					if (DEBUG)
						Log.e("DEBUG","ACTION_SHOW_OVERLAY " + System.currentTimeMillis());
					showSidebarOverlay();
				}
			} else if ("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY".equals(action)) {
				if (sidebarOverlay.isOverlayShowing()) {
					hideSidebarOverlay();
				}
			} else if ("com.pelvozo.launcher.toucher.ACTION_HANDLE_SHOW".equals(action)) {
				handleVisible = true;
				if (sidebarManager.dragHandleEnabled)// 判断是否显示悬浮侧边栏的handle bar
					sidebarOverlay.getHandleWindow().show();
			} else if ("com.pelvozo.launcher.toucher.ACTION_HANDLE_HIDE".equals(action)) {
				handleVisible = false;
				sidebarOverlay.getHandleWindow().hide();
			} else if ("com.pelvozo.launcher.toucher.ACTION_TOGGLE_OVERLAY".equals(action)) {
				if (sidebarOverlay.isOverlayShowing()) {
					hideSidebarOverlay();
				} else {
					showSidebarOverlay();
				}
			} else if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
			} else if ("android.intent.action.SCREEN_OFF".equals(action)) {
				sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
			}
		}
	}
	//sidebar end-----------------------------------------------------

}
