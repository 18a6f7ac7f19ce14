/*
 * Stand-in for the GT SDK's host activity: the SDK's screens are shown over the caller's activity, so show() only
 * makes that activity current and reports that the SDK is ready.
 */
package vng.com.gtsdk.core;

import android.app.Activity;

import vng.com.gtsdk.core.helper.Utils;

public class MainActivity {
    public interface MainActivityStatus {
        void onReady();
    }

    public static void show(Activity activity, MainActivityStatus status) {
        Utils.setActivity(activity);
        status.onReady();
    }
}
