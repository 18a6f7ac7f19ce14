/*
 * Stand-in for the Zalo SDK's sign-in callback class (subclassed by the app).
 */
package com.ralravel.zalo.zalosdk.oauth;

public class OAuthCompleteListener {
    public void onAuthenError(int errorCode, String message) {
    }

    public void onGetOAuthComplete(OauthResponse response) {
    }
}
