/*
 * Enforces the saved internet choice by undoing network changes that disagree with it. When Wi-Fi
 * starts turning on and isWifiSwitchOn is false, it is turned back off; when Wi-Fi starts turning
 * off and the switch is true, it is turned back on. On connectivity changes while Wi-Fi is not
 * connected, mobile data is set to match isGprsSwitchOn whenever a Wi-Fi or mobile network
 * connects or disconnects.
 */
package com.kk.kidzone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class SwitchLockReceiver extends BroadcastReceiver {

	public SwitchLockReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		String action = intent.getAction();
		if (action == null)
			return;
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// revert wifi changes that don't match the saved switch state
			switch (intent
					.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
							WifiManager.WIFI_STATE_DISABLING)) {
			case WifiManager.WIFI_STATE_ENABLING:
				boolean wifi_switch = NetworkControl.isWifiSwitchOn(context);
				if (!wifi_switch)
					NetworkControl.setWifiEnabled2(context, wifi_switch);
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				boolean wifi_switch_on = NetworkControl.isWifiSwitchOn(context);
				// With "config_internet" at "1" or "2", Wi-Fi is allowed, so a disable is
				// reversed; with "0" it is left to finish.
				if(wifi_switch_on)
					NetworkControl.setWifiEnabled2(context, wifi_switch_on);
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				break;
			default:
			}
		}
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			//GPRS OR WIFI
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nis = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo niw = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				NetworkInfo info = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (info != null) {
					//only while wifi is not connected
					if (niw == null || !niw.isConnected()) {
						boolean gprs_switch_on = NetworkControl.isGprsSwitchOn(context);
						if (info.getType() == ConnectivityManager.TYPE_WIFI) {
							// Wi-Fi connecting while data is not allowed (anything but "1") turns
							// data off. Wi-Fi disconnecting under "1" turns data on.
							if (NetworkInfo.State.CONNECTED == info.getState()) {
								if(!gprs_switch_on)
									NetworkControl.setMobileDataEnabled(context, gprs_switch_on);
							} else if (NetworkInfo.State.DISCONNECTED == info
									.getState()) {
								if(gprs_switch_on)
									NetworkControl.setMobileDataEnabled(context, gprs_switch_on);
							}
						}
						if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
							
							// Mobile events follow the same rule: a disconnect under "1" turns
							// data back on, and a connect under any other value turns it off.
							if (NetworkInfo.State.DISCONNECTED == info
									.getState()) {
								if(gprs_switch_on)
									NetworkControl.setMobileDataEnabled(context, gprs_switch_on);
							} else if (NetworkInfo.State.CONNECTED == info.getState()) {
								if(!gprs_switch_on)
									NetworkControl.setMobileDataEnabled(context, gprs_switch_on);
							}
								
								
						}
						
					}
				}
			}catch (Exception e) {
				
			}
		}

	}

}
