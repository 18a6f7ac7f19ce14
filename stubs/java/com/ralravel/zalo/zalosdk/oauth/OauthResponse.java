/*
 * Stand-in for the Zalo SDK's sign-in result: the OAuth code.
 */
package com.ralravel.zalo.zalosdk.oauth;

public class OauthResponse {
    private final String oauthCode;

    public OauthResponse(String oauthCode) {
        this.oauthCode = oauthCode;
    }

    public String getOauthCode() {
        return oauthCode;
    }
}
