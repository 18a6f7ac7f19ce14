/*
 * Sends JSON event records over an OkHttp WebSocket, adding server-aligned event times and device,
 * game and user fields to each one. Callers set the mode and token, then call init to build the
 * request, then connect to open the socket. The first message from the server seeds serverTime and
 * timeStart, which sendMessage uses to compute event times. The close and failure callbacks call
 * disconnect, which resets that state, and the next sendMessage then reopens the socket with the
 * same request.
 */
package vng.com.gtsdk.core.socket;

import android.os.Build;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Log;
import vng.com.gtsdk.core.helper.Utils;

public class GTWebSocket extends WebSocketListener {
    public final static String TAB_SENDLOG = "GTSDK_Socket";
    /**
     * init appends the mode path and "/v1.1" to this base.
     */
    private final static String baseWSS = "wss://data-ingestion.sample.example";

    private WebSocket webSocket;
    private Request request = null;
    /**
     * isConnect becomes true on the first received message, and isClosed is set by disconnect and
     * cleared by reConnect. Together they decide whether sendMessage must reopen the socket.
     */
    private boolean isConnect = false;
    private boolean isClosed = false;
    private String mode = GTWebSocket.Mode.SDK;
    private String token = "";
    /**
     * Local clock reading taken when the server timestamp arrived. While both timing fields are 0,
     * before the first message or after disconnect, event times equal the local clock.
     */
    private long timeStart = 0;
    private long serverTime = 0;

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void init() {
        // For example, Mode.SDK yields the base URL followed by "/sdk/v1.1". Mode and token are
        // copied into the request only here, so setMode and setToken must be called before init.
        String url = baseWSS + mode + "/v1.1";
        request = new Request.Builder()
                .addHeader("connection", "Upgrade")
                .addHeader("upgrade", "websocket")
                .addHeader("authorization", this.token)
                .url(url)
                .build();
    }

    // Platform default trust manager, so server certificates are still verified.
    private X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        try {
            // Initialising with a null KeyStore loads the platform's default CA store, and the
            // first X509 manager found is returned.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (KeyStoreException e) {
            throw new KeyManagementException(e);
        }
        throw new KeyManagementException("No default X509TrustManager");
    }

    public boolean connect() throws NoSuchAlgorithmException, KeyManagementException {
        // Returns false without connecting when init has not built a request yet.
        if (request != null) {
            OkHttpClient client;
            // Older API levels get a client that pairs TLSSocketFactory with the default trust
            // manager; newer ones use OkHttp's default client.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager()).build();
            } else {
                client = new OkHttpClient();
            }
            this.webSocket = client.newWebSocket(this.request, this);
            client.dispatcher().executorService().shutdown();
            return true;
        }

        return false;
    }

    /**
     * Reuses the request built by init. isConnect stays false, so the next server message seeds
     * the clock again.
     */
    public void reConnect() throws NoSuchAlgorithmException, KeyManagementException {
        OkHttpClient client;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            client = new OkHttpClient.Builder()
                    .sslSocketFactory(new TLSSocketFactory(), defaultTrustManager()).build();
        } else {
            client = new OkHttpClient();
        }
        this.webSocket = client.newWebSocket(this.request, this);
        this.isClosed = false;
    }

    public synchronized void disconnect() {
        // Zeroing the timing fields makes later event times fall back to the local clock until a
        // new server timestamp arrives.
        this.isConnect = false;
        this.isClosed = true;
        this.serverTime = 0;
        this.timeStart = 0;
        if (webSocket != null) {
            // 1000 is the WebSocket normal-closure status code.
            webSocket.close(1000, "network error");
        }
    }

    public synchronized void sendMessage(JSONObject object) {
        String deviceModel = Build.BRAND + "-" + Build.MODEL;
        long timeCurrent = System.currentTimeMillis();
        // Event time is the server time plus the time elapsed locally since it arrived. For
        // example, serverTime 1,000,000, timeStart 900,000 and now 905,000 give timeDiff 5,000 and
        // time 1,005,000.
        long timeDiff = timeCurrent - timeStart;
        long time = serverTime + timeDiff;
        String eventTime = Utils.getDateString(time);
        try {
            object.put("EventTime", eventTime);
            object.put("GameID", GTSDK.shared.gameInfo.gameID);
            object.put("Platform", "Android");
            object.put("OsVersion", Build.VERSION.RELEASE);
            object.put("DeviceModel", deviceModel);
            object.put("IPClient", Utils.getIpAddress(Utils.getActivity()));
            object.put("NetworkType", Utils.getNetworkType(Utils.getActivity()));
            object.put("Advertising_ID", Utils.getAdID());
            object.put("AppsflyerID", AppsFlyerLib.getInstance().getAppsFlyerUID(Utils.getActivity()));
            object.put("game_version", GTSDK.shared.gameInfo.gameVersion);
            object.put("sdk_version", GTSDK.getVersion());
            object.put("device_token", Utils.loadDeviceToken());
            object.put("firebase_id", Utils.getFirebaseID());
            // User id and login type are added only while a user is signed in.
            if (GTSDK.currentUserInfo() != null) {
                object.put("gt_user_id", GTSDK.currentUserInfo().userId);
                object.put("gt_user_type", GTSDK.currentUserInfo().getLoginType());
            }
            Log.d("TAB_SENDLOG", object.toString());
            if (this.webSocket != null) {
                // A socket still waiting for the server's first message takes the event as well.
                if (this.isConnect || !this.isClosed) {
                    webSocket.send(object.toString());
                } else {
                    // The socket was closed before any server message arrived, so a new socket is
                    // opened and the event is handed to it straight away.
                    reConnect();
                    webSocket.send(object.toString());
                }
            } else {
                Log.d(TAB_SENDLOG, "webSocketNull");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAB_SENDLOG, e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.d(TAB_SENDLOG, "Connection : " + response.message());
    }

    @Override
    public synchronized void onMessage(WebSocket webSocket, String text) {
        // The first message carries the server timestamp used for event times.
        if (!this.isConnect) {
            try {
                // The flag is set before parsing, so a first message without a timestamp is not
                // retried; later messages are only logged.
                this.isConnect = true;
                JSONObject msg = new JSONObject(text);
                // The timestamp arrives as a JSON string and is parsed into a long.
                serverTime = Long.parseLong(msg.getString("timestamp"));
                timeStart = System.currentTimeMillis();
            } catch (JSONException e) {
                Log.d(TAB_SENDLOG, "Received message dont have format with timestamp : " + text);
            }
        }
        Log.d(TAB_SENDLOG, "Received message : " + text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d(TAB_SENDLOG, "onClosed connection");
        // Closing resets the connection state, so the next send reconnects.
        disconnect();
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, @Nullable Response response) {
        Log.d(TAB_SENDLOG, "onFailure");
        disconnect();
    }

    /**
     * Path segments passed to setMode to choose the endpoint that init builds.
     */
    public static final class Mode {
        public final static String SDK = "/sdk";
        public final static String SDK_GOOGLE = "/sdk-google";
    }
}
