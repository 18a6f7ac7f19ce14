/*
 * Stand-in for the Zalo SDK's application hook: it hands the application to the ZaloSDK stand-in.
 */
package com.ralravel.zalo.zalosdk.oauth;

import android.app.Application;

public class ZaloSDKApplication {
    public static void wrap(Application application) {
        ZaloSDK.Instance.setContext(application);
    }
}
