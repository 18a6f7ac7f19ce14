/*
 * Exercises GTWebSocket without a network. setUp writes a Recorder into its private webSocket
 * field, so sendMessage writes to the recorder, and the test calls onMessage, onClosed and
 * onFailure itself, as the server side would. The tests check the request that init builds from
 * the mode and token, and the fields added to each event: game, device, current user and event
 * time. They also check that the clock is taken from the first message's timestamp and dropped on
 * close, and that a failure makes the next send use a new socket.
 */
package vng.com.gtsdk.core.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class GTWebSocketTest {
    /** The socket the event socket holds: records what is sent and whether it was closed. */
    static class Recorder implements WebSocket {
        /**
         * Every text passed to send, in order, so tests can parse the nth event.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * Code of the last close call; it stays 0 until close is called.
         */
        int closeCode;

        @Override
        public Request request() {
            // The tests never read request or queueSize, so these return fixed values.
            return null;
        }

        @Override
        public long queueSize() {
            return 0;
        }

        @Override
        public boolean send(String text) {
            sent.add(text);
            return true;
        }

        @Override
        public boolean send(ByteString bytes) {
            // Binary sends are refused by returning false; only text frames are recorded.
            return false;
        }

        @Override
        public boolean close(int code, String reason) {
            closeCode = code;
            return true;
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * JUnit creates a new test instance for each method, so every test starts with a fresh socket
     * and recorder.
     */
    private final GTWebSocket socket = new GTWebSocket();
    private final Recorder server = new Recorder();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Utils gets an activity before any event is built. gameID and gameVersion are the values
        // the events test expects back.
        Utils.setActivity(activity);
        GTSDK.shared.gameInfo.gameID = "shihun";
        GTSDK.shared.gameInfo.gameVersion = "1.0.0";
        // The socket's host is fixed in the code: the test stands where the connected socket would be.
        field("webSocket").set(socket, server);
    }

    /**
     * Reflective access to one of GTWebSocket's private fields. A renamed field makes
     * getDeclaredField throw NoSuchFieldException.
     */
    private static Field field(String name) throws Exception {
        Field field = GTWebSocket.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void requestIsBuiltFromModeAndToken() throws Exception {
        // With no mode or token set, init builds the URL with the plain sdk path.
        socket.init();
        Request request = (Request) field("request").get(socket);
        assertEquals("https://data-ingestion.sample.example/sdk/v1.1", request.url().toString());

        // SDK_GOOGLE switches the path to sdk-google. The token goes into the authorization
        // header, next to upgrade: websocket.
        socket.setMode(GTWebSocket.Mode.SDK_GOOGLE);
        socket.setToken("token-123");
        socket.init();
        request = (Request) field("request").get(socket);
        assertEquals("https://data-ingestion.sample.example/sdk-google/v1.1", request.url().toString());
        assertEquals("token-123", request.header("authorization"));
        assertEquals("websocket", request.header("upgrade"));
    }

    @Test
    public void eventsCarryDeviceGameAndUserFieldsAndTheServerClock() throws Exception {
        UserInfo user = new UserInfo();
        user.userId = "gt42";
        user.type = 2;
        user.setCurrent();
        // The first message's timestamp, in milliseconds, becomes the event clock in place of the
        // device time.
        long serverTime = 1000000000000L;
        socket.onMessage(server, "{\"timestamp\":\"" + serverTime + "\"}");
        // Only the first message sets the clock.
        socket.onMessage(server, "{\"timestamp\":\"5\"}");

        socket.sendMessage(new JSONObject().put("EventName", "level_up"));
        JSONObject event = new JSONObject(server.sent.get(0));
        assertEquals("level_up", event.getString("EventName"));
        assertEquals("shihun", event.getString("GameID"));
        assertEquals("1.0.0", event.getString("game_version"));
        assertEquals(GTSDK.getVersion(), event.getString("sdk_version"));
        assertEquals("Android", event.getString("Platform"));
        // These depend on the runtime, so only their presence is checked.
        assertTrue(event.has("DeviceModel") && event.has("OsVersion") && event.has("IPClient"));
        // User id and type come from the current user set at the start of this test.
        assertEquals("gt42", event.getString("gt_user_id"));
        assertEquals(2, event.getInt("gt_user_type"));
        // Some time may pass between the sync and the send, so the formatted time of either the
        // synced second or the next one is accepted.
        assertTrue(Arrays.asList(Utils.getDateString(serverTime), Utils.getDateString(serverTime + 1000))
                .contains(event.getString("EventTime")));
    }

    @Test
    public void disconnectDropsTheClockUntilTheNextFirstMessage() throws Exception {
        socket.onMessage(server, "{\"timestamp\":\"1000000000000\"}");
        socket.onClosed(server, 1001, "going away");
        // onClosed closes the held socket with its own code 1000, not the server's 1001.
        assertEquals(1000, server.closeCode);

        // After the drop the next message syncs again; one without a timestamp leaves the device clock.
        socket.onMessage(server, "{}");
        long before = System.currentTimeMillis();
        JSONObject event = new JSONObject();
        // sendMessage fills the given JSONObject in place, so EventTime is read from the test's
        // own object.
        socket.sendMessage(event);
        assertEquals(1, server.sent.size());
        assertTrue(Arrays.asList(Utils.getDateString(before), Utils.getDateString(before + 1000))
                .contains(event.getString("EventTime")));
        // No current user is set in this test, so the event carries no gt_user_id.
        assertFalse(event.has("gt_user_id"));
    }

    @Test
    public void eventsBeforeTheFirstMessageGoOnTheOpeningSocketAndADropReconnects() throws Exception {
        // Before any message arrives, events go straight to the held socket, and init leaves the
        // recorder in place.
        socket.init();
        socket.sendMessage(new JSONObject().put("EventName", "open"));
        socket.sendMessage(new JSONObject().put("EventName", "login"));
        assertEquals(2, server.sent.size());
        assertSame(server, field("webSocket").get(socket));

        // After onFailure, the next send connects again, so the held socket is no longer the
        // recorder.
        socket.onFailure(server, new IOException("reset"), null);
        socket.sendMessage(new JSONObject().put("EventName", "logout"));
        assertNotSame(server, field("webSocket").get(socket));
    }
}
