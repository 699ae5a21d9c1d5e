/*
 * Holds one weather report as mutable string fields, grouped into units, wind, astronomy,
 * atmosphere, the current condition and a forecast list. A static table maps condition codes to
 * drawable resources. Getters return the same nested object on each call, so callers fill data in
 * place on those objects and append forecasts through addForecast. The nested classes are inner,
 * not static, so they are created through an instance, as in data.new Forecast(). toString joins
 * every part into one string.
 */
package com.obbenex.yahoo.weather;

import com.pelvozo.launcher.R;

import java.util.ArrayList;
import java.util.List;

public final class WeatherData {
    private Units units = new Units();
    private Wind wind = new Wind();
    private Astronomy astronomy = new Astronomy();
    private Atmosphere atmosphere = new Atmosphere();
    private Forecast forecast = new Forecast();
    private Condition condition = new Condition();
    private List<Forecast> forecasts = new ArrayList<Forecast>();

    /**
     * Built on the first call to getWeatherIcons and then shared by all instances; valid indexes
     * are 0 to 48.
     */
    private static int[] weatherIcons;

    /**
     * A code string must be turned into an int from 0 to 48 before indexing; any other index
     * throws ArrayIndexOutOfBoundsException. Many codes share one icon: 0, 1, 3, 4 and 45 all give
     * the thunderstorms drawable.
     */
    public static int[] getWeatherIcons(){
        if(weatherIcons == null){
            weatherIcons = new int[49];
            weatherIcons[0] = R.drawable.yahoo_weather_icon_thunderstorms;
            weatherIcons[1] = R.drawable.yahoo_weather_icon_thunderstorms;
            weatherIcons[2] = R.drawable.yahoo_weather_icon_windy;
            weatherIcons[3] = R.drawable.yahoo_weather_icon_thunderstorms;
            weatherIcons[4] = R.drawable.yahoo_weather_icon_thunderstorms;

            weatherIcons[5] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;
            weatherIcons[6] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;
            weatherIcons[7] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;

            weatherIcons[8] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;
            weatherIcons[9] = R.drawable.yahoo_weather_icon_drizzle;
            weatherIcons[10] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;

            weatherIcons[11] = R.drawable.yahoo_weather_icon_showers;
            weatherIcons[12] = R.drawable.yahoo_weather_icon_showers;

            weatherIcons[13] = R.drawable.yahoo_weather_icon_light_snow_showers;
            weatherIcons[14] = R.drawable.yahoo_weather_icon_light_snow_showers;

            weatherIcons[15] = R.drawable.yahoo_weather_icon_blowing_snow;
            weatherIcons[16] = R.drawable.yahoo_weather_icon_light_snow_showers;
            weatherIcons[17] = R.drawable.yahoo_weather_icon_hail;

            weatherIcons[18] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;
            weatherIcons[19] = R.drawable.yahoo_weather_icon_foggy;
            weatherIcons[20] = R.drawable.yahoo_weather_icon_foggy;
            weatherIcons[21] = R.drawable.yahoo_weather_icon_smoky;
            weatherIcons[22] = R.drawable.yahoo_weather_icon_smoky;

            weatherIcons[23] = R.drawable.yahoo_weather_icon_windy;
            weatherIcons[24] = R.drawable.yahoo_weather_icon_windy;
            weatherIcons[25] = R.drawable.yahoo_weather_icon_cold;
            weatherIcons[26] = R.drawable.yahoo_weather_icon_cloudy;
            weatherIcons[27] = R.drawable.yahoo_weather_icon_mostly_cloudy_night;

            weatherIcons[28] = R.drawable.yahoo_weather_icon_partly_cloudy;
            weatherIcons[29] = R.drawable.yahoo_weather_icon_mostly_cloudy_night;
            weatherIcons[30] = R.drawable.yahoo_weather_icon_partly_cloudy;
            weatherIcons[31] = R.drawable.yahoo_weather_icon_clear;
            weatherIcons[32] = R.drawable.yahoo_weather_icon_sunny;

            weatherIcons[33] = R.drawable.yahoo_weather_icon_partly_cloudy_night;
            weatherIcons[34] = R.drawable.yahoo_weather_icon_clear;
            weatherIcons[35] = R.drawable.yahoo_weather_icon_mixed_rain_and_snow;
            weatherIcons[36] = R.drawable.yahoo_weather_icon_sunny;
            weatherIcons[37] = R.drawable.yahoo_weather_icon_scattered_thunderstorms;

            weatherIcons[38] = R.drawable.yahoo_weather_icon_scattered_thunderstorms;
            weatherIcons[39] = R.drawable.yahoo_weather_icon_scattered_thunderstorms;
            weatherIcons[40] = R.drawable.yahoo_weather_icon_scattered_showers;
            weatherIcons[41] = R.drawable.yahoo_weather_icon_heavy_snow;
            weatherIcons[42] = R.drawable.yahoo_weather_icon_light_snow_showers;

            weatherIcons[43] = R.drawable.yahoo_weather_icon_heavy_snow;
            weatherIcons[44] = R.drawable.yahoo_weather_icon_partly_cloudy;
            weatherIcons[45] = R.drawable.yahoo_weather_icon_thunderstorms;
            weatherIcons[46] = R.drawable.yahoo_weather_icon_light_snow_showers;
            weatherIcons[47] = R.drawable.yahoo_weather_icon_scattered_thunderstorms;

            // The last slot is the not-available icon. The default code "48" of Forecast and
            // Condition lands here, so an entry whose code was never set shows this icon.
            weatherIcons[48] = R.drawable.yahoo_weather_icon_not_available;
        }
        return weatherIcons;
    }

