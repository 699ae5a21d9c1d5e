// Stand-in for the obfuscated image loader com.b.a (a Picasso build): r is the
// loader entry point; it decodes on a background thread and delivers on the main looper.
package com.b.a;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class r {

    private static r instance;

    final Context context;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final ExecutorService executor = Executors.newFixedThreadPool(2);

    private r(Context context) {
        this.context = context;
    }

    public static synchronized r a(Context context) {
        if (instance == null) {
            instance = new r(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Starts a request for the image at uri. */
    public v a(Uri uri) {
        return new v(this, uri);
    }
}
