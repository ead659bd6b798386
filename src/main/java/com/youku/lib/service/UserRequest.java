/*
 * Gives the services one owner key for local rows and one POST that does not wait for its answer;
 * neither helper keeps any state, and both read the login fields of YoukuTVBaseApplication on
 * every call.
 */
package com.youku.lib.service;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;

/**
 * What the services share: the account their local rows belong to, and changes sent to the
 * server for the logged-in user.
 */
final class UserRequest {

	private static final String TAG = UserRequest.class.getSimpleName();

	private UserRequest() {
	}

	/** The logged-in user's name, or "" for the anonymous user. */
	static String account() {
		// The result changes on login or logout, so a caller holding an earlier value keeps
		// addressing the old account's rows.
		return YoukuTVBaseApplication.isLogined ? YoukuTVBaseApplication.userName : "";
	}

	/** POSTs with the login cookie; the answer is only logged. A null postParam sends no body. */
	static void post(final String url, String postParam) {
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
		HttpIntent httpIntent = new HttpIntent(url, "POST", true);
		if (postParam != null) {
			httpIntent.putExtra("post_param", postParam);
		}
		// Nothing is returned to the caller and nothing is retried, so a failed POST is not
		// reflected back into the local database.
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager request) {
				Logger.d(TAG, url + " : " + request.getDataString());
			}

			@Override
			public void onFailed(String failReason) {
				Logger.e(TAG, url + " : " + failReason);
			}
		});
	}
}
