/*
 * Stand-in for the game's own download and data servers (ClientFileDownload).
 *   GET  /game/files/<file>   a file of stubs/server/data/game/files/; 404 when there is none.
 *   GET  /game/slow/<file>    the same file from a slow mirror: the first half at once, the rest after 3 s.
 *   POST /game/samegame       JSON {"openid":..} -> one line {"openid":..,"roles":[..]}, the roles that account has
 *                             on each zone in data/game/roles.json; 400 without an openid.
 *   POST /game/notice         JSON {"lang":..} -> one line {"lang":..,"title":..,"text":..} from data/game/notice.json
 *                             (English when the language has no notice); 400 for a body that is not JSON.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register() {
        StubServer.route("/game/files/", ex -> file(ex, false));
        StubServer.route("/game/slow/", ex -> file(ex, true));
        StubServer.route("/game/samegame", ex -> json(ex, true));
        StubServer.route("/game/notice", ex -> json(ex, false));
    }

    private static void file(HttpExchange ex, boolean slow) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.indexOf('/', "/game/".length()) + 1);
        byte[] body = name.isEmpty() || name.contains("..") ? null : StubServer.data("game/files/" + name);
        if (body == null) {
            StubServer.send(ex, 404, "text/plain", ("no " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!slow) {
            StubServer.send(ex, 200, "application/octet-stream", body);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body, 0, body.length / 2);
        out.flush();
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        out.write(body, body.length / 2, body.length - body.length / 2);
        out.close();
    }

    private static void json(HttpExchange ex, boolean sameGame) throws IOException {
        try {
            if (sameGame) {
                sameGame(ex);
            } else {
                notice(ex);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject postedJson(HttpExchange ex) throws IOException {
        try {
            return new JSONObject(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            StubServer.send(ex, 400, "text/plain", ("not JSON: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
            return null;
        }
    }

    private static void sameGame(HttpExchange ex) throws IOException, JSONException {
        JSONObject request = postedJson(ex);
        if (request == null) {
            return;
        }
        String openid = request.optString("openid");
        if (openid.isEmpty()) {
            StubServer.send(ex, 400, "text/plain", "openid missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject zones = new JSONObject(new String(StubServer.data("game/roles.json"), StandardCharsets.UTF_8));
        JSONArray roles = new JSONArray();
        for (java.util.Iterator<String> it = zones.keys(); it.hasNext(); ) {
            String zone = it.next();
            JSONObject role = zones.getJSONObject(zone).optJSONObject(openid);
            if (role != null) {
                roles.put(new JSONObject(role.toString()).put("zone", Integer.parseInt(zone)));
            }
        }
        StubServer.sendJson(ex, 200, new JSONObject().put("openid", openid).put("roles", roles) + "\n");
    }

    private static void notice(HttpExchange ex) throws IOException, JSONException {
        JSONObject request = postedJson(ex);
        if (request == null) {
            return;
        }
        JSONObject notices = new JSONObject(new String(StubServer.data("game/notice.json"), StandardCharsets.UTF_8));
        String lang = notices.has(request.optString("lang")) ? request.optString("lang") : "en";
        JSONObject notice = notices.getJSONObject(lang);
        StubServer.sendJson(ex, 200, new JSONObject().put("lang", lang).put("title", notice.getString("title"))
                .put("text", notice.getString("text")) + "\n");
    }
}
