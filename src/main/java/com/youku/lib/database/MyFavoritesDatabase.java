/*
 * Stores Favorite records through AccountRecordsDatabase, keyed by videoid, and deletes one video
 * for one account.
 */
package com.youku.lib.database;

import android.content.Context;

import com.youku.lib.data.Favorite;

/**
 * Local favourites: one row per account and video ("" is the anonymous user), last inserted first.
 * Inserting a video again replaces the account's row for it.
 */
public class MyFavoritesDatabase extends AccountRecordsDatabase<Favorite> {

	public MyFavoritesDatabase(Context context) {
		super(context, "my_favorites.db", Favorite.class);
	}

	@Override
	protected String keyOf(Favorite f) {
		// The key is the video id alone, so one account holds each video once.
		return f.videoid;
	}

	@Override
	protected String accountOf(Favorite f) {
		return f.accountLocally;
	}

	@Override
	protected void setAccount(Favorite f, String account) {
		f.accountLocally = account;
	}

	public void delete(String videoid, String account) {
		// Removes only that account's row; the same video stays for other accounts.
		delete("key=? AND account=?", new String[] { videoid, account });
	}
}
