package com.kk.kidzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Static helpers. The saved switch states live in the "Kids_Zone" preferences shared with the
 * config page and SwitchLockReceiver.
 */
public final class NetworkControl {

	/**
	 * Get wifi switch state
	 *
	 * @param context Context
	 * @return is enabled
	 */

	public static boolean isWifiSwitchOn(Context context) {
		SharedPreferences config = context.getSharedPreferences(
				"Kids_Zone", Context.MODE_MULTI_PROCESS);

		// KidzoneConfigActivity's "config_internet": "0" no network, "1" Wi-Fi and data, "2" Wi-Fi
		// only (the default). Wi-Fi is allowed unless it is "0".
		boolean enable = !"0".equals(config.getString("config_internet", "2"));
		return enable;

	}

	/**
	 * Get GPRS state
	 *
	 * @param context Context
	 * @return is enable
	 */
	public static boolean isGprsSwitchOn(Context context) {
		SharedPreferences config = context.getSharedPreferences(
				"Kids_Zone", Context.MODE_MULTI_PROCESS);
		// Mobile data is allowed only by "config_internet" "1".
		boolean enable = "1".equals(config.getString("config_internet", "2"));
		return enable;
	}

	/**
	 * Open / Close WIFI connections
	 *
	 * @param enable <b>true</b> to enable, <b>false</b> to disable
	 */
	public static void setWifiEnabled2(Context context, boolean enable) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// The boolean result of setWifiEnabled is ignored, so callers cannot tell whether the
		// change took effect.
		wifi.setWifiEnabled(enable);
	}

	/**
	 * Open / Close network connections
	 *
	 * @param enabled <b>true</b> to enable, <b>false</b> to disable
	 */
	public static void setMobileDataEnabled(Context context, boolean enabled) {
		// Calls a hidden ConnectivityManager method through reflection. If the method is missing
		// or the call is refused, the exception is printed and ignored. On SDK levels below
		// GINGERBREAD this does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// 得到ConnectivityManager的字节码对象，即class类
				Class<?> class_mConnectivityManager = mConnectivityManager    // 反射
						.getClass();
				// 通过这个class类得到ConnectivityManager中的隐藏的方法
				Method method_setMobileDataEnabled = class_mConnectivityManager
						.getMethod("setMobileDataEnabled", boolean.class);

				// 调用setMobileDataEnabled方法，值为false.则是关闭，值为true，为打开数据连接
				method_setMobileDataEnabled
						.invoke(mConnectivityManager, enabled);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whether the mobile data connection is enabled.
	 *
	 * @return <b>true</b> if it's enabled, <b>false</b> otherwise or when it
	 *         can't be read
	 */
	public static boolean isMobileDataEnabled(Context context) {
		boolean enable = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// 得到ConnectivityManager的字节码对象，即class类
				Class<?> class_mConnectivityManager = mConnectivityManager    // 反射
						.getClass();
				// 通过这个class类得到ConnectivityManager中的隐藏的方法
				Method method_getMobileDataEnabled = class_mConnectivityManager
						.getMethod("getMobileDataEnabled");

				// Any failure leaves enable false, which reads the same as "disabled".
				enable = (Boolean) method_getMobileDataEnabled
						.invoke(mConnectivityManager);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return enable;
	}

	/**
	 * Set whether the airplane mode is on.
	 * 
	 * @see Settings.System#AIRPLANE_MODE_ON
	 * 
	 * @param enabled true if you want to set airplane mode deployed, and 
	 * false when otherwise.
	 */
	public static void setAirplaneMode(Context context, boolean enabled) {
		// Stored as the string "1" or "0". The setting is written even if the broadcast below
		// fails, and that failure is ignored.
		int state = enabled ? 1 : 0;
		Settings.System.putString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, state == 1 ? "1" : "0");

		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", enabled);
		try {
			context.sendBroadcast(intent);
		} catch (Exception e) {
			
		}
	}

	
	/**
	 * Save airplane mode state.
	 * @param context Context
	 */
	public static void saveAirplaneModeState(Context context) {
		// Saves only below API 17. On newer versions "key_airplane_is_enable" keeps whatever value
		// it had.
		boolean isSupport = Build.VERSION.SDK_INT < 17;
		if(isSupport) {
			boolean airplane_state = Settings.System
					.getString(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON).equals("1") ? true
					: false;
			
			SharedPreferences config = context.getSharedPreferences(
					"Kids_Zone", Context.MODE_MULTI_PROCESS);
			config.edit().putBoolean("key_airplane_is_enable", airplane_state)
				.commit();
		}
	}
	
}
