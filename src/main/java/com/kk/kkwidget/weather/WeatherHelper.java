package com.kk.kkwidget.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.AlarmClock;

import com.obbenex.yahoo.weather.YahooWeatherApiHandler;
import com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace;

import java.util.List;

/**
 * Fetches the widget's weather into WeatherWidget.currentWeather, for the chosen place or for
 * where the device is. Both searches block, so they run off the UI thread.
 */
public final class WeatherHelper {

    private WeatherHelper() {
    }

    /**
     * Weather of the place nearest to the device's last known location, whose name is saved as
     * the location name. Leaves currentWeather as it is when there is no location or no answer.
     */
    public static void searchWeatherAuto(Context context) {
        Location location = lastKnownLocation(context);
        if (location == null) {
            return;
        }
        List<MyPlace> places = WeatherApi.parsePlaces(YahooWeatherApiHandler.buildPlacesUrl(location));
        if (places.isEmpty()) {
            return;
        }
        MyPlace place = places.get(0);
        WeatherData weather = WeatherApi.getWeather(place.getWoeid(), place.getName());
        if (weather != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("key_weather_location_name", place.getName()).commit();
            WeatherWidget.currentWeather = weather;
        }
    }

    /**
     * Weather of the saved place (key_weather_location_id and _name). Leaves currentWeather as it
     * is when no place is saved or there is no answer.
     */
    public static void searchWeatherManual(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String woeid = prefs.getString("key_weather_location_id", null);
        if (woeid == null) {
            return;
        }
        WeatherData weather = WeatherApi.getWeather(woeid,
                prefs.getString("key_weather_location_name", null));
        if (weather != null) {
            WeatherWidget.currentWeather = weather;
        }
    }

    /** Whether a network connection is up. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The action a tap on the widget's clock starts: the alarm list of the clock app. */
    public static String getTimeClickAction(Context context) {
        return AlarmClock.ACTION_SHOW_ALARMS;
    }

    /** The newest last known location of the network, GPS or passive provider; null if none. */
    private static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : new String[] {LocationManager.NETWORK_PROVIDER,
                LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (RuntimeException e) {
                // no permission, or no such provider
            }
        }
        return best;
    }
}
