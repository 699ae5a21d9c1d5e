// Stand-in for the ad module's device helpers: real locale and android id, no ad preloading.
package com.kk.ad;

import android.content.Context;
import android.provider.Settings;

import java.util.Locale;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** Lower-case country of the current locale, for example "us"; may be "". */
    public static String getCountryCode(Context context) {
        return locale(context).getCountry().toLowerCase(Locale.US);
    }

    /** "us", "in", or "other". */
    public static String getRegion(Context context) {
        String country = getCountryCode(context);
        if ("us".equals(country) || "in".equals(country)) {
            return country;
        }
        return "other";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** For example "en_US". */
    public static String getLocale(Context context) {
        return locale(context).toString();
    }

    /** No ad is preloaded. */
    public static void preloadAd(Context context, String packageName) {
    }

    @SuppressWarnings("deprecation")
    private static Locale locale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }
}
