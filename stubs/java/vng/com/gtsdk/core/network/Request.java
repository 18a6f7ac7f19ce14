/*
 * Stand-in for the GT SDK's HTTP helper: real HTTP on a background thread (GET with query parameters, POST
 * form-encoded); the JSON answer goes to success() on the main thread (an empty body as null), any failure to
 * fail() (an HTTP error with the message of the server's JSON answer, else "HTTP <code>"). When the system property "gtsdk.server" is set, the scheme, host and port of every URL are replaced by it.
 */
package vng.com.gtsdk.core.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class Request {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void get(String url, HashMap<String, String> params, RequestListener listener) {
        String query = encode(params);
        send("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null, listener);
    }

    public static void post(String url, HashMap<String, String> params, RequestListener listener) {
        send("POST", url, encode(params), listener);
    }

    private static void send(final String method, final String url, final String body, final RequestListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(target(url)).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);
                    if (body != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                    }
                    int status = conn.getResponseCode();
                    if (status >= 400) {
                        String text = conn.getErrorStream() == null ? "" : read(conn.getErrorStream()).trim();
                        JSONObject answer = text.startsWith("{") ? new JSONObject(text) : null;
                        throw new Exception(answer != null && answer.has("message") ? answer.getString("message")
                                : "HTTP " + status);
                    }
                    String text = read(conn.getInputStream()).trim();
                    json = text.isEmpty() ? null : new JSONObject(text);
                } catch (Exception e) {
                    error = e.getMessage() == null ? e.toString() : e.getMessage();
                }
                final JSONObject result = json;
                final String message = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null)
                            listener.fail(new Error(message));
                        else
                            listener.success(result);
                    }
                });
            }
        });
    }

    private static String target(String url) throws Exception {
        String server = System.getProperty("gtsdk.server");
        if (server == null || server.isEmpty())
            return url;
        return server + new URL(url).getFile();
    }

    private static String encode(Map<?, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null)
            return "";
        try {
            for (Map.Entry<?, ?> e : params.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=');
                sb.append(e.getValue() == null ? "" : URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
