package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.youku.lib.data.Details;

import java.util.ArrayList;
import java.util.List;

/**
 * Local subscriptions: one row per account and id ("" is the anonymous user), holding the record as
 * JSON, last inserted first. The id is the record's showid, or its numeric id where it has none.
 * Inserting an id again replaces the account's row for it.
 */
public class MyConcernsDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "concerns";

	public MyConcernsDatabase(Context context) {
		super(context, "my_concerns.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT NOT NULL, id TEXT NOT NULL,"
				+ " data TEXT, PRIMARY KEY (account, id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The rows of every account. */
	public List<Details> queryAll() {
		return query(null, null);
	}

	public List<Details> queryAll(String account) {
		return query("account=?", new String[] { account });
	}

	public boolean exist(String id, String account) {
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "id" }, "id=? AND account=?",
					new String[] { id, account }, null, null, null);
			boolean exist = c.moveToFirst();
			c.close();
			return exist;
		} finally {
			close();
		}
	}

	public void insert(Details d) {
		ContentValues values = new ContentValues();
		values.put("account", d.accountLocally == null ? "" : d.accountLocally);
		values.put("id", TextUtils.isEmpty(d.showid) ? String.valueOf(d.id) : d.showid);
		values.put("data", JSON.toJSONString(d));
		try {
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	/** Deletes the id's rows of every account. */
	public void delete(String id) {
		try {
			getWritableDatabase().delete(TABLE, "id=?", new String[] { id });
		} finally {
			close();
		}
	}

	public void deleteByAccount(String account) {
		try {
			getWritableDatabase().delete(TABLE, "account=?", new String[] { account });
		} finally {
			close();
		}
	}

	/** Hands the account's rows to the anonymous user; they replace its rows with the same id. */
	public void clearUserSymbolOnVideos(String account) {
		ContentValues values = new ContentValues();
		values.put("account", "");
		try {
			getWritableDatabase().updateWithOnConflict(TABLE, values, "account=?", new String[] { account },
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	private List<Details> query(String selection, String[] args) {
		List<Details> list = new ArrayList<Details>();
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "account", "data" }, selection, args,
					null, null, "rowid DESC");
			while (c.moveToNext()) {
				Details d = JSON.parseObject(c.getString(1), Details.class);
				d.accountLocally = c.getString(0);
				list.add(d);
			}
			c.close();
		} finally {
			close();
		}
		return list;
	}
}
