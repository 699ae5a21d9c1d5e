package com.kk.kkwidget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Set-up and update checks of the weather widget.
 */
public final class WeatherUtils {

    /** Countries that use Fahrenheit. */
    private static final List<String> FAHRENHEIT_COUNTRIES =
            Arrays.asList("US", "BS", "BZ", "KY", "LR", "PW", "FM", "MH");

    private WeatherUtils() {
    }

    /**
     * Chooses the unit (key_weather_sign) by the device's country the first time: "F" where
     * Fahrenheit is used, "C" elsewhere.
     */
    public static void initialize(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains("key_weather_sign")) {
            String country = Locale.getDefault().getCountry();
            prefs.edit().putString("key_weather_sign",
                    FAHRENHEIT_COUNTRIES.contains(country) ? "F" : "C").commit();
        }
    }

    /** Whether an update can run now: the network is up. */
    public static boolean canUpdate(Context context) {
        return WeatherHelper.isNetworkAvailable(context);
    }
}
