package com.c.app.cache;

import android.content.Context;

import com.client.app.common.util.StringUtil;

public final class DeviceIdProvider
{
  /**
   * Returns the primary ID. Falls back to the fixed all-f string when there are no stats or the
   * primary is empty.
   */
  public static String getDeviceId(Context paramContext)
  {
    DeviceStats localDeviceStats = DeviceStatsCache.getStats(paramContext);
    String str;
    if (localDeviceStats == null)
    {
      str = "ffffffffffffffffffffffff";
    }else{
    	if(StringUtil.isEmpty(localDeviceStats.getPrimary())){
    	      str = "ffffffffffffffffffffffff";
    	}else{
    	      str = localDeviceStats.getPrimary();
    	}
    }
    return str;
  }
}
