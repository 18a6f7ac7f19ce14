/*
 * Stand-in for the GT SDK's holder of the login server's extra info (nothing here reads that info, so it is not kept).
 */
package vng.com.gtsdk.core.model;

import org.json.JSONObject;

public class ExtManager {
    public static ExtManager shared = new ExtManager();

    public void setInfo(JSONObject info) {
    }
}
