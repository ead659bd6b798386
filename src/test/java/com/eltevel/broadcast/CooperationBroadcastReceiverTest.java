/*
 * Checks that a broadcast with the receiver's action and a cmdInfo JSON naming a show id ends on
 * that show's detail screen. After the broadcast the looper is idled, the next started
 * DetailActivity is run, the test waits for the title the server gives show 10301, and then it
 * checks the showid extra.
 */
package com.eltevel.broadcast;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.activity.DetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;
import testing.Host;
import testing.Host.Condition;

import static testing.Host.idle;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CooperationBroadcastReceiverTest {

	@Test
	public void broadcastWithAShowIdOpensItsDetailPage() {
		ContentServer.startForTests();
		Application app = RuntimeEnvironment.getApplication();
		Intent broadcast = new Intent(CooperationBroadcastReceiver.ACTION_YOUKU);
		broadcast.putExtra("cmdInfo", "{\"showid\":\"10301\",\"cats\":\"动漫\"}");
		app.sendBroadcast(broadcast);
		// Gives the receiver time on the main looper to ask for the activity before Host.startNext
		// looks for it.
		idle(100);

		final DetailActivity detail = Host.startNext(DetailActivity.class);
		// The title is filled in later, so the test polls for it instead of reading it straight
		// after the start.
		waitFor("the detail", new Condition() {
			public boolean holds() {
				return "小熊木木".equals(((TextView) detail.findViewById(R.id.title)).getText().toString());
			}
		});
		assertEquals("10301", detail.getIntent().getStringExtra("showid"));
	}
}
