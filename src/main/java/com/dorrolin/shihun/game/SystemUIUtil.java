package com.dorrolin.shihun.game;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * What the game shows about itself: the app version and the latest resource version the update
 * engine reported.
 */
public class SystemUIUtil {
	private static Activity s_activity;
	private static String s_latestResVersion = "";

	public static void setActivity(Activity activity) {
		s_activity = activity;
	}

	public static void SetLastestResVersion(String version) {
		s_latestResVersion = version;
	}

	/** "<app version name>" or, once a resource version is known, "<app version name>.<resource version>". */
	public static String getVersionStr() {
		String name = "";
		try {
			name = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("SystemUIUtil", "no package info", e);
		}
		return s_latestResVersion.equals("") ? name : name + "." + s_latestResVersion;
	}
}
