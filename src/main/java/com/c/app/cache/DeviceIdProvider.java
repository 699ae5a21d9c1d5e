/*
 * Returns the cached device stats' primary identifier, falling back to a fixed placeholder string
 * when the stats can't be built or the identifier is empty.
 */
package com.c.app.cache;

import android.content.Context;

import com.client.app.common.util.StringUtil;

public final class DeviceIdProvider
{
  public static String getDeviceId(Context context)
  {
    DeviceStats stats = DeviceStatsCache.getStats(context);
    String str;
    if (stats == null)
    {
      str = "ffffffffffffffffffffffff";
    }else{
    	if(StringUtil.isEmpty(stats.getPrimary())){
    	      str = "ffffffffffffffffffffffff";
    	}else{
    	      str = stats.getPrimary();
    	}
    }
    return str;
  }
}
