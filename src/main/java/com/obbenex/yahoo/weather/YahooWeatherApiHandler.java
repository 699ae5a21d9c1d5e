/*
 * Builds request URL strings for the Yahoo place and weather services and turns their responses
 * into model objects. parsePlaces reads a JSON place list into MyPlace entries, each carrying the
 * woeid that buildWeatherUrl takes. parseWeather walks an XML feed with a pull parser, filling one
 * WeatherData with units, wind, atmosphere, astronomy, the current condition and a list of
 * forecasts. The static temperatureUnit is the only shared state and is read each time a weather
 * URL is built. MyPlace implements Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.obbenex.yahoo.weather;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds the Yahoo place and weather urls and parses their responses.
 */
public final class YahooWeatherApiHandler {

    /**
     * This field is static and mutable, so one assignment changes the unit for every later
     * buildWeatherUrl call in the process, while URLs already built keep the old value. It is
     * inserted after "&u=" without encoding.
     */
    public static String temperatureUnit = "c";

    /**
     * Class to hold details of a place
     */
    public static class MyPlace implements Parcelable {
        /**
         * Fields start as null or 0. parsePlaces fills only woeid, country and name, so typeCode
         * and typeName keep these defaults unless a caller sets them.
         */
        private String woeid = null;
        private String country = null;
        private String name = null;
        private int typeCode = 0;
        private String typeName = null;

        public MyPlace() {
        }

        public final void setTypeCode(int typeCode) {
            this.typeCode = typeCode;
        }

        public final int getTypeCode() {
            return this.typeCode;
        }

        public final void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public final String getTypeName() {
            return this.typeName;
        }

        /** The temperature text that the type name holds, e.g. "23°C". */
        public final String getTemperature() {
            // Returns the same field as getTypeName, so any setTypeName call changes both results.
            return this.typeName;
        }

        public final void setWoeid(String woeid) {
            this.woeid = woeid;
        }

        public final String getWoeid() {
            return this.woeid;
        }

        public final void setCountry(String country) {
            this.country = country;
        }

        public final String getCountry() {
            return this.country;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }

        @Override
        public String toString() {
            // Fields are joined without separators, and a null field appears as "null". For
            // example, woeid "12345", country "US", name "Boston", typeCode 0 and typeName null
            // give "12345USBoston0null".
            return String.valueOf(woeid) + country + name + typeCode + typeName;
        }

        @Override
        public int describeContents() {
            // 0 means the parcel carries no file descriptors or other special objects.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in the order woeid, country, name, typeCode, typeName.
            // createFromParcel reads them in exactly this order, so both must change together or
            // values land in the wrong fields.
            dest.writeString(woeid);
            dest.writeString(country);
            dest.writeString(name);
            dest.writeInt(typeCode);
            dest.writeString(typeName);
        }

        /**
         * The Creator is a raw type, so its methods return Object; newArray still builds a real
         * MyPlace[], so typed arrays work.
         */
        public static final Parcelable.Creator<MyPlace> CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel source) {
                // The creator assigns the private fields directly, which the enclosing class
                // allows, and skips the setters.
                MyPlace place = new MyPlace();
                place.woeid = source.readString();
                place.country = source.readString();
                place.name = source.readString();
                place.typeCode = source.readInt();
                place.typeName = source.readString();
                return place;
            }

