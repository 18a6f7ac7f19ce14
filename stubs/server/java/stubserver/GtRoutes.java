/*
 * Stand-in, not part of the app: the GT login server (/api/login/...: Zing account sign-in, Zalo user creation and
 * game sessions), checking each request's signature (MD5 of the signed values joined, as the SDK stand-in signs)
 * and answering from data/gt/accounts.json, and the SDK root URL (/gt: Popup.show, EventButton.show) answering per
 * user from data/gt/popup.json and eventbutton.json.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

final class GtRoutes {
    /** GT user id -> OAuth code issued at its Zing sign-in. */
    private static final Map<String, String> zingCodes = new ConcurrentHashMap<>();
    /** Zalo id -> GT user id, for Zalo users created here (not in the accounts file). */
    private static final Map<String, String> zaloUsers = new ConcurrentHashMap<>();
    private static final AtomicInteger nextUser = new AtomicInteger(300001);

    private GtRoutes() {
    }

    static void register() {
        StubServer.route("/api/login/", GtRoutes::login);
        StubServer.route("/gt", GtRoutes::root);
    }

    private static JSONObject json(String file) throws Exception {
        return new JSONObject(new String(StubServer.data("gt/" + file), StandardCharsets.UTF_8));
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String random() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static void answer(HttpExchange ex, int returnCode, String message, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("returnCode", String.valueOf(returnCode)).put("message", message);
        if (data != null) {
            body.put("data", data);
        }
        StubServer.sendJson(ex, 200, body.toString());
    }

    private static void login(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring("/api/login/".length());
        Map<String, String> p = StubServer.form(ex);
        JSONObject accounts = json("accounts.json");
        JSONObject messages = accounts.getJSONObject("messages");
        String gameId = p.getOrDefault("gameID", "");
        String ts = p.getOrDefault("timestamp", "");
        String signed;
        switch (path) {
            case "auth/zing":
                signed = gameId + p.get("u") + p.get("p") + ts;
                break;
            case "createGameSession/zing":
            case "createGameSession/zalo":
                signed = gameId + p.get("userID") + p.get("oauthCode") + p.get("appID") + ts;
                break;
            case "createUser/zalo":
                signed = gameId + p.get("socialID") + p.get("oauthCode") + p.get("appID") + ts;
                break;
            default:
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        if (!md5(signed).equals(p.get("sig"))) {
            answer(ex, -1, messages.getString("signature"), null);
            return;
        }
        if (!accounts.getString("gameID").equals(gameId)) {
            answer(ex, -4, messages.getString("game"), null);
            return;
        }
        String code = p.getOrDefault("oauthCode", "");
        String codeOwner = code.contains(":") ? code.substring(0, code.indexOf(':')) : "";
        JSONObject data = new JSONObject().put("sessionID", random());
        if (path.equals("auth/zing")) {
            JSONObject account = find(accounts.getJSONArray("zing"), "account", p.getOrDefault("u", ""));
            if (account == null || !md5(account.getString("password")).equals(p.get("p"))) {
                answer(ex, -2, messages.getString("password"), null);
                return;
            }
            String oauth = random();
            zingCodes.put(account.getString("userID"), oauth);
            data.put("userID", account.getString("userID")).put("oauthCode", oauth)
                    .put("accountName", account.getString("accountName")).put("socialID", account.getString("socialID"));
        } else if (path.equals("createGameSession/zing")) {
            JSONObject account = find(accounts.getJSONArray("zing"), "userID", p.getOrDefault("userID", ""));
            if (account == null || !code.equals(zingCodes.get(account.getString("userID")))) {
                answer(ex, -3, messages.getString("session"), null);
                return;
            }
            data.put("userID", account.getString("userID")).put("map", String.valueOf(account.getBoolean("map")));
        } else {
            if (!accounts.getString("zaloAppID").equals(p.get("appID"))) {
                answer(ex, -3, messages.getString("zalo"), null);
                return;
            }
            JSONArray zalo = accounts.getJSONArray("zalo");
            if (path.equals("createUser/zalo")) {
                String socialId = p.getOrDefault("socialID", "");
                if (socialId.isEmpty() || !socialId.equals(codeOwner)) {
                    answer(ex, -3, messages.getString("zalo"), null);
                    return;
                }
                JSONObject known = find(zalo, "socialID", socialId);
                String userId = known != null ? known.getString("userID")
                        : zaloUsers.computeIfAbsent(socialId, k -> nextUser.getAndIncrement() + "-zl");
                data.put("userID", userId);
            } else {
                String userId = p.getOrDefault("userID", "");
                JSONObject known = find(zalo, "userID", userId);
                String socialId = known != null ? known.getString("socialID") : null;
                for (Map.Entry<String, String> e : zaloUsers.entrySet()) {
                    if (e.getValue().equals(userId)) {
                        socialId = e.getKey();
                    }
                }
                if (socialId == null || !socialId.equals(codeOwner)) {
                    answer(ex, -3, messages.getString("session"), null);
                    return;
                }
                data.put("userID", userId).put("map", String.valueOf(known == null || known.getBoolean("map")));
            }
        }
        answer(ex, 1, "", data);
    }

    private static void root(HttpExchange ex) throws Exception {
        Map<String, String> p = StubServer.form(ex);
        String user = p.getOrDefault("userID", "");
        String file;
        if ("Popup.show".equals(p.get("do"))) {
            file = "popup.json";
        } else if ("EventButton.show".equals(p.get("do"))) {
            file = "eventbutton.json";
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject perUser = json(file).optJSONObject(user);
        StubServer.sendJson(ex, 200, (perUser != null ? perUser : new JSONObject().put("show", false)).toString());
    }
}
