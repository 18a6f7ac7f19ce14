/*
 * Drives GTLoginManager's static entry points against a freshly initialised SDK on a Robolectric
 * activity, then checks the screens, alerts and listener callbacks that follow. setUp builds the
 * host through SdkTestKit.host and then calls GTSDK.INIT, whose failure callback throws. Each test
 * seeds a current user with saved() where it needs one, then calls autoLogin, directLogin, login
 * or one of the show*Form methods. The shared listener appends each success (a UserInfo) and each
 * failure (an Error) to got in arrival order, so tests read results by index. Server answers
 * arrive on other threads, so tests poll with await, which idles the main looper until a condition
 * holds.
 */
package vng.com.gtsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vng.com.gtsdk.SdkTestKit.alert;
import static vng.com.gtsdk.SdkTestKit.await;
import static vng.com.gtsdk.SdkTestKit.click;
import static vng.com.gtsdk.SdkTestKit.zing;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import vng.com.gtsdk.core.enums.EEventButtonPosition;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.BootInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.protect.adapter.ProtectGuestAdapter;
import vng.com.gtsdk.core.recovery.adapter.RecoveryGuestAdapter;

/** GTLoginManager's own paths: saved users, the notification and event button, the guest screens. */
@RunWith(RobolectricTestRunner.class)
public class GTLoginManagerTest {
    /**
     * An empty subclass, used only to check that initAdapterProtectAccount returns an instance of
     * the class whose name it is given.
     */
    public static class LinkAdapter extends ProtectGuestAdapter {
    }

    private Activity activity;
    /**
     * Holds the listener's results in arrival order: a UserInfo for each success and an Error for
     * each failure. Tests cast by position, so an unexpected extra callback shifts every index
     * they check.
     */
    private final List<Object> got = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(UserInfo user) {
            got.add(user);
        }

