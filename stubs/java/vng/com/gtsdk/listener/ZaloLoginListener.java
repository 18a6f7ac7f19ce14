/*
 * Stand-in for the GT SDK's Zalo sign-in listener.
 */
package vng.com.gtsdk.listener;

import com.ralravel.zalo.zalosdk.oauth.OauthResponse;

public interface ZaloLoginListener {
    void onComplete(OauthResponse response);

    void onFailed(String errorMessage);

    void onCancel();
}
