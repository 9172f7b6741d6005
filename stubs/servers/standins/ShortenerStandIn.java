// Stand-in for the link-shortening API that BitLyHelper calls (api.bitly.com /v3/shorten, answer as
// text), served on this machine through StandIns. It gives each long link a short one and keeps the
// pairs in links.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShortenerStandIn {

    /** Long link to short link. */
    public static final Map<String, String> links = new ConcurrentHashMap<>();

    private ShortenerStandIn() {
    }

    public static void start() throws Exception {
        links.clear();
        StandIns.register("api.bitly.com", ShortenerStandIn::shorten);
    }

    private static synchronized void shorten(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.parameters(exchange);
        String longUrl = query.get("longUrl");
        if (!exchange.getRequestURI().getPath().equals("/v3/shorten") || longUrl == null || !longUrl.matches("https?://.+")
                || query.getOrDefault("login", "").isEmpty() || query.getOrDefault("apiKey", "").isEmpty()) {
            StandIns.send(exchange, 500, "text/plain", "INVALID_URI");
            return;
        }
        String shortUrl = links.computeIfAbsent(longUrl, key -> "http://bit.ly/" + Integer.toString(1000 + links.size(), 36));
        StandIns.send(exchange, 200, "text/plain", shortUrl + "\n");
    }
}
