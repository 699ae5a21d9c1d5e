/*
 * Builds, once per process, a device stats record from the stored seed, the Android ID, the model
 * and the current time, and stamps it with an Adler-32 checksum of those fields. getStats is the
 * entry point and caches the result. buildStats returns null when the context is null or no seed
 * is stored; nothing is cached then, and the next call tries again.
 */
package com.c.app.cache;

import android.content.Context;

import com.client.app.common.util.DeviceInfo;
import com.client.app.common.util.StringUtil;

import java.util.zip.Adler32;

public final class DeviceStatsCache
{
  static final Object LOCK = new Object();
  private static DeviceStats instance = null;
  static String seedToken = "d6fc3a4a06adbde89223bvefedc24fecde188aaa9161";

  private static DeviceStats buildStats(Context context)
  {
    if (context != null)
    {
      new DeviceStats();
      synchronized (LOCK)
      {
        String str = DeviceSeedStore.getInstance(context).getSeed();
        if (!StringUtil.isEmpty(str))
        {
          // A trailing newline on the stored seed is dropped so it doesn't enter the checksum.
          if (str.endsWith("\n"))
            str = str.substring(0, -1 + str.length());
          DeviceStats stats = new DeviceStats();
          long l = System.currentTimeMillis();
          String androidId = DeviceInfo.getAndroidId(context);
          String model = DeviceInfo.getModel(context);
          stats.setPrimary(androidId);
          stats.setSecondary(androidId);
          stats.setTime(l);
          stats.setModel(model);
          stats.setSeed(str);
          // The checksum input joins primary, seed, time in milliseconds, secondary and model in
          // that order; changing the order or format changes every checksum.
          String string = String.format("%s%s%s%s%s", new Object[] { stats.getPrimary(), stats.getSeed(), Long.valueOf(stats.getTime()), stats.getSecondary(), stats.getModel() });
          long checksum = 0L; 
          if (!StringUtil.isEmpty(string))
          {
            Adler32 adler32 = new Adler32();
            adler32.reset();
            adler32.update(string.getBytes());
            checksum = adler32.getValue();
          }
          stats.setChecksum(checksum);
          return stats;
        }
      }
    }
    return null;
  }

  public static synchronized DeviceStats getStats(Context context)
  {
    DeviceStats stats;
    if (instance != null)
      stats = instance;
    else{
    	if(context != null){
    		instance = buildStats(context);
    		stats = instance;
    	}else{
    		stats = null;
    	}
    }
    return stats;
  }
}
