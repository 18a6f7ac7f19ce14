package com.dorrolin.shihun.update;

import android.util.Log;

import com.dorrolin.shihun.game.NativeCrashManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Single-file downloads for the update screen and the engine (server status, titles, notices).
 * Each runs on its own thread and reports UpdateEngineActivity.NotifyUrlDownloadSuc or
 * NotifyUrlDownloadFailed on that thread, with the very fileName object it was given (the
 * callbacks compare names with ==) and the index. DownLoadShutDown and ShutDown drop what has not
 * reported yet.
 */
public class AsynFileDownloader {
	private static final String TAG = "AsynFileDownloader";
	/** The index of the last download started (notice images count from 1). */
	public static int m_Index = 0;
	private static volatile int s_generation = 0;

	public static void StartDownloadUrl(final String url, final String dstDir, final String fileName,
			final int timeout, final int index) {
		m_Index = index;
		final int generation = s_generation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(url, new File(dstDir, fileName), timeout, generation);
				if (generation != s_generation) {
					Log.d(TAG, "dropped " + url);
					return;
				}
				if (ok) {
					UpdateEngineActivity.NotifyUrlDownloadSuc(fileName, index);
				} else {
					UpdateEngineActivity.NotifyUrlDownloadFailed(fileName, index);
				}
			}
		}, TAG).start();
	}

	/** Drops the single-file downloads still running. */
	public static void DownLoadShutDown() {
		s_generation++;
	}

	/** Drops every download still running, when the update screen ends. */
	public static void ShutDown() {
		DownLoadShutDown();
	}

	/** The update engine finished one of its own downloads. */
	public static void OnDownloadSuc(String file) {
		NativeCrashManager.SDXLLog("download ok " + file);
	}

	public static void OnDownloadFailed(String file) {
		NativeCrashManager.SDXLLog("download failed " + file);
	}

	public static void OnDownloadSizeChanged(int percent, String file) {
		Log.d(TAG, file + " " + percent + "%");
	}

	private static boolean download(String src, File dst, int timeout, int generation) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			dst.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				Log.w(TAG, src + " answered " + code);
				return false;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(dst, false);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				if (generation != s_generation)
					return false;
				out.write(buf, 0, n);
			}
			ok = true;
		} catch (IOException e) {
			Log.w(TAG, src + " failed", e);
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.w(TAG, "close", e);
			}
			if (conn != null)
				conn.disconnect();
			if (!ok)
				dst.delete();
		}
		return ok;
	}
}
