/*
 * Keeps members in memory as JSON objects, seeded from the data file with nextMemberId one above
 * the highest seeded memberId, and maps each token it issues, a random UUID, to its member, so one
 * member can hold several tokens. The handler and member() both lock the single server instance,
 * so calls run one at a time. Sign-up needs the body's uid to equal the token's memberId as text
 * and refuses a member already joined or a nickname another joined member holds; it then copies
 * every body field but uid onto the member. Forms and queries split on & and =, and pairs without
 * = are dropped.
 */
package loopback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Replaces the app's backend (setting quatevia.backend.url) with its member calls:
 * POST member/me (form loginType, uid, accessToken) signs a provider account in, making a member
 * for an account it has not seen, and answers memberId, a new token and isJoin;
 * POST member/signup (header x-access-token, a SignUpInfo body) stores the sign-up of the token's
 * member, after which isJoin is true; GET member/nickname/duplicate (nickname, fcmToken) answers
 * whether a signed-up member already has that nickname. Members start from
 * data/backend_members.json.
 */
public final class BackendServer implements HttpHandler {
    private static String url;
    private static BackendServer server;

    private final List<JsonObject> members = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private int nextMemberId;

    private BackendServer() throws IOException {
        for (JsonElement member : JsonParser.parseString(Loopback.data("backend_members.json")).getAsJsonArray()) {
            members.add(member.getAsJsonObject());
            nextMemberId = Math.max(nextMemberId, member.getAsJsonObject().get("memberId").getAsInt() + 1);
        }
    }

    /** Starts the backend once and points quatevia.backend.url at it; returns its URL. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            server = new BackendServer();
            url = Loopback.serve(server);
            System.setProperty("quatevia.backend.url", url);
        }
        return url;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (method.equals("POST") && path.equals("/member/me")) {
            me(exchange, parse(Loopback.body(exchange)));
        } else if (method.equals("POST") && path.equals("/member/signup")) {
            signUp(exchange);
        } else if (method.equals("GET") && path.equals("/member/nickname/duplicate")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String nickname = query.get("nickname");
            String fcmToken = query.get("fcmToken");
            if (nickname == null || fcmToken == null || fcmToken.isEmpty()) {
                json(exchange, 400, error("nickname and fcmToken are required"));
            } else {
                json(exchange, 200, String.valueOf(nicknameTaken(nickname, null)));
            }
        } else {
            json(exchange, 404, error("no such call"));
        }
    }

    private void me(HttpExchange exchange, Map<String, String> form) throws IOException {
        String loginType = form.get("loginType");
        String uid = form.get("uid");
        String accessToken = form.get("accessToken");
        if (loginType == null || !loginType.matches("[GKNA]") || uid == null || uid.isEmpty()) {
            json(exchange, 400, error("loginType and uid are required"));
            return;
        }
        if (accessToken == null || accessToken.isEmpty()) {
            json(exchange, 401, error("the provider's access token is missing"));
            return;
        }
        JsonObject member = null;
        for (JsonObject m : members) {
            if (m.get("loginType").getAsString().equals(loginType) && m.get("uid").getAsString().equals(uid)) {
                member = m;
            }
        }
        if (member == null) {
            member = new JsonObject();
            member.addProperty("memberId", nextMemberId++);
            member.addProperty("loginType", loginType);
            member.addProperty("uid", uid);
            member.addProperty("joined", false);
            members.add(member);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, member);
        JsonObject answer = new JsonObject();
        answer.addProperty("memberId", member.get("memberId").getAsInt());
        answer.addProperty("token", token);
        answer.addProperty("isJoin", member.get("joined").getAsBoolean());
        json(exchange, 200, answer.toString());
    }

    private void signUp(HttpExchange exchange) throws IOException {
        JsonObject member = tokens.get(exchange.getRequestHeaders().getFirst("x-access-token"));
        if (member == null) {
            json(exchange, 401, error("unknown token"));
            return;
        }
        JsonObject info = JsonParser.parseString(Loopback.body(exchange)).getAsJsonObject();
        String nickname = info.has("nickname") ? info.get("nickname").getAsString() : "";
        if (!info.has("uid") || !info.get("uid").getAsString().equals(member.get("memberId").getAsString())) {
            json(exchange, 400, error("uid is not the token's member"));
        } else if (member.get("joined").getAsBoolean()) {
            json(exchange, 409, error("already signed up"));
        } else if (nickname.isEmpty() || nicknameTaken(nickname, member)) {
            json(exchange, 409, error("nickname is missing or taken"));
        } else {
            for (Map.Entry<String, JsonElement> field : info.entrySet()) {
                if (!field.getKey().equals("uid")) member.add(field.getKey(), field.getValue());
            }
            member.addProperty("joined", true);
            json(exchange, 200, "{}");
        }
    }

    private boolean nicknameTaken(String nickname, JsonObject except) {
        for (JsonObject m : members) {
            if (m != except && m.get("joined").getAsBoolean() && m.has("nickname")
                    && m.get("nickname").getAsString().equals(nickname)) {
                return true;
            }
        }
        return false;
    }

    /** The member with that id as stored (a copy), or null; for a run to check. */
    public static JsonObject member(int memberId) {
        synchronized (server) {
            for (JsonObject m : server.members) {
                if (m.get("memberId").getAsInt() == memberId) return m.deepCopy();
            }
            return null;
        }
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return values;
    }

    private static String error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error.toString();
    }

    private static void json(HttpExchange exchange, int code, String body) throws IOException {
        Loopback.reply(exchange, code, "application/json", body);
    }
}
