package com.dorrolin.shihun.update;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Small settings files of the update flow (Properties format) and the activity its dialogs use.
 */
public class Utils {
	private static final String TAG = "UpdateUtils";

	/** The activity that shows the update flow's dialogs: the update screen, later the game. */
	public static Activity currentActivity;

	/** The properties stored at path, or null when there is no such file or it cannot be read. */
	public static Properties loadConfig(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			Properties p = new Properties();
			p.load(in);
			return p;
		} catch (IOException e) {
			Log.w(TAG, "loadConfig " + path, e);
			return null;
		} finally {
			close(in);
		}
	}

	/** Writes props to path, making the folders it needs. */
	public static void saveConfig(String path, Properties props) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file, false);
			props.store(out, null);
		} catch (IOException e) {
			Log.w(TAG, "saveConfig " + path, e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
			Log.w(TAG, "close", e);
		}
	}
}
