package com.dorrolin.shihun.game;

import android.util.Log;

import com.dorrolin.shihun.update.UpdateEngineActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The update log and the native crash dumps, and their upload to the crash-report URL
 * (R.string.crash_report_url). An upload is a POST of the file's bytes with the query parameters
 * type ("updatelog" or "crash"), name (the file name) and info; a file the server took (HTTP 200)
 * is cleared. Uploads run one after another on a background thread.
 */
public class NativeCrashManager {
	private static final String TAG = "NativeCrashManager";
	private static final String LOG_DIR = "/updatelog";
	private static final String LOG_NAME = "update.log";
	private static final ExecutorService s_uploader = Executors.newSingleThreadExecutor();

	/** Starts a new update log under the assets output dir, replacing the previous one. */
	public static synchronized void createUpdateLogFile() {
		File log = updateLog();
		log.getParentFile().mkdirs();
		write(log, false, stamp() + " update log started\n");
	}

	/** Appends a timestamped line to the update log. */
	public static synchronized void SDXLLog(String msg) {
		Log.d(TAG, msg);
		File log = updateLog();
		log.getParentFile().mkdirs();
		write(log, true, stamp() + " " + msg + "\n");
	}

	/** The folder native crash dumps are written to; made if missing. */
	public static String getCrashesDir() {
		File dir = new File(GameApp.getApp().getFilesDir(), "crashes");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** Sends the update log, with info telling why, and clears it once sent. */
	public static void uploadUpdateErrorLog(String info) {
		List<File> files = new ArrayList<File>();
		files.add(updateLog());
		upload("updatelog", files, info);
	}

	/** After a failed update: sends the update log and any crash dumps. */
	public static void handleUpdateFiles() {
		uploadUpdateErrorLog("update failed");
		UpLoadSDCrash();
	}

	/** Sends the crash dumps left by earlier runs and deletes each one sent. */
	public static void UpLoadSDCrash() {
		File[] dumps = new File(getCrashesDir()).listFiles();
		List<File> files = new ArrayList<File>();
		if (dumps != null) {
			for (File f : dumps) {
				if (f.isFile())
					files.add(f);
			}
		}
		if (!files.isEmpty())
			upload("crash", files, "");
	}

	private static void upload(final String type, final List<File> files, final String info) {
		final String url = GameApp.getApp().getString(
				GameApp.getApp().getUpdateResourceId("R.string.crash_report_url"));
		s_uploader.execute(new Runnable() {
			@Override
			public void run() {
				for (File f : files) {
					if (!f.isFile())
						continue;
					synchronized (NativeCrashManager.class) {
						if (send(url, type, f, info)) {
							if (type.equals("crash"))
								f.delete();
							else
								write(f, false, "");
						}
					}
				}
			}
		});
	}

	private static boolean send(String url, String type, File file, String info) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			String query = "?type=" + type + "&name=" + URLEncoder.encode(file.getName(), "UTF-8")
					+ "&info=" + URLEncoder.encode(info, "UTF-8");
			conn = (HttpURLConnection) new URL(url + query).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			in = new FileInputStream(file);
			OutputStream out = conn.getOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			out.close();
			int code = conn.getResponseCode();
			Log.i(TAG, "upload " + file.getName() + " -> " + code);
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			Log.w(TAG, "upload " + file.getName() + " failed", e);
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.w(TAG, "close", e);
			}
			if (conn != null)
				conn.disconnect();
		}
	}

	private static File updateLog() {
		return new File(UpdateEngineActivity.getAssetsOutDir() + LOG_DIR, LOG_NAME);
	}

	private static String stamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
	}

	private static void write(File file, boolean append, String text) {
		Writer w = null;
		try {
			w = new FileWriter(file, append);
			w.write(text);
		} catch (IOException e) {
			Log.w(TAG, "write " + file, e);
		} finally {
			try {
				if (w != null)
					w.close();
			} catch (IOException e) {
				Log.w(TAG, "close", e);
			}
		}
	}
}
