/*
 * Reads one widget's switch order from the "switch_order" preferences, keyed by the widget id as
 * text. With no stored value it falls back to a fixed list of eleven tags.
 */
package com.kk.switchwidget.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class SwitchOrderStore {
	
	public static List<String> loadSwitchOrder(Context context, int appWidgetId){
		SharedPreferences prefstore = context.getSharedPreferences("switch_order",
				Context.MODE_MULTI_PROCESS);
		List<String> orderList = new ArrayList<String>();
		String config = prefstore.getString(appWidgetId+"","");
		if(config == null || config.equals("")){
			orderList.add("Wifi");
			orderList.add("Data");
			orderList.add("Sound");
			orderList.add("Brightness");
			orderList.add("AirPlane");
			orderList.add("Bluetooth");
			orderList.add("Tiltlock");
			orderList.add("FlashLight");
			orderList.add("GPS");
			orderList.add("ScreenTimeout");
			orderList.add("Autosync");
		}else{
			// The stored value is a comma-separated tag list, so "Wifi,GPS" yields [Wifi, GPS];
			// spaces around names are kept and trailing empty entries are dropped by split.
			String[] array = config.split(",");
			for(int i=0;i<array.length;i++){
				orderList.add(array[i]);
			}
		}
		return orderList;
	}
}
