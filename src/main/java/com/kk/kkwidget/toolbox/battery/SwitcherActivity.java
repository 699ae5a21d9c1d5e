/*
 * Shows a list of eleven device toggles and keeps each row in step with the live system setting.
 * The items list is the shared state: its positions are fixed by the order built in onCreate, and
 * every receiver, observer, refresh method, click case and the adapter reach rows by those fixed
 * indexes. A click writes the new value through a system service, the settings provider or a
 * reflective call, then stores the row's new state and redraws. Receivers and observers reread the
 * system value and either notify the adapter directly or post a message through RefreshHandler;
 * onDestroy unregisters each of them.
 */
package com.kk.kkwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Rows 0 to 10 are, in order: wifi, mobile data, ringer, brightness, screen timeout, sync,
 * rotation, GPS, bluetooth, haptic feedback and wifi hotspot.
 */
public class SwitcherActivity extends Activity {

	private LocationManager locationManager;
	private WifiManager wifiManager;

	private RefreshHandler handler;
	private ListView listView;
	private SwitcherAdapter adapter;
	/**
	 * Indexed by SwitchOption.brightnessLevel (0 to 3); the click handler also uses this array's
	 * length to wrap the level.
	 */
	private int[] brightnessIcons = { R.drawable.switch_brightness_low, R.drawable.switch_brightness_middle,
			R.drawable.switch_brightness_high, R.drawable.switch_brightness_auto };

	/**
	 * Parallel to brightnessIcons: the value written for each level, where -1 makes
	 * setScreenBrightness switch to automatic mode instead of writing a value.
	 */
	private int[] brightnessLevels = { 64, 128, 192, -1 };

	/**
	 * Indexed by the stored ringer mode, which the click handler keeps in 0 to 2 by cycling modulo
	 * 3.
	 */
	private int[] ringerIcons = { R.drawable.switch_ringer_off_vibrate_off, R.drawable.switch_ringer_off_vibrate_on,
			R.drawable.switch_ringer_on_vibrate_off, };

	/**
	 * Indexed by timeoutLevel 0 to 5, as bucketed by refreshScreenTimeout.
	 */
	private int[] timeoutIcons = { R.drawable.switch_screentimeout_10s, R.drawable.switch_screentimeout_30s,
			R.drawable.switch_screentimeout_1m, R.drawable.switch_screentimeout_5m, R.drawable.switch_screentimeout_10m,
			R.drawable.switch_screentimeout_infinity };

	/**
	 * Positions 2, 3 and 4 hold SwitchOption instances and are cast to it wherever they are read;
	 * every other position is a plain SwitchItem.
	 */
	private ArrayList<SwitchItem> items = new ArrayList<SwitchItem>();

