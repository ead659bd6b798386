/*
 * Keeps favourites in MyFavoritesDatabase, keyed by video id and account, and forwards adds and
 * removes to the server when logged in. The list is read either locally or as one server page. The
 * local path answers at once, while the server path checks the answer's status before handing
 * anything on.
 */
package com.youku.lib.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.FavoriteList;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.http.URLContainer;

import java.util.List;

/**
 * Favourites. Changes go to the local favourites of the current account ("" when not logged in)
 * and, when logged in, to the server; the list comes from the server when logged in. Listeners are
 * called on the main thread.
 */
public class UserFavoriteService {

	public interface UserFavoriteListener {
		/** favoriteList is the server's page, or null when the list is the whole local one. */
		public void onSuccess(FavoriteList favoriteList, List<Favorite> favorites);

		public void onFail();
	}

	private MyFavoritesDatabase mDatabase;

	public UserFavoriteService(Context context) {
		mDatabase = new MyFavoritesDatabase(context);
	}

	public boolean exist(String videoid) {
		return mDatabase.exist(videoid, UserRequest.account());
	}

	public void addToMyFavorite(Favorite favorite) {
		// Without this owner stamp, exist and remove, which filter by account, would not find the
		// row.
		favorite.accountLocally = UserRequest.account();
		mDatabase.insert(favorite);
		if (YoukuTVBaseApplication.isLogined) {
			UserRequest.post(URLContainer.getAddFavoriteURL(favorite.videoid), null);
		}
	}

	public void remove(String videoid) {
		// Only the current account's row is deleted; the same video saved under another account
		// stays.
		mDatabase.delete(videoid, UserRequest.account());
		if (YoukuTVBaseApplication.isLogined) {
			UserRequest.post(URLContainer.getRemoveFavoriteURL(videoid), null);
		}
	}

	public void getUserFavorite(int page, int pageSize, final UserFavoriteListener listener) {
		if (!YoukuTVBaseApplication.isLogined) {
			// page and pageSize are ignored here, and the listener gets every local row in one
			// call.
			listener.onSuccess(null, mDatabase.queryAll(""));
			return;
		}
		HttpRequestManager httpTask = new HttpRequestManager();
		httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
		httpTask.request(new HttpIntent(URLContainer.getUserFavoriteURL(page, pageSize), true),
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager request) {
						String data = request.getDataString();
						JSONObject result = JSON.parseObject(data);
						if (result != null && "success".equals(result.getString("status"))) {
							// The same text is read twice: whole into FavoriteList, and through
							// its "results" array into Favorite objects.
							listener.onSuccess(JSON.parseObject(data, FavoriteList.class),
									result.getJSONArray("results").toJavaList(Favorite.class));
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
}
