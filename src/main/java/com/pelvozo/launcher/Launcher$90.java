/*
 * Timer task that stops location updates. If no weather info has been loaded yet, it asks the
 * launcher to fetch country data for the current country code under request code 103.
 */
package com.pelvozo.launcher;

import com.kk.kkwidget.weather.WebPageFetcher;
import com.obbenex.yahoo.weather.LocationHelper;

import java.util.TimerTask;

final class Launcher$90 extends TimerTask {
    final Launcher launcher;
    private final LocationHelper locationHelper;

    Launcher$90(Launcher launcher, LocationHelper locationHelper) {
        super();
        this.launcher = launcher;
        this.locationHelper = locationHelper;
    }

    public final void run() {
        this.locationHelper.stopLocationUpdates();

        if (launcher.weatherInfo == null) {
            String requestUrl = "https://restcountries.eu/rest/v1/alpha?codes=" + WebPageFetcher.getCountryCode();
            Launcher.requestUrl(launcher, 103, requestUrl);
        }
    }
}
