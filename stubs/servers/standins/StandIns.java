// The servers the app talks to, stood in for on this machine: one HTTP server on 127.0.0.1:80 and
// one HTTPS server on 127.0.0.1:443 (certificate made by the build), each handing a request to the
// stand-in registered for its Host header. The JVM's hosts file (see pom.xml) sends the services'
// own host names here.
package standins;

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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    // Kept in the system properties, which every Robolectric sandbox's class loader shares, so that
    // one pair of servers serves them all.
    @SuppressWarnings("unchecked")
    private static final Map<String, HttpHandler> handlers = (Map<String, HttpHandler>) System.getProperties()
            .computeIfAbsent("standins.handlers", key -> new ConcurrentHashMap<String, HttpHandler>());

    private StandIns() {
    }

    /** Routes requests for host to handler, starting the servers on first use. */
    public static synchronized void register(String host, HttpHandler handler) throws Exception {
        handlers.put(host, handler);
        if (System.getProperties().putIfAbsent("standins.started", "true") == null) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", StandIns::dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StandIns::dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standins.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        HttpHandler handler = host == null ? null : handlers.get(host.replaceFirst(":\\d+$", ""));
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    public static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's parameters, then the form body's. */
    public static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), values);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            decode(body.toString(StandardCharsets.UTF_8), values);
        }
        return values;
    }

    /** The parameters of an OAuth Authorization header. */
    public static Map<String, String> oauthHeader(HttpExchange exchange) {
        Map<String, String> values = new LinkedHashMap<>();
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            for (String part : header.substring(6).split(",")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2) {
                    values.put(pair[0], URLDecoder.decode(pair[1].replace("\"", ""), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
