/*
 * Tests the plugin classes as the launcher calls them. PluginAgent is built around the user,
 * payment and share plugins, and initSDK stores its parameters in the agent's fields and the SDK's
 * game info. The user plugin drives the SDK's login screens before reporting codes back. Every
 * listener appends its result code to one shared list, so each test asserts on what reached the
 * game and in what order. SdkTestKit supplies the host activity plus helpers to click, fill the
 * login form, read alerts and wait.
 */
package sdkplugin.framework.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vng.com.gtsdk.SdkTestKit.alert;
import static vng.com.gtsdk.SdkTestKit.await;
import static vng.com.gtsdk.SdkTestKit.channel;
import static vng.com.gtsdk.SdkTestKit.click;
import static vng.com.gtsdk.SdkTestKit.zing;

import android.app.Activity;
import android.view.ViewGroup;

import com.dorrolin.shihun.game.SystemUIUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.enumtype.SDKActionResultCode;
import fendebex.framework.enumtype.UserActionResultCode;
import fendebex.framework.enumtype.UserFunctionType;
import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.SdkTestKit;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

/** The game's side of the SDK layer: PluginAgent, PluginUser, PluginIAP and PluginShare as the launcher uses them. */
@RunWith(RobolectricTestRunner.class)
public class PluginSdkTest {
    private Activity activity;
    private PluginAgent agent;
    private PluginUser user;
    private PluginIAP iap;
    private PluginShare share;
    /**
     * Result codes from the agent, user and payment listeners, in arrival order; the share plugin
     * has no listener here.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = SdkTestKit.host();
        user = new PluginUser();
        iap = new PluginIAP();
        share = new PluginShare();
        agent = new PluginAgent(user, iap, share);
        agent.setActionListener((code, msg, data) -> results.add(code));
        user.setActionListener((code, msg, data) -> results.add(code));
        iap.setResultListener((code, msg, data) -> results.add(code));
    }

    /**
     * Builds a map from alternating keys and values; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps its later value.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Clears results after initializing, so the init success code is not counted by the test.
     */
    private void init(HashMap<String, String> params) {
        agent.initSDK("appKey", "appSecret", "loginServer", "100", "channel", activity, true, false, params);
        results.clear();
    }

    private List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void initSdkStoresParametersWithDefaultsAndReportsSuccess() {
        agent.initSDK("appKey", "appSecret", "loginServer", "100", "channel", activity, true, false,
                map("channelID", "", "gameID", "shihun", "sdkURL", "", "payKey", "pk"));

        // With channelID and sdkURL empty, channelID takes the default "1" with the name "default"
        // and merchant "1", while sdkURL stays empty.
        assertEquals(Collections.singletonList(SDKActionResultCode.kSDKActionInitSuccess), results);
        assertEquals("appKey", agent._strAppName);
        assertEquals("1", agent._strChannelID);
        assertEquals("default", agent._strChannelIDName);
        assertEquals("1", agent._strMerchantID);
        assertEquals("shihun", agent._strGameID);
        assertEquals("pk", agent._strPayKey);
        assertEquals("", agent._strSDKURL);
        assertEquals("shihun", GTSDK.shared.gameInfo.gameID);
        assertNotNull(GTSocialManager.getModule(GTZaloSocial.class));

        // A null map keeps what the last call stored.
        agent.initSDK("appKey", "appSecret", "loginServer", "100", "channel", activity, true, false, null);
        assertEquals("pk", agent._strPayKey);

        // Language names match case-sensitively: "Thai" is kept, "thai" becomes Chinese_Simple,
        // and neither "Korean" nor a map without the key moves it off Chinese_Simple.
        agent.setLanguage(map("language", "Thai"));
        assertEquals("Thai", agent._strCurLanguage);
        agent.setLanguage(map("language", "thai"));
        assertEquals("Chinese_Simple", agent._strCurLanguage);
        agent.setLanguage(map("language", "Korean"));
        agent.setLanguage(map());
        assertEquals("Chinese_Simple", agent._strCurLanguage);
    }

