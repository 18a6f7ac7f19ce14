/*
 * Stand-in for the GT SDK's signed-in user: saved per login type, and the last saved login type is the current user.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;

public class UserInfo extends ModelInfo {
    private static final String KEY_CURRENT = "lastLoginType";

    public String userId;
    public String sessionId;
    public String oauthen;
    public String displayName;
    public String socialId;
    public int type;
    public boolean map;
    public long lastupdateSession;

    public UserInfo() {
        super("{}");
    }

    public UserInfo(String json) {
        super(json);
        try {
            JSONObject o = new JSONObject(json);
            userId = o.optString("userId", null);
            sessionId = o.optString("sessionId", null);
            oauthen = o.optString("oauthen", null);
            displayName = o.optString("displayName", null);
            socialId = o.optString("socialId", null);
            type = o.optInt("type");
            map = o.optBoolean("map");
            lastupdateSession = o.optLong("lastupdateSession");
        } catch (JSONException e) {
            Utils.throwException(e);
        }
    }

    @Override
    public String toJson() {
        try {
            return new JSONObject().put("userId", userId).put("sessionId", sessionId).put("oauthen", oauthen)
                    .put("displayName", displayName).put("socialId", socialId).put("type", type).put("map", map)
                    .put("lastupdateSession", lastupdateSession).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String key(int type) {
        return "user_" + type;
    }

    public void save() {
        Utils.saveModel(this, key(type));
    }

    /** Makes this user the current one (it stays saved under its type). */
    public void setCurrent() {
        save();
        Utils.saveInt(type, KEY_CURRENT);
    }

    public void logout() {
        Utils.removeModel(key(type));
    }

    public int getLoginType() {
        return type;
    }

    public static UserInfo currentUser() {
        int type = Utils.loadInt(KEY_CURRENT);
        return type == 0 ? null : loadUserWithType(type);
    }

    public static UserInfo loadUserWithType(int type) {
        return (UserInfo) Utils.loadModel(key(type), UserInfo.class);
    }

    public static String stringType(int type) {
        return String.valueOf(type);
    }
}
