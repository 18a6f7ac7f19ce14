/*
 * Stand-in for the GT SDK's social module base (the Zalo module extends it).
 */
package vng.com.gtsdk.core.social;

import android.content.Intent;

import java.util.HashMap;

import vng.com.gtsdk.core.helper.Utils;

public abstract class SocialModule {
    public String socialAppID;

    public enum SocialFriendType {
        APP_USERS, APP_NON_USERS
    }

    public abstract void login(SocialListener<HashMap<String, Object>> listener);

    public abstract void logout();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public static void doNotSupportModule(Class<?> moduleClass) {
        Utils.printLog(moduleClass.getSimpleName() + " is not registered");
    }
}
