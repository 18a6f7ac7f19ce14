/*
 * Drives the two Zalo social screens, the message sender and the friend inviter, through their
 * views on a Robolectric activity. StubServer answers the link preview, friend list and send
 * calls. ZaloTestKit.topScreen gives the screen on top, and ZaloTestKit.await polls until a
 * condition holds. pickFriends opens the friend picker from a screen, ticks rows and confirms back
 * to that screen. The tests follow a user's order: wait for the screen to load, check the preview,
 * send with missing input to see each alert, then pick friends and send, and read the ids from the
 * Result.
 */
package vng.com.gtsdk.gtzalokit.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import vng.com.gtsdk.gtzalokit.R;

@RunWith(RobolectricTestRunner.class)
public class ZaloScreensTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ZaloTestKit.start("1001");
    }

    /**
     * Reads a TextView's text on the given screen. A wrong id gives null, and the call fails.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String lastAlert() {
        // Reads the newest AlertDialog. It is called only right after an action that raises an
        // alert, because with no dialog shown getLatestAlertDialog gives null.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Opens the friend picker of screen, checks the friends at the given rows and confirms. */
    private void pickFriends(View screen, int... rows) {
        screen.findViewById(R.id.btnSelect).performClick();
        View picker = ZaloTestKit.topScreen(activity);
        final RecyclerView list = picker.findViewById(R.id.ZSelectFriend_rvListFriends);
        // The picker fills its list from the server, so it waits for items, then idles 100 ms so
        // the RecyclerView lays out its rows. findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        ZaloTestKit.await(() -> list.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int row : rows) {
            list.findViewHolderForAdapterPosition(row).itemView.performClick();
        }
        // The picker's btnSend confirms the choice and returns to the calling screen.
        picker.findViewById(R.id.btnSend).performClick();
    }

    @Test
    public void sendMessageScreenPreviewsTheLinkAndSendsToChosenFriends() {
        ZaloTestKit.Result<String[]> result = new ZaloTestKit.Result<>();
        // Picasso's log names each image the screen asks for.
        Picasso.with(activity).setLoggingEnabled(true);
        // The link sits after other words in the text. The screen finds it and loads its preview
        // page from StubServer.
        GTZaloSocial.sendMessageUI(activity, "Festival news: " + StubServer.httpUrl() + "/preview/news.html", result);
        // The screen appears before its preview is filled, so the wait is for a non-empty title.
        ZaloTestKit.await(() -> ZaloTestKit.topScreen(activity) != null
                && !text(ZaloTestKit.topScreen(activity), R.id.title).isEmpty());
        View screen = ZaloTestKit.topScreen(activity);
        assertEquals("Spring festival opens today", text(screen, R.id.title));
        assertEquals("New heroes, a festival map and daily gifts for every player.", text(screen, R.id.description));
        assertEquals(StubServer.httpUrl() + "/preview/news.html", text(screen, R.id.url));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.zaloFeed).getVisibility());
        // The preview page has three images. The counter starts at "1 of 3" with Previous
        // disabled.
        assertEquals("1 of 3", text(screen, R.id.count));
        assertFalse(screen.findViewById(R.id.post_previous).isEnabled());
        screen.findViewById(R.id.post_forward).performClick();
        screen.findViewById(R.id.post_forward).performClick();
        assertEquals("3 of 3", text(screen, R.id.count));
        // The page's third image has no scheme: it is asked for over https, as the first one would be.
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream()
                .anyMatch(l -> l.msg.contains("https://127.0.0.1:" + StubServer.HTTP_PORT + "/preview/avatar.png")));
        // Logging is switched off again so Picasso's log entries do not spill into other checks.
        Picasso.with(activity).setLoggingEnabled(false);
        // At the last image Forward is disabled, and going back one enables Previous again.
        assertFalse(screen.findViewById(R.id.post_forward).isEnabled());
        screen.findViewById(R.id.post_previous).performClick();
        assertEquals("2 of 3", text(screen, R.id.count));
        assertTrue(screen.findViewById(R.id.post_previous).isEnabled());

        // An empty (blank) message, then no friends, are refused with their alerts.
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("   ");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.gt_empty_message), lastAlert());
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Join me tonight");
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.gt_empty_friends), lastAlert());

        // Rows 0 and 1 of the picker are friends 1002 and 1003. Sending completes the result and
        // closes the screen.
        pickFriends(screen, 0, 1);
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(2, result.await().value.length);
        assertTrue(java.util.Arrays.asList(result.value).containsAll(java.util.Arrays.asList("1002", "1003")));
        assertNull(ZaloTestKit.topScreen(activity));
    }

    @Test
    public void previewStaysHiddenForATextWithoutALink() {
        GTZaloSocial.sendMessageUI(activity, "Festival news tonight", new ZaloTestKit.Result<String[]>());
        // Without a link the loading indicator ends hidden, and both the feed preview and the
        // image set stay hidden.
        ZaloTestKit.await(() -> ZaloTestKit.topScreen(activity) != null && ZaloTestKit.topScreen(activity)
                .findViewById(R.id.mto_zalosocial_loading).getVisibility() == View.GONE);
        View screen = ZaloTestKit.topScreen(activity);
        assertEquals(View.GONE, screen.findViewById(R.id.zaloFeed).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image_post_set).getVisibility());
    }

    @Test
    public void inviteScreenInvitesTheChosenFriends() {
        ZaloTestKit.Result<String[]> result = new ZaloTestKit.Result<>();
        GTZaloSocial.inviteFriendsUI(activity, result);
        ZaloTestKit.await(() -> ZaloTestKit.topScreen(activity) != null);
        View screen = ZaloTestKit.topScreen(activity);

        // Sending with no friends chosen raises an alert and leaves the result incomplete.
        screen.findViewById(R.id.btnSend).performClick();
        assertEquals(activity.getString(R.string.gt_empty_friends), lastAlert());
        assertFalse(result.done);

        // The picker offers the friends who do not use the app.
        pickFriends(screen, 0, 2);
        ((EditText) screen.findViewById(R.id.txtMessage)).setText("Come and play");
        screen.findViewById(R.id.btnSend).performClick();
        assertArrayEquals(new String[]{"2001", "2003"}, result.await().value);
    }
}
