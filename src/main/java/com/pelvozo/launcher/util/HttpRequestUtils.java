package com.pelvozo.launcher.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** HTTP GET requests for the store and update config files. */
public final class HttpRequestUtils {

    private static final int TIMEOUT_MS = 10000;

    private HttpRequestUtils() {
    }

    /** Same as doRequest. */
    public static String request(String url, Bundle params) {
        return doRequest(url, params);
    }

    /**
     * GETs url with params as its query (built by UrlUtils.buildUrl, which also applies the
     * launcher.server override) and returns the response body as UTF-8 text. Returns null on a
     * network error, a timeout (10 s) or a status other than 200.
     */
    public static String doRequest(String url, Bundle params) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) UrlUtils.buildUrl(url, params).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
