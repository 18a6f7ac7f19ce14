/*
 * Stand-in, not part of the app: one small loopback server (plain HTTP and TLS) that takes the place of
 * the game's update/download server, its crash-report endpoint, the GT login server and Zalo's OAuth and
 * Graph servers. Tests and the start example start it in-process. Each area adds its routes in its own
 * class (UpdateRoutes, GameRoutes, GtRoutes, ZaloRoutes) and answers from the request and from the data
 * files in stubs/server/data (on the test class path under stubserver/).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    /** Fixed loopback ports: the app's string resources name them. */
    public static final int HTTP_PORT = 18480;
    public static final int HTTPS_PORT = 18443;
    /** The setting that vng.com.gtsdk.core.network.Request reads to send every URL here. */
    public static final String REQUEST_HOST_PROPERTY = "gtsdk.server";

    private static HttpServer http;
    private static HttpsServer https;

    private StubServer() {
    }

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            http.setExecutor(Executors.newCachedThreadPool());
            https.setExecutor(Executors.newCachedThreadPool());
            UpdateRoutes.register();
            GameRoutes.register();
            GtRoutes.register();
            ZaloRoutes.register();
            http.start();
            https.start();
            System.setProperty(REQUEST_HOST_PROPERTY, httpUrl());
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    public static String httpUrl() {
        return "http://127.0.0.1:" + HTTP_PORT;
    }

    public static String httpsUrl() {
        return "https://127.0.0.1:" + HTTPS_PORT;
    }

    /** A route's handler; whatever it throws is answered with 500. */
    interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Serves path (and everything below it) on both listeners. */
    static void route(String path, Route handler) {
        HttpHandler guarded = exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        };
        http.createContext(path, guarded);
        https.createContext(path, guarded);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** A data file from stubs/server/data, or null when there is none. */
    static byte[] data(String name) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name)) {
            return in == null ? null : readAll(in);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The query string's parameters. */
    static Map<String, String> query(HttpExchange exchange) {
        return parse(exchange.getRequestURI().getRawQuery());
    }

    /** A form-encoded body's parameters. */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
