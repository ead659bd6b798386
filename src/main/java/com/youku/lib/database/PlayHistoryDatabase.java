package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.youku.lib.data.PlayHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * Local play history: one row per account and video ("" is the anonymous user), holding the record
 * as JSON. Inserting a video again replaces the account's row for it.
 */
public class PlayHistoryDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "play_history";

	public PlayHistoryDatabase(Context context) {
		super(context, "play_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT NOT NULL, videoid TEXT NOT NULL,"
				+ " lastupdate INTEGER, data TEXT, PRIMARY KEY (account, videoid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Newest first; of entries with the same time, the last inserted first. */
	public List<PlayHistory> queryAll(String account) {
		List<PlayHistory> list = new ArrayList<PlayHistory>();
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "data" }, "account=?",
					new String[] { account }, null, null, "lastupdate DESC, rowid DESC");
			while (c.moveToNext()) {
				PlayHistory p = JSON.parseObject(c.getString(0), PlayHistory.class);
				p.accountLocally = account;
				list.add(p);
			}
			c.close();
		} finally {
			close();
		}
		return list;
	}

	public void insert(PlayHistory p) {
		ContentValues values = new ContentValues();
		values.put("account", p.accountLocally == null ? "" : p.accountLocally);
		values.put("videoid", p.getVideoid());
		values.put("lastupdate", p.getLastupdate());
		values.put("data", JSON.toJSONString(p));
		try {
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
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
}
