/*
 * Stand-in for the asynchronous HTTP client library's file handler: it writes the answer's body to
 * directory + key as it arrives, and reports onSuccess(statusCode, key) or onFailure(error, key) on the
 * main thread. An answer other than 2xx fails before any file is written; a transfer that breaks off
 * leaves what had arrived.
 */
package com.loopj.wanmei.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class BinaryHttpResponseHandler {
	private final String key;
	private final String directory;

	public BinaryHttpResponseHandler(String key, String directory) {
		this.key = key;
		this.directory = directory;
	}

	public void onSuccess(int statusCode, String key) {
	}

	public void onFailure(Throwable error, String key) {
	}

	void download(String url, Map<String, String> headers, int timeout) {
		Handler main = new Handler(Looper.getMainLooper());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			for (Map.Entry<String, String> header : headers.entrySet())
				conn.setRequestProperty(header.getKey(), header.getValue());
			final int status = conn.getResponseCode();
			if (status / 100 != 2)
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			File file = new File(directory + key);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			main.post(new Runnable() {
				@Override
				public void run() {
					onSuccess(status, key);
				}
			});
		} catch (final Throwable error) {
			main.post(new Runnable() {
				@Override
				public void run() {
					onFailure(error, key);
				}
			});
		}
	}
}
