/*
 * Turns a base URL and an optional Bundle of query values into a URL and hands a GET task to the
 * shared thread pool. request always uses type 2, no callback, zero retries and one retry on
 * failure.
 */
package com.kk.stats;

import android.content.Context;
import android.os.Bundle;

import com.pelvozo.launcher.util.UrlUtils;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

public final class HttpRequestSender
{
  static String TAG = "AsynHttpRequest";

  public static void request(Context context, String baseUrl, Bundle params)
    throws IOException
  {
    URL url;
    if (params != null)
      url = UrlUtils.buildUrl(baseUrl, params);
    else
      url = new URL(baseUrl);
    execute(2, null, context, null, url, false, 0, true);
  }

  public static void execute(int type, Map<String, String> params, Context context, RequestCallback callback, URL url, boolean cacheEnabled, int retries, boolean retryOnFailure)
  {
    RequestExecutor.execute(new HttpGetTask(type, params, context, callback, url, cacheEnabled, retries, retryOnFailure));
  }
}
