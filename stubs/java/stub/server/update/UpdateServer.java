// Stand-in for the launcher's update and message server (https://203.0.113.10/launcher/...), which
// CheckUpdateService and InfoCenterConfigService call: it publishes one release and one message,
// and builds each answer from the requested path and Host header.
package stub.server.update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Answers GET update/update_config.txt (the published release), message_notify/message_config.txt
 * (the published message, one line of JSON) and the message image that config names; any other
 * path gets 404. Listens on 127.0.0.1 at a free port.
 */
public final class UpdateServer {

    static final String UPDATE_CONFIG = "/launcher/update/update_config.txt";
    static final String MESSAGE_CONFIG = "/launcher/message_notify/message_config.txt";
    static final String MESSAGE_IMAGE = "/launcher/message_notify/image_";

    private final HttpServer server;
    private final int versionCode;
    private final int messageVersion;

    /** Publishes release versionCode and message messageVersion. */
    public UpdateServer(int versionCode, int messageVersion) throws IOException {
        this.versionCode = versionCode;
        this.messageVersion = messageVersion;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base to put in the launcher.server property, e.g. http://127.0.0.1:40123. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            body = null;
        } else if (UPDATE_CONFIG.equals(path)) {
            body = ("{\"version_code\":" + versionCode
                    + ",\"change_log\":\"<b>Version " + versionCode + "</b><br>What is new in "
                    + versionCode + "\""
                    + ",\"http_url\":\"" + base + "/launcher/update/launcher_" + versionCode + ".apk\""
                    + ",\"market_url\":\"market://details?id=com.pelvozo.launcher\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (MESSAGE_CONFIG.equals(path)) {
            body = ("{\"message_version\":" + messageVersion
                    + ",\"title\":\"Message " + messageVersion + "\""
                    + ",\"content_image\":\"" + base + MESSAGE_IMAGE + messageVersion + ".png\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if ((MESSAGE_IMAGE + messageVersion + ".png").equals(path)) {
            body = image(messageVersion);
        } else {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small PNG whose colour follows the message version. */
    private static byte[] image(int version) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        int rgb = Color.HSBtoRGB((version % 12) / 12f, 0.8f, 0.9f);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
