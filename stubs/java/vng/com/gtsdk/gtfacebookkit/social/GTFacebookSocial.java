/*
 * Stand-in for the GT SDK's Facebook kit: there is no Facebook here, so the profile request fails.
 */
package vng.com.gtsdk.gtfacebookkit.social;

import android.app.Activity;

import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.social.SocialListener;

public class GTFacebookSocial {
    public static void getProfile(Activity activity, SocialListener<SocialUserInfo> listener) {
        listener.onFail("Facebook is not available");
    }
}
