/*
 * Connects the social module interface to the Zalo SDK. It checks configuration and keeps one
 * access token in a static field and in storage. Each public static entry looks up the registered
 * module, shows MainActivity and, on onReady, calls a private instance method; if no module is
 * registered, it calls doNotSupportModule instead. The instance methods call login, which reuses a
 * live token or runs OAuth plus a token request. They then call a ZaloHelper request and pass each
 * outcome to the caller's listener before GTSDK.shared.close.
 */
package vng.com.gtsdk.gtzalokit.social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralravel.zalo.zalosdk.oauth.LoginVia;
import com.ralravel.zalo.zalosdk.oauth.OauthResponse;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;
import com.ralravel.zalo.zalosdk.oauth.ZaloSDKApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.ViewController.ZaloInviteFriendViewController;
import vng.com.gtsdk.ViewController.ZaloSendMessageViewController;
import vng.com.gtsdk.core.MainActivity;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.nH;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.R;
import vng.com.gtsdk.helper.ConnectionUtils;
import vng.com.gtsdk.helper.ZaloHelper;
import vng.com.gtsdk.listener.OAuthCompleteListenerListener;
import vng.com.gtsdk.listener.ZaloLoginListener;

public class GTZaloSocial extends SocialModule {
    /**
     * Shared by all instances and written by the constructor, requestAccessToken and logout; null
     * means there is no usable token.
     */
    public static AccessToken token;
    /**
     * Storage key used by Utils.saveModel, Utils.loadModel and Utils.removeModel.
     */
    private static final String KEY_TOKEN = "ZALO_ACCESS_TOKEN";

    public GTZaloSocial(Activity activity, JSONObject settings) {
        try {
            // The key is read exactly as spelled. Its value is kept in socialAppID and later sent
            // as app_secret in requestAccessToken.
            socialAppID = settings.getString("zaloSecrectKey");
            String zaloAppID = settings.getString("zaloAppID");
            String appID = Utils.getMetadata(activity, "appID");
            // The configured app id must be non-empty and equal to the activity's appID metadata;
            // otherwise an error goes to Utils.throwException. A missing settings key ends in the
            // catch below.
            if (zaloAppID.isEmpty() || !zaloAppID.equals(appID)){
                Utils.throwException(new Exception("ZaloAppId incorrect"));
            }
        } catch (JSONException e) {
            Utils.throwException(e);
        }

        // Restores a token saved by an earlier run. If its JSON did not parse, its fields are
        // null, so it is dropped here and login starts from OAuth.
        token = (AccessToken)Utils.loadModel(KEY_TOKEN, AccessToken.class);
        if( token != null && (token.expire == null || token.token == null) ) {
            token = null;
        }

        ZaloSDKApplication.wrap(activity.getApplication());
    }

    @Override
    public void login(final SocialListener<HashMap<String, Object>> listener) {
        // A missing or expired token runs the full zaloLogin flow. A live token succeeds at once
        // with an empty map, so callers must not expect a "token" entry on this path.
        if (token == null || token.isExpired()) {
            zaloLogin(listener);
        }
        else {
            listener.onSuccess(new HashMap<String, Object>());
        }
    }

    @Override
    public void logout() {
        // Clears the token in memory, in storage and in the SDK, so the next login goes through
        // zaloLogin again.
        token = null;
        Utils.removeModel(KEY_TOKEN);
        ZaloSDK.Instance.unauthenticate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gives the SDK every activity result together with the activity stored in Utils, not one
        // supplied by the caller.
        ZaloSDK.Instance.onActivityResult(Utils.getActivity(), requestCode, resultCode, data);
    }

    // -- GET PROFILE --