        @Override
        public void onFail(Error error) {
            got.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        // host() resets the shared session, event button and login type before each test. INIT
        // runs after it so that it receives the new activity.
        activity = SdkTestKit.host();
        GTSDK.INIT(activity, new ArrayList<String>(), new GTSDK.GTSDKListener() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onFail(int code, String message) {
                // Throwing here makes a failed init fail the test at setUp, not in some later
                // assertion.
                throw new AssertionError(message);
            }
        });
    }

    /**
     * Stores a user as the current one through setCurrent, with its session set to "old" so that a
     * refresh shows up as a changed sessionId. The object is returned so a test can change a field
     * and call setCurrent again.
     */
    private static UserInfo saved(String userId, String oauthen, int type) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        user.oauthen = oauthen;
        user.sessionId = "old";
        user.type = type;
        user.setCurrent();
        return user;
    }

    /** The user's Back key, once the screen is laid out. */
    private void back() {
        shadowOf(Looper.getMainLooper()).idle();
        // Both ACTION_DOWN and ACTION_UP are sent, because Android acts on a Back press when the
        // key comes up.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns null when no screen with a title label is shown, so callers can compare it with a
     * string resource without checking for null first.
     */
    private String title() {
        TextView title = activity.findViewById(R.id.lblTitle);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void autoLoginRefreshesTheSavedUsersSessionWithoutAScreen() throws Exception {
        saved("200002-zl", "1002:5eed", 2);
        GTLoginManager.autoLogin(activity, listener);
        // With a saved Zalo user (type 2), autoLogin refreshes the session without showing the
        // channel screen.
        assertNull(activity.findViewById(R.id.layoutLoginButtons));
        await("the session", () -> !got.isEmpty());
        // The saved id is "200002-zl" but the listener receives "200002", so the delivered user
        // comes from the server's answer.
        assertEquals("200002", ((UserInfo) got.get(0)).userId);
        UserInfo now = UserInfo.currentUser();
        // The refresh replaces the "old" session, and the stored current user and the delivered
        // user carry the same new session.
        assertNotEquals("old", now.sessionId);
        assertEquals(now.sessionId, ((UserInfo) got.get(0)).sessionId);
        assertFalse(now.map);
        assertEquals("2", GTLoginManager.currentloginType);

        // A code that belongs to another Zalo account is refused with the server's message.
        got.clear();
        saved("200002-zl", "1001:5eed", 2);
        GTLoginManager.autoLogin(activity, listener);
        await("the refusal", () -> !got.isEmpty());
        assertEquals("Your session has expired, please sign in again.", ((Error) got.get(0)).getMessage());
        // A refused refresh leaves the saved session untouched.
        assertEquals("old", UserInfo.currentUser().sessionId);
    }

    @Test
    public void withoutSavedUserLoginShowsScreensAndMissingAdaptersAlert() {
        GTLoginManager.autoLogin(activity, listener);
        // With no current user, autoLogin falls back to the channel screen instead of calling the
        // listener.
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.layoutLoginButtons)).getChildCount());
        // close() removes the shown screen, so the next call starts from an empty activity.
        GTSDK.shared.close();

        // Type 4 opens the Zing ID form directly, without the channel screen.
        GTLoginManager.directLogin(activity, 4, listener);
        assertEquals(activity.getString(R.string.screen_title_zingid), title());
        back();
        assertNull(activity.findViewById(R.id.txtAccount));

        // Type 1 has no sign-in adapter in this setup. It raises an alert, yet currentloginType is
        // still set to "1", and neither this call nor the earlier Back press reaches the listener.
        GTLoginManager.login(1);
        assertEquals("Facebook sign-in is not available.", alert());
        assertEquals("1", GTLoginManager.currentloginType);
        assertTrue(got.isEmpty());
    }

    @Test
    public void notificationCompletesTheLoginAndEventButtonFollowsTheServer() throws Exception {
        // A successful Zing sign-in first shows the server's notification page. The listener is
        // called only once that page is closed.
        GTLoginManager.login(4, listener);
        zing(activity, "player02", "secret02");
        await("the notification", () -> activity.findViewById(R.id.webView) != null);
        assertTrue(got.isEmpty());
        click(activity.findViewById(R.id.btnClose));
        assertEquals("400002", ((UserInfo) got.get(0)).userId);
        assertNull(activity.findViewById(R.id.webView));

        // A notification page that fails to load completes the login as well (the saved session is renewed).
        GTLoginManager.login(4, listener);
        await("the notification", () -> activity.findViewById(R.id.webView) != null);
        WebView page = activity.findViewById(R.id.webView);
        // The load failure is sent through the page's own WebViewClient. This alone must finish
        // the login and remove the page.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", "https://pp.example/notice");
        assertEquals("400002", ((UserInfo) got.get(1)).userId);
        assertNull(activity.findViewById(R.id.webView));

        // For the signed-in Zing user the server sends one button entry. Clicking it starts an
        // activity with the event URL as its data.
        GTLoginManager.showEventButton(activity, EEventButtonPosition.TOP_RIGHT);
        await("the event button", () -> activity.findViewById(R.id.gtEventButton) != null);
        ViewGroup bar = activity.findViewById(R.id.gtEventButton);
        assertEquals(1, bar.getChildCount());
        click(bar.getChildAt(0));
        assertEquals("https://pp.example/events/new-year", shadowOf(activity).getNextStartedActivity().getDataString());
        GTLoginManager.hideEventButton();
        assertNull(activity.findViewById(R.id.gtEventButton));

        // For this saved Zalo user the server answers that there is no button. The only sign of
        // that answer is the GTSDK log line, so the test waits for it before checking that nothing
        // is shown.
        saved("200001-zl", "1001:5eed", 2);
        GTLoginManager.showEventButton(activity, EEventButtonPosition.TOP_RIGHT);
        await("the answer", () -> ShadowLog.getLogsForTag("GTSDK").stream().anyMatch(l -> l.msg.equals("showEventButton: false")));
        assertNull(activity.findViewById(R.id.gtEventButton));
    }

    @Test
    public void guestProtectFormFollowsTheCounterAndGuestScreensShow() throws Exception {
        // A guest (type 5) with an empty oauthen. With the counter at 2, the first
        // showProtectGuestForm(true) skips the form and completes the login, and the second shows
        // it.
        UserInfo guest = saved("500001-gu", "", 5);
        BootInfo.shared.protectAccountCounter = 2;
        // Sets the login's listener (guest sign-in has no adapter here).
        GTLoginManager.directLogin(activity, 5, listener);

        GTLoginManager.showProtectGuestForm(true);
        assertNull(activity.findViewById(R.id.btnLater));
        await("the login", () -> got.size() == 1);
        GTLoginManager.showProtectGuestForm(true);
        assertEquals(activity.getString(R.string.screen_title_protect_guest), title());
        // Later closes the form and completes the login with the saved guest.
        click(activity.findViewById(R.id.btnLater));
        await("the login", () -> got.size() == 2);
        assertEquals("500001", ((UserInfo) got.get(1)).userId);

        // Once the guest is marked as mapped and saved again, the next call skips the form and
        // completes the login directly.
        guest.map = true;
        guest.setCurrent();
        GTLoginManager.showProtectGuestForm(true);
        assertNull(activity.findViewById(R.id.btnLater));
        await("the login", () -> got.size() == 3);

        // With false the form opens, and its Protect button leads on to the guest recovery screen.
        GTLoginManager.showProtectGuestForm(false);
        click(activity.findViewById(R.id.btnProtect));
        assertEquals(activity.getString(R.string.screen_title_recovery_guest), title());
        GTSDK.shared.close();

        // Each remaining form is opened directly. Back or close() clears the previous screen
        // first, so title() reads the new one.
        GTLoginManager.showUpdateGuestForm();
        assertEquals(activity.getString(R.string.screen_title_update_guest), title());
        back();
        GTLoginManager.showForgotPasswordForm();
        assertEquals(activity.getString(R.string.screen_title_forgot_password), title());
        GTSDK.shared.close();
        GTLoginManager.showSupportForm();
        assertEquals(activity.getString(R.string.screen_title_support), title());
    }

    @Test
    public void guestAdaptersAreTheDefaultOrTheNamedClass() {
        // An empty class name gives the default adapter of each kind, and a known class name gives
        // an instance of that class. An unknown name gives null, not an exception.
        assertSame(ProtectGuestAdapter.class, GTLoginManager.initAdapterProtectAccount("").getClass());
        assertSame(RecoveryGuestAdapter.class, GTLoginManager.initAdapterRecoverAccount("").getClass());
        assertTrue(GTLoginManager.initAdapterProtectAccount(LinkAdapter.class.getName()) instanceof LinkAdapter);
        assertNull(GTLoginManager.initAdapterProtectAccount("vng.com.gtsdk.NoSuchAdapter"));
    }
}
