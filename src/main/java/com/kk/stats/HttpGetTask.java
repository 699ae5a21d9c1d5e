/*
 * Performs one HTTP GET on a pool thread, reading the whole response body as UTF-8 lines joined
 * without separators. A response containing "success" counts as delivered. A failure or any other
 * body re-submits the same request through HttpRequestSender with retryOnFailure false, so each
 * request is retried at most once. The type, params, callback, cacheEnabled and retries values are
 * carried along unchanged into that retry.
 */
package com.kk.stats;

import android.content.Context;

import com.pelvozo.launcher.util.IoUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

final class HttpGetTask
  implements Runnable
{
  final RequestCallback callback;
  final boolean cacheEnabled;
  final Context context;
  final Map<String, String> params;
  final int retries;
  final boolean retryOnFailure;
  final int type;
  final URL url;

  public HttpGetTask(int type, Map<String, String> params, Context context, RequestCallback callback, URL url, boolean cacheEnabled, int retries, boolean retryOnFailure)
  {
    this.type = type;
    this.params = params;
    this.context = context;
    this.callback = callback;
    this.url = url;
    this.cacheEnabled = cacheEnabled;
    this.retries = retries;
    this.retryOnFailure = retryOnFailure;
  }

  public final void run()
  {
    String response = null;
    HttpURLConnection connection = null;
    BufferedReader reader = null;
    InputStream inputStream = null;
    try
    {
      StringBuffer buffer;
      connection = (HttpURLConnection)this.url.openConnection();
      String tag = HttpRequestSender.TAG;
      // Ten-second connect and read timeouts keep a stalled server from holding a pool thread
      // indefinitely.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      // The no-cache headers ask intermediaries not to serve a stored response, so each call
      // reaches the server.
      connection.addRequestProperty("Cache-Control", "no-cache,max-age=0");
      connection.addRequestProperty("Pragma", "no-cache");
      connection.setRequestMethod("GET");
      connection.connect();
      inputStream = connection.getInputStream();
      buffer = new StringBuffer();
      reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
        {
          response = new String(buffer);
          break;
        }
        // readLine strips line terminators, so a multi-line body arrives joined into one string.
        buffer.append(line);
      }
    }catch(Exception exception){
    	// a failed request leaves the response null and is handled below
    }finally{
        IoUtils.closeQuietly(inputStream);
        IoUtils.closeQuietly(reader);
        if (connection != null)
            connection.disconnect();
    }
    // The check is a plain substring match on the body, with no parsing; a null response means the
    // request threw.
    if ((response != null) && (response.contains("success")))
    {
      String tag = HttpRequestSender.TAG;
    }
    else
    {
    	String tag = HttpRequestSender.TAG;
    	if (this.retryOnFailure)
    		HttpRequestSender.execute(this.type, this.params, this.context, this.callback, this.url, this.cacheEnabled, this.retries, false);
    }
    try
    {
      if (this.callback != null)
      {
    	  RequestCallback requestCallback = this.callback;
    	  int i = this.retries;
      }
    }
    catch (Exception ignored)
    {
    }
  }
}
