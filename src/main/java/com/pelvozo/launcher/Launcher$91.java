/*
 * Timer task that loads the saved place's weather from preferences into the launcher and sets the
 * shared temperature unit from its text. It then hands the result, which may be null, to
 * Launcher.onWeatherLoaded.
 */
package com.pelvozo.launcher;

import com.obbenex.yahoo.weather.WidgetWeatherActivity;
import com.obbenex.yahoo.weather.YahooWeatherApiHandler;

import java.util.TimerTask;

final class Launcher$91 extends TimerTask
{
    final Launcher launcher;

    Launcher$91(Launcher launcher) { 
        super();
        this.launcher = launcher;
    }

    public final void run()
    {
        this.launcher.weatherInfo = WidgetWeatherActivity.loadMyPlace(WidgetWeatherActivity.getPrefs(launcher.getApplicationContext()));
        if ((launcher.weatherInfo != null) && (launcher.weatherInfo.getTemperature() != null)) {
            // Text containing °C, such as 21°C, selects "c"; any other text selects "f". With no
            // weather or no temperature, the unit is left unchanged.
            if (launcher.weatherInfo.getTemperature().contains("°C")) {
                YahooWeatherApiHandler.temperatureUnit = "c";
            } else {
                YahooWeatherApiHandler.temperatureUnit = "f";
            }
        }
        Launcher.onWeatherLoaded(this.launcher, this.launcher.weatherInfo);
    }
}
