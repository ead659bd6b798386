/*
 * Stores PlayHistory records through AccountRecordsDatabase, keyed by video id and ordered by each
 * record's last play time.
 */
package com.youku.lib.database;

import android.content.Context;

import com.youku.lib.data.PlayHistory;

/**
 * Local play history: one row per account and video ("" is the anonymous user), newest first.
 * Inserting a video again replaces the account's row for it.
 */
public class PlayHistoryDatabase extends AccountRecordsDatabase<PlayHistory> {

	public PlayHistoryDatabase(Context context) {
		super(context, "play_history.db", PlayHistory.class);
	}

	@Override
	protected String keyOf(PlayHistory p) {
		return p.getVideoid();
	}

	@Override
	protected String accountOf(PlayHistory p) {
		return p.accountLocally;
	}

	@Override
	protected void setAccount(PlayHistory p, String account) {
		p.accountLocally = account;
	}

	@Override
	protected long timeOf(PlayHistory p) {
		// Gives the row its time, so queries list the most recently played first, whatever the
		// insertion order.
		return p.getLastupdate();
	}
}
