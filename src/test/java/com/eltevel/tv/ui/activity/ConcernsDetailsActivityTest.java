package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.youku.lib.data.Details;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.UserConcernService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;
import testing.Accounts;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ConcernsDetailsActivityTest {

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	@Test
	public void showsTheChannelsVideosAndUnfollows() {
		Accounts.login("tvtester", "tv123456");
		Details channel = new Details();
		channel.id = 502;
		channel.type = 2;
		channel.title = "xiaoyu";
		new UserConcernService(Robolectric.setupActivity(android.app.Activity.class)).addToMyConcerns(channel);
		Host.waitFor("the follow on the server", new Host.Condition() {
			@Override
			public boolean holds() {
				return Accounts.get(URLContainer.getUserConcernChannel(1, 10, 0)).contains("\"id\":502");
			}
		});

		Intent intent = new Intent().putExtra("userId", 502).putExtra("type", 2);
		final ConcernsDetailsActivity activity = Robolectric.buildActivity(ConcernsDetailsActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.concern_detail_listview);
		Host.waitFor("the videos", new Host.Condition() {
			@Override
			public boolean holds() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2;
			}
		});
		assertEquals("xiaoyu", ((TextView) list.getChildAt(0).findViewById(R.id.concern_detail_header_name)).getText().toString());
		assertEquals("手冲咖啡入门", ((TextView) list.getChildAt(1).findViewById(R.id.acd_item_one_title)).getText().toString());

		final MyConcernsDatabase local = new MyConcernsDatabase(activity);
		assertTrue(local.exist("502", Youku.userName));
		list.getChildAt(0).findViewById(R.id.concern_detail_header_subscribe).performClick();
		Host.waitFor("the unfollow", new Host.Condition() {
			@Override
			public boolean holds() {
				return !local.exist("502", Youku.userName);
			}
		});
		assertFalse(Accounts.get(URLContainer.getUserConcernChannel(1, 10, 0)).contains("\"id\":502"));
	}
}
