// Stand-in for the weather services that the weather widget and the weather screen call: Yahoo's
// place search (where.yahooapis.com/v1/places.q), Yahoo's weather feed
// (weather.yahooapis.com/forecastrss) and the country lookup (restcountries.eu/rest/v1/alpha).
// Over the JDK's HttpServer on 127.0.0.1; set launcher.server to base() to reach it.
package stub.server.weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Knows a few places (PLACES) and answers, computed from the request:
 * <ul>
 * <li>/v1/places.q('TEXT*');count=N: the known places whose name starts with TEXT (punctuation
 * and case ignored), at most N, as {"places":{"place":[{"woeid","name","country",
 * "locality1","admin1","admin1 attrs":{"woeid"}}],"start","count","total"}}; with TEXT "lat,lon"
 * the known place within one degree. No match: {"places":{"start":0,"count":0,"total":0}}, no
 * "place" list.</li>
 * <li>/forecastrss?w=WOEID&amp;u=c|f: the RSS feed of the place: units, wind, atmosphere,
 * astronomy, the current condition and five daily forecasts from today, temperatures in the unit
 * asked. An unknown woeid gets the "City not found" feed, without weather.</li>
 * <li>/rest/v1/alpha?codes=CC: [{"name","alpha2Code","capital"}] of the country; 404 when
 * unknown.</li>
 * </ul>
 */
public final class WeatherServer {

    /** A known place: its weather is derived from celsius (today's high) and codes. */
    public static final class Place {
        public final String name;
        public final String woeid;
        public final String admin1;
        public final String admin1Woeid;
        public final String country;
        final double lat;
        final double lon;
        final int celsius;
        final int[] codes;

        Place(String name, String woeid, String admin1, String admin1Woeid, String country,
                double lat, double lon, int celsius, int... codes) {
            this.name = name;
            this.woeid = woeid;
            this.admin1 = admin1;
            this.admin1Woeid = admin1Woeid;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.celsius = celsius;
            this.codes = codes;
        }
    }

    public static final Place[] PLACES = {
        new Place("New York", "2459115", "New York", "2347591", "United States", 40.71, -74.01, 24, 32, 30, 26, 11, 34),
        new Place("Washington D.C.", "2514815", "District of Columbia", "2347567", "United States", 38.89, -77.03, 27, 30, 4, 32, 28, 26),
        new Place("London", "44418", "England", "24554868", "United Kingdom", 51.51, -0.13, 17, 11, 26, 28, 12, 30),
        new Place("Paris", "615702", "Ile-de-France", "7153319", "France", 48.86, 2.35, 21, 28, 32, 34, 11, 26),
        new Place("Beijing", "2151330", "Beijing", "12578011", "China", 39.90, 116.40, 29, 34, 21, 32, 30, 4),
        new Place("Berlin", "638242", "Berlin", "2345496", "Germany", 52.52, 13.40, 19, 26, 28, 11, 32, 30),
        new Place("Tokyo", "1118370", "Tokyo", "1118370", "Japan", 35.68, 139.69, 26, 30, 11, 12, 28, 32),
    };

    /** Country code, name and capital. */
    private static final String[][] COUNTRIES = {
        {"US", "United States", "Washington D.C."},
        {"GB", "United Kingdom", "London"},
        {"FR", "France", "Paris"},
        {"CN", "China", "Beijing"},
        {"DE", "Germany", "Berlin"},
        {"JP", "Japan", "Tokyo"},
    };

    /** Yahoo's condition texts of the codes in PLACES. */
    private static String text(int code) {
        switch (code) {
            case 4: return "Thunderstorms";
            case 11:
            case 12: return "Showers";
            case 21: return "Haze";
            case 26: return "Cloudy";
            case 28: return "Mostly Cloudy";
            case 30: return "Partly Cloudy";
            case 32: return "Sunny";
            default: return "Fair";
        }
    }

