// Stand-in for the ad module's redirect resolver: one real HEAD request, redirects not followed.
package com.kk.ad;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RedirectUtils {
    private static final int TIMEOUT_MS = 15000;

    private RedirectUtils() {
    }

    /** Returns the Location of a 3xx reply, or null for any other reply. */
    public static String getRedirectUrl(String userAgent, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int code = connection.getResponseCode();
            if (code >= 300 && code < 400) {
                return connection.getHeaderField("Location");
            }
            return null;
        } finally {
            connection.disconnect();
        }
    }
}
