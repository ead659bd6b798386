/*
 * Robolectric test for HomeActivity. setUp fills the static Youku.mHomeTags and Youku.mRecommend
 * from the test server's responses, because HomeActivity reads those fields when it is built. The
 * test then checks the recommendation slots, the tag bar, the top buttons and the double-BACK
 * exit, reading each started intent through nextStarted.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.SelectVideo;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.http.URLContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;

import static testing.Accounts.get;
import static testing.Host.nextStarted;
import static testing.Host.press;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Slot ids in screen order; the recommendation at index i fills SLOTS[i].
	 */
	private static final int[] SLOTS = { R.id.recommend1, R.id.recommend2, R.id.recommend3, R.id.recommend4,
			R.id.recommend5, R.id.recommend6, R.id.recommend7 };

	@Before
	public void setUp() {
		ContentServer.startForTests();
		// the start screen's prefetch: the home tags and the recommendations
		Youku.mHomeTags = JSON.parseObject(get(URLContainer.getHomeFirstTags()), HomeFirstTags.class);
		Youku.mRecommend = JSON.parseObject(get(URLContainer.getHomeData()), HomeRecommend.class);
	}

	@Test
	public void showsTheSlotsAndTagBarOpensTheirScreensAndExitsOnBackTwice() {
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// One slot a recommendation, the rest left empty; a slot opens its show's detail page.
		int count = Youku.mRecommend.videos.size();
		for (int i = 0; i < count; i++) {
			// Each filled slot carries its SelectVideo under the recommend_fragment_2 tag.
			SelectVideo sv = (SelectVideo) activity.findViewById(SLOTS[i]).getTag(R.id.recommend_fragment_2);
			assertEquals(Youku.mRecommend.videos.get(i).show_id, sv.showid);
		}
		// This requires fewer than seven recommendations, otherwise SLOTS[count] would be out of
		// range.
		assertNull(activity.findViewById(SLOTS[count]).getTag(R.id.recommend_fragment_2));
		View second = activity.findViewById(R.id.recommend2);
		// startsWith is used because the slot text can carry more after the title.
		assertTrue(((TextView) second.findViewById(R.id.recommend_text)).getText().toString()
				.startsWith(Youku.mRecommend.videos.get(1).title));
		second.performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Youku.mRecommend.videos.get(1).show_id, detail.getStringExtra("showid"));

		// The tag bar: one button a home tag, then all videos and the user center.
		ViewGroup menus = (ViewGroup) activity.findViewById(R.id.menus);
		// The bar holds one button per home tag, then the all-videos entry at index tags and the
		// user-center entry at tags + 1.
		int tags = Youku.mHomeTags.homeTags.size();
		assertEquals(tags + 2, menus.getChildCount());
		// Tag index 1 sits in button 1, and it opens VideoListActivity with that tag's id and
		// type.
		HomeFirstTags.TagItem movies = Youku.mHomeTags.homeTags.get(1);
		Button tab = (Button) menus.getChildAt(1);
		assertEquals(movies.name, tab.getText().toString());
		tab.performClick();
		Intent list = nextStarted();
		assertEquals(VideoListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(movies.id, list.getIntExtra("id", 0));
		assertEquals(movies.type, list.getIntExtra("type", 0));
		menus.getChildAt(tags).performClick();
		assertEquals(AllUGCActivity.class.getName(), nextStarted().getComponent().getClassName());
		((ViewGroup) menus.getChildAt(tags + 1)).getChildAt(0).performClick();
		assertEquals(UserCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The top buttons.
		activity.findViewById(R.id.search).performClick();
		assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.history).performClick();
		assertEquals(HistoryActivity.class.getName(), nextStarted().getComponent().getClassName());
		activity.findViewById(R.id.setting).performClick();
		assertEquals(HomeSettingActivity.class.getName(), nextStarted().getComponent().getClassName());

		// BACK once only warns; the second BACK leaves.
		press(activity, KeyEvent.KEYCODE_BACK);
		// After the first BACK the activity is still running.
		assertTrue(!activity.isFinishing());
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}
}
