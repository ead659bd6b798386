/*
 * Works on a PlayHistoryDatabase according to YoukuTVBaseApplication.isLogined, which is checked
 * again on every call. When logged out, each call works on local rows and returns its answer at
 * once. When logged in, each call sends a request with the login cookie, and its JSON answer must
 * carry status "success" before onSuccess runs. Local rows are keyed by UserRequest.account(), so
 * logging in or out changes which rows are seen. New plays are written locally and sent to the
 * server together, while clearing touches local rows only after the server has answered.
 */
package com.youku.lib.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;

import java.util.List;

/**
 * Play history. Plays are recorded in the local history of the current account ("" when not logged
 * in) and, when logged in, on the server; the list comes from the server when logged in. Listeners
 * are called on the main thread.
 */
public class PlayHistoryService {

	/** The list is one page of the server's history. */
	private static final int PAGE_SIZE = 100;

	public interface PlayHistoryListener {
		public void onSuccess(PlayHistory[] playHistories);

		public void onFail();
	}

	private PlayHistoryDatabase mDatabase;

	public PlayHistoryService(Context context) {
		mDatabase = new PlayHistoryDatabase(context);
	}

	/** Newest first. */
	public void getAllPlayHistory(final PlayHistoryListener listener) {
		// When logged out, onSuccess runs before this method returns, on the caller's thread; ""
		// is the same key that UserRequest.account() gives in that state.
		if (!YoukuTVBaseApplication.isLogined) {
			List<PlayHistory> list = mDatabase.queryAll("");
			listener.onSuccess(list.toArray(new PlayHistory[list.size()]));
			return;
		}
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
		// Only page 1 is requested, so entries beyond the first PAGE_SIZE are never listed.
		httpTask.request(new HttpIntent(URLContainer.getPlayHistoryURL(1, PAGE_SIZE), true),
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager request) {
						JSONObject result = JSON.parseObject(request.getDataString());
						// A null parse result, or any status other than "success", ends in onFail;
						// there is no fallback to local rows.
						if (result != null && "success".equals(result.getString("status"))) {
							List<PlayHistory> list = result.getJSONArray("results").toJavaList(PlayHistory.class);
							listener.onSuccess(list.toArray(new PlayHistory[list.size()]));
						} else {
							listener.onFail();
						}
					}

					@Override
					public void onFailed(String failReason) {
						listener.onFail();
					}
				});
	}

	/** Clears the current account's history; onSuccess gets an empty array. */
	public void clearPlayHistory(final PlayHistoryListener listener) {
		// The account is read before the request, so the rows deleted after the answer belong to
		// the account that was current when the call was made.
		final String account = UserRequest.account();
		if (!YoukuTVBaseApplication.isLogined) {
			mDatabase.deleteByAccount(account);
			listener.onSuccess(new PlayHistory[0]);
			return;
		}
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
		httpTask.request(new HttpIntent(URLContainer.getClearPlayHistoryURL(), "POST", true),
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager request) {
						JSONObject result = JSON.parseObject(request.getDataString());
						if (result != null && "success".equals(result.getString("status"))) {
							// Local rows are deleted only after the server confirms; on failure
							// both copies stay.
							mDatabase.deleteByAccount(account);
							listener.onSuccess(new PlayHistory[0]);
						} else {
							listener.onFail();
						}
					}

					@Override
					public void onFailed(String failReason) {
						listener.onFail();
					}
				});
	}

	/** The current account's latest local entry of the show, or null. */
	public PlayHistory getHistoryByShowId(String showid) {
		// Returns the first match in queryAll's order; a null showid matches nothing.
		for (PlayHistory p : mDatabase.queryAll(UserRequest.account())) {
			if (showid != null && showid.equals(p.getShowid())) {
				return p;
			}
		}
		return null;
	}

	/** The current account's local entry of the video, or null. */
	public PlayHistory getHistoryByvideoid(String videoid) {
		for (PlayHistory p : mDatabase.queryAll(UserRequest.account())) {
			if (videoid != null && videoid.equals(p.getVideoid())) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Records plays as the newest entries of the current account, in list order (the last one
	 * newest), and sends them to the server when logged in.
	 */
	public void addToPlayHistory(List<PlayHistory> histories) {
		String account = UserRequest.account();
		long now = System.currentTimeMillis();
		for (int i = 0; i < histories.size(); i++) {
			PlayHistory p = histories.get(i);
			// The passed objects themselves are changed, and these changed objects are what gets
			// serialized below.
			p.accountLocally = account;
			// Adding i keeps the timestamps distinct and rising: three plays recorded at time T
			// get T, T+1 and T+2, so the last one in the list sorts newest.
			p.setLastupdate(now + i);
			mDatabase.insert(p);
		}
		if (YoukuTVBaseApplication.isLogined) {
			// The local inserts stay whether or not this POST succeeds.
			UserRequest.post(URLContainer.getAddPlayHistoryURL(), JSON.toJSONString(histories));
		}
	}
}
