/*
 * Stand-in for the asynchronous HTTP client library the game's downloads use: get runs the request on
 * the thread pool set here, with the headers and timeout set here, and hands the answer to the handler.
 */
package com.loopj.wanmei.android.http;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class AsyncHttpClient {
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ThreadPoolExecutor threadPool;
	private int timeout;

	public void addHeader(String name, String value) {
		synchronized (headers) {
			headers.put(name, value);
		}
	}

	public void setThreadPool(ThreadPoolExecutor pool) {
		threadPool = pool;
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(final String url, final BinaryHttpResponseHandler handler) {
		final Map<String, String> requestHeaders;
		synchronized (headers) {
			requestHeaders = new LinkedHashMap<String, String>(headers);
		}
		final int requestTimeout = timeout;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				handler.download(url, requestHeaders, requestTimeout);
			}
		});
	}
}
