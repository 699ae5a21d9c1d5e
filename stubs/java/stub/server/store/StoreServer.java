// Stand-in for the theme store's config servers (203.0.113.10: launcher themes, locker themes,
// wallpapers; cdn.example: app picks) and the preview, icon and wallpaper images they point at.
// Over the JDK's HttpServer on 127.0.0.1; set launcher.server to base() to reach it.
package stub.server.store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Serves, each as one line of JSON computed from the request:
 * <ul>
 * <li>/launcher/theme/theme_config.txt and /locker/theme/theme_config.txt:
 * {"config_version":v,"themes":[{"package_name","theme_name_en","theme_name_cn","theme_preview",
 * "new_hot_tag","min_version"}]}</li>
 * <li>/store/wallpaper/wallpaper_config.txt: {"version":v,"wallpaper":[{"wallpaperthumburi",
 * "wallpaperuri","description"}]}</li>
 * <li>/app_picks_config.txt: {"config_version":v,"picks":[{"pkg_name","title","summary","icon",
 * "icon_default","market_url","top_tag","is_icon_changed"}]}</li>
 * <li>/image/WxH/NAME.png: a W x H PNG in a colour computed from NAME.</li>
 * </ul>
 * Version v lists the first v + 1 entries of each catalogue (all of them from its size on). The
 * image urls in the configs use the request's Host, so they lead back here.
 */
public final class StoreServer {

    private static final String[] THEMES = {"ocean", "forest", "sunset", "marble"};
    private static final String[] LOCKERS = {"glass", "neon", "paper"};
    private static final String[] WALLPAPERS = {"dune", "lake", "peak", "reef"};
    private static final String[] PICKS = {"notes", "radio", "maps"};

    private final HttpServer server;
    private volatile int version = 1;

    private StoreServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StoreServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StoreServer store = new StoreServer(http);
        http.createContext("/", store::handle);
        http.start();
        return store;
    }

    /** http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The configs' version from now on. */
    public void setVersion(int version) {
        this.version = version;
    }

    public void stop() {
        server.stop(0);
    }

    /** The package name of a catalogue theme, as the theme config lists it. */
    public static String themePackage(String name) {
        return "com.pelvozo.launcher.theme." + name;
    }

    /** The display name of a catalogue entry, as the configs list it. */
    public static String title(String name) {
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            int v = version;
            if (path.equals("/launcher/theme/theme_config.txt")) {
                send(exchange, "text/plain", themes(host, "com.pelvozo.launcher.theme.", THEMES, v));
            } else if (path.equals("/locker/theme/theme_config.txt")) {
                send(exchange, "text/plain", themes(host, "com.pelvozo.locker.theme.", LOCKERS, v));
            } else if (path.equals("/store/wallpaper/wallpaper_config.txt")) {
                send(exchange, "text/plain", wallpapers(host, v));
            } else if (path.equals("/app_picks_config.txt")) {
                send(exchange, "text/plain", picks(host, v));
            } else if (path.matches("/image/\\d+x\\d+/[\\w.]+\\.png")) {
                String[] parts = path.split("/");
                String[] size = parts[2].split("x");
                send(exchange, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), parts[3]));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private static int count(String[] catalogue, int version) {
        return Math.max(0, Math.min(catalogue.length, version + 1));
    }

    private static String themes(String host, String prefix, String[] names, int version) {
        StringBuilder sb = new StringBuilder("{\"config_version\":").append(version).append(",\"themes\":[");
        for (int i = 0; i < count(names, version); i++) {
            String pkg = prefix + names[i];
            sb.append(i > 0 ? "," : "").append("{\"package_name\":\"").append(pkg)
                    .append("\",\"theme_name_en\":\"").append(title(names[i]))
                    .append("\",\"theme_name_cn\":\"").append(title(names[i]))
                    .append("\",\"theme_preview\":\"").append(host).append("/image/120x200/").append(pkg).append(".png")
                    .append("\",\"new_hot_tag\":").append(i % 3)
                    .append(",\"min_version\":0}");
        }
        return sb.append("]}").toString();
    }

    private static String wallpapers(String host, int version) {
        StringBuilder sb = new StringBuilder("{\"version\":").append(version).append(",\"wallpaper\":[");
        for (int i = 0; i < count(WALLPAPERS, version); i++) {
            String name = WALLPAPERS[i];
            sb.append(i > 0 ? "," : "").append("{\"wallpaperthumburi\":\"").append(host).append("/image/90x160/")
                    .append(name).append(".png\",\"wallpaperuri\":\"").append(host).append("/image/720x1280/")
                    .append(name).append(".png\",\"description\":\"").append(title(name)).append("\"}");
        }
        return sb.append("]}").toString();
    }

    private static String picks(String host, int version) {
        StringBuilder sb = new StringBuilder("{\"config_version\":").append(version).append(",\"picks\":[");
        for (int i = 0; i < count(PICKS, version); i++) {
            String pkg = "com.example.picks." + PICKS[i];
            sb.append(i > 0 ? "," : "").append("{\"pkg_name\":\"").append(pkg)
                    .append("\",\"title\":\"").append(title(PICKS[i]))
                    .append("\",\"summary\":\"").append(title(PICKS[i])).append(" app")
                    .append("\",\"icon\":\"").append(host).append("/image/96x96/").append(pkg).append(".png")
                    .append("\",\"icon_default\":\"ic_launcher_application")
                    .append("\",\"market_url\":\"market://details?id=").append(pkg)
                    .append("\",\"top_tag\":").append(i == 0 ? 1 : 0)
                    .append(",\"is_icon_changed\":0}");
        }
        return sb.append("]}").toString();
    }

    /** A PNG of the size in one colour, computed from the name. */
    private static byte[] png(int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xffffff;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
