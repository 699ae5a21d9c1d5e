// Stand-in for the usage-stats server http://sts.batmobi.net/log that com.kk.stats.StatsReporter
// reports events to: GET /log?partner_id=..&p_name=..&f_name=<event>&aid=..&adv_id=..&local=..
// [&C1=..&C2=..]. It answers {"result":"success","event":"<f_name>"} when partner_id, p_name and
// f_name are present, else HTTP 400 {"result":"error","missing":"<names>"}; it keeps every request.
// Run it on 127.0.0.1 and set the system property launcher.server to getBaseUrl().
package stub.server.stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the decoded query of every GET reaching the /log context on a free loopback port, then
 * checks that partner_id, p_name and f_name are present. Callers read the records through
 * getRequests, or block in awaitRequests until handle has added enough.
 */
public final class StatsServer {

    private static final String[] REQUIRED = { "partner_id", "p_name", "f_name" };

    private final HttpServer server;
    private final List<Map<String, String>> requests = new ArrayList<Map<String, String>>();

    private StatsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StatsServer start() throws IOException {
        StatsServer stats = new StatsServer();
        stats.server.start();
        return stats;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query parameters of every request so far, in arrival order. */
    public synchronized List<Map<String, String>> getRequests() {
        return new ArrayList<Map<String, String>>(requests);
    }

    /** Waits up to timeoutMs until at least count requests came, and returns them. */
    public synchronized List<Map<String, String>> awaitRequests(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return getRequests();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "{\"result\":\"error\",\"missing\":\"GET\"}";
        } else {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            // The record is added under the same lock that awaitRequests waits on, so notifyAll
            // wakes a waiting caller even when required fields turn out to be missing.
            synchronized (this) {
                requests.add(params);
                notifyAll();
            }
            StringBuilder missing = new StringBuilder();
            for (String name : REQUIRED) {
                String value = params.get(name);
                if (value == null || value.isEmpty()) {
                    missing.append(missing.length() > 0 ? "," : "").append(name);
                }
            }
            if (missing.length() == 0) {
                status = 200;
                body = "{\"result\":\"success\",\"event\":\"" + params.get("f_name") + "\"}";
            } else {
                status = 400;
                body = "{\"result\":\"error\",\"missing\":\"" + missing + "\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
