package com.dorrolin.shihun.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

/**
 * The game's analytics facade. No analytics service is linked into this build: every event goes
 * to Logcat under the tag "Flurry". What must outlive the process (events logged once, the first
 * start) is kept in the SharedPreferences file "flurry".
 */
public class FlurryManager {
	public static final String TAG = "Flurry";
	private static final String PREFS = "flurry";
	private static final String KEY_ONCE = "once:";
	private static final String KEY_FIRST_START = "first_start";

	private static Context s_context = null;

	public static void init(Context context) {
		s_context = context.getApplicationContext();
		Log.i(TAG, "session init");
	}

	/** Records and logs the first start of the app on this device; every later start is logged as such. */
	public static void checkFirstInstall() {
		SharedPreferences prefs = prefs();
		long first = prefs.getLong(KEY_FIRST_START, 0);
		if (first == 0) {
			prefs.edit().putLong(KEY_FIRST_START, System.currentTimeMillis()).commit();
			Log.i(TAG, "EVENT_FIRST_INSTALL");
		} else {
			Log.i(TAG, "EVENT_START first start at " + first);
		}
	}

	/** Logs name the first time it is ever seen on this device, and never again. */
	public static void LogEventOnce(String name) {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			if (prefs.getBoolean(KEY_ONCE + name, false)) {
				return;
			}
			prefs.edit().putBoolean(KEY_ONCE + name, true).commit();
		}
		Log.i(TAG, name);
	}

	public static void LogEvent(String name) {
		Log.i(TAG, name);
	}

	/** timed: the event marks the start of something whose duration would be measured. */
	public static void LogEvent(String name, boolean timed) {
		Log.i(TAG, name + (timed ? " (timed)" : ""));
	}

	public static void LogEvent(String name, Map<String, String> params) {
		Log.i(TAG, name + " " + params);
	}

	public static void LogEventException(String name, Throwable e) {
		Log.e(TAG, name, e);
	}

	public static void OnResume(Context context) {
		Log.i(TAG, "session resume");
	}

	public static void OnPause(Context context) {
		Log.i(TAG, "session pause");
	}

	public static void EndSession(Context context) {
		Log.i(TAG, "session end");
	}

	public static void onKillProcess(Context context) {
		Log.i(TAG, "session killed");
	}

	public static void onDestory() {
		Log.i(TAG, "session destroyed");
	}

	private static SharedPreferences prefs() {
		return s_context == null ? null : s_context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
