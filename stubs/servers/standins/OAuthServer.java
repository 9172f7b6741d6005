// The OAuth 1.0a token bookkeeping that the Twitter and Hyves stand-ins share: request tokens tied
// to a callback, verifiers handed out by the authorize page, access tokens it issued.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class OAuthServer {

    private final String consumerKey;
    private final Map<String, String> callbacks = new ConcurrentHashMap<>();
    private final Map<String, String> verifiers = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    OAuthServer(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /** Issues a request token to the known consumer, or answers 401. */
    void requestToken(HttpExchange exchange) throws IOException {
        Map<String, String> oauth = StandIns.oauthHeader(exchange);
        if (!consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            StandIns.send(exchange, 401, "text/plain", "unknown consumer");
            return;
        }
        String token = "rt-" + UUID.randomUUID();
        callbacks.put(token, oauth.getOrDefault("oauth_callback", "oob"));
        StandIns.send(exchange, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=rs-" + token + "&oauth_callback_confirmed=true");
    }

    /** The authorize page: sends the browser on to the callback with a verifier, or with denied. */
    void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.parameters(exchange);
        String token = query.get("oauth_token");
        String callback = token == null ? null : callbacks.get(token);
        if (callback == null) {
            StandIns.send(exchange, 400, "text/plain", "unknown request token");
            return;
        }
        String location;
        if (query.containsKey("deny")) {
            location = callback + "?denied=" + token;
        } else {
            String verifier = "v-" + UUID.randomUUID();
            verifiers.put(token, verifier);
            location = callback + "?oauth_token=" + token + "&oauth_verifier=" + verifier;
        }
        exchange.getResponseHeaders().set("Location", location);
        StandIns.send(exchange, 302, "text/html", "<a href=\"" + location + "\">continue</a>");
    }

    /** Trades a request token and its verifier for an access token. */
    void accessToken(HttpExchange exchange, String extra) throws IOException {
        Map<String, String> oauth = StandIns.oauthHeader(exchange);
        String token = oauth.get("oauth_token");
        String verifier = token == null ? null : verifiers.remove(token);
        if (verifier == null || !verifier.equals(oauth.get("oauth_verifier")) || !consumerKey.equals(oauth.get("oauth_consumer_key"))) {
            StandIns.send(exchange, 401, "text/plain", "invalid verifier");
            return;
        }
        callbacks.remove(token);
        String access = "at-" + UUID.randomUUID();
        accessTokens.put(access, "as-" + access);
        StandIns.send(exchange, 200, "text/plain", "oauth_token=" + access + "&oauth_token_secret=as-" + access + extra);
    }

    /** The access token of a signed call, if this server issued it and it stands; else null. */
    String issuedToken(HttpExchange exchange) {
        Map<String, String> oauth = StandIns.oauthHeader(exchange);
        String token = oauth.get("oauth_token");
        return token != null && consumerKey.equals(oauth.get("oauth_consumer_key")) && accessTokens.containsKey(token) ? token : null;
    }

    void revoke(String token) {
        accessTokens.remove(token);
    }
}
