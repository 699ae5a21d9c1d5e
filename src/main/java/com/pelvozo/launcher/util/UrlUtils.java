package com.pelvozo.launcher.util;

import android.os.Bundle;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Builds the URLs of server requests. The servers named in the code are the defaults; the system
 * property launcher.server (a base such as http://127.0.0.1:8080) points every request built
 * here at another server, keeping each URL's path and query.
 */
public final class UrlUtils {

    static final String SERVER_PROPERTY = "launcher.server";

    private UrlUtils() {
    }

    /**
     * The url, moved to the launcher.server server when that is set, with the bundle's entries
     * appended as URL-encoded (UTF-8) query parameters: after "?", or "&" if the url already has
     * a query. A null value is sent as an empty string.
     */
    public static URL buildUrl(String url, Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder(resolve(url));
        char separator = sb.indexOf("?") < 0 ? '?' : '&';
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append(separator).append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            separator = '&';
        }
        return new URL(sb.toString());
    }

    /**
     * Replaces the scheme and host[:port] of url with the launcher.server property, when it is
     * set: with http://127.0.0.1:8080, http://203.0.113.10/a/b.txt?x=1 becomes
     * http://127.0.0.1:8080/a/b.txt?x=1. Otherwise the url is returned unchanged.
     */
    static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int schemeEnd = url.indexOf("://");
        if (server == null || server.length() == 0 || schemeEnd < 0) {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(pathStart);
    }
}
