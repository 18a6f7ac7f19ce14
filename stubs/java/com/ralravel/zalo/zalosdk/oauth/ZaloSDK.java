/*
 * Stand-in for the Zalo SDK's sign-in singleton. It signs in at once the account named by the System
 * properties "zalo.stub.userId" and "zalo.stub.displayName" (no account set: an authentication error) and
 * issues an OAuth code "<zaloId>:<random hex>" that the stand-in OAuth server exchanges for a token.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.security.SecureRandom;

public enum ZaloSDK {
    Instance;

    private static final int ERROR_NO_ACCOUNT = -1001;

    private Context context;
    private String oauthCode = "";
    private String zaloId = "";
    private String displayName = "";
    private String loginChannel = "";

    void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void authenticate(Activity activity, LoginVia via, OAuthCompleteListener listener) {
        setContext(activity);
        String userId = System.getProperty("zalo.stub.userId");
        if (userId == null || userId.isEmpty()) {
            listener.onAuthenError(ERROR_NO_ACCOUNT, "No Zalo account signed in on this device");
            return;
        }
        byte[] random = new byte[8];
        new SecureRandom().nextBytes(random);
        StringBuilder code = new StringBuilder(userId).append(':');
        for (byte b : random) {
            code.append(String.format("%02x", b));
        }
        zaloId = userId;
        displayName = System.getProperty("zalo.stub.displayName", "");
        oauthCode = code.toString();
        loginChannel = "ZALO";
        listener.onGetOAuthComplete(new OauthResponse(oauthCode));
    }

    public void unauthenticate() {
        oauthCode = "";
        zaloId = "";
        displayName = "";
        loginChannel = "";
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Sign-in completes inside authenticate: no activity result to wait for.
        return false;
    }

    public String getAppID() {
        if (context == null) {
            return null;
        }
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("appID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getOAuthCode() {
        return oauthCode;
    }

    public String getZaloId() {
        return zaloId;
    }

    public String getZaloDisplayname() {
        return displayName;
    }

    public String getLastestLoginChannel() {
        return loginChannel;
    }
}
