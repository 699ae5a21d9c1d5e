// Stand-in for the PingStart ad SDK's config (renamed com.dorlelor.adsdk): fixed values, no
// server config.
package com.dorlelor.adsdk.util;

import android.content.Context;

public final class ConfigUtil {
    /** Milliseconds before the market page opens after an ad click. */
    private static final long DELAY_TIME = 3000;

    private ConfigUtil() {
    }

    /** Returns the delay for "delayTime" and 0 for any other key; never negative. */
    public static long getValue(Context context, String key) {
        if ("delayTime".equals(key)) {
            return DELAY_TIME;
        }
        return 0;
    }
}
