package com.kk.stats;

import android.content.Context;
import android.os.Bundle;

import com.kk.ad.AdvertisingIdProvider;
import com.kk.ad.DeviceUtils;

import java.io.IOException;

/**
 * Sends named events tagged with fixed partner and project values plus device identifiers.
 */
public final class StatsReporter
{
  private static StatsReporter instance;
  private String advId = "";
  private String androidId = "";
  private Context context;
  private String locale;
  private int partnerId = 1001600;
  private String projectName = "kk_launcher";

  /**
   * The advertising ID is fetched on a separate thread. Until that finishes, or if it fails,
   * events carry an empty adv_id.
   */
  private StatsReporter(final Context paramContext)
  {
    this.context = paramContext;
    this.androidId = DeviceUtils.getAndroidId(paramContext);
    this.locale = DeviceUtils.getLocale(paramContext);
    new Thread(new Runnable()
    {
      public final void run()
      {
        try
        {
          AdvertisingIdProvider.AdvertisingIdInfo localAdvertisingIdInfo = AdvertisingIdProvider.getAdvertisingIdInfo(paramContext);
          StatsReporter.this.advId = localAdvertisingIdInfo.getId();
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    }).start();
  }

  /**
   * The context of the first caller is kept for the lifetime of the process.
   */
  public static StatsReporter getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new StatsReporter(paramContext);
    return instance;
  }

  public final void logEvent(String paramString)
  {
    Bundle localBundle = new Bundle();
    // The partner ID is sent as the decimal string "1001600".
    localBundle.putString("partner_id", "" + this.partnerId);
    localBundle.putString("p_name", this.projectName);
    localBundle.putString("f_name", paramString);
    localBundle.putString("aid", this.androidId);
    localBundle.putString("adv_id", this.advId);
    localBundle.putString("local", this.locale);
    try
    {
      // Failures are printed and never rethrown, so callers cannot tell whether the event was
      // sent.
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", localBundle);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  /**
   * Same fields as logEvent, plus the C1 value.
   */
  public final void logEventC1(String eventName, String extra1)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("partner_id", "" + this.partnerId);
    localBundle.putString("p_name", this.projectName);
    localBundle.putString("f_name", eventName);
    localBundle.putString("aid", this.androidId);
    localBundle.putString("adv_id", this.advId);
    localBundle.putString("local", this.locale);
    localBundle.putString("C1", extra1);
    try
    {
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", localBundle);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }

  /**
   * Same fields as logEvent, plus the C1 and C2 values.
   */
  public final void logEventC1C2(String eventName, String extra1, String extra2)
  {
    Bundle localBundle = new Bundle();
    localBundle.putString("partner_id", "" + this.partnerId);
    localBundle.putString("p_name", this.projectName);
    localBundle.putString("f_name", eventName);
    localBundle.putString("aid", this.androidId);
    localBundle.putString("adv_id", this.advId);
    localBundle.putString("local", this.locale);
    localBundle.putString("C1", extra1);
    localBundle.putString("C2", extra2);
    try
    {
      HttpRequestSender.request(this.context, "http://sts.batmobi.net/log", localBundle);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
}
