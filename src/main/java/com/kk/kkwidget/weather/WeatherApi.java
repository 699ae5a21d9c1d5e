package com.kk.kkwidget.weather;

import android.os.Bundle;

import com.obbenex.yahoo.weather.WeatherData.Forecast;
import com.obbenex.yahoo.weather.YahooWeatherApiHandler;
import com.obbenex.yahoo.weather.YahooWeatherApiHandler.MyPlace;
import com.pelvozo.launcher.util.HttpRequestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather widget's requests to the Yahoo place and weather services, built and parsed by
 * YahooWeatherApiHandler. The widget keeps its own unit, apart from the weather screen's.
 */
public final class WeatherApi {

    /** A place found by a search: its woeid, its name and, as description, its country. */
    public static class LocationInfo {
        public String id;
        public String name;
        public String description;
    }

    /** "f" or "c", sent as the forecast's "u" value. */
    private static volatile String unit = "f";

    private WeatherApi() {
    }

    /** Same as setUnit. */
    public static void setTemperatureUnit(String unit) {
        setUnit(unit);
    }

    /** Sets the unit ("f" or "c") of the forecasts fetched from now on. */
    public static void setUnit(String unit) {
        WeatherApi.unit = unit;
    }

    /** The places whose name starts with query; an empty list when none or on failure. */
    public static List<LocationInfo> searchLocations(String query) {
        List<LocationInfo> locations = new ArrayList<LocationInfo>();
        if (query == null) {
            return locations;
        }
        for (MyPlace place : parsePlaces(YahooWeatherApiHandler.buildPlaceSearchUrl(query))) {
            LocationInfo location = new LocationInfo();
            location.id = place.getWoeid();
            location.name = place.getName();
            location.description = place.getCountry();
            locations.add(location);
        }
        return locations;
    }

    /** The places the places url answers; an empty list on failure. */
    static List<MyPlace> parsePlaces(String placesUrl) {
        try {
            return YahooWeatherApiHandler.parsePlaces(HttpRequestUtils.request(placesUrl, new Bundle()));
        } catch (Exception e) {
            return new ArrayList<MyPlace>();
        }
    }

    /**
     * The weather of the place woeid in the widget's unit, as the widget stores it, with location
     * as its place name; null on failure or when the answer holds no current conditions (an
     * unknown place).
     */
    public static WeatherData getWeather(String woeid, String location) {
        com.obbenex.yahoo.weather.WeatherData forecast;
        try {
            // The url of YahooWeatherApiHandler.buildWeatherUrl, in this widget's unit.
            forecast = YahooWeatherApiHandler.parseWeather(HttpRequestUtils.request(
                    "http://weather.yahooapis.com/forecastrss?w=" + woeid + "&u=" + unit
                            + "&format=json", new Bundle()));
            if (forecast == null || forecast.getCondition().temp == null
                    || forecast.getForecasts().size() < 3) {
                return null;
            }
            WeatherData weather = new WeatherData();
            weather.temperature = Integer.parseInt(forecast.getCondition().temp);
            weather.conditionCode = Integer.parseInt(forecast.getCondition().code);
            weather.conditionText = forecast.getCondition().text;
            weather.location = location;
            Forecast day = forecast.getForecasts().get(0);
            weather.todayDay = day.day;
            weather.todayLow = Integer.parseInt(day.low);
            weather.todayHigh = Integer.parseInt(day.high);
            weather.todayForecastText = day.text;
            weather.todayForecastConditionCode = Integer.parseInt(day.code);
            day = forecast.getForecasts().get(1);
            weather.tomorrowDay = day.day;
            weather.tomorrowLow = Integer.parseInt(day.low);
            weather.tomorrowHigh = Integer.parseInt(day.high);
            weather.tomorrowForecastText = day.text;
            weather.tomorrowForecastConditionCode = Integer.parseInt(day.code);
            day = forecast.getForecasts().get(2);
            weather.dayAfterTomorrowDay = day.day;
            weather.dayAfterTomorrowLow = Integer.parseInt(day.low);
            weather.dayAfterTomorrowHigh = Integer.parseInt(day.high);
            weather.dayAfterTomorrowForecastText = day.text;
            weather.dayAfterTomorrowConditionCode = Integer.parseInt(day.code);
            return weather;
        } catch (Exception e) {
            return null;
        }
    }
}
