package com.pelvozo.launcher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/** Describes the app and the device for feedback mails and debug logs. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * One fact a line: app version, device maker and model, Android release and API level,
     * screen size and density, and locale.
     */
    public static String getDeviceInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append("App: ").append(info.versionName).append(" (").append(info.versionCode)
                    .append(")\n");
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always found
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ")
                .append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("Screen: ").append(metrics.widthPixels).append('x').append(metrics.heightPixels)
                .append(", ").append(metrics.densityDpi).append(" dpi\n");
        sb.append("Locale: ").append(Locale.getDefault()).append('\n');
        return sb.toString();
    }
}
