/*
 * Stand-in for the game's update and download server and its crash-report endpoint.
 *   GET  /update/<file>   a file of stubs/server/data/update/ (version files plat_<platform>_<b|s>_cid_<channel>.json,
 *                         the APKs, status/serverstatus.bin|.md5, status/titles.md5); 404 when there is none.
 *   POST /crash/upload?type=&name=&info=   stores the body under name and answers what it stored (JSON).
 *   GET  /crash/upload?name=               gives back the bytes last stored under name (the upload's info in the
 *                                          X-Upload-Info header); 404 when nothing was stored.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class UpdateRoutes {
    /** Uploads received, by file name: the body and the info it came with. */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static final Map<String, String> uploadInfo = new ConcurrentHashMap<>();

    private UpdateRoutes() {
    }

    static void register() {
        StubServer.route("/update/", UpdateRoutes::file);
        StubServer.route("/crash/", UpdateRoutes::crash);
    }

    private static void file(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/update/".length());
        byte[] body = name.isEmpty() || name.contains("..") ? null : StubServer.data("update/" + name);
        if (body == null) {
            StubServer.send(ex, 404, "text/plain", ("no " + name).getBytes(StandardCharsets.UTF_8));
        } else if (name.endsWith(".json")) {
            StubServer.send(ex, 200, "application/json; charset=GBK", body);
        } else {
            StubServer.send(ex, 200, "application/octet-stream", body);
        }
    }

    private static void crash(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.query(ex);
        String name = q.get("name");
        if (name == null || name.isEmpty()) {
            StubServer.send(ex, 400, "text/plain", "name missing".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("POST")) {
            byte[] body = StubServer.readAll(ex.getRequestBody());
            String info = q.getOrDefault("info", "");
            uploads.put(name, body);
            uploadInfo.put(name, info);
            StubServer.sendJson(ex, 200, "{\"name\":\"" + name + "\",\"type\":\"" + q.getOrDefault("type", "")
                    + "\",\"bytes\":" + body.length + "}");
        } else if (uploads.containsKey(name)) {
            ex.getResponseHeaders().set("X-Upload-Info", uploadInfo.get(name));
            StubServer.send(ex, 200, "application/octet-stream", uploads.get(name));
        } else {
            StubServer.send(ex, 404, "text/plain", ("nothing stored as " + name).getBytes(StandardCharsets.UTF_8));
        }
    }
}
