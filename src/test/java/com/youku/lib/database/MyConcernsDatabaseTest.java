/*
 * Checks that the concerns database keeps rows per account, keyed by showid, and that clearing an
 * account's marker hands its rows to the anonymous empty account. Inserting one showid twice for
 * one account leaves a single row. When rows are handed over, the account's row replaces an
 * anonymous row with the same showid.
 */
package com.youku.lib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.youku.lib.data.Details;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyConcernsDatabaseTest {

	@Test
	public void rowsPerAccountAndClearingHandsThemToTheAnonymousUser() {
		MyConcernsDatabase db = new MyConcernsDatabase(RuntimeEnvironment.getApplication());
		db.insert(details("s1", "", "old"));
		db.insert(details("s1", "tvtester", "first"));
		db.insert(details("s1", "tvtester", "again"));
		db.insert(details("s2", "tvtester", "other"));
		assertTrue(db.exist("s1", ""));
		assertFalse(db.exist("s2", ""));
		// The count is two, not three, because the second s1 insert for the account replaced the
		// first.
		assertEquals(2, db.queryAll("tvtester").size());

		// the account's s1 replaces the anonymous one
		db.clearUserSymbolOnVideos("tvtester");
		List<Details> anonymous = db.queryAll("");
		assertEquals(0, db.queryAll("tvtester").size());
		assertEquals(2, anonymous.size());
		// The test fixes the order the database returns after clearing: s2's row first, then the
		// account's s1 row, which won over the anonymous "old".
		assertEquals("other", anonymous.get(0).title);
		assertEquals("again", anonymous.get(1).title);
		assertEquals("", anonymous.get(1).accountLocally);
	}

	private static Details details(String showid, String account, String title) {
		Details d = new Details();
		d.showid = showid;
		d.accountLocally = account;
		d.title = title;
		return d;
	}
}
