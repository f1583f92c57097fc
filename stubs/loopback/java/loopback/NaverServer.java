package loopback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replaces Naver's login and profile API (setting quatevia.naver.url): POST oauth2.0/token (form
 * login_id) issues a bearer token for the account with that Naver ID, as Naver's login screen gets
 * one; GET v1/nid/me answers the profile of the account that the Authorization token was issued
 * for. Accounts come from data/naver_accounts.json.
 */
public final class NaverServer implements HttpHandler {
    private static String url;

    private final Map<String, JsonObject> accounts = new HashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();

    private NaverServer() throws IOException {
        for (JsonElement account : JsonParser.parseString(Loopback.data("naver_accounts.json")).getAsJsonArray()) {
            accounts.put(account.getAsJsonObject().get("loginId").getAsString(), account.getAsJsonObject());
        }
    }

    /** Starts the server once and points quatevia.naver.url at it; returns its URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            url = Loopback.serve(new NaverServer());
            System.setProperty("quatevia.naver.url", url);
        }
        return url;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("POST") && path.equals("/oauth2.0/token")) {
            token(exchange);
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/v1/nid/me")) {
            me(exchange);
        } else {
            Loopback.reply(exchange, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }

    /**
     * Naver's real token endpoint trades an authorization code, sent with client_id, client_secret
     * and state, for the access token and also returns a refresh_token; this server issues a token
     * for a bare login_id and gives no refresh token.
     */
    private void token(HttpExchange exchange) throws IOException {
        JsonObject account = null;
        for (String pair : Loopback.body(exchange).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && field[0].equals("login_id")) {
                account = accounts.get(URLDecoder.decode(field[1], StandardCharsets.UTF_8));
            }
        }
        if (account == null) {
            Loopback.reply(exchange, 401, "application/json", "{\"error\":\"invalid_request\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        answer.addProperty("expires_in", "3600");
        Loopback.reply(exchange, 200, "application/json", answer.toString());
    }

    private void me(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String[] parts = authorization == null ? new String[0] : authorization.split(" ", 2);
        JsonObject account = parts.length == 2 && parts[0].equalsIgnoreCase("bearer") ? tokens.get(parts[1]) : null;
        if (account == null) {
            Loopback.reply(exchange, 401, "application/json",
                    "{\"resultcode\":\"024\",\"message\":\"Authentication failed\"}");
            return;
        }
        // Naver's real profile response can also hold fields such as nickname and name, while this
        // server answers only id, email and profile_image.
        JsonObject profile = new JsonObject();
        profile.add("id", account.get("id"));
        profile.add("email", account.get("email"));
        // Naver answers an empty image URL for an account without a profile picture.
        profile.addProperty("profile_image", account.has("profile_image") ? account.get("profile_image").getAsString() : "");
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", "00");
        answer.addProperty("message", "success");
        answer.add("response", profile);
        Loopback.reply(exchange, 200, "application/json", answer.toString());
    }
}
