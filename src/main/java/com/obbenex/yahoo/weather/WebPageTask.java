package com.obbenex.yahoo.weather;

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

/**
 * Used to asynchronously fetch a web page in the background given a url.
 */
public final class WebPageTask extends AsyncTask<String, Void, Object> {

    /**
     * Callback passed to caller
     */
    public interface ResultCallback {
        public void onResult(String result, int requestCode);

        public void onError(Exception e);
    }

    /**
     * Held weakly, so once the listener is collected the result is dropped without notice.
     */
    private WeakReference<ResultCallback> listener;

    /**
     * Passed back unchanged in onResult; -1 means setRequestCode was never called.
     */
    private int requestCode = -1;
    private int responseCode;

    public WebPageTask() {
    }

    @Override
    protected final Object doInBackground(final String... params) {
        // Only the first URL is fetched. Calling with no URLs throws
        // ArrayIndexOutOfBoundsException, which is not caught.
        return doFetch((String[]) params);
    }

    public final void setListener(ResultCallback listener1) {
        listener = new WeakReference<ResultCallback>(listener1);
    }

    public final void setRequestCode(final int requestCode) {
        this.requestCode = requestCode;
    }

    private Object doFetch(String... urls) {

        try {
            // An IOException is returned as the result rather than thrown, so onPostExecute can
            // route it to onError on the main thread.
            return download(urls[0]);

        } catch (IOException e) {
            // 这里返回异常，在onPostExecute中处理
            return e;
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {

        // Any result that is neither a String nor an IOException is ignored. The original
        // exception is replaced by a generic message.
        if (listener != null && listener.get() != null) {
            if (result instanceof String)
                listener.get().onResult((String) result, requestCode);
            else if (result instanceof IOException)
                listener.get().onError(new IOException("Unable to retrieve web page. URL may be invalid."));

        }
    }

    /**
     * Given a URL, establishes an HttpUrlConnection and retrieves
     * the web page content as a InputStream, which it returns as
     * a string.
     */
    private String download(final String myurl) throws IOException {

        InputStream stream = null;
        HttpURLConnection conn = null;

        try {

            URL url = UrlUtils.buildUrl(myurl, new Bundle());
            conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 10 seconds. Connecting and reading may each take up to that long.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // The server receives only the device language code, for example "en".
            conn.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

            // Starts the query
            conn.connect();
            // The code is stored but not checked here. For error statuses, getInputStream throws
            // IOException, which reaches onError.
            responseCode = conn.getResponseCode();
            String responseMessage = "The response is: " + responseCode + Locale.getDefault().getLanguage();

            stream = conn.getInputStream();

            // Convert the InputStream into a string
            return readStream(stream);
            // Makes sure that the InputStream is closed after the app is
            // finished using it.

        } finally {
            // Closes the stream whether reading succeeded or threw.
            try {
                if (stream != null) stream.close();
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }

    /**
     * Converts an {@link InputStream} to a String.
     *
     * @param stream InputStream to be converted.
     * @return Converted string of inputstream.
     */
    private static String readStream(final InputStream stream) throws IOException, UnsupportedEncodingException {

        InputStreamReader is = new InputStreamReader(stream, "UTF-8");
        BufferedReader reader = new BufferedReader(is);
        StringBuilder sb = new StringBuilder();
        String line;

        // readLine strips line terminators, so lines are joined with no newline between them.
        while ((line = reader.readLine()) != null)
            sb.append(line);

        return sb.toString();
    }

    /**
     * Returns the current country code. For example, US for the
     * United States
     *
     * @return country code
     */
    public static String getDeviceCountry() {
        return Locale.getDefault().getCountry();
    }

}
