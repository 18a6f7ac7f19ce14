/*
 * Stand-in for the GT SDK's HTTP callback.
 */
package vng.com.gtsdk.core.network;

import org.json.JSONObject;

public interface RequestListener {
    void success(JSONObject json);
    void fail(Error error);
}
