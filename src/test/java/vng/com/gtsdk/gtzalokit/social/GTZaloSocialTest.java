/*
 * Tests GTZaloSocial's sign-in, its static token and its calls for profile, friends, messages,
 * feed and invites against StubServer, which ZaloTestKit.start sets up for Zalo account 1001. Each
 * call reports to a ZaloTestKit.Result; after await, the test reads value, failure, cancelled or
 * done. GTZaloSocial.token is static and shared by all calls. Tests replace it with forged or
 * expired AccessToken objects to force server errors or a new sign-in. Building a new GTZaloSocial
 * from the settings asset plays an app restart that reads the saved token back.
 */
package vng.com.gtsdk.gtzalokit.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.gtzalokit.social.ZaloTestKit.Result;
import vng.com.gtsdk.listener.OAuthCompleteListenerListener;
import vng.com.gtsdk.listener.ZaloLoginListener;

@RunWith(RobolectricTestRunner.class)
public class GTZaloSocialTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ZaloTestKit.start("1001");
    }

    /**
     * Goes through the module registered with GTSocialManager, so the lookup is covered as well as
     * the sign-in.
     */
    private Result<HashMap<String, Object>> login() {
        Result<HashMap<String, Object>> result = new Result<>();
        GTSocialManager.getModule(GTZaloSocial.class).login(result);
        return result.await();
    }

    /**
     * Reads the same settings asset the SDK uses, so each constructor test starts from that
     * configuration and changes a single key.
     */
    private static JSONObject settings() throws Exception {
        return new JSONObject(Utils.assetReadJson(GTSDK.SETTINGS_ASSET));
    }

    /** Whether the progress indicator is over the activity. */
    private boolean hudShown() {
        // Only the direct children of the content view are searched.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginFetchesTokenAndReusesTheSavedOneAfterRestart() throws Exception {
        Result<HashMap<String, Object>> first = login();
        // A fresh sign-in returns the token in the map, and the progress indicator is gone once
        // the result arrives.
        assertTrue(first.value.containsKey("token"));
        assertFalse(hudShown());
        String token = GTZaloSocial.token.getToken();

        // The next start builds the module again and reads the saved token back: no new sign-in.
        new GTZaloSocial(activity, settings());
        assertEquals(token, GTZaloSocial.token.getToken());
        assertFalse(GTZaloSocial.token.isExpired());
        // With a valid saved token, login returns an empty map and no new token is fetched.
        assertTrue(login().value.isEmpty());
        assertEquals(token, GTZaloSocial.token.getToken());
    }

    @Test
    public void expiredOrForgottenTokenSignsInAgain() throws Exception {
        // A negative lifetime makes this token already expired, which forces a new sign-in.
        GTZaloSocial.token = new AccessToken("old", -60);
        assertTrue(login().value.containsKey("token"));
        String token = GTZaloSocial.token.getToken();
        assertNotEquals("old", token);

        // logout clears the static token. The restart after it must not bring the token back.
        GTSocialManager.getModule(GTZaloSocial.class).logout();
        assertNull(GTZaloSocial.token);
        assertEquals("", ZaloSDK.Instance.getOAuthCode());
        // The next start does not bring the signed-out token back.
        new GTZaloSocial(activity, settings());
        assertNull(GTZaloSocial.token);
        assertTrue(login().value.containsKey("token"));
        assertNotEquals(token, GTZaloSocial.token.getToken());
    }

    @Test
    public void moduleRefusesSettingsThatDoNotMatchTheApp() throws Exception {
        // The constructor checks zaloAppID against the app and requires zaloSecrectKey. Each
        // failure is a RuntimeException carrying the message asserted here.
        JSONObject wrongApp = settings().put("zaloAppID", "another-app");
        try {
            new GTZaloSocial(activity, wrongApp);
            fail();
        } catch (RuntimeException e) {
            assertEquals("ZaloAppId incorrect", e.getMessage());
        }
        JSONObject noSecret = settings();
        noSecret.remove("zaloSecrectKey");
        try {
            new GTZaloSocial(activity, noSecret);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("zaloSecrectKey"));
        }
    }

    @Test
    public void signInFailuresReachTheCaller() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, login fails with the network-error string. The original network
        // info is then put back so the later steps can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(activity.getString(R.string.gt_network_error), login().failure);
        shadowOf(cm).setActiveNetworkInfo(network);

        // With no Zalo account signed in, login fails instead of being reported as a cancel.
        ZaloTestKit.signInAs(null);
        Result<HashMap<String, Object>> noAccount = login();
        assertFalse(noAccount.cancelled);
        assertFalse(noAccount.failure.isEmpty());

        // A Zalo account the OAuth server does not know gets no access token.
        ZaloTestKit.signInAs("5555");
        assertEquals("Invalid oauth code", login().failure);
        // Even on this failure the token stays null and the progress indicator is removed.
        assertNull(GTZaloSocial.token);
        assertFalse(hudShown());
    }

    @Test
    public void zaloErrorCodesMapToCancelOrFailure() {
        final String[] seen = new String[1];
        OAuthCompleteListenerListener listener = new OAuthCompleteListenerListener(new ZaloLoginListener() {
            @Override
            public void onComplete(OauthResponse response) {
                seen[0] = "complete";
            }

            @Override
            public void onFailed(String errorMessage) {
                seen[0] = "failed:" + errorMessage;
            }

            @Override
            public void onCancel() {
                seen[0] = "cancel";
            }
        });
        // The error codes -1111 and -1114 are both reported as cancels, whatever their message;
        // -1001 goes to onFailed.
        listener.onAuthenError(-1111, "closed");
        assertEquals("cancel", seen[0]);
        listener.onAuthenError(-1114, null);
        assertEquals("cancel", seen[0]);
        listener.onAuthenError(-1001, "");
        assertEquals("failed:// TODO: ZALO message error", seen[0]);
    }

    @Test
    public void profileGivesIdNameAndAvatar() {
        Result<SocialUserInfo> result = new Result<>();
        GTZaloSocial.getProfile(activity, result);
        SocialUserInfo me = result.await().value;
        assertEquals("1001", me.userID);
        assertEquals("Lan Nguyen", me.name);
        assertEquals("01/01/1985", me.birthday);
        // The avatar URL points at StubServer, so it is taken from the profile response.
        assertEquals(StubServer.httpUrl() + "/preview/avatar.png", me.avatarImageURL);
    }

    @Test
    public void profileFailsOnGraphErrorOrMissingField() {
        // For a token the server does not know, the failure is the server's own error message.
        GTZaloSocial.token = new AccessToken("forged", 3600);
        Result<SocialUserInfo> forged = new Result<>();
        GTZaloSocial.getProfile(activity, forged);
        assertEquals("Access token is invalid or expired", forged.await().failure);

        // This account has no picture.
        ZaloTestKit.signInAs("1099");
        Result<SocialUserInfo> noPicture = new Result<>();
        GTZaloSocial.getProfile(activity, noPicture);
        // A missing picture field gives a null value and a failure that names the field, not a
        // profile with an empty avatar.
        assertNull(noPicture.await().value);
        assertTrue(noPicture.failure.contains("picture"));
    }

    @Test
    public void friendsComeInPagesByOffsetAndCount() {
        Result<SocialUserInfo[]> users = new Result<>();
        // The arguments are offset 20 and count 20. Only three friends are left from that offset,
        // ids 1022 to 1024.
        GTZaloSocial.getFriendsUsedApp(activity, 20, 20, users);
        assertArrayEquals(new String[]{"1022", "1023", "1024"}, ids(users.await().value));

        Result<SocialUserInfo[]> nonUsers = new Result<>();
        // Offset 1 with count 2 skips the first friend who does not use the app, 2001.
        GTZaloSocial.getFriendsNonUsedApp(activity, 1, 2, nonUsers);
        assertArrayEquals(new String[]{"2002", "2003"}, ids(nonUsers.await().value));
    }

    private static String[] ids(SocialUserInfo[] users) {
        String[] ids = new String[users.length];
        for (int i = 0; i < users.length; i++) {
            ids[i] = users[i].userID;
        }
        return ids;
    }

    @Test
    public void sendMessageReturnsTheAcceptedIds() {
        Result<String[]> sent = new Result<>();
        // The server does not accept 7777, so only 1002 and 2001 come back. They are compared as
        // sets because order is not checked.
        GTZaloSocial.sendMessage(activity, new String[]{"1002", "7777", "2001"}, "http://game.example/news", "Hi", sent);
        assertEquals(new HashSet<>(Arrays.asList("1002", "2001")), new HashSet<>(Arrays.asList(sent.await().value)));

        Result<String[]> none = new Result<>();
        // An empty recipient list still completes, with an empty array.
        GTZaloSocial.sendMessage(activity, new String[0], "http://game.example/news", "Hi", none);
        assertEquals(0, none.await().value.length);
    }

    @Test
    public void shareFeedPostsLinkAndTextAndCustomShareSignsItsLink() throws Exception {
        Result<String> shared = new Result<>();
        GTZaloSocial.shareFeed(activity, "http://game.example/news", "Come and play", shared);
        // Post ids begin with the poster's Zalo id 1001 and an underscore. lastPost reads the feed
        // back to check what was stored.
        assertTrue(shared.await().value.startsWith("1001_"));
        JSONObject post = lastPost();
        assertEquals(shared.value, post.getString("id"));
        assertEquals("http://game.example/news", post.getString("link"));
        assertEquals("Come and play", post.getString("message"));

        UserInfo user = new UserInfo();
        user.userId = "gt42";
        user.sessionId = "sess42";
        user.type = 2;
        user.setCurrent();
        Result<String> custom = new Result<>();
        // The title argument is empty. The current user gt42 with session sess42 is set just
        // before, so that user's id and session go into the link.
        GTZaloSocial.customShareFeed(activity, "http://game.example/event", "http://game.example/e.png", "",
                "My score", "Festival event", custom);
        assertEquals(custom.await().value, lastPost().getString("id"));

        // An empty title falls back to the link, and the signature covers every field.
        String url = "http://game.example/event";
        HashMap<String, String> dict = new HashMap<>();
        dict.put("device_os", "ANDROID");
        dict.put("url", url);
        dict.put("title", url);
        dict.put("img", "http://game.example/e.png");
        dict.put("desc", "Festival event");
        dict.put("app_id", "zalo-app-shihun");
        dict.put("uid", "gt42");
        dict.put("session", "sess42");
        dict.put("sig", nH.a(new String[]{url, url, "Festival event", "http://game.example/e.png", "gt42", "sess42"}));
        // The expected link is rebuilt from the same map, so a change in the keys or values the
        // code sends breaks the equality. The post's message is the custom message, not the
        // description.
        assertEquals(Utils.getRootURL() + "/api-v2/share_zalo.php/" + Utils.generateShareParam(dict), lastPost().getString("link"));
        assertEquals("My score", lastPost().getString("message"));
    }

    private static JSONObject lastPost() throws Exception {
        // Reads the feed of the current token's account from StubServer and returns the newest
        // post, which is the last item in data.
        URL url = new URL(StubServer.httpUrl() + "/v2.0/me/feed?access_token=" + GTZaloSocial.token.getToken());
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes Scanner return the whole response body as one token.
            JSONArray posts = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONArray("data");
            return posts.getJSONObject(posts.length() - 1);
        }
    }

    @Test
    public void inviteFriendsReturnsTheIdsTheServerAccepted() {
        Result<String[]> invited = new Result<>();
        GTZaloSocial.inviteFriends(activity, new String[]{"2001", "1002", "2003"}, "Join me", invited);
        // The server does not accept 1002 here. The accepted ids 2001 and 2003 come back in
        // request order.
        assertArrayEquals(new String[]{"2001", "2003"}, invited.await().value);

        Result<String[]> none = new Result<>();
        GTZaloSocial.inviteFriends(activity, new String[0], "Join me", none);
        // An empty invite list completes at once: done is already true without waiting, and the
        // value is an empty array.
        assertTrue(none.done);
        assertEquals(0, none.value.length);

        // The forged token makes the invite call fail with the server's error message.
        GTZaloSocial.token = new AccessToken("forged", 3600);
        Result<String[]> forged = new Result<>();
        GTZaloSocial.inviteFriends(activity, new String[]{"2001"}, "Join me", forged);
        assertEquals("Access token is invalid or expired", forged.await().failure);
    }
}
