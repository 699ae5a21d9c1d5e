/*
 * Sends named analytics events as GET requests to a fixed logging endpoint. Each request carries
 * the partner id, project name, event name, Android ID, advertising ID and locale as query values.
 * getInstance creates one reporter, whose constructor reads the device values and starts a thread
 * to fetch the advertising ID. The three log methods differ only in adding C1 and C2 values.
 */
package com.kk.stats;

import android.content.Context;
import android.os.Bundle;

import com.kk.ad.AdvertisingIdProvider;
import com.kk.ad.DeviceUtils;

import java.io.IOException;

public final class StatsReporter
{
  private static StatsReporter instance;
  private String advId = "";
  private String androidId = "";
  private Context context;
  private String locale;
  private int partnerId = 1001600;
  private String projectName = "kk_launcher";

  private StatsReporter(final Context context)
  {
    this.context = context;
    this.androidId = DeviceUtils.getAndroidId(context);
    this.locale = DeviceUtils.getLocale(context);
    // The advertising ID lookup runs on its own thread; until it finishes, or if it fails, events
    // are sent with adv_id empty.
    new Thread(new Runnable()
    {
      public final void run()
      {
        try
        {
          AdvertisingIdProvider.AdvertisingIdInfo info = AdvertisingIdProvider.getAdvertisingIdInfo(context);
          StatsReporter.this.advId = info.getId();
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * Unsynchronized lazy singleton; the first context passed in is kept.
   */
  public static StatsReporter getInstance(Context context)
  {
    if (instance == null)
      instance = new StatsReporter(context);
    return instance;
  }

  public final void logEvent(String eventName)
  {
    Bundle bundle = new Bundle();
    // partner_id is sent as its decimal string, 1001600.
    bundle.putString("partner_id", "" + this.partnerId);
    bundle.putString("p_name", this.projectName);
    bundle.putString("f_name", eventName);
    bundle.putString("aid", this.androidId);
    bundle.putString("adv_id", this.advId);
    bundle.putString("local", this.locale);
    try
    {
      // request only queues the send, so the IOException comes from building the URL; on failure
      // the event is dropped after the stack trace is printed.
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", bundle);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void logEventC1(String eventName, String extra1)
  {
    Bundle bundle = new Bundle();
    bundle.putString("partner_id", "" + this.partnerId);
    bundle.putString("p_name", this.projectName);
    bundle.putString("f_name", eventName);
    bundle.putString("aid", this.androidId);
    bundle.putString("adv_id", this.advId);
    bundle.putString("local", this.locale);
    bundle.putString("C1", extra1);
    try
    {
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", bundle);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public final void logEventC1C2(String eventName, String extra1, String extra2)
  {
    Bundle bundle = new Bundle();
    bundle.putString("partner_id", "" + this.partnerId);
    bundle.putString("p_name", this.projectName);
    bundle.putString("f_name", eventName);
    bundle.putString("aid", this.androidId);
    bundle.putString("adv_id", this.advId);
    bundle.putString("local", this.locale);
    bundle.putString("C1", extra1);
    bundle.putString("C2", extra2);
    try
    {
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", bundle);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
