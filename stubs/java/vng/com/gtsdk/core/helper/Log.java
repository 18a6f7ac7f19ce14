/*
 * Stand-in for the GT SDK's logger: writes to the Android log.
 */
package vng.com.gtsdk.core.helper;

public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }
}
