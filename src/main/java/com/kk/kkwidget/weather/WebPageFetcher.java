/*
 * Downloads a web page as text on a background thread and hands it back on the main thread.
 * doInBackground fetches with a GET request and returns either the page body or the IOException it
 * hit. onPostExecute passes a string result, with the request id, to the listener if it is still
 * reachable. The listener is held through a WeakReference, so a pending fetch does not keep it
 * alive.
 */
package com.kk.kkwidget.weather;

import android.os.AsyncTask;
import android.os.Bundle;

import com.pelvozo.launcher.util.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public final class WebPageFetcher extends AsyncTask<String, Void, Object> {
    public static interface OnPageFetchedListener {
        public void onPageFetched(String result, int requestID);
    }

    private WeakReference<OnPageFetchedListener> listenerRef;
    /**
     * Stays -1 unless setRequestId is called before execute. It is passed back so one listener can
     * tell several fetches apart.
     */
    private int requestId = -1;

    @Override
    protected final Object doInBackground(final String... params) {
        return fetchInBackground((String[]) params);
    }

    public final void setListener(final OnPageFetchedListener listener) {
        listenerRef = new WeakReference<WebPageFetcher.OnPageFetchedListener>(listener);
    }

    public final void setRequestId(final int requestId) {
        this.requestId = requestId;
    }

    private int responseCode;

    private Object fetchInBackground(final String... params) {
        // Only the first URL is fetched.
        Object result = null;
        // An IOException is returned as the result rather than thrown, so the main thread can tell
        // failure from success by the result's type.
        try {
            result = downloadPage(params[0]);
        } catch (final IOException e) {
            result = e;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // Nothing is reported once the listener has been collected or if it was never set.
        if (this.listenerRef == null || this.listenerRef.get() == null) {
            return;
        }
        if (result instanceof String) {
            this.listenerRef.get().onPageFetched((String) result, requestId);
        } else if (result instanceof IOException) {
            this.listenerRef.get();
            new IOException("Unable to retrieve web page. URL may be invalid.");
        }
    }

    private String downloadPage(final String url) throws IOException {
        InputStream stream = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) UrlUtils.buildUrl(url, new Bundle()).openConnection();
            // Connecting and reading each time out after 10 seconds with an IOException.
            urlConnection.setReadTimeout(10000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            // Asks for content in the device's language, e.g. "en".
            urlConnection
                    .setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
            urlConnection
                    .connect();
            responseCode = urlConnection.getResponseCode();
            final String debugMsg = "The response is: " + responseCode
                    + Locale.getDefault().getLanguage();
            // For an error status such as 404, HttpURLConnection throws here, so no error body is
            // returned.
            stream = urlConnection.getInputStream();
            // Convert Stream to String
            return readStream(stream);
        } finally {
            // Closes the stream on success and on failure; a connection that failed before
            // getInputStream leaves it null.
            if (stream != null) {
                stream.close();
            }
        }
    }

    private static String readStream(final InputStream stream) throws IOException,
            UnsupportedEncodingException {
        final InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
        final BufferedReader buffered = new BufferedReader(reader);
        final StringBuilder stringBuilder = new StringBuilder();
        String line;
        // readLine drops line terminators and nothing is appended between lines, so "a\nb" becomes
        // "ab".
        while ((line = buffered.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
    }

    public static String getCountryCode() {
        // Gives the default locale's country code, such as "US", or an empty string when the
        // locale has none.
        final String countryCode = Locale.getDefault().getCountry();
        return countryCode;
    }

}
