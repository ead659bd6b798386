/*
 * Stores search keywords in their own SQLite table, one row per keyword; each insert opens the
 * database and closes the helper afterwards.
 */
package com.youku.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Searched keywords; searching a keyword again makes it the last inserted row.
 */
public class SearchHistoryDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "search_history";

	public SearchHistoryDatabase(Context context) {
		super(context, "search_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The keyword is the primary key, so each keyword appears once.
		db.execSQL("CREATE TABLE " + TABLE + " (keyword TEXT PRIMARY KEY)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String keyword) {
		ContentValues values = new ContentValues();
		values.put("keyword", keyword);
		try {
			// REPLACE deletes an existing row with the same keyword and inserts a new one with a
			// new rowid; that makes a repeated search the last inserted row.
			getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			// Closes even when the insert throws, so no connection stays open.
			close();
		}
	}
}
