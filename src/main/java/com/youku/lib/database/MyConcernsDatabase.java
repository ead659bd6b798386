/*
 * Stores Details records through AccountRecordsDatabase, keyed by showid or the numeric id, and
 * adds deletion by key and the moving of an account's rows to the anonymous user.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.youku.lib.data.Details;

/**
 * Local subscriptions: one row per account and id ("" is the anonymous user), last inserted first.
 * The id is the record's showid, or its numeric id where it has none. Inserting an id again replaces
 * the account's row for it.
 */
public class MyConcernsDatabase extends AccountRecordsDatabase<Details> {

	public MyConcernsDatabase(Context context) {
		super(context, "my_concerns.db", Details.class);
	}

	@Override
	protected String keyOf(Details d) {
		// E.g. showid "" and id 42 give the key "42"; showid "s1" gives "s1" whatever the id.
		return TextUtils.isEmpty(d.showid) ? String.valueOf(d.id) : d.showid;
	}

	@Override
	protected String accountOf(Details d) {
		return d.accountLocally;
	}

	@Override
	protected void setAccount(Details d, String account) {
		d.accountLocally = account;
	}

	/** Deletes the id's rows of every account. */
	public void delete(String id) {
		// Matches only the key, so every account loses its row for that id.
		delete("key=?", new String[] { id });
	}

	/** Hands the account's rows to the anonymous user; they replace its rows with the same id. */
	public void clearUserSymbolOnVideos(String account) {
		ContentValues values = new ContentValues();
		values.put("account", "");
		try {
			// UPDATE OR REPLACE: where the anonymous user already has a row with the same key,
			// that row is deleted and the moved one takes its place; the JSON keeps its old
			// account, which query overrides.
			getWritableDatabase().updateWithOnConflict(TABLE, values, "account=?", new String[] { account },
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}
}
