// Stand-in for the base library's request description (com.baseproject.network.HttpIntent):
// URL, method and login flag; a POST body is the extra "post_param".
package com.baseproject.network;

import android.content.Intent;

public class HttpIntent extends Intent {

	/** Extra holding the POST body, sent as the caller wrote it. */
	static final String POST_PARAM = "post_param";

	private final String mUrl;
	private final String mMethod;
	private final boolean mIsSetCookie;

	public HttpIntent(String url) {
		this(url, "GET", false);
	}

	public HttpIntent(String url, boolean isSetCookie) {
		this(url, "GET", isSetCookie);
	}

	/**
	 * isSetCookie marks a login-bound request. The cookie sent is the one given to
	 * HttpRequestManager.setCookie, with or without the mark (callers set both together, and one
	 * sets a cookie on an unmarked request).
	 */
	public HttpIntent(String url, String method, boolean isSetCookie) {
		mUrl = url;
		mMethod = method;
		mIsSetCookie = isSetCookie;
	}

	String getUrl() {
		return mUrl;
	}

	String getMethod() {
		return mMethod;
	}
}