            @Override
            public final Object[] newArray(int size) {
                return new MyPlace[size];
            }

        };
    } // class MyPlace end

    /**
     * Create a url to fetch the closest place using latitude and longitude
     *
     * @param location current location latitude and longitude
     * @return url string
     */
    public static String buildPlacesUrl(Location location) {

        // Latitude and longitude are appended as Java double text; for example, 48.85 and 2.35
        // give places.q('48.85,2.35'). Nothing is URL-encoded, and a null location throws
        // NullPointerException.
        return "http://where.yahooapis.com/v1/places.q('" + location.getLatitude() + ","
                + location.getLongitude()
                + "')?appid=YOUR_YAHOO_APP_ID&format=json";
    }

    public static String buildWeatherUrl(String woeid) {

        // woeid and temperatureUnit are concatenated as given, so a null woeid produces w=null
        // rather than an error.
        return "http://weather.yahooapis.com/forecastrss?w="
                + woeid
                + "&u="
                + temperatureUnit
                + "&format=json";

    }

    /**
     * Create Url String to fetch Places using Place Search String
     *
     * @param key user entered places search text
     * @return url string
     */
    public static String buildPlaceSearchUrl(final String key) {

        // Remove punctuation from string
        String pattern = "[^\\w ]+";
        // Deletes every run of characters that are neither word characters nor plain spaces, so
        // tabs and punctuation vanish. A null key throws NullPointerException here.
        String input = key.replaceAll(pattern, "");
        // Spaces become %20 and a percent-encoded asterisk is appended. For example, "St. Louis!"
        // becomes "St Louis" and then "St%20Louis%2A"; an empty key yields just "%2A".
        input = input.replaceAll(" ", "%20");
        input += "%2A";
        // count=10 is sent as part of the query path, ahead of the parameters.
        String yahooQuery = ("http://where.yahooapis.com/v1/places.q('" + input
                + "');count=10?appid=YOUR_YAHOO_APP_ID&format=json");

        return yahooQuery;
    }

    /**
     * Take the JSON data returned by Yahoo and converts it into a list of MyPlaces.
     *
     * @param jsonStr yahoo JSON string data
     * @return place list
     */
    public static List<MyPlace> parsePlaces(String jsonStr) throws JSONException {

        // Create empty list of places
        List<MyPlace> places = new ArrayList<>();

        // Throws JSONException, ending the whole parse, if the text is not a JSON object or lacks
        // a "places" object. The same happens below when "place" is not an array.
        JSONObject results = new JSONObject(jsonStr)
                .getJSONObject("places");

        // Iterate through results
        JSONArray res = results.getJSONArray("place");

        // Reassigned on every iteration; it is only a scratch variable.
        String name = null;
        for (int i = 0; i < res.length(); i++) /* make array of places from JSON objects*/ {
            MyPlace place = new MyPlace(); // Make place
            JSONObject p = res.getJSONObject(i);
            // Add details to place object
            place.setCountry(p.getString("country"));

            // country is read before this block, so a place without it stops the parse. If either
            // locality1 or woeid is missing, getString throws and the catch falls back to admin1
            // and the woeid under "admin1 attrs". setName runs only after both reads succeed, so
            // the first branch never leaves a half-set place.
            try  // First, try to read out mapped info which varies according to country
            {
                name = p.getString("locality1");  // Very specific

                place.setWoeid(p.getString("woeid"));
                place.setName(name);
            } catch (Exception e1) {
                // A JSONException thrown in this fallback is not caught, so one place lacking both
                // forms ends the method and no list is returned.
                name = p.getString("admin1");  // Less specific
                JSONObject adminAttrs = p.getJSONObject("admin1 attrs");

                place.setName(name);
                place.setWoeid(adminAttrs.getString("woeid"));
            }

            // Add place to list
            places.add(place);

        } // for loop end

        // The list follows the order of the response array; an empty array gives an empty list.
        return places;

    }

    /**
     * Given an XML String reads it into a WeatherData object
     *
     * @param xmlStr XML data from Yahoo Weather
     * @return data
     */
    public static WeatherData parseWeather(final String xmlStr) throws XmlPullParserException, IOException {

        // Null or empty input yields null rather than an empty WeatherData, so callers must check
        // the result.
        if (xmlStr == null || xmlStr.equals(""))
            return null;

        XmlPullParser parser;
        WeatherData data;
        WeatherData.Forecast forecast;
        int eventType;
        String value;

        data = new WeatherData();
        parser = Xml.newPullParser();
        // The string is turned back into bytes and decoded by the platform pull parser as UTF-8.
        parser.setInput(new ByteArrayInputStream(xmlStr.getBytes()), "UTF-8");

        eventType = parser.getEventType();
        // Every event up to END_DOCUMENT is visited, but only START_TAG events are handled.
        // Element text is therefore ignored and all data comes from attributes. Elements are
        // matched by name alone, whatever their nesting.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Read the opening tag
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    // Only the four listed attribute names are copied; any other attribute is
                    // skipped.
                    if ("units".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("speed".equals(parser.getAttributeName(i)))
                                data.getUnits().speed = parser.getAttributeValue(i);
                            else if ("pressure".equals(parser.getAttributeName(i)))
                                data.getUnits().pressure = parser.getAttributeValue(i);
                            else if ("distance".equals(parser.getAttributeName(i)))
                                data.getUnits().distance = parser.getAttributeValue(i);
                            else if ("temperature".equals(parser.getAttributeName(i)))
                                data.getUnits().temperature = parser.getAttributeValue(i);
                        }
                        // Each section is logged at error level, with the element name as the tag,
                        // once its attributes have been read.
                        Log.e("units", data.getUnits().toString());

                    } else if ("wind".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("speed".equals(parser.getAttributeName(i)))
                                data.getWind().speed = parser.getAttributeValue(i);
                            else if ("direction".equals(parser.getAttributeName(i)))
                                data.getWind().direction = parser.getAttributeValue(i);
                            else if ("chill".equals(parser.getAttributeName(i)))
                                data.getWind().chill = parser.getAttributeValue(i);
                        }
                        Log.e("wind", data.getWind().toString());

                    } else if ("atmosphere".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("pressure".equals(parser.getAttributeName(i)))
                                data.getAtmosphere().pressure = parser.getAttributeValue(i);
                            else if ("rising".equals(parser.getAttributeName(i)))
                                data.getAtmosphere().rising = parser.getAttributeValue(i);
                            else if ("visibility".equals(parser.getAttributeName(i)))
                                data.getAtmosphere().visibility = parser.getAttributeValue(i);
                            else if ("humidity".equals(parser.getAttributeName(i)))
                                data.getAtmosphere().humidity = parser.getAttributeValue(i);
                        }
                        Log.e("atmosphere", data.getAtmosphere().toString());

                    } else if ("astronomy".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("sunset".equals(parser.getAttributeName(i)))
                                data.getAstronomy().sunset = parser.getAttributeValue(i);
                            else if ("sunrise".equals(parser.getAttributeName(i)))
                                data.getAstronomy().sunrise = parser.getAttributeValue(i);
                        }
                        Log.e("astronomy", data.getAstronomy().toString());

                    } else if ("condition".equals(parser.getName())) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("date".equals(parser.getAttributeName(i)))
                                data.getCondition().date = parser.getAttributeValue(i);
                            else if ("temp".equals(parser.getAttributeName(i)))
                                data.getCondition().temp = parser.getAttributeValue(i);
                            else if ("code".equals(parser.getAttributeName(i))) {
                                // An empty or missing code leaves the condition's existing code in
                                // place instead of blanking it. The forecast branch below applies
                                // the same rule.
                                value = parser.getAttributeValue(i);
                                if (value != null && !value.equals(""))
                                    data.getCondition().code = value;
                            } else if ("text".equals(parser.getAttributeName(i)))
                                data.getCondition().text = parser.getAttributeValue(i);
                        }
                        Log.e("condition", data.getCondition().toString());

                    } else if ("forecast".equals(parser.getName())) {
                        // A fresh Forecast, an inner class bound to data, is created for each
                        // forecast element and appended in document order.
                        forecast = data.new Forecast();

                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            if ("date".equals(parser.getAttributeName(i)))
                                forecast.date = parser.getAttributeValue(i);
                            else if ("code".equals(parser.getAttributeName(i))) {
                                value = parser.getAttributeValue(i);
                                if (value != null && !value.equals(""))
                                    forecast.code = value;
                            } else if ("text".equals(parser.getAttributeName(i)))
                                forecast.text = parser.getAttributeValue(i);
                            else if ("high".equals(parser.getAttributeName(i)))
                                forecast.high = parser.getAttributeValue(i);
                            else if ("low".equals(parser.getAttributeName(i)))
                                forecast.low = parser.getAttributeValue(i);
                            else if ("day".equals(parser.getAttributeName(i)))
                                forecast.day = parser.getAttributeValue(i);
                        }
                        Log.e("forecast", forecast.toString());
                        data.addForecast(forecast);
                    }
                    break;
            }
            // next() may throw XmlPullParserException on malformed input. The exception propagates
            // to the caller, and the partly filled data is discarded.
            eventType = parser.next();
        } // while end

        // Sections whose elements never appeared keep whatever defaults WeatherData gave them.
        return data;

    }

}
