// Stand-in for the device helper of the outside com.client SDK that com.c.app.cache uses: the
// real ANDROID_ID and Build.MODEL.
package com.client.app.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class DeviceInfo {
    private DeviceInfo() {
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }
}
