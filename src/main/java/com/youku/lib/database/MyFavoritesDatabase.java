package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.youku.lib.data.Favorite;

import java.util.ArrayList;
import java.util.List;

/**
 * Local favourites: one row per account and video ("" is the anonymous user), holding the record as
 * JSON, last inserted first. Inserting a video again replaces the account's row for it.
 */
public class MyFavoritesDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "favorites";

	public MyFavoritesDatabase(Context context) {
		super(context, "my_favorites.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (account TEXT NOT NULL, videoid TEXT NOT NULL,"
				+ " data TEXT, PRIMARY KEY (account, videoid))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The rows of every account. */
	public List<Favorite> queryAll() {
		return query(null, null);
	}

	public List<Favorite> queryAll(String account) {
		return query("account=?", new String[] { account });
	}

	public boolean exist(String videoid, String account) {
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "videoid" },
					"videoid=? AND account=?", new String[] { videoid, account }, null, null, null);
			boolean exist = c.moveToFirst();
			c.close();
			return exist;
		} finally {
			close();
		}
	}

	public void insert(Favorite f) {
		ContentValues values = new ContentValues();
		values.put("account", f.accountLocally == null ? "" : f.accountLocally);
		values.put("videoid", f.videoid);
		values.put("data", JSON.toJSONString(f));
		try {
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			close();
		}
	}

	public void delete(String videoid, String account) {
		try {
			getWritableDatabase().delete(TABLE, "videoid=? AND account=?", new String[] { videoid, account });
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

	private List<Favorite> query(String selection, String[] args) {
		List<Favorite> list = new ArrayList<Favorite>();
		try {
			Cursor c = getReadableDatabase().query(TABLE, new String[] { "account", "data" }, selection, args,
					null, null, "rowid DESC");
			while (c.moveToNext()) {
				Favorite f = JSON.parseObject(c.getString(1), Favorite.class);
				f.accountLocally = c.getString(0);
				list.add(f);
			}
			c.close();
		} finally {
			close();
		}
		return list;
	}
}
