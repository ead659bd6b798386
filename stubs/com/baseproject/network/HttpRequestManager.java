// Stand-in for the base library's HTTP client (com.baseproject.network.HttpRequestManager): runs
// the request with HttpURLConnection on a worker thread and calls back on the main thread.
package com.baseproject.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpRequestManager<T> {

	private static final int TIMEOUT_MS = 20000;

	/** ETag and body of the last answer to each GET URL. */
	private static final Map<String, String[]> ETAG_CACHE = new ConcurrentHashMap<String, String[]>();

	/** Daemon workers, so that pending requests never keep the process alive. */
	private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpRequestManager");
			t.setDaemon(true);
			return t;
		}
	});

	/** One request in flight; cancel() marks it so that its callback is dropped. */
	private static class Call {
		volatile boolean cancelled;
	}

	private String mCookie;
	private int mRetryTimes;
	private boolean mUseEtagCache = true;
	private Call mCall;
	private String mDataString;
	private T mDataObject;

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	/** A failed request is tried up to retryTimes more times before onFailed. */
	public void setRetryTimes(int retryTimes) {
		mRetryTimes = retryTimes;
	}

	/** With the cache off, a GET is sent without If-None-Match, so the server answers in full. */
	public void setUseEtagCache(boolean useEtagCache) {
		mUseEtagCache = useEtagCache;
	}

	/** Drops the callback of the request in flight; does nothing when none is. */
	public void cancel() {
		if (mCall != null) {
			mCall.cancelled = true;
		}
	}

	/** The body of the last successful answer. */
	public String getDataString() {
		return mDataString;
	}

	/** The body parsed into the class given to request, or null when none was given. */
	public T getDataObject() {
		return mDataObject;
	}

	public void request(HttpIntent httpIntent, IHttpRequest.IHttpRequestCallBack<T> callBack) {
		request(httpIntent, callBack, null);
	}

	public void request(final HttpIntent httpIntent, final IHttpRequest.IHttpRequestCallBack<T> callBack,
			final Class<T> clazz) {
		final Call call = new Call();
		mCall = call;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final String cookie = mCookie;
		final int retryTimes = mRetryTimes;
		final boolean useEtagCache = mUseEtagCache;
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				String data = null;
				T object = null;
				String failReason = null;
				for (int attempt = 0; attempt <= retryTimes && !call.cancelled; attempt++) {
					try {
						data = fetch(httpIntent, cookie, useEtagCache);
						failReason = null;
						break;
					} catch (IOException e) {
						failReason = e.getMessage() != null ? e.getMessage() : e.toString();
					}
				}
				if (failReason == null && clazz != null) {
					try {
						object = JSON.parseObject(data, clazz);
					} catch (RuntimeException e) {
						failReason = e.toString();
					}
				}
				final String body = data;
				final T parsed = object;
				final String reason = failReason;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (call.cancelled) {
							return;
						}
						if (reason != null) {
							callBack.onFailed(reason);
						} else {
							mDataString = body;
							mDataObject = parsed;
							callBack.onSuccess(HttpRequestManager.this);
						}
					}
				});
			}
		});
	}

	/**
	 * One try. A non-2xx answer fails with its body (or the status line when it has none); a body
	 * shorter than its Content-Length fails with "ContentLength Error".
	 */
	private static String fetch(HttpIntent httpIntent, String cookie, boolean useEtagCache) throws IOException {
		String url = httpIntent.getUrl();
		String body = httpIntent.getStringExtra(HttpIntent.POST_PARAM);
		boolean cacheable = useEtagCache && "GET".equals(httpIntent.getMethod());
		String[] cached = cacheable ? ETAG_CACHE.get(url) : null;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod(httpIntent.getMethod());
			if (!TextUtils.isEmpty(cookie)) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (cached != null) {
				conn.setRequestProperty("If-None-Match", cached[0]);
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED && cached != null) {
				return cached[1];
			}
			if (code < 200 || code >= 300) {
				InputStream err = conn.getErrorStream();
				String text = err == null ? "" : read(err, -1);
				throw new IOException(text.length() > 0 ? text : "HTTP " + code + " " + conn.getResponseMessage());
			}
			String text = read(conn.getInputStream(), conn.getContentLength());
			String etag = conn.getHeaderField("ETag");
			if (cacheable && etag != null) {
				ETAG_CACHE.put(url, new String[] { etag, text });
			}
			return text;
		} finally {
			conn.disconnect();
		}
	}

	private static String read(InputStream in, int contentLength) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		if (contentLength >= 0 && out.size() != contentLength) {
			throw new IOException("ContentLength Error: " + out.size() + " of " + contentLength + " bytes");
		}
		return out.toString("UTF-8");
	}
}
