/*
 * Stand-in for the GT SDK's helper: the current activity, strings and alerts, models and values kept in
 * SharedPreferences, the SDK's server URLs, and device facts.
 */
package vng.com.gtsdk.core.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import vng.com.gtsdk.core.model.ModelInfo;

public class Utils {
    private static Activity activity;
    private static String userURL = "";

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static String getString(int resId) {
        return activity.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return activity.getString(resId, args);
    }

    public static void showAlert(String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void throwException(Exception e) {
        throw new RuntimeException(e.getMessage(), e);
    }

    public static String getMetadata(Activity a, String key) {
        try {
            ApplicationInfo info = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return activity.getSharedPreferences("gtsdk", Context.MODE_PRIVATE);
    }

    public static ModelInfo loadModel(String key, Class<?> modelClass) {
        String json = prefs().getString(key, null);
        if (json == null)
            return null;
        try {
            return (ModelInfo) modelClass.getConstructor(String.class).newInstance(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveModel(ModelInfo model, String key) {
        prefs().edit().putString(key, model.toJson()).commit();
    }

    public static void removeModel(String key) {
        prefs().edit().remove(key).commit();
    }

    public static int loadInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void saveInt(int value, String key) {
        prefs().edit().putInt(key, value).commit();
    }

    public static String loadString(String key) {
        return prefs().getString(key, null);
    }

    public static void saveString(String value, String key) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getLocaleLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getRootURL() {
        return "https://pp.example/gt";
    }

    public static String getUserURL() {
        return userURL;
    }

    public static void setUserURL(String url) {
        userURL = url;
    }

    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDeviceID() {
        String id = loadString("deviceID");
        if (id == null) {
            id = UUID.randomUUID().toString();
            saveString(id, "deviceID");
        }
        return id;
    }

    public static void printLog(String message) {
        android.util.Log.d("GTSDK", message);
    }

    public static String generateShareParam(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            return Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getDateString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String getIpAddress(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            printLog("getIpAddress: " + e.getMessage());
        }
        return "";
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    /** No advertising service here. */
    public static String getAdID() {
        return "";
    }

    public static String loadDeviceToken() {
        String token = loadString("deviceToken");
        return token == null ? "" : token;
    }

    /** No Firebase here. */
    public static String getFirebaseID() {
        return "";
    }

    public static String assetReadJson(String assetName) {
        try (InputStream in = activity.getAssets().open(assetName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (Exception e) {
            printLog("assetReadJson " + assetName + ": " + e.getMessage());
            return "";
        }
    }
}
