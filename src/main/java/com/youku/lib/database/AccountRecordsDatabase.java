/*
 * Stores records of any JSON-mappable type in one SQLite table, one row per account and key, with
 * the record serialized as JSON in data. Subclasses say how a record yields its key, account and
 * time, and how an account is put back into it. Each public method opens the database, runs one
 * statement and closes the helper again, so no connection stays open between calls. Reads order by
 * time and then by rowid, both descending.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Records kept per account ("" is the anonymous user), one row per account and key, holding the
 * record as JSON; newest first. Inserting a key again replaces the account's row for it.
 */
abstract class AccountRecordsDatabase<T> extends SQLiteOpenHelper {

	/**
	 * All subclasses share this table name, each in its own database file.
	 */
	protected static final String TABLE = "records";

	private final Class<T> type;

	AccountRecordsDatabase(Context context, String name, Class<T> type) {
		// Schema version 1; onUpgrade does nothing, so a version change here needs an upgrade
		// step.
		super(context, name, null, 1);
		this.type = type;
	}

	protected abstract String keyOf(T record);

	/**
	 * A null account is stored as "", the anonymous user.
	 */
	protected abstract String accountOf(T record);

	protected abstract void setAccount(T record, String account);

	/** The record's time in ms; rows of the same time come last inserted first. */
	protected long timeOf(T record) {
		// The default 0 for every row leaves the order to rowid, so the last inserted comes first.
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key on account and key is what makes an insert with the same pair replace
		// the old row.
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT NOT NULL, key TEXT NOT NULL,"
				+ " time INTEGER, data TEXT, PRIMARY KEY (account, key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The rows of every account. */
	public List<T> queryAll() {
		// A null selection matches every row.
		return query(null, null);
	}

	public List<T> queryAll(String account) {
		return query("account=?", new String[] { account });
	}

	public boolean exist(String key, String account) {
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "key" }, "key=? AND account=?",
					new String[] { key, account }, null, null, null);
			// moveToFirst is true exactly when some row matched.
			boolean exist = c.moveToFirst();
			c.close();
			return exist;
		} finally {
			// Closes the helper even when the query throws.
			close();
		}
	}

	public void insert(T record) {
		String account = accountOf(record);
		ContentValues values = new ContentValues();
		// A null account becomes "" so the NOT NULL column accepts it.
		values.put("account", account == null ? "" : account);
		values.put("key", keyOf(record));
		values.put("time", timeOf(record));
		values.put("data", JSON.toJSONString(record));
		try {
			// REPLACE deletes the old row and inserts a new one with a new rowid, so e.g.
			// favouriting video v1 again moves it to the front among rows of equal time.
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	public void deleteByAccount(String account) {
		delete("account=?", new String[] { account });
	}

	protected void delete(String where, String[] args) {
		try {
			getWritableDatabase().delete(TABLE, where, args);
		} finally {
			close();
		}
	}

	private List<T> query(String selection, String[] args) {
		List<T> list = new ArrayList<T>();
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "account", "data" }, selection, args,
					null, null, "time DESC, rowid DESC");
			while (c.moveToNext()) {
				// Each record is rebuilt from its JSON as the subclass's type.
				T record = JSON.parseObject(c.getString(1), type);
				// The account column wins over the account inside the JSON, which can be stale
				// after clearUserSymbolOnVideos moves a row.
				setAccount(record, c.getString(0));
				list.add(record);
			}
			c.close();
		} finally {
			close();
		}
		return list;
	}
}
