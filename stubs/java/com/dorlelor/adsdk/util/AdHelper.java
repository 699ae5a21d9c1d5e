// Stand-in for the PingStart ad SDK's helper (renamed com.dorlelor.adsdk): shared click state.
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

public final class AdHelper {
    public static Timer timer;
    public static TimerTask redirectTask;
    public static WebView webView;
    /** Receives a message after a market redirect; nothing more is done with it. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    private AdHelper() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
