package com.kk.kkwidget.weather;

import com.pelvozo.launcher.R;

/**
 * Plain holder for current conditions and a three-day forecast, plus the mapping from condition
 * code to icon.
 */
final public class WeatherData {

    /**
     * Codes 0 to 47 map to icons, and many codes share one icon. Any other value, including the -1
     * "unset" code, gets the clear icon.
     */
    public static int getWeatherIconResource(final int condition) {
        switch (condition) {
            case 0: // tornado
            case 1: // tropical storm
            case 2: // hurricane
            case 23: // blustery
            case 24: // windy
                return R.drawable.weather_icon_windy;
            case 3: // severe thunderstorms
                return R.drawable.weather_icon_scattered_thunderstorms;
            case 4: // thunderstorms
                return R.drawable.weather_icon_thunderstorms;
            case 5: // mixed rain and snow
                return R.drawable.weather_icon_drizzle;
            case 6: // mixed rain and sleet
            case 7: // mixed snow and sleet
                return R.drawable.weather_icon_drizzle;
            case 8: // freezing drizzle
            case 9: // drizzle
                return R.drawable.weather_icon_drizzle; 
            case 10: // freezing rain
                return R.drawable.weather_icon_showers; 
            case 11: // showers
            case 12: // showers
                return R.drawable.weather_icon_showers;
            case 13: // snow flurries
            case 14: // light snow showers
            case 15: // blowing snow
                return R.drawable.weather_icon_blowing_snow;
            case 16: // snow
                return R.drawable.weather_icon_heavy_snow;
            case 17: // hail
                return R.drawable.weather_icon_hail;
            case 18: // sleet
                return R.drawable.weather_icon_mixed_rain_and_snow;
            case 19: // dust
            case 20: // foggy
                return R.drawable.weather_icon_foggy; 
            case 21: // haze
            case 22: // smoky
                return R.drawable.weather_icon_smoky; 
            case 25: // cold
                return R.drawable.weather_icon_cold; 
            case 26: // cloudy
                return R.drawable.weather_icon_cloudy; 
            case 27: // mostly cloudy (night)
                return R.drawable.weather_icon_mostly_cloudy_night; 
            case 28: // mostly cloudy (day)
                return R.drawable.weather_icon_partly_cloudy;
            case 29: // partly cloudy (night)
                return R.drawable.weather_icon_partly_cloudy_night; 
            case 30: // partly cloudy (day)
                return R.drawable.weather_icon_partly_cloudy; 
            case 31: // clear (night)
            case 32: // sunny
            case 33: // fair (night)
            case 34: // fair (day)
                return R.drawable.weather_icon_sunny; 
            case 35: // mixed rain and hail
                return R.drawable.weather_icon_mixed_rain_and_snow;
            case 36: // hot
                return R.drawable.weather_icon_sunny; 
            case 37: // isolated thunderstorms
            case 38: // scattered thunderstorms
            case 39: // scattered thunderstorms
            case 40: // scattered showers
                return R.drawable.weather_icon_thunderstorms; 
            case 41: // heavy snow
                return R.drawable.weather_icon_heavy_snow;
            case 42: // scattered snow showers
                return R.drawable.weather_icon_scattered_showers;
            case 43: // heavy snow
                return R.drawable.weather_icon_heavy_snow; 
            case 44: // partly cloudy
                return R.drawable.weather_icon_partly_cloudy; 
            case 45: // thundershowers
            case 47: // isolated thundershowers
                return R.drawable.weather_icon_thunderstorms; 
            case 46: // snow showers
                return R.drawable.weather_icon_mixed_rain_and_snow;
            // Reached for -1 and for any code outside 0 to 47.
            default:
                return R.drawable.weather_icon_clear;
        }
    }

    /**
     * Integer.MIN_VALUE serves as "not set" for every temperature field.
     */
    public int temperature = Integer.MIN_VALUE;
    /**
     * -1 means no condition is known, and it maps to the clear icon.
     */
    public int conditionCode = -1;
    public String conditionText;
    public String location;
    /**
     * Each forecast day uses the same defaults: -1 for the condition, MIN_VALUE for low and high,
     * and null for the texts.
     */
    public int todayForecastConditionCode = -1;
    public int todayLow = Integer.MIN_VALUE;
    public int todayHigh = Integer.MIN_VALUE;
    public String todayForecastText;
    public String todayDay;
    public int tomorrowForecastConditionCode = -1;
    public int tomorrowLow = Integer.MIN_VALUE;
    public int tomorrowHigh = Integer.MIN_VALUE;
    public String tomorrowForecastText;
    public String tomorrowDay;
    /**
     * Stored in database columns that carry a "theDayAfterTomorrow" prefix.
     */
    public int dayAfterTomorrowConditionCode = -1;
    public int dayAfterTomorrowLow = Integer.MIN_VALUE;
    public int dayAfterTomorrowHigh = Integer.MIN_VALUE;
    public String dayAfterTomorrowForecastText;
    public String dayAfterTomorrowDay;
}