	// ConnectivityManager.CONNECTIVITY_ACTION
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if ((intent != null) && (intent.getAction() != null))
				try {
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Any failure here is swallowed and leaves the list as it was.
					items.get(0).enabled = wifiManager.isWifiEnabled();
					// Both the wifi row and the mobile data row are reread on every connectivity
					// change, then the list is redrawn at once.
					refreshMobileDataState();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
		}
	};

	// AudioManager.RINGER_MODE_CHANGED_ACTION
	private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(
					com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.AUDIO_SERVICE);
			// Storing the mode on row 2 is what lets getView pick the matching ringer icon.
			int ringerMode = audioManager.getRingerMode();
			((SwitchOption) items.get(2)).ringerMode = ringerMode;
			requestRefresh();
		}
	};

	// Settings.System.SCREEN_BRIGHTNESS
	/* 屏幕亮度变化观察者 */
	private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
		@Override
		public final void onChange(boolean selfChange) {
			// Registered for both the brightness value and the brightness mode, so switching to
			// automatic also lands here and moves the row to level 3.
			refreshBrightnessState();
			adapter.notifyDataSetChanged();
		}
	};

	// BluetoothAdapter.ACTION_STATE_CHANGED
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			try {
				// A missing extras bundle throws and is swallowed. Only the TURNING_ON and
				// TURNING_OFF states change the row, so it flips when a transition starts; the
				// check on the current value skips redundant redraws.
				int bluetoothState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
				if ((bluetoothState == BluetoothAdapter.STATE_TURNING_ON) && (!items.get(8).enabled)) {
					items.get(8).enabled = true;
					adapter.notifyDataSetChanged();
				} else if (bluetoothState == BluetoothAdapter.STATE_TURNING_OFF && items.get(8).enabled) {
					items.get(8).enabled = false;
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
			}
		}
	};

	// Settings.System.ACCELEROMETER_ROTATION
	private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			refreshRotationState(getApplicationContext());
			adapter.notifyDataSetChanged();
		}
	};

	// SyncManager.SYNC_CONN_STATUS_CHANGED
	private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.android.sync.SYNC_CONN_STATUS_CHANGED")) {
				refreshSyncState();
				adapter.notifyDataSetChanged();
			}
		}
	};

	// Settings.Secure.LOCATION_PROVIDERS_ALLOWED
	private ContentObserver locationObserver = new ContentObserver(null) {
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// This observer has no Handler, so onChange runs on a binder thread; the row is set
			// here and the redraw is handed to the main-thread RefreshHandler through
			// requestRefresh.
			boolean gpsProviderStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			items.get(7).enabled = gpsProviderStatus;
			requestRefresh();
		}
	};

	// Settings.System.SCREEN_OFF_TIMEOUT
	private ContentObserver timeoutObserver = new ContentObserver(null) {
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Same pattern as the location observer: bucket the new timeout into row 4's level,
			// then redraw via the handler.
			refreshScreenTimeout();
			requestRefresh();
		}
	};

	// Settings.System.HAPTIC_FEEDBACK_ENABLED
	private ContentObserver hapticObserver = new ContentObserver(null) {
		@Override
		public final void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Rereads the setting into row 9, then redraws through the handler.
			refreshHapticState();
			requestRefresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.battery_swither));
		}

		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

		// The order of these adds defines the index of each row; inserting or reordering rows
		// means updating every items.get(n), every click case and the position checks in getView.
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_wifi_off), getString(R.string.switcher_wifi),
				false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_network_off), getString(R.string.switcher_mobile_data),
				false));
		items.add(new SwitchOption(getResources().getDrawable(R.drawable.switch_ringtone), getString(R.string.switcher_ring_mode)));
		items.add(new SwitchOption(getResources().getDrawable(R.drawable.switch_brightness), getString(R.string.switcher_brightness)));
		items.add(new SwitchOption(getResources().getDrawable(R.drawable.switch_sleep_time), getString(R.string.switcher_screen_sleep)));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_sync_off), getString(R.string.switcher_auto_sync), false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_auto_rotate_off), getString(R.string.switcher_screen_rotate),
				false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_gps_off), getString(R.string.switcher_gps_mode), false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_bluetooth_off), getString(R.string.switcher_bluetooth), false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_feedback), getString(R.string.switcher_feedback), false));
		items.add(new SwitchItem(getResources().getDrawable(R.drawable.switch_wifiap), getString(R.string.switcher_wifiap), false));
		this.setContentView(R.layout.battery_switcher);
		listView = (ListView) this.findViewById(R.id.switcher_list);
		// These refresh calls run before the adapter exists, so they only set row fields and
		// nothing is redrawn yet.
		refreshMobileDataState();

		refreshBrightnessState();

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// With no bluetooth adapter the row stays off as constructed.
			items.get(8).enabled = bluetoothAdapter.isEnabled();
		}

		items.get(7).enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		refreshRotationState(this);

		refreshSyncState();

		refreshHapticState();

		final Method m;
		try {
			// The hotspot state is read by reflection and parsed from its string form; 13 turns
			// row 10 on, any other value turns it off, and the caught exceptions leave the row off
			// as constructed.
			m = wifiManager.getClass().getMethod("getWifiApState");
			final int state = Integer.parseInt(m.invoke(wifiManager, (Object[]) null).toString());
			if (state == 13) {
				items.get(10).enabled = true;
			} else {
				items.get(10).enabled = false;
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e1) {
		}

		refreshScreenTimeout();
		// The adapter is created only after every row is filled, so the first draw shows real
		// state.
		adapter = new SwitcherAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// bool is always true, so each "status ? false : bool" below is simply the
				// negation of status.
				boolean bool = true;
				SwitchItem item = items.get(position);
				// status starts as the row's current value; each case sets the new value, which is
				// written back to the row after the switch. Cases that return skip that write and
				// the redraw, so the row keeps its old state.
				boolean status = item.enabled;
				switch (position) {
				case 0: {
					// WIFI
					try {
						// Turning wifi on first asks to turn the hotspot off; row 10 goes off only
						// if that call reports success.
						if (!status && setHotspotEnabled(false)) {
							items.get(10).enabled = false;
						}
						WifiManager manager = (WifiManager) getSystemService(WIFI_SERVICE);
						manager.setWifiEnabled(status ? false : bool);
						status = status ? false : bool;
					} catch (Exception e) {
						// The row flips even when the wifi call throws.
						status = status ? false : bool;
					}
					break;
				}
				case 1: {
					// 移动数据
					TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// With no network operator name, or on SDK levels below 9, the click returns
					// and the row is left unchanged.
					String simOperatorName = telephonyManager.getNetworkOperatorName();
					if ((simOperatorName != null) && (simOperatorName.length() != 0)) {
						if (Build.VERSION.SDK_INT >= 9) {
							ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
							try {
								connectivityManager.getClass()
										.getMethod("setMobileDataEnabled", new Class[] { Boolean.TYPE })
										.invoke(connectivityManager, new Object[] { status ? false : bool });
								// The toggle flips only when the reflective call succeeds. The next
								// connectivity broadcast rereads the real value through
								// refreshMobileDataState.
								status = status ? false : bool;
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
						return;
					}
					return;
				}
				case 2: {
					// 响铃模式
					AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
					SwitchOption opt = (SwitchOption) item;
					// Cycles 0, 1, 2, 0; the ringer broadcast that follows rereads the real mode
					// into the row.
					opt.ringerMode = (opt.ringerMode + 1) % 3;
					audioManager.setRingerMode(opt.ringerMode);
					break;
				}
				case 3: {
					// 屏幕亮度
					SwitchOption opt = (SwitchOption) item;
					// level is the old level, used to pick the next brightness value with
					// wrap-around: old level 1 writes brightnessLevels[2] = 192, old level 3 wraps
					// to index 0 and writes 64. refreshBrightnessState then rereads the settings,
					// so a failed write shows the stored level rather than the computed one.
					int level = opt.brightnessLevel;
					opt.brightnessLevel = (opt.brightnessLevel + 1) % 4;
					setScreenBrightness(brightnessLevels[level >= (brightnessIcons.length - 1) ? 0 : level + 1],
							getApplicationContext());
					refreshBrightnessState();
					break;
				}
				case 4: {
					// 休眠时间
					SwitchOption opt = (SwitchOption) item;
					// Example: level 2 becomes 3 and writes 300000. Level 5 matches no branch and
					// writes -1.
					opt.timeoutLevel = (opt.timeoutLevel + 1) % 6;
					long milliSeconds = -1;
					if (opt.timeoutLevel == 0) {
						milliSeconds = 10000; // 10s
					} else if (opt.timeoutLevel == 1) {
						milliSeconds = 30000; // 30s
					} else if (opt.timeoutLevel == 2) {
						milliSeconds = 60000; // 1m
					} else if (opt.timeoutLevel == 3) {
						milliSeconds = 300000; // 5m
					} else if (opt.timeoutLevel == 4) {
						milliSeconds = 600000; // 10m
					}

					try {
						Settings.System.putLong(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milliSeconds);
					} catch (Exception e) {
						e.printStackTrace();
						// If the write fails, the row level is reread from the stored setting so
						// it matches the device.
						refreshScreenTimeout();
					}
					break;
				}
				case 5: {
					// 自动同步
					status = status ? false : bool;
					ContentResolver.setMasterSyncAutomatically(status);
					break;
				}
				case 6: {
					// 屏幕自动旋转
					int rotation = android.provider.Settings.System
							.getInt(com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.getContentResolver(),
									android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
					try {
						android.provider.Settings.System.putInt(com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.getContentResolver(),
								android.provider.Settings.System.ACCELEROMETER_ROTATION, (rotation == 1) ? 0 : 1);
					} catch (Exception e) {
						return;
					}
					status = status ? false : true;
					break;
				}
				case 7: {
					// GPS 模式
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						intent.setAction(Settings.ACTION_SETTINGS);
						try {
							startActivity(intent);
						} catch (Exception e2) {

						}
					}
					break;
				}
				case 8: {
					// 蓝牙
					status = status ? false : true;
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					if (adapter != null) {
						if (status) {
							adapter.enable();
						} else {
							adapter.disable();
						}
					} else {
						return;
					}
					break;
				}

				case 9: {
					// 触摸反馈
					status = status ? false : true;
					// The setting holds 1 for on and 0 for off; a failed write reverts status to
					// the old value.
					int mode = status ? 1 : 0;
					try {
						Settings.System.putInt(getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, mode);
					} catch (Exception e) {
						status = status ? false : true;
					}
					requestRefresh();
					break;
				}

				case 10: {
					// wifi热点
					boolean enabled = !status;
					if (setHotspotEnabled(enabled)) {
						status = enabled;
					} else {
						if (!enabled) {
							// when failed to disable, keep on
							status = true;
						}
					}
					break;
				}
				default:
					break;
				}
				// Shared tail for the cases that break rather than return: store the new state and
				// redraw the list.
				item.enabled = status;
				adapter.notifyDataSetChanged();
			}
		});

		// Every receiver and observer registered here is unregistered in onDestroy. The brightness
		// observer is registered under two URIs, value and mode, and a single unregister call
		// removes both.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(ringerReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true,
				brightnessObserver);
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE), true, brightnessObserver);
		registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		registerReceiver(syncReceiver, new IntentFilter("com.android.sync.SYNC_CONN_STATUS_CHANGED"));
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
				rotationObserver);
		getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false,
				locationObserver);
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED), false,
				hapticObserver);
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT), true,
				timeoutObserver);
		// The handler is built on the main thread, so messages from requestRefresh are handled
		// there.
		handler = new RefreshHandler();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// Each registration from onCreate is released here; the null checks guard against
		// releasing one that was already cleared.
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
		}
		connectivityReceiver = null;
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.ringerReceiver != null) {
			unregisterReceiver(ringerReceiver);
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.brightnessObserver != null) {
			getContentResolver().unregisterContentObserver(brightnessObserver);
			brightnessObserver = null;
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.bluetoothReceiver != null) {
			unregisterReceiver(bluetoothReceiver);
		}
		bluetoothReceiver = null;
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.syncReceiver != null) {
			unregisterReceiver(syncReceiver);
			syncReceiver = null;
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.rotationObserver != null) {
			getContentResolver().unregisterContentObserver(rotationObserver);
			rotationObserver = null;
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.locationObserver != null) {
			getContentResolver().unregisterContentObserver(locationObserver);
			locationObserver = null;
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.hapticObserver != null) {
			getContentResolver().unregisterContentObserver(hapticObserver);
			hapticObserver = null;
		}
		if (com.kk.kkwidget.toolbox.battery.SwitcherActivity.this.timeoutObserver != null) {
			getContentResolver().unregisterContentObserver(timeoutObserver);
			timeoutObserver = null;
		}
		super.onDestroy();
	}

	/**
	 * Uses the same guard as the click case, then reads the mobile data flag by reflection and
	 * parses its string form. A null result turns the row off, while a thrown exception leaves the
	 * row as it was.
	 */
	public final void refreshMobileDataState() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String simOperatorName = telephonyManager.getNetworkOperatorName();
		if ((simOperatorName != null) && (simOperatorName.length() != 0) && (Build.VERSION.SDK_INT >= 9)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			try {
				Method method = connectivityManager.getClass().getMethod("getMobileDataEnabled", (Class[]) null);
				Object ret = method.invoke(connectivityManager, (Object[]) null);
				if (ret != null) {
					items.get(1).enabled = Boolean.valueOf(ret.toString()).booleanValue();
				} else {
					items.get(1).enabled = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Return screen off timeout in milliseconds.
	private int refreshScreenTimeout() {
		// getInt without a default throws when the setting is missing; that is caught, the level
		// stays as it was and 0 is returned. Buckets: 45000 falls in (30000, 60000] and gives
		// level 2; any value above 600000, or a negative one such as the -1 written for level 5,
		// gives level 5.
		int screenOffTimeout = 0;
		SwitchOption opt = (SwitchOption) items.get(4);
		try {
			screenOffTimeout = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
			if ((screenOffTimeout >= 0) && (screenOffTimeout <= 10000)) {
				opt.timeoutLevel = 0;
			} else if ((screenOffTimeout > 10000) && (screenOffTimeout <= 30000)) {
				opt.timeoutLevel = 1;
			} else if ((screenOffTimeout > 30000) && (screenOffTimeout <= 60000)) {
				opt.timeoutLevel = 2;
			} else if ((screenOffTimeout > 60000) && (screenOffTimeout <= 300000)) {
				opt.timeoutLevel = 3;
			} else if ((screenOffTimeout > 300000) && (screenOffTimeout <= 600000)) {
				opt.timeoutLevel = 4;
			} else {
				opt.timeoutLevel = 5;
			}
		} catch (Exception e) {
		}

		return screenOffTimeout;
	}

	public final void refreshRotationState(Context context) {
		// A missing setting reads as 0; only the value 1 turns the row on.
		int oriention = android.provider.Settings.System.getInt(context.getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
		if (oriention == 1) {
			items.get(6).enabled = true;
		} else {
			items.get(6).enabled = false;
		}
	}

	public final void refreshSyncState() {
		// Mirrors the master auto-sync flag straight into row 5.
		boolean status = ContentResolver.getMasterSyncAutomatically();
		items.get(5).enabled = status;
	}

	/** Refresh haptic feedback state */
	private void refreshHapticState() {
		// A missing setting leaves status at 0, so the row shows off.
		int status = 0;
		try {
			status = android.provider.Settings.System.getInt(getContentResolver(),
					android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED);
		} catch (Exception e) {
		}
		if (status == 1) {
			items.get(9).enabled = true;
		} else {
			items.get(9).enabled = false;
		}
	}

	/**
	 * Enabling first turns wifi off, since "enabled ? false : true" is false when enabled. The
	 * reflective call passes a null configuration, and its result is parsed from its string form.
	 * Only the four reflection exceptions are caught and give false; any other exception
	 * propagates to the caller.
	 */
	private boolean setHotspotEnabled(boolean enabled) {
		Method method = null;
		try {
			if (enabled) {
				wifiManager.setWifiEnabled(enabled ? false : true);
			}
			method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			Object ret = method.invoke(wifiManager, null, enabled);
			return ret != null ? Boolean.valueOf(ret.toString()) : false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}

	public final void refreshBrightnessState() {
		// -1 stands for automatic; in automatic mode the brightness value is not read at all. A
		// missing mode setting is treated as manual.
		int screenBrightness = -1;
		int state;
		try {
			state = android.provider.Settings.System.getInt(this.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (android.provider.Settings.SettingNotFoundException e) {
			e.printStackTrace();
			state = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		}
		if (state != android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			try {
				screenBrightness = android.provider.Settings.System.getInt(this.getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS);
			} catch (android.provider.Settings.SettingNotFoundException e) {
				e.printStackTrace();
				screenBrightness = -1;
			}
		}

		SwitchOption opt = (SwitchOption) items.get(3);
		// Thresholds sit between the written values 64, 128 and 192, so each maps back to its own
		// level; for example 100 gives level 1 and 200 gives level 2.
		if (screenBrightness < 0) {
			// Auto
			opt.brightnessLevel = 3;
		} else if (screenBrightness <= 96) {
			// Low
			opt.brightnessLevel = 0;
		} else if (screenBrightness <= 160) {
			// Middle
			opt.brightnessLevel = 1;
		} else if (screenBrightness > 160) {
			// High
			opt.brightnessLevel = 2;
		}
	}

	/**
	 * 设置当前屏幕亮度值 0--255，并使之生效
	 */
	public final void setScreenBrightness(int newBrightness, Context c) {
		// -1 only switches the mode to automatic and leaves the window alone. Otherwise the value
		// is scaled to a window fraction, e.g. 128 / 255.0 is about 0.502, and applied to this
		// window unless AppUtils says to skip it.
		if (newBrightness != -1) {
			if (!AppUtils.shouldSkipWindowBrightness()) {
				WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
				layoutParams.screenBrightness = ((float) (newBrightness / 255.0));
				this.getWindow().setAttributes(layoutParams);
			}
			// Write failures are swallowed; the brightness observer and refreshBrightnessState
			// show whatever was actually stored.
			try {
				writeBrightnessSetting(c.getContentResolver(), newBrightness, false);
			} catch (Exception e) {

			}
		} else {
			try {
				writeBrightnessSetting(c.getContentResolver(), newBrightness, true);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 调节屏幕亮度
	 * 
	 * @param brightness
	 *            0--255，表示黑到亮
	 */
	private static void writeBrightnessSetting(ContentResolver resolver, int brightness, boolean auto) {
		// "screen_brightness" is the key of Settings.System.SCREEN_BRIGHTNESS, so this URI is the
		// one brightnessObserver watches.
		Uri uri = Settings.System.getUriFor("screen_brightness");
		// Automatic mode writes only the mode; manual mode writes the mode, then the value, then
		// notifies observers of the brightness URI.
		if (auto) {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		} else {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(resolver, "screen_brightness", brightness);
			resolver.notifyChange(uri, null);
		}
	}

	private void requestRefresh() {
		// what = 1 is the only code RefreshHandler acts on; the message is queued on the handler's
		// main-thread looper.
		Message msg = this.handler.obtainMessage();
		msg.what = 1;
		this.handler.sendMessage(msg);
	}

	/**
	 * One list row: its icon, its label, and the on/off state shown for the plain toggle rows.
	 */
	class SwitchItem {
		Drawable icon;
		String label;
		boolean enabled;

		public SwitchItem(Drawable icon, String lable, boolean enabled) {
			this.icon = icon;
			this.label = lable;
			this.enabled = enabled;
		}
	}

	/**
	 * Row with several states instead of on/off; each field is read only for its own position (2
	 * ringer, 3 brightness, 4 timeout). The defaults show until a refresh runs, and enabled is
	 * true but getView ignores it for these rows.
	 */
	final class SwitchOption extends SwitchItem {
		int ringerMode = 2;
		int brightnessLevel = 2; // 0-低 1-中 2-高 3-自动
		int timeoutLevel = 1; // 0-10s 1-30s 2-1m 3-5m 4-10m 5-infinity

		public SwitchOption(Drawable icon, String lable) {
			super(icon, lable, true);
		}
	}

	/**
	 * Reads the items list directly, so changing a row and calling notifyDataSetChanged is all a
	 * redraw needs.
	 */
	final class SwitcherAdapter extends BaseAdapter {
		public final int getCount() {
			return SwitcherActivity.this.items.size();
		}

		public final Object getItem(int position) {
			return SwitcherActivity.this.items.get(position);
		}

		public final long getItemId(int position) {
			return 0;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Recycled row views are reused as they come; every field is reset below, so no state
			// leaks between rows.
			if (convertView == null) {
				v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.battery_switcher_list_item, null);
			} else {
				v = convertView;
			}
			SwitchItem item = items.get(position);
			ImageView iconImg = (ImageView) v.findViewById(R.id.switcher_icon);
			TextView lableText = (TextView) v.findViewById(R.id.switcher_lable);
			ImageView stateImage = (ImageView) v.findViewById(R.id.switcher_status_icon);
			iconImg.setBackgroundDrawable(item.icon);
			lableText.setText(item.label);
			// Positions 2 to 4 show a multi-state icon indexed by the stored level, which must
			// stay within that icon array's length; every other row shows the on or off image.
			if (position == 2) {
				stateImage.setImageDrawable(getResources().getDrawable(
						SwitcherActivity.this.ringerIcons[((SwitchOption) item).ringerMode]));
			} else if (position == 3) {
				stateImage.setImageDrawable(getResources().getDrawable(
						SwitcherActivity.this.brightnessIcons[((SwitchOption) item).brightnessLevel]));
			} else if (position == 4) {
				stateImage.setImageDrawable(getResources().getDrawable(
						SwitcherActivity.this.timeoutIcons[((SwitchOption) item).timeoutLevel]));
			} else {
				if (item.enabled) {
					stateImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_switch_on));
				} else {
					stateImage.setImageDrawable(getResources().getDrawable(R.drawable.battery_switch_off));
				}
			}
			return v;
		}
	}

	final class RefreshHandler extends Handler {
		public final void handleMessage(Message msg) {
			// Messages with any other code are passed straight to the base handler.
			if ((msg.what == 1) && (adapter != null)) {
				adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	}
}
