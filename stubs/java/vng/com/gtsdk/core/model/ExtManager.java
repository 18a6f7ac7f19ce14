/*
 * Stand-in for the GT SDK's holder of the login server's extra info.
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

public class ExtManager {
    public static ExtManager shared = new ExtManager();

    public JSONObject info;

    public void setInfo(JSONObject info) {
        this.info = info;
    }
}