    /**
     * Returns the same instance on each call, so writes to its fields stay in this object; the
     * other getters work the same way.
     */
    public final Units getUnits() {
        if (this.units == null)
            this.units = new Units();
        return units;
    }


    public final Wind getWind() {
        if (this.wind == null)
            this.wind = new Wind();

        return wind;
    }

    public final Astronomy getAstronomy() {
        if (this.astronomy == null)
            this.astronomy = new Astronomy();

        return astronomy;
    }

    public final Atmosphere getAtmosphere() {
        if (this.atmosphere == null)
            this.atmosphere = new Atmosphere();

        return atmosphere;
    }

    public final Condition getCondition() {
        if (this.condition == null)
            this.condition = new Condition();

        return condition;
    }

    public final List<Forecast> getForecasts() {
        if (this.forecasts == null)
            this.forecasts = new ArrayList<Forecast>();

        return forecasts;
    }

    /**
     * Appends through getForecasts so the list exists; forecasts keep the order of these calls,
     * and toString prints them in that order.
     */
    public final void addForecast(Forecast f) {
        this.getForecasts().add(f);
    }

    @Override
    public final String toString() {
        // Reads the fields directly. The forecast list prints in ArrayList form, with ", " between
        // entries, e.g. "[|date:…|code:48…, |date:…]".
        return units.toString() + wind.toString() + astronomy.toString() + atmosphere.toString() + condition.toString() + forecasts.toString();
    }

    /**
     * Until assigned, code stays "48", which maps to the not-available icon, and date, text and
     * day print as "null".
     */
    public final class Forecast {
        public String date = null;
        public String code = "48";
        public String text = null;
        public String high = "2";
        public String low = "1";
        public String day = null;

        @Override
        public final String toString() {
            return "|date:" + date + "|code:" + code + "|text:" + text + "|high:" + high + "|low:" + low + "|day:" + day;
        }
    }

    /**
     * Uses the same default code "48" as Forecast; temp and the other strings stay null until
     * assigned.
     */
    public final class Condition {
        public String date = null;
        public String temp = null;
        public String code = "48";
        public String text = null;

        @Override
        public final String toString() {
            return "|date:" + date + "|temp:" + temp + "|code:" + code + "|text:" + text;
        }
    }

    public final class Atmosphere {
        public String pressure = null;
        public String rising = null;
        public String visibility = null;
        public String humidity = null;

        @Override
        public final String toString() {
            return "|pressure:" + pressure + "|rising:" + rising + "|visibility:" + visibility + "|humidity:" + humidity;
        }
    }

    public final class Astronomy {
        public String sunrise = null;
        public String sunset = null;

        @Override
        public final String toString() {
            // Prints sunset before sunrise, the reverse of field order.
            return "|sunset:" + sunset + "|sunrise:" + sunrise;
        }
    }

    public final class Wind {
        public String chill = null;
        public String direction = null;
        public String speed = null;

        @Override
        public final String toString() {
            return "|speed:" + speed + "|direction:" + direction + "|chill:" + chill;
        }
    }

    public final class Units {
        public String temperature = null;
        public String distance = null;
        public String pressure = null;
        public String speed = null;

        @Override
        public final String toString() {
            // Also reversed: speed first, temperature last.
            return "|speed:" + speed + "|pressure:" + pressure + "|distance:" + distance + "|temperature:" + temperature;
        }
    }
}
