/*
 * Logs a player in through Zalo and keeps the game session fresh, reporting through the listener
 * field inherited from LoginAdapter. create asks the registered Zalo social module to log in. On
 * success it calls requestCreateUser, which posts the Zalo id, OAuth code and signature to the
 * createUser endpoint and builds, saves and returns a new UserInfo. updateSession posts an
 * existing user's id and OAuth code to the createGameSession endpoint and updates that same
 * UserInfo in place. Both requests sign the same five values in the same order, with the user id
 * or social id in second place.
 */
package vng.com.gtsdk.login.adapter;

import com.ralravel.zalo.zalosdk.oauth.ZaloSDK;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.GTSocialManager;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class ZaloLoginAdapter extends LoginAdapter {

    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        // The module registered as "Zalo" is cast to GTZaloSocial, so a module of another type
        // would throw ClassCastException here rather than reach the null check.
        GTZaloSocial zalo = (GTZaloSocial) GTSocialManager.shared.getModule("Zalo");

        if (zalo != null) {
            zalo.login(new SocialListener<HashMap<String, Object>>() {
                @Override
                public void onSuccess(HashMap<String, Object> map) {
                    requestCreateUser();
                }

                @Override
                public void onFail(String error) {
                    GTSDK.shared.hideHud();
                    // Failure and cancel both hide the HUD before reporting through the inherited
                    // listener.
                    ZaloLoginAdapter.this.listener.onFail(new Error(error));
                }

                @Override
                public void onCancel() {
                    GTSDK.shared.hideHud();
                    // A user cancel is reported as a failure whose Error carries a localized
                    // message formatted with "Zalo".
                    String msg = Utils.getString(R.string.mess_cancel_login, "Zalo");
                    ZaloLoginAdapter.this.listener.onFail(new Error(msg));
                }
            });
        } else {
            Utils.throwException(new Exception("Zalo module not found."));
        }
    }

    @Override
    public void updateSession(UserInfo user, LoginListener listener) {
        super.updateSession(user, listener);

        String _userId = user.userId;
        final String _oauthCode = user.oauthen;
        final String _timestamp = Utils.getTimeStamp();
        // Concatenating with an empty string turns the Zalo app id into its text form for both the
        // signature and the request.
        final String _appId = "" + ZaloSDK.Instance.getAppID();
        final String _gameId = GTSDK.shared.gameInfo.gameID;
        // The signature input order is gameId, userId, oauthCode, appId, timestamp, and the same
        // values are sent as separate parameters.
        final String _sig = AI.jdwp(new String[]{_gameId, _userId, _oauthCode, _appId, _timestamp});
        HashMap params = new HashMap<>();
        params.put("userID", _userId);
        params.put("oauthCode", _oauthCode);
        params.put("timestamp", _timestamp);
        params.put("sig", _sig);
        params.put("appID", _appId);
        params.put("gameID", _gameId);
        params.put("ver", AI.prt("1.2.3"));
        Request.post(Utils.getUserURL() + "/api/login/createGameSession/zalo", params, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                // A response without returnCode ends here without calling the listener at all.
                if (!json.has("returnCode"))
                    return;

                // returnCode is parsed as a double and truncated, so "1", "1.0" and "1.9" all
                // count as success. A non-numeric string throws NumberFormatException.
                double returnCode = Double.parseDouble(json.optString("returnCode"));
                if ((int) returnCode == 1) { // Thanh cong
                    // A success response with no data object also ends without any listener call.
                    if (json.has("data")) {
                        JSONObject data = json.optJSONObject("data");

                        // userID and sessionID overwrite the stored values only when the server
                        // sends them, otherwise the old ones stay.
                        if (data.has("userID"))
                            user.userId = data.optString("userID");

                        if (data.has("sessionID"))
                            user.sessionId = data.optString("sessionID");

                        if (data.has("map")) {
                            String bMap = data.optString("map");
                            // Boolean.parseBoolean yields true only for "true" in any letter case.
                            // Any other text, such as "1" or "yes", sets map to false.
                            boolean isMap = Boolean.parseBoolean(bMap);
                            user.map = isMap;
                        }
                        user.lastupdateSession = System.currentTimeMillis();

                        if (data.has("extInfo")) {
                            JSONObject extInfo = data.optJSONObject("extInfo");
                            ExtManager.shared.setInfo(extInfo);
                        }

                        // The user is saved before onSuccess, so listeners see the persisted
                        // state.
                        user.save();
                        ZaloLoginAdapter.this.listener.onSuccess(user);
                    }
                } else {
                    // With no message field, the failure Error carries an empty string.
                    String error = json.has("message") ? json.optString("message") : "";
                    Error err = new Error(error);
                    ZaloLoginAdapter.this.listener.onFail(err);
                }
            }

            @Override
            public void fail(Error error) {
                ZaloLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    private void requestCreateUser() {
        // The social id is captured once here and reused when building the UserInfo in the
        // callback.
        String socialId = "" + ZaloSDK.Instance.getZaloId();

        String gameId = GTSDK.shared.gameInfo.gameID;
        String appId = "" + ZaloSDK.Instance.getAppID();
        String oauthCode = ZaloSDK.Instance.getOAuthCode();
        String timestamp = Utils.getTimeStamp();
        // The same five-value signature order as updateSession is used, with the social id in the
        // user-id position.
        final String sig = AI.jdwp(new String[]{gameId, socialId, oauthCode, appId, timestamp});
        HashMap params = new HashMap<>();
        params.put("deviceID", Utils.getDeviceID());
        params.put("timestamp", timestamp);
        params.put("sig", sig);
        params.put("gameID", gameId);
        params.put("socialID", socialId);
        params.put("appID", appId);
        params.put("oauthCode", oauthCode);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(Utils.getUserURL() + "/api/login/createUser/zalo", params, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                if (!json.has("returnCode"))
                    return;

                double returnCode = Double.parseDouble(json.optString("returnCode"));
                if ((int) returnCode == 1) {
                    if (json.has("data")) {
                        UserInfo user = new UserInfo();
                        JSONObject data = json.optJSONObject("data");
                        if (data.has("userID"))
                            user.userId = data.optString("userID");

                        if (data.has("sessionID"))
                            user.sessionId = data.optString("sessionID");

                        // The OAuth code and display name come from ZaloSDK at response time, not
                        // from the server data.
                        user.oauthen = ZaloSDK.Instance.getOAuthCode();
                        user.displayName = ZaloSDK.Instance.getZaloDisplayname();

                        if (data.has("extInfo")) {
                            JSONObject extInfo = data.optJSONObject("extInfo");
                            ExtManager.shared.setInfo(extInfo);
                        }
                        user.socialId = socialId;
                        // Type 2 is set for users created here, where the Zing login sets 4.
                        user.type = 2;
                        user.lastupdateSession = System.currentTimeMillis();

                        user.save();
                        ZaloLoginAdapter.this.listener.onSuccess(user);
                    }
                } else {
                    String error = json.has("message") ? json.optString("message") : "";
                    Error err = new Error(error);
                    ZaloLoginAdapter.this.listener.onFail(err);
                }
            }

            @Override
            public void fail(Error error) {
                ZaloLoginAdapter.this.listener.onFail(error);
            }
        });
    }
}