    private static final Pattern PLACES_QUERY = Pattern.compile("^/v1/places\\.q\\('(.*)'\\)(?:;count=(\\d+))?$");
    private static final Pattern LAT_LON = Pattern.compile("^(-?\\d+(?:\\.\\d+)?),(-?\\d+(?:\\.\\d+)?)$");
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static WeatherServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        WeatherServer weather = new WeatherServer(http);
        http.createContext("/", weather::handle);
        http.start();
        return weather;
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The known place of that name, or null. */
    public static Place place(String name) {
        for (Place place : PLACES) {
            if (place.name.equals(name)) {
                return place;
            }
        }
        return null;
    }

    /** The temperature the feed gives for the place on day 0..4 (0 = today, the current one). */
    public static int high(Place place, int day, boolean celsius) {
        // Unlike the Yahoo feed, which gave real forecasts, temperatures here follow a fixed
        // pattern around the stored high. For New York (24), days 0 to 4 give highs 24, 24, 25,
        // 23, 24, and low() gives 16, 17, 16, 17, 16. In Fahrenheit, unit() turns 24 into 75 (24 *
        // 9 / 5f + 32 = 75.2, rounded).
        return unit(place.celsius + day % 3 - 1 + (day == 0 ? 1 : 0), celsius);
    }

    /** The low the feed gives for the place on day 0..4. */
    public static int low(Place place, int day, boolean celsius) {
        return unit(place.celsius - 8 + day % 2, celsius);
    }

    /** The current condition text of the place. */
    public static String condition(Place place) {
        return text(place.codes[0]);
    }

    private static int unit(int celsius, boolean toCelsius) {
        return toCelsius ? celsius : Math.round(celsius * 9 / 5f + 32);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
        String query = exchange.getRequestURI().getRawQuery();
        Matcher places = PLACES_QUERY.matcher(path);
        if (places.matches()) {
            int count = places.group(2) == null ? 10 : Integer.parseInt(places.group(2));
            send(exchange, 200, "application/json", places(places.group(1), count));
        } else if (path.equals("/forecastrss")) {
            Place place = byWoeid(param(query, "w"));
            send(exchange, 200, "text/xml", place == null ? notFoundFeed(query)
                    : feed(place, !"f".equalsIgnoreCase(param(query, "u"))));
        } else if (path.equals("/rest/v1/alpha")) {
            String countries = countries(param(query, "codes"));
            if (countries == null) {
                send(exchange, 404, "application/json", "{\"status\":404,\"message\":\"Not Found\"}");
            } else {
                send(exchange, 200, "application/json", countries);
            }
        } else {
            send(exchange, 404, "text/plain", "Not Found");
        }
    }

    private static String places(String text, int count) {
        StringBuilder list = new StringBuilder();
        int found = 0;
        Matcher latLon = LAT_LON.matcher(text);
        for (Place place : PLACES) {
            boolean match;
            if (latLon.matches()) {
                match = Math.abs(place.lat - Double.parseDouble(latLon.group(1))) <= 1
                        && Math.abs(place.lon - Double.parseDouble(latLon.group(2))) <= 1;
            } else {
                String prefix = normalize(text.endsWith("*") ? text.substring(0, text.length() - 1) : text);
                match = prefix.length() > 0 && normalize(place.name).startsWith(prefix);
            }
            if (match && found < count) {
                list.append(found++ == 0 ? "" : ",")
                        .append("{\"woeid\":\"").append(place.woeid)
                        .append("\",\"placeTypeName\":\"Town\",\"name\":\"").append(place.name)
                        .append("\",\"country\":\"").append(place.country)
                        .append("\",\"admin1\":\"").append(place.admin1)
                        .append("\",\"admin1 attrs\":{\"woeid\":\"").append(place.admin1Woeid)
                        .append("\"},\"locality1\":\"").append(place.name)
                        .append("\",\"locality1 attrs\":{\"woeid\":\"").append(place.woeid)
                        .append("\"}}");
            }
        }
        if (found == 0) {
            return "{\"places\":{\"start\":0,\"count\":0,\"total\":0}}";
        }
        return "{\"places\":{\"place\":[" + list + "],\"start\":0,\"count\":" + found
                + ",\"total\":" + found + "}}";
    }

