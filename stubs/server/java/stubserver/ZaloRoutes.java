/*
 * Stand-in, not part of the app: Zalo's OAuth server (/v3/access_token) and Graph API (/v2.0/...), answering
 * from the app id/secret and the users/friends in data/zalo, and the pages under /preview/ that the link
 * preview reads. An OAuth code is "<zaloId>:<anything>" as the Zalo SDK stand-in issues it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks a token request's app id and secret against app.json and takes the user id before the
 * colon in the code. It then serves the /me, friends, feed, message and apprequests calls for the
 * user whose unexpired token is given, and reads users.json again on each user lookup. Tokens and
 * feed posts are kept only in in-memory maps, so a restart of the server loses them.
 */
final class ZaloRoutes {
    /** Issued access token -> { zalo id, expiry in ms }. */
    private static final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger feedIds = new AtomicInteger();
    /** Zalo id -> the posts made on that user's feed. */
    private static final Map<String, JSONArray> feeds = new ConcurrentHashMap<>();

    private ZaloRoutes() {
    }

    static void register() {
        StubServer.route("/v3/access_token", ZaloRoutes::accessToken);
        StubServer.route("/v2.0/", ZaloRoutes::graph);
        StubServer.route("/preview/", ZaloRoutes::preview);
    }

    private static JSONObject json(String file) throws Exception {
        return new JSONObject(new String(StubServer.data("zalo/" + file), StandardCharsets.UTF_8));
    }

    private static JSONObject user(String id) throws Exception {
        JSONArray users = json("users.json").getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) {
                return users.getJSONObject(i);
            }
        }
        return null;
    }

    private static void error(HttpExchange ex, int status, int code, String message) throws Exception {
        StubServer.sendJson(ex, status, new JSONObject().put("error", code).put("message", message).toString());
    }

    private static void accessToken(HttpExchange ex) throws Exception {
        Map<String, String> q = StubServer.query(ex);
        JSONObject app = json("app.json");
        String code = q.getOrDefault("code", "");
        // Any code with a known user id before the colon is accepted, as often as it is sent,
        // whereas OAuth servers accept only codes they issued and each of them only once.
        int colon = code.indexOf(':');
        if (!app.getString("app_id").equals(q.get("app_id")) || !app.getString("app_secret").equals(q.get("app_secret"))) {
            error(ex, 400, -14002, "Invalid app_id or app_secret");
        } else if (colon <= 0 || user(code.substring(0, colon)) == null) {
            error(ex, 400, -14003, "Invalid oauth code");
        } else {
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            StringBuilder token = new StringBuilder();
            for (byte b : random) {
                token.append(String.format("%02x", b));
            }
            int expiresIn = app.getInt("expires_in");
            tokens.put(token.toString(), new Object[]{code.substring(0, colon), System.currentTimeMillis() + expiresIn * 1000L});
            StubServer.sendJson(ex, 200, new JSONObject().put("access_token", token).put("expires_in", expiresIn).toString());
        }
    }

    private static void graph(HttpExchange ex) throws Exception {
        Map<String, String> p = "POST".equals(ex.getRequestMethod()) ? StubServer.form(ex) : StubServer.query(ex);
        Object[] issued = tokens.get(p.getOrDefault("access_token", ""));
        if (issued == null || (Long) issued[1] < System.currentTimeMillis()) {
            error(ex, 401, -124, "Access token is invalid or expired");
            return;
        }
        JSONObject me = user((String) issued[0]);
        String path = ex.getRequestURI().getPath().substring("/v2.0".length());
        switch (path) {
            case "/me":
                StubServer.sendJson(ex, 200, fields(me, p.getOrDefault("fields", "id")).toString());
                break;
            case "/me/friends":
            case "/me/invitable_friends":
                friends(ex, me, path.equals("/me/friends"), p);
                break;
            case "/me/feed":
                JSONArray posts = feeds.computeIfAbsent(me.getString("id"), k -> new JSONArray());
                if (!"POST".equals(ex.getRequestMethod())) {
                    StubServer.sendJson(ex, 200, new JSONObject().put("data", posts).toString());
                } else {
                    JSONObject post = new JSONObject().put("id", me.getString("id") + "_" + feedIds.incrementAndGet())
                            .put("link", p.get("link")).put("message", p.get("message"));
                    posts.put(post);
                    StubServer.sendJson(ex, 200, new JSONObject().put("id", post.getString("id")).toString());
                }
                break;
            case "/me/message":
                if (!isFriend(me, p.get("to"), null)) {
                    error(ex, 400, -210, "User " + p.get("to") + " is not a friend");
                } else {
                    StubServer.sendJson(ex, 200, new JSONObject().put("to", p.get("to")).toString());
                }
                break;
            case "/apprequests":
                JSONArray accepted = new JSONArray();
                for (String id : p.getOrDefault("to", "").split(",")) {
                    if (isFriend(me, id, false)) {
                        accepted.put(id);
                    }
                }
                StubServer.sendJson(ex, 200, new JSONObject().put("to", accepted).toString());
                break;
            default:
                error(ex, 404, -404, "Unknown endpoint " + path);
        }
    }

    /** Whether id is a friend of me and, unless appUser is null, uses the app as asked. */
    private static boolean isFriend(JSONObject me, String id, Boolean appUser) throws Exception {
        JSONArray friends = me.getJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            if (friends.getString(i).equals(id)) {
                return appUser == null || user(id).getBoolean("app_user") == appUser;
            }
        }
        return false;
    }

    private static void friends(HttpExchange ex, JSONObject me, boolean appUsers, Map<String, String> p) throws Exception {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
        String fields = p.getOrDefault("fields", "id,name");
        JSONArray all = new JSONArray();
        JSONArray friends = me.getJSONArray("friends");
        for (int i = 0; i < friends.length(); i++) {
            JSONObject friend = user(friends.getString(i));
            if (friend.getBoolean("app_user") == appUsers) {
                all.put(friend);
            }
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + limit; i++) {
            page.put(fields(all.getJSONObject(i), fields));
        }
        StubServer.sendJson(ex, 200, new JSONObject().put("data", page).toString());
    }

    /** The user's requested fields that it has; picture as { data: { url } }. */
    private static JSONObject fields(JSONObject user, String fields) throws Exception {
        JSONObject out = new JSONObject();
        for (String field : fields.split(",")) {
            if (field.equals("picture")) {
                if (user.has("picture")) {
                    String url = StubServer.httpUrl() + "/preview/" + user.getString("picture");
                    out.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
                }
            } else if (user.has(field) && !field.equals("friends") && !field.equals("app_user")) {
                out.put(field, user.get(field));
            }
        }
        return out;
    }

    private static void preview(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/preview/".length());
        byte[] body = StubServer.data("zalo/preview/" + name);
        if (body == null) {
            StubServer.send(ex, 404, "text/plain", ("no page " + name).getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", body);
        }
    }
}
