// Stand-in for the Hyves OAuth and data API (data.hyves-api.nl, www.hyves.nl), served over HTTPS on
// this machine through StandIns: auth.requesttoken, the authorize page, auth.accesstoken,
// friends.get (200 only for an access token it issued), wwws.create (kept in wwws) and
// auth.revokeSelf.
package standins;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HyvesStandIn {

    public static final List<String> wwws = Collections.synchronizedList(new ArrayList<>());
    private static OAuthServer oauth;

    private HyvesStandIn() {
    }

    public static void start(String consumerKey) throws Exception {
        wwws.clear();
        oauth = new OAuthServer(consumerKey);
        StandIns.register("data.hyves-api.nl", HyvesStandIn::api);
        StandIns.register("www.hyves.nl", exchange -> oauth.authorize(exchange));
    }

    private static void api(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandIns.parameters(exchange);
        String method = query.getOrDefault("ha_method", "");
        if (method.equals("auth.requesttoken")) {
            oauth.requestToken(exchange);
        } else if (method.equals("auth.accesstoken")) {
            // The access token's answer always names user u42, whoever approved it, where the
            // Hyves API gives the id of the user who authorized the request token.
            oauth.accessToken(exchange, "&userid=u42");
        } else {
            String token = oauth.issuedToken(exchange);
            if (token == null) {
                StandIns.send(exchange, 401, "application/json", "{\"error_code\":6,\"error_message\":\"Invalid token\"}");
            } else if (method.equals("friends.get")) {
                // Any issued token gets an empty friend list here, where the Hyves API lists that
                // user's friends.
                StandIns.send(exchange, 200, "application/json", "{\"info\":{\"totalresults\":0},\"userid\":[]}");
            } else if (method.equals("wwws.create")) {
                wwws.add(query.get("emotion"));
                StandIns.send(exchange, 200, "application/json", "{\"www\":[{\"emotion\":\"kept\"}]}");
            } else if (method.equals("auth.revokeSelf")) {
                oauth.revoke(token);
                StandIns.send(exchange, 200, "application/json", "{}");
            } else {
                StandIns.send(exchange, 404, "application/json", "{}");
            }
        }
    }
}
