/*
 * Checked exception for weather data; every constructor passes through the (message, cause) one,
 * which sets the message resource to the no-weather-data string and sets hasData to true.
 */
package com.kk.kkwidget.weather;

import com.pelvozo.launcher.R;

public final class WeatherDataException extends Exception {
    private boolean hasData;

    private int messageResId;

    public WeatherDataException() {
        this(null, (Throwable) null);
    }

    public WeatherDataException(String message) {
        this(message, (Throwable) null);
    }

    public WeatherDataException(String message, Throwable cause) {
        super(message, cause);
        messageResId = R.string.no_weather_data;
        hasData = true;
    }
}
