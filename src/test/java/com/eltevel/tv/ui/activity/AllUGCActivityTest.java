/*
 * Robolectric tests for AllUGCActivity, the grid of all videos in one category, run against the
 * local ContentServer. setUp starts the server and fills the shared static Youku.mHomeTags with
 * the two channels the activity can list. open builds the activity from an intent that carries the
 * category name, then blocks in waitLoaded until the loading view is hidden and the grid adapter
 * holds items. Each test then drives the page with clicks and key presses, calls waitLoaded again
 * after any action that can fetch a page, and reads titles from the first grid cell through first.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.idle;
import static testing.Host.press;
import static testing.Host.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.MViewPagerList;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;

import server.ContentServer;
import testing.Host;
import testing.Host.Condition;

@RunWith(RobolectricTestRunner.class)
public class AllUGCActivityTest {

	/**
	 * Set by open and read by every helper, so each test must call open before first or
	 * waitLoaded.
	 */
	private AllUGCActivity activity;
	private GridView grid;

	@Before
	public void setUp() {
		// The server has to be running before the activity is built, because the activity requests
		// its lists during setup.
		ContentServer.startForTests();
		// the channels the start-up loads (catalogue: 电影, and 原创 with 45 videos)
		Youku.mHomeTags = new HomeFirstTags();
		// A new list replaces whatever an earlier test left in the static field, so only these two
		// channels are present.
		Youku.mHomeTags.itemTags = new ArrayList<HomeFirstTags.TagItem>();
		Youku.mHomeTags.itemTags.add(tag(22, 1, "电影"));
		Youku.mHomeTags.itemTags.add(tag(35, 2, "原创"));
	}

	/**
	 * Builds one channel entry; its name is the value a test later passes to open as whichName.
	 */
	private static HomeFirstTags.TagItem tag(int id, int type, String name) {
		HomeFirstTags.TagItem t = new HomeFirstTags.TagItem();
		t.id = id;
		t.type = type;
		t.name = name;
		return t;
	}

	private String first() {
		// The short idle lets the grid lay out again after a reload, so child 0 reflects the
		// latest adapter data.
		idle(100);
		return ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString();
	}

	private void waitLoaded() {
		waitFor("videos", new Condition() {
			@Override
			public boolean holds() {
				// The loading view alone could be hidden before the first response fills the
				// adapter, so the count check is also needed; a category with no videos would
				// never meet this condition.
				return activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE
						&& grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		});
	}

	/** As its callers open it, on the category of that name. */
	private void open(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllUGCActivity.class);
		intent.putExtra("whichName", name);
		// setup() runs create, start, resume and visible, so the first page request is already
		// under way when waitLoaded starts polling.
		activity = Robolectric.buildActivity(AllUGCActivity.class, intent).setup().get();
		grid = (GridView) activity.findViewById(R.id.video_container);
		waitLoaded();
	}

	@Test
	public void listsACategorySwitchesOrderAndStopsAtTheLastPage() {
		open("原创");
		assertEquals("全部原创视频", ((TextView) activity.findViewById(R.id.label)).getText().toString());
		// The first page holds 40 of the 45 videos in 原创; the other 5 arrive only when the grid
		// scrolls to the end.
		assertEquals(40, grid.getAdapter().getCount());
		assertEquals("城市早餐日记 7", first());

		// Changing the order reloads the list from its first page, so the test waits for the load
		// again before reading the first title.
		activity.findViewById(R.id.newest).performClick();
		waitLoaded();
		assertTrue(activity.findViewById(R.id.newest).isSelected());
		assertEquals("周末手作 14", first());

		// down to the end: page 2 brings the last 5, page 3 is empty
		grid.requestFocus();
		// Every DOWN press can trigger a page request, so each one is followed by waitLoaded;
		// fourteen presses are enough to reach the last item.
		for (int i = 0; i < 14; i++) {
			press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
			waitLoaded();
		}
		assertEquals(45, grid.getAdapter().getCount());
		assertEquals(44, grid.getSelectedItemPosition());
		// up and down to the end again: the last rows come back and no page is asked for any more
		for (int i = 0; i < 5; i++) {
			press(activity, KeyEvent.KEYCODE_DPAD_UP);
		}
		for (int i = 0; i < 5; i++) {
			// Raw down and up events go through dispatchKeyEvent so the loading view can be
			// checked right after each pair, before any idle; it must stay GONE, which shows no
			// further page is requested at the end.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
			assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
			idle(100);
		}
		// The longer idle gives any late response time to arrive before the count is checked
		// again.
		idle(500);
		assertEquals(45, grid.getAdapter().getCount());
	}

	@Test
	public void anotherCategoryChosenWhileTheNextPageLoadsListsItsOwnVideos() {
		open("原创");
		// the grid nears the end of the first page: the next page is asked for
		grid.getAdapter().getView(39, null, grid);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
		ArrayList<View> film = new ArrayList<View>();
		// The 电影 entry is found by its text inside the categories container; clicking it while the
		// next 原创 page is loading checks that this late page does not end up in the 8-item 电影
		// list.
		activity.findViewById(R.id.categories).findViewsWithText(film, "电影", View.FIND_VIEWS_WITH_TEXT);
		film.get(0).performClick();
		waitLoaded();
		idle(500);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("星海拾光", first());
	}

	@Test
	public void aFilmCategoryListsItsVideosAndOkPlaysOne() {
		open("电影");
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("星海拾光", first());
		activity.findViewById(R.id.newest).performClick();
		waitLoaded();
		assertEquals("夏日便利店", first());

		// the first title is a video of the film, which the player plays
		final String vid = ((MViewPagerList.result) grid.getChildAt(0).getTag(R.id.video_result_tag)).tid;
		grid.requestFocus();
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The player is started through Host.startNext; the wait then polls the static
		// PlayData.videoUrl until it names the same vid.
		Host.startNext(YoukuTVPlayerActivity.class);
		waitFor("play info of " + vid, new Condition() {
			@Override
			public boolean holds() {
				return PlayData.videoUrl != null && vid.equals(PlayData.videoUrl.vid);
			}
		});
	}
}
