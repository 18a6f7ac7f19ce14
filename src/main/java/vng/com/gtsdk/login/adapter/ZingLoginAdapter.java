/*
 * Logs a player in with a Zing username and password and refreshes existing Zing sessions. create
 * shows a ZingLoginViewController with this adapter as its listener, and the controller calls back
 * into login with the entered credentials. login posts the username, an MD5 of the password and a
 * signature to the auth endpoint. On success it stores the username, builds and saves a UserInfo
 * of type 4, and returns it through the inherited listener. updateSession mirrors the Zalo flow
 * against the Zing createGameSession endpoint with a fixed app id.
 */
package vng.com.gtsdk.login.adapter;

import java.util.HashMap;

import org.json.JSONObject;

import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.AI;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.login.adapter.LoginAdapter;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.model.UserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.gtzingkit.ViewController.ZingLoginViewController;

public class ZingLoginAdapter extends LoginAdapter implements ZingLoginViewController.ZingLoginViewControllerListener {

    @Override
    public void create(LoginListener listener) {
        super.create(listener);
        ZingLoginViewController controller = new ZingLoginViewController(this);
        // The login screen is presented, then the HUD is hidden so the form can be used.
        GTSDK.shared.presentController(controller);
        GTSDK.shared.hideHud();
    }

    @Override
    public void updateSession(UserInfo user, final LoginListener listener) {
        super.updateSession(user, listener);
        GTSDK.shared.showHub();
        String _gameId = GTSDK.shared.gameInfo.gameID;
        String _userId = user.userId;
        String _oauthen = user.oauthen;
        // Zing uses the constant app id "1", which goes into both the signature and the request
        // parameters.
        String _appId = "1";
        String _timeStamp = Utils.getTimeStamp();
        // The signature order gameId, userId, oauthCode, appId, timestamp matches the one used by
        // the Zalo adapter.
        final String _sig = AI.jdwp(new String[]{_gameId, _userId, _oauthen, _appId, _timeStamp});

        HashMap params = new HashMap<>();
        params.put("userID", _userId);
        params.put("oauthCode", _oauthen);
        params.put("timestamp", _timeStamp);
        params.put("sig", _sig);
        params.put("gameID", _gameId);
        params.put("appID", _appId);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(Utils.getUserURL() + "/api/login/createGameSession/zing", params, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                // A response lacking returnCode returns without notifying the listener.
                if (!json.has("returnCode"))
                    return;

                // Parsing to double and truncating means "1" and "1.0" both take the success
                // branch, while non-numeric text throws NumberFormatException.
                double returnCode = Double.parseDouble(json.optString("returnCode"));
                if ((int) returnCode == 1) { // Thanh cong
                    if (json.has("data")) {
                        JSONObject data = json.optJSONObject("data");

                        if (data.has("userID"))
                            user.userId = data.optString("userID");

                        if (data.has("sessionID"))
                            user.sessionId = data.optString("sessionID");

                        // Only "true" (any case) sets map to true, and every other string sets it
                        // to false.
                        if (data.has("map")) {
                            String bMap = data.optString("map");
                            boolean isMap = Boolean.parseBoolean(bMap);
                            user.map = isMap;
                        }

                        user.lastupdateSession = System.currentTimeMillis();

                        if (data.has("extInfo")) {
                            JSONObject extInfo = data.optJSONObject("extInfo");
                            ExtManager.shared.setInfo(extInfo);
                        }

                        // The session is persisted before the listener is told it succeeded.
                        user.save();

                        ZingLoginAdapter.this.listener.onSuccess(user);
                    }
                } else {
                    String error = json.has("message") ? json.optString("message") : "";
                    Error err = new Error(error);
                    ZingLoginAdapter.this.listener.onFail(err);
                }
            }

            @Override
            public void fail(Error error) {
                ZingLoginAdapter.this.listener.onFail(error);
            }
        });
    }

    @Override
    //Callback when click button Login to server
    public void login(final String userName, String password) {
        GTSDK.shared.showHub();
        // Only the MD5 of the password leaves the device, both in the "p" parameter and inside the
        // signature.
        String md5Password = Utils.md5(password);
        final String _gameId = GTSDK.shared.gameInfo.gameID;
        String _timestamp = Utils.getTimeStamp();
        // This signature covers four values with no app id: gameId, userName, md5Password,
        // timestamp.
        final String _sig = AI.jdwp(new String[]{_gameId, userName, md5Password, _timestamp});

        HashMap params = new HashMap<>();
        params.put("u", userName);
        params.put("p", md5Password);
        params.put("timestamp", _timestamp);
        params.put("sig", _sig);
        params.put("gameID", _gameId);
        params.put("game_version", GTSDK.shared.gameInfo.gameVersion);
        params.put("ver", AI.prt("1.2.3"));

        Request.post(Utils.getUserURL() + "/api/login/auth/zing", params, new RequestListener() {
            @Override
            public void success(JSONObject json) {
                // The HUD shown at the start is hidden even when the response has no returnCode.
                if (!json.has("returnCode")) {
                    GTSDK.shared.hideHud();
                    return;
                }

                double returnCode = Double.parseDouble(json.optString("returnCode"));
                if ((int) returnCode == 1) { //  Dang nhap thanh cong
                    // The username is remembered under "ZingUserName" only after a successful
                    // login, before the data check.
                    Utils.saveString(userName, "ZingUserName"); // Luu tru thong tin login lai

                    if (json.has("data")) {
                        UserInfo user = new UserInfo();
                        JSONObject data = json.optJSONObject("data");
                        // optString returns an empty string for missing keys, so absent fields
                        // leave empty strings rather than null.
                        user.userId = data.optString("userID");
                        user.sessionId = data.optString("sessionID");
                        user.oauthen = data.optString("oauthCode");
                        user.displayName = data.optString("accountName");
                        user.socialId = data.optString("socialID");

                        // extInfo is read without a has check, unlike the session paths, so
                        // setInfo gets whatever optJSONObject returns, including null when the key
                        // is absent.
                        JSONObject extInfo = data.optJSONObject("extInfo");
                        ExtManager.shared.setInfo(extInfo);

                        user.type = 4;
                        user.lastupdateSession = System.currentTimeMillis();
                        user.save();
                        // The unqualified listener resolves to the field inherited from
                        // LoginAdapter that create set.
                        listener.onSuccess(user);
                    }
                } else {
                    // A server-side rejection is only shown as an alert when a message exists, and
                    // the listener is not called, so the login screen can be retried.
                    if (json.has("message")) {
                        Utils.showAlert(json.optString("message"));
                    }
                }
                // The HUD is hidden after both success and rejection branches.
                GTSDK.shared.hideHud();
            }

            @Override
            public void fail(Error error) {
                // Network failures are shown as an alert with the error's message, without calling
                // the listener.
                Utils.showAlert(error.getMessage());
                GTSDK.shared.hideHud();
            }
        });
    }
}