    public static void getProfile(Activity activity, final SocialListener<SocialUserInfo> listener) {
        // Holds the registered instance, or null when no module is registered for this class.
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        // Stored before MainActivity is shown; zaloLogin and onActivityResult later read it back
        // through Utils.getActivity.
        Utils.setActivity(activity);

        if (social != null) {
            MainActivity.MainActivityStatus mainActivityStatus = new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTZaloSocial)social).getProfile(listener);
                }
            };
            // The request waits until MainActivity calls onReady, then runs on the registered
            // instance.
            MainActivity.show(activity, mainActivityStatus);
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    private void getProfile(final SocialListener<SocialUserInfo> listener) {
        // Every path ends with a call to the caller's listener followed by GTSDK.shared.close,
        // whether login fails, is cancelled or the profile request finishes.
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                // The hub is shown only after login succeeds.
                GTSDK.shared.showHub();

                ZaloHelper.requestProfile(new SocialListener<SocialUserInfo>() {
                    @Override
                    public void onSuccess(SocialUserInfo data) {
                        listener.onSuccess(data);
                        // close comes after the listener call in every handler, so a listener that
                        // throws also skips close.
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onFail(String message) {
                        listener.onFail(message);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        GTSDK.shared.close();
                    }
                });
            }
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }
            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    // -- SELECT FRIEND --


    public static void selectFriends(final Activity activity, final SocialListener<SocialUserInfo[]> listener) {
    }

    // -- GET FRIENDS --

    public static void getFriendsUsedApp(Activity activity,
                                         final int offset, final int count,
                                         final SocialListener<SocialUserInfo[]> listener) {
        // Unlike getProfile, this stores the activity in Utils only when a module is registered.
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            Utils.setActivity(activity);
            // offset and count go unchanged to ZaloHelper.requestFriends with the APP_USERS type.
            MainActivity.MainActivityStatus mainActivityStatus = new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTZaloSocial)social).getFriends(SocialFriendType.APP_USERS, offset, count, listener);
                }
            };
            MainActivity.show(activity, mainActivityStatus);
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    public static void getFriendsNonUsedApp(Activity activity, int offset, int count,
                                            final SocialListener<SocialUserInfo[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            Utils.setActivity(activity);
            // Same flow as getFriendsUsedApp, but asks for APP_NON_USERS.
            MainActivity.MainActivityStatus mainActivityStatus = new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    ((GTZaloSocial)social).getFriends(SocialFriendType.APP_NON_USERS, offset, count, listener);
                }
            };
            MainActivity.show(activity, mainActivityStatus);
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    /**
     * Shared by both friend queries; type, offset and count are forwarded to ZaloHelper as
     * received, once login succeeds.
     */
    private void getFriends(final SocialFriendType type, final int offset, final int count,
                            final SocialListener<SocialUserInfo[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                GTSDK.shared.showHub();
                ZaloHelper.requestFriends(type, offset, count, new SocialListener<SocialUserInfo[]>() {
                    @Override
                    public void onSuccess(SocialUserInfo[] data) {
                        listener.onSuccess(data);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onFail(String message) {
                        listener.onFail(message);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        GTSDK.shared.close();
                    }
                });
            }
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }
            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    // -- SHARE FEED --

    public static void customShareFeed(final Activity activity,
                                       final String redirectLink, final String imageURL, final String title, final String message, final String description,
                                       final SocialListener<String> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTZaloSocial self = (GTZaloSocial) social;

                    String uid, session;

                    // Without a current user, uid and session are empty strings, and the link is
                    // still built with those empty values.
                    UserInfo user = UserInfo.currentUser();
                    if (user == null) {
                        uid = session = "";
                    }
                    else {
                        uid = user.userId;
                        session = user.sessionId;
                    }

                    String linkShare = redirectLink;
                    String titleShare;
                    // An empty or null title falls back to the redirect link; for example, title
                    // "" with link L gives titleShare L.
                    if (TextUtils.isEmpty(title)) {
                        titleShare = linkShare;
                    }
                    else {
                        titleShare = title;
                    }

                    // nH.a receives these six values in this order, with the title already
                    // defaulted and description and imageURL as given; its result goes into the
                    // sig entry.
                    String[] params = {redirectLink, titleShare, description, imageURL, uid, session};
                    String sig = nH.a(params);

                    // The map repeats the same values and adds device_os and the SDK's app_id.
                    // Utils.generateShareParam turns it into text that is appended after the share
                    // path below.
                    HashMap<String, String> dict = new HashMap<>();
                    dict.put("device_os", "ANDROID");
                    dict.put("url", redirectLink);
                    dict.put("title", titleShare);
                    dict.put("img", imageURL);
                    dict.put("desc", description);
                    dict.put("app_id", "" + ZaloSDK.Instance.getAppID());
                    dict.put("uid", uid);
                    dict.put("session", session);
                    dict.put("sig", sig);

                    String param = Utils.generateShareParam(dict);
                    // The shared link points at the root URL's share path instead of at
                    // redirectLink, which is carried inside param.
                    linkShare = Utils.getRootURL() + "/api-v2/share_zalo.php/" + param;

                    // message is neither in the link nor passed to nH.a; it goes straight to
                    // sharedFeed as the text argument.
                    self.sharedFeed(linkShare,  message, listener);
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    public static void shareFeed(Activity activity, final String link, final String text,
                                 final SocialListener<String> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTZaloSocial self = (GTZaloSocial) social;
                    // link and text reach sharedFeed unchanged, whereas customShareFeed wraps the
                    // link first.
                    self.sharedFeed(link, text, listener);
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    private void shareFeedUI(Activity activity, String title, final String description, String linkShare, String message,
                             final SocialListener<String> listener) {
    }

    /**
     * Differs from the public shareFeed by one letter. This private method logs in, calls
     * ZaloHelper.requestShareFeed, and reports each outcome before close.
     */
    private void sharedFeed(final String link, final String text,
                            final SocialListener<String> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                GTSDK.shared.showHub();
                ZaloHelper.requestShareFeed(link, text, new SocialListener<String>() {
                    @Override
                    public void onSuccess(String data) {
                        listener.onSuccess(data);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onFail(String message) {
                        listener.onFail(message);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        GTSDK.shared.close();
                    }
                });
            }
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }
            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    // -- SEND MESSAGE --

    public static void sendMessage(Activity activity,
                                   final String[] toUsers, final String link, final String message,
                                   final SocialListener<String[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            // The hub is shown here, before login, and again after login inside the private
            // sendMessage.
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTZaloSocial self = (GTZaloSocial) social;
                    self.sendMessage(toUsers, link, message, listener);
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    /**
     * Unlike the other private actions, each handler checks listener for null. With a null
     * listener, no outcome is reported and close is skipped as well.
     */
    private void sendMessage(final String[] friendIds, final String link, final String msg, final SocialListener<String[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                GTSDK.shared.showHub();
                ZaloHelper.requestSendMessage(friendIds, link, msg, new SocialListener<String[]>() {
                    @Override
                    public void onSuccess(String[] data) {
                        if (listener != null) {
                            listener.onSuccess(data);
                            GTSDK.shared.close();
                        }
                    }
                    @Override
                    public void onFail(String message) {
                        if (listener != null) {
                            listener.onFail(message);
                            GTSDK.shared.close();
                        }
                    }
                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onCancel();
                            GTSDK.shared.close();
                        }
                    }
                });
            }
            @Override
            public void onFail(String message) {
                if (listener != null) {
                    listener.onFail(message);
                    GTSDK.shared.close();
                }
            }
            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                    GTSDK.shared.close();
                }
            }
        });
    }

    /**
     * Logs in first, and only then presents a ZaloSendMessageViewController built with content.
     * The caller's listener gets the controller's outcome, or login's failure or cancel, each
     * followed by close.
     */
    public static void sendMessageUI(Activity activity, final String content,
                                     final SocialListener<String[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();

                    ((GTZaloSocial) social).login(new SocialListener<HashMap<String, Object>>() {
                        @Override
                        public void onSuccess(HashMap<String, Object> data) {
                            ZaloSendMessageViewController controller =
                                    new ZaloSendMessageViewController(content, new SocialListener<String[]>() {
                                        @Override
                                        public void onSuccess(String[] data) {
                                            listener.onSuccess(data);
                                            GTSDK.shared.close();
                                        }

                                        @Override
                                        public void onFail(String message) {
                                            listener.onFail(message);
                                            GTSDK.shared.close();
                                        }

                                        @Override
                                        public void onCancel() {
                                            listener.onCancel();
                                            GTSDK.shared.close();
                                        }
                                    });
                            // close runs only when the controller reports back, not when it is
                            // presented.
                            GTSDK.shared.presentController(controller);
                        }

                        @Override
                        public void onFail(String message) {
                            listener.onFail(message);
                            GTSDK.shared.close();
                        }

                        @Override
                        public void onCancel() {
                            listener.onCancel();
                            GTSDK.shared.close();
                        }
                    });
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    // -- INVITE FRIENDS --

    public static void inviteFriends(Activity activity, final String[] toUsers, final String message,
                                     final SocialListener<String[]> listener) {
        // showHub runs here because the private inviteFriends, unlike the other private actions,
        // does not call it after login.
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();
                    GTZaloSocial self = (GTZaloSocial) social;
                    self.inviteFriends(toUsers, message, listener);
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    /**
     * Same login-then-present flow as sendMessageUI, but with an invite controller that takes no
     * content.
     */
    public static void inviteFriendsUI(Activity activity,
                                       final SocialListener<String[]> listener) {
        final SocialModule social = GTSocialManager.getModule(GTZaloSocial.class);
        if (social != null) {
            MainActivity.show(activity, new MainActivity.MainActivityStatus() {
                @Override
                public void onReady() {
                    GTSDK.shared.showHub();

                    ((GTZaloSocial) social).login(new SocialListener<HashMap<String, Object>>() {
                        @Override
                        public void onSuccess(HashMap<String, Object> data) {
                            ZaloInviteFriendViewController controller =
                                    new ZaloInviteFriendViewController(new SocialListener<String[]>() {
                                        @Override
                                        public void onSuccess(String[] data) {
                                            listener.onSuccess(data);
                                            GTSDK.shared.close();
                                        }
                                        @Override
                                        public void onFail(String message) {
                                            listener.onFail(message);
                                            GTSDK.shared.close();
                                        }
                                        @Override
                                        public void onCancel() {
                                            listener.onCancel();
                                            GTSDK.shared.close();
                                        }
                                    });
                            GTSDK.shared.presentController(controller);
                        }
                        @Override
                        public void onFail(String message) {
                            listener.onFail(message);
                            GTSDK.shared.close();
                        }
                        @Override
                        public void onCancel() {
                            listener.onCancel();
                            GTSDK.shared.close();
                        }
                    });
                }
            });
        }
        else {
            SocialModule.doNotSupportModule(GTZaloSocial.class);
        }
    }

    /**
     * After login, forwards friendIds and msg to ZaloHelper.requestInviteFriend; every outcome
     * reaches the listener, followed by close.
     */
    private void inviteFriends(final String[] friendIds, final String msg, final SocialListener<String[]> listener) {
        login(new SocialListener<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> data) {
                ZaloHelper.requestInviteFriend(friendIds, msg, new SocialListener<String[]>() {
                    @Override
                    public void onSuccess(String[] data) {
                        listener.onSuccess(data);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onFail(String message) {
                        listener.onFail(message);
                        GTSDK.shared.close();
                    }
                    @Override
                    public void onCancel() {
                        listener.onCancel();
                        GTSDK.shared.close();
                    }
                });
            }
            @Override
            public void onFail(String message) {
                listener.onFail(message);
                GTSDK.shared.close();
            }
            @Override
            public void onCancel() {
                listener.onCancel();
                GTSDK.shared.close();
            }
        });
    }

    // -- PRIVATE FUNCTION --

    private OAuthCompleteListenerListener zaloLoginListener;

    /**
     * Without a network, fails at once with the localised network error and opens no SDK screen.
     */
    private void zaloLogin(final SocialListener<HashMap<String, Object>> listener) {
        if (ConnectionUtils.isNetworkAvailable(Utils.getActivity())) {
            String oauthCode = ZaloSDK.Instance.getOAuthCode();

            // A stored OAuth code is reused only if it is non-empty and the SDK's latest login
            // channel is "ZALO". Otherwise, for example when there is no code, authentication
            // starts again via app or web.
            if (oauthCode == null || oauthCode.length() == 0 || !ZaloSDK.Instance.getLastestLoginChannel().equals("ZALO")) {
                // The wrapped listener is kept in a field of this instance.
                zaloLoginListener  =
                        new OAuthCompleteListenerListener(new ZaloLoginListener() {
                            @Override
                            public void onComplete(OauthResponse response) {
                                // The code from this response, not the one read above, is
                                // exchanged for a token.
                                requestAccessToken(response.getOauthCode(), listener);
                            }
                            @Override
                            public void onFailed(String errorMessage) {
                                // Failure and cancel from the SDK go straight to the listener;
                                // close is left to the calling action's handlers.
                                listener.onFail(errorMessage);
                            }
                            @Override
                            public void onCancel() {
                                listener.onCancel();
                            }
                        });
                ZaloSDK.Instance.authenticate(Utils.getActivity(), LoginVia.APP_OR_WEB, zaloLoginListener);
            }
            else {
                // Skips the SDK screen and goes straight to the token request with the stored
                // code.
                requestAccessToken(oauthCode, listener);
            }
        }
        else {
            listener.onFail(Utils.getString(R.string.gt_network_error));
        }
    }

    private void requestAccessToken(String oauthCode, final SocialListener<HashMap<String, Object>> listener) {
        // hideHud runs on both outcomes before the listener, while the calling actions call close
        // later.
        GTSDK.shared.showHub();

        // app_id comes from the SDK, the secret from the zaloSecrectKey setting, and code is the
        // OAuth code from zaloLogin.
        HashMap<String, String> dict = new HashMap<>();
        dict.put("app_id", "" + ZaloSDK.Instance.getAppID());
        dict.put("app_secret", socialAppID);
        dict.put("code", oauthCode);

        Request.get("https://oauth.zaloapp.com/v3/access_token", dict, new RequestListener() {
            @Override
            public void success(JSONObject data) {
                GTSDK.shared.hideHud();
                try {
                    String access_token = data.getString("access_token");
                    // expires_in is taken as seconds; for example, 86400 gives an AccessToken that
                    // expires one day from now. It is saved under KEY_TOKEN so the next
                    // constructor can restore it.
                    int expire = data.getInt("expires_in");
                    GTZaloSocial.token = new AccessToken(access_token, expire);
                    Utils.saveModel(GTZaloSocial.token, KEY_TOKEN);

                    HashMap<String, Object> dict = new HashMap<>();
                    // Unlike the cached-token path in login, success here carries the new token in
                    // the map under "token".
                    dict.put("token", GTZaloSocial.token);
                    listener.onSuccess(dict);
                } catch (Exception e) {
                    // A missing or non-numeric field ends in onFail with the exception's message;
                    // in that case the static token keeps its previous value.
                    listener.onFail(e.getMessage());
                }
            }
            @Override
            public void fail(Error error) {
                GTSDK.shared.hideHud();
                listener.onFail(error.getMessage());
            }
        });
    }
}