    @Test
    public void zingLoginChecksFieldsAndServerThenReportsLoginSuccess() throws Exception {
        init(null);
        user.login(map("loginType", "showLogin"));
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.layoutLoginButtons)).getChildCount());
        click(channel(activity, "Zing"));

        // Empty fields are caught without waiting for a response, each combination with its own
        // alert.
        click(activity.findViewById(R.id.btnLogin));
        assertEquals(activity.getString(R.string.mess_missing_userid_and_password), alert());
        zing(activity, "player01", "");
        assertEquals(activity.getString(R.string.mess_missing_password), alert());
        zing(activity, "", "secret01");
        assertEquals(activity.getString(R.string.mess_missing_userid), alert());
        zing(activity, "player01", "wrong");
        // A wrong password reaches StubServer, whose refusal shows as an alert and sends nothing
        // to the listener.
        await("the server's refusal", () -> "Wrong account or password.".equals(alert()));
        assertTrue(results.isEmpty());

        zing(activity, "player01", "secret01");
        await("login success", () -> results.contains(UserActionResultCode.kLoginSuccess));
        // The plugin's user ID is the saved one without its "-zm" suffix, type 4 is this channel's
        // login type, and the login buttons are gone once logged in.
        assertEquals("400001", user.getUserID());
        assertEquals(4, user.GetLoginType());
        UserInfo saved = GTSDK.currentUserInfo();
        assertEquals("400001-zm", saved.userId);
        assertEquals(saved.sessionId, user.getSessionId());
        assertFalse(user.getSessionId().isEmpty());
        assertNull(activity.findViewById(R.id.layoutLoginButtons));
    }

    @Test
    public void zaloLoginCreatesTheUserAndReadsTheProfile() throws Exception {
        init(null);
        user.login(map("loginType", "showLogin"));
        click(channel(activity, "Zalo"));
        // No Zalo account on the device: the failure reaches the plugin, which only logs it.
        await("the failure", () -> logs("Flurry").stream().anyMatch(m -> m.contains("No Zalo account")));
        // The chosen login type is recorded even though the login failed.
        assertEquals("2", GTLoginManager.currentloginType);
        assertTrue(results.isEmpty());

        // These properties supply the account that the social login returns.
        System.setProperty("zalo.stub.userId", "1001");
        System.setProperty("zalo.stub.displayName", "Lan Nguyen");
        click(channel(activity, "Zalo"));
        await("login success", () -> results.contains(UserActionResultCode.kLoginSuccess));
        // The account gets user ID 200001 and login type 2, and the profile read fills the saved
        // social ID and display name.
        assertEquals("200001", user.getUserID());
        assertEquals(2, user.GetLoginType());
        UserInfo saved = GTSDK.currentUserInfo();
        assertEquals("1001", saved.socialId);
        assertEquals("Lan Nguyen", saved.displayName);
        assertTrue(logs("Flurry").stream().anyMatch(m -> m.startsWith("requestProfile Success:UserID: 1001\nName: Lan Nguyen")));
    }

    @Test
    public void logoutClearsSavedUsersButTheGuestAndReportsLogoutSuccess() {
        init(null);
        UserInfo zingUser = new UserInfo();
        zingUser.userId = "400001-zm";
        zingUser.type = 4;
        zingUser.setCurrent();
        UserInfo guest = new UserInfo();
        guest.userId = "500001-gu";
        guest.type = 5;
        guest.save();

        // The plugin's login state is set directly, without going through a login screen.
        user.SetLoginState(true);
        user.SetUserID("400001-zm");
        user.logout(null);
        assertEquals(Collections.singletonList(UserActionResultCode.kLogoutSuccess), results);
        assertFalse(user.isLogined());
        assertEquals("", user.getUserID());
        assertNull(GTSDK.currentUserInfo());
        assertNull(UserInfo.loadUserWithType(4));
        assertEquals("500001-gu", UserInfo.loadUserWithType(5).userId);

        user.switchAccount(null);
        // switchAccount adds exactly one more result code after the one from logout.
        assertEquals(2, results.size());
    }

    @Test
    public void roleDataFeedsThePlatformCentreLine() {
        init(null);
        HashMap<String, String> role = map("roleID", "r1", "roleLevel", "12", "zoneID", "0");
        user.submitExtendDataToSDK(role);
        user.enterPlatformCenter(null);
        String version = SystemUIUtil.getVersionStr();
        // Without a role name the nickname is the placeholder, and zoneID "0" shows as ServerID 1.
        assertTrue(logs("Flurry").contains("ServerID:1\nnickName:未登入\nVersion:" + version));

        // A later submission updates the zone and name, and a null submission leaves them as they
        // were.
        user.submitExtendDataToSDK(map("roleName", "Hero", "zoneID", "7"));
        user.submitExtendDataToSDK(null);
        user.enterPlatformCenter(null);
        assertTrue(logs("Flurry").contains("ServerID:7\nnickName:Hero\nVersion:" + version));

        assertTrue(user.isSupportFunction(UserFunctionType.kUserFuncTypeLogIn));
        assertTrue(user.isSupportFunction(UserFunctionType.kUserFuncTypeEnterPlatformCenter));
    }

    @Test
    public void paymentNeedsAUserAndCarriesTheOrderToTheStore() throws Exception {
        init(null);
        HashMap<String, String> order = map("itemId", "1001", "itemName", "shihun.gold.60", "price", "0.99",
                "orderNo", "ord-7", "roleID", "r1", "serviceID", "3");
        iap.payForProduct(order);
        // Without a current user, the payment stops at a toast and reports no code.
        assertEquals("UsserID null", ShadowToast.getTextOfLatestToast());

        UserInfo signedIn = new UserInfo();
        signedIn.userId = "400001-zm";
        signedIn.type = 4;
        signedIn.setCurrent();
        // With a current user the order reaches the store, which answers not paid; the toast lists
        // the item name twice, then the item ID, price, user, serviceID as server, role and order
        // number.
        iap.payForProduct(order);
        await("the pay result", () -> !results.isEmpty());
        assertEquals(Collections.singletonList(PayResultCode.kPayFail), results);
        assertEquals("Fail : not paid: item shihun.gold.60 (shihun.gold.60, 1001) amount 0.99 user 400001-zm server 3"
                + " role r1 order ord-7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOnlyLogsInDebugMode() {
        init(null);
        HashMap<String, String> post = map("title", "Boss down", "link", "https://pp.example/s/1");
        // Sharing logs nothing under "nosdk" until debug mode is set; after that each field is
        // logged, with null for those the post lacks.
        share.share(null, post);
        assertTrue(logs("nosdk").isEmpty());

        agent.setDebugMode(true);
        share.share(null, post);
        assertEquals(Arrays.asList("call share", "title: Boss down", "subTitle: null", "content: null",
                "link: https://pp.example/s/1", "picUrl: null"), logs("nosdk"));
    }
}