    private static String feed(Place place, boolean celsius) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Unlike the Yahoo feed, which reported observed values, nothing here changes with real
        // weather. Wind direction and humidity come from the woeid, pressure and rising are
        // constant, and sunrise and sunset minutes are 10 plus the stored high, so New York always
        // gets 6:34 am and 7:34 pm.
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n")
                .append("<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n")
                .append("<title>Yahoo! Weather - ").append(place.name).append(", ").append(place.country).append("</title>\n")
                .append("<yweather:location city=\"").append(place.name).append("\" country=\"").append(place.country).append("\"/>\n")
                .append("<yweather:units temperature=\"").append(celsius ? "C\" distance=\"km\" pressure=\"mb\" speed=\"km/h\"/>\n"
                        : "F\" distance=\"mi\" pressure=\"in\" speed=\"mph\"/>\n")
                .append("<yweather:wind chill=\"").append(high(place, 0, celsius)).append("\" direction=\"")
                .append(Integer.parseInt(place.woeid) % 360).append("\" speed=\"").append(celsius ? 11 : 7).append("\"/>\n")
                .append("<yweather:atmosphere humidity=\"").append(40 + Integer.parseInt(place.woeid) % 50)
                .append("\" visibility=\"").append(celsius ? "16.09" : "10").append("\" pressure=\"1015\" rising=\"0\"/>\n")
                .append("<yweather:astronomy sunrise=\"6:").append(10 + place.celsius).append(" am\" sunset=\"7:")
                .append(10 + place.celsius).append(" pm\"/>\n<item>\n")
                .append("<title>Conditions for ").append(place.name).append("</title>\n")
                .append("<yweather:condition text=\"").append(text(place.codes[0])).append("\" code=\"")
                .append(place.codes[0]).append("\" temp=\"").append(high(place, 0, celsius)).append("\" date=\"")
                .append(String.format(Locale.US, "%ta, %<td %<tb %<tY 9:00 am", calendar)).append("\"/>\n");
        for (int day = 0; day < 5; day++) {
            rss.append("<yweather:forecast day=\"").append(DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1])
                    .append("\" date=\"").append(String.format(Locale.US, "%td %<tb %<tY", calendar))
                    .append("\" low=\"").append(low(place, day, celsius))
                    .append("\" high=\"").append(high(place, day, celsius))
                    .append("\" text=\"").append(text(place.codes[day]))
                    .append("\" code=\"").append(place.codes[day]).append("\"/>\n");
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return rss.append("</item>\n</channel>\n</rss>\n").toString();
    }

    private static String notFoundFeed(String query) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\">\n<channel>\n"
                + "<title>Yahoo! Weather - Error</title>\n<description>Yahoo! Weather Error</description>\n"
                + "<item>\n<title>City not found</title>\n<description>Invalid Input /forecastrss?"
                + query.replace("&", "&amp;") + "</description>\n</item>\n</channel>\n</rss>\n";
    }

    private static String countries(String codes) {
        if (codes == null) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (String code : codes.split(";")) {
            for (String[] country : COUNTRIES) {
                if (country[0].equalsIgnoreCase(code)) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"name\":\"").append(country[1])
                            .append("\",\"alpha2Code\":\"").append(country[0])
                            .append("\",\"capital\":\"").append(country[2]).append("\"}");
                }
            }
        }
        return list.length() == 0 ? null : "[" + list + "]";
    }

    private static Place byWoeid(String woeid) {
        for (Place place : PLACES) {
            if (place.woeid.equals(woeid)) {
                return place;
            }
        }
        return null;
    }

    private static String normalize(String text) {
        return text.replaceAll("[^\\p{L}\\p{N}]", "").toLowerCase(Locale.ROOT);
    }

    private static String param(String query, String name) throws IOException {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
