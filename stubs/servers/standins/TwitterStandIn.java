// Stand-in for Twitter's OAuth 1.0a endpoints and status update API (api.twitter.com), served over
// HTTPS on this machine through StandIns. It issues tokens to the given consumer, checks that a
// status comes with an access token it issued, and keeps each posted status in statuses.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TwitterStandIn {

    public static final List<String> statuses = Collections.synchronizedList(new ArrayList<>());
    private static OAuthServer oauth;

    private TwitterStandIn() {
    }

    public static void start(String consumerKey) throws Exception {
        statuses.clear();
        oauth = new OAuthServer(consumerKey);
        StandIns.register("api.twitter.com", TwitterStandIn::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        switch (exchange.getRequestURI().getPath()) {
        case "/oauth/request_token":
            oauth.requestToken(exchange);
            break;
        case "/oauth/authorize":
            oauth.authorize(exchange);
            break;
        case "/oauth/access_token":
            oauth.accessToken(exchange, "&user_id=42&screen_name=reviewer");
            break;
        case "/1.1/statuses/update.json":
            String status = StandIns.parameters(exchange).get("status");
            if (oauth.issuedToken(exchange) == null) {
                StandIns.send(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
            } else {
                statuses.add(status);
                String user = "{\"id\":42,\"screen_name\":\"reviewer\",\"name\":\"Reviewer\",\"created_at\":\"Mon Jan 02 10:00:00 +0000 2012\"}";
                StandIns.send(exchange, 200, "application/json", "{\"id\":" + statuses.size() + ",\"id_str\":\"" + statuses.size()
                        + "\",\"text\":\"" + status.replace("\\", "\\\\").replace("\"", "\\\"") + "\",\"created_at\":\"Mon Jan 02 10:00:00 +0000 2012\",\"user\":" + user + "}");
            }
            break;
        default:
            StandIns.send(exchange, 404, "application/json", "{}");
        }
    }
}
