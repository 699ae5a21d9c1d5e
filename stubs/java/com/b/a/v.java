// Stand-in for the obfuscated image loader com.b.a (a Picasso build): v is the
// request builder. file: and content: URIs are decoded with BitmapFactory, http(s)
// is fetched with HttpURLConnection; bitmaps are sampled down to the screen size.
package com.b.a;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class v {

    private final r loader;
    private final Uri uri;
    private Drawable placeholder;

    v(r loader, Uri uri) {
        this.loader = loader;
        this.uri = uri;
    }

    /** Shows the drawable while the image loads. */
    public v a(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    /** Shows no placeholder while the image loads. */
    public v a() {
        this.placeholder = null;
        return this;
    }

    public void a(ImageView target) {
        a(target, null);
    }

    public void a(final ImageView target, final e callback) {
        if (placeholder != null) {
            target.setImageDrawable(placeholder);
        }
        loader.executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load();
                loader.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                            if (callback != null) {
                                callback.b();
                            }
                        } else if (callback != null) {
                            callback.a();
                        }
                    }
                });
            }
        });
    }

    private Bitmap load() {
        if (uri == null) {
            return null;
        }
        try {
            byte[] data = readAll(open());
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            DisplayMetrics metrics = loader.context.getResources().getDisplayMetrics();
            int sample = 1;
            while (options.outWidth / (sample * 2) >= metrics.widthPixels
                    && options.outHeight / (sample * 2) >= metrics.heightPixels) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | RuntimeException | OutOfMemoryError ex) {
            return null;
        }
    }

    private InputStream open() throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        }
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        return loader.context.getContentResolver().openInputStream(uri);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
