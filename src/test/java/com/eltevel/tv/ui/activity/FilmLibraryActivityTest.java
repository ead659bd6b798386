/*
 * Robolectric tests for FilmLibraryActivity, a channel page with a column of sub-channels on the
 * left and a grid of program rows on the right, run against the local ContentServer. start builds
 * the page from the same intent extras its launchers send. It then waits for the sub-channel list,
 * for the delayed load of the focused sub-channel, and finally for grid rows with the loading view
 * hidden. The grid adapter holds SynthesizeItem rows: programs flattens their result lists into
 * show names, texts collects visible TextViews by id, and choose drives the filter panel and waits
 * for the reload.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testing.Host.idle;
import static testing.Host.nextStarted;
import static testing.Host.press;
import static testing.Host.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.AbsGridModules;
import com.eltevel.tv.ui.SimpleSubChannel;
import com.eltevel.tv.ui.SubChannelModule;
import com.eltevel.vo.MViewPagerList;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;
import testing.Host.Condition;

@RunWith(RobolectricTestRunner.class)
public class FilmLibraryActivityTest {

	/**
	 * Set by start; grid(), programs and choose all read through it.
	 */
	private FilmLibraryActivity activity;

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	/**
	 * Started as MoreOfHomePageFragment starts it (channel id, type and name, row id -1) or as the
	 * home filter tiles do (the row id of a sub-channel); waits for the first programs.
	 */
	private FilmLibraryActivity start(int tagId, int tagType, int sqlId, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilmLibraryActivity.class);
		intent.putExtra("tag_id", tagId);
		intent.putExtra("tag_type", tagType);
		intent.putExtra("my_sqlid", sqlId);
		intent.putExtra("tag_name", name);
		// The filter extras are stored as typed nulls, so the keys are present but hold no value.
		intent.putExtra("filter_tags", (int[]) null);
		intent.putExtra("filter_sort", (String) null);
		activity = Robolectric.buildActivity(FilmLibraryActivity.class, intent).setup().get();
		final SimpleSubChannel left = (SimpleSubChannel) activity.findViewById(R.id.sub_channel);
		waitFor("sub-channels", new Condition() {
			@Override
			public boolean holds() {
				return left.getChildCount() > 0;
			}
		});
		// the focused sub-channel loads after 900 ms
		idle(1000);
		waitFor("programs", new Condition() {
			@Override
			public boolean holds() {
				// grid() is looked up on each poll because its adapter is only set once data
				// arrives.
				return grid().getAdapter() != null && grid().getAdapter().getCount() > 0
						&& activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
			}
		});
		// A short idle lets the grid lay out its rows before tests read its children.
		idle(100);
		return activity;
	}

	private static void sleep(long ms) {
		try {
			// This is a real sleep rather than a looper idle, because the DOWN throttle uses
			// wall-clock time; an interrupt fails the test as an AssertionError.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private SubChannelModule grid() {
		return (SubChannelModule) activity.findViewById(R.id.sub_channel_content);
	}

	private static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		collect(v, id, out);
		return out;
	}

	private static void collect(View v, int id, List<String> out) {
		// Invisible views and their whole subtrees are skipped, so hidden cells and a closed panel
		// add nothing; matches are collected in tree order.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	@Test
	public void showsSubChannelsAndTheBestPicksOfTheFirstOne() {
		start(22, 1, -1, "电影");
		assertEquals("电　影", ((TextView) activity.findViewById(R.id.left_title)).getText().toString());
		List<String> left = texts(activity.findViewById(R.id.sub_channel), R.id.title);
		// For channel 22 the left list is 精选, 全部, the channel's four tags and 最新视频.
		assertEquals("[精选, 全部, 动作, 喜剧, 爱情, 科幻, 最新视频]", left.toString());
		// one titled row of picks per tag of the channel
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			// Each adapter item is one row carrying a title; under 精选 there is one row per channel
			// tag.
			rows.add(((AbsGridModules.SynthesizeItem) grid().getAdapter().getItem(i)).mTitle);
		}
		assertEquals("[动作, 喜剧, 爱情, 科幻]", rows.toString());
		// Only the first two row titles are laid out as visible views, although the adapter holds
		// four rows.
		assertEquals("[动作, 喜剧]", texts(grid(), R.id.list_item_title).toString());

		View pick = grid().findViewById(R.id.thumb_container);
		pick.performClick();
		Intent started = nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void movingDownTheGridLoadsTheNextPageAndAVideoStartsThePlayer() {
		// the row id of the channel's "全部" sub-channel, as the home filter tiles pass it
		start(35, 2, 35000, "原创");
		// 40 videos of 45, 4 a row
		assertEquals(10, grid().getAdapter().getCount());

		// CENTER moves focus from the sub-channel list into the grid.
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(grid().hasFocus());
		// The loop ends as soon as the row count changes from 10, meaning the second page has
		// arrived, or after 12 presses.
		for (int i = 0; i < 12 && grid().getAdapter().getCount() == 10; i++) {
			// the grid takes one DOWN per half second (wall clock)
			sleep(510);
			press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
			waitFor("no loading", new Condition() {
				@Override
				public boolean holds() {
					return activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
				}
			});
		}
		// all 45: eleven full rows and a last one of 1
		assertEquals(12, grid().getAdapter().getCount());
		// 45 videos make 11 rows of 4 (44 videos) plus 1 video in a twelfth row.
		assertEquals(45, programs().size());

		grid().findFocus().performClick();
		Intent started = nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void leftFromTheGridGoesBackToTheShownSubChannel() {
		start(35, 2, 35000, "原创");
		String first = programs().get(0);
		// Focus is placed in the third row, and requestFocus must succeed for the LEFT press to
		// start from there.
		assertTrue(grid().getChildAt(2).findViewById(R.id.item_container).requestFocus());
		// left of the third row lies another sub-channel (旅行)
		press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
		// Focus returns to 全部, the sub-channel currently shown, rather than to the entry that lies
		// level with the row.
		assertEquals("全部", ((TextView) activity.getWindow().getDecorView().findFocus()).getText().toString());
		// The idle outlasts the 900 ms delayed load; an unchanged first program shows that no
		// other sub-channel was loaded.
		idle(1000);
		assertEquals(first, programs().get(0));
	}

	/** The names of the programs in the grid, row by row. */
	@SuppressWarnings("unchecked")
	private List<String> programs() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid().getAdapter().getCount(); i++) {
			AbsGridModules.SynthesizeItem row = (AbsGridModules.SynthesizeItem) grid().getAdapter().getItem(i);
			// The unchecked cast relies on every row's mData being a list of results.
			for (MViewPagerList.result r : (List<MViewPagerList.result>) row.mData) {
				names.add(r.showname);
			}
		}
		return names;
	}

	private void choose(String entry) {
		// Opens the panel, clicks each focusable entry whose title equals entry, then expects the
		// panel to be closed and waits for the reload to finish.
		activity.findViewById(R.id.left_btn_filter).performClick();
		View panel = activity.findViewById(R.id.filter_top_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		for (View title : panel.findViewById(R.id.filter).getFocusables(View.FOCUS_DOWN)) {
			if (entry.equals(((TextView) title.findViewById(R.id.title)).getText().toString())) {
				title.performClick();
			}
		}
		assertEquals(View.GONE, panel.getVisibility());
		waitFor("programs", new Condition() {
			@Override
			public boolean holds() {
				return activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE;
			}
		});
	}

	@Test
	public void filterPanelNarrowsToATagSortsAgainAndClosesOnBack() {
		start(35, 2, 35000, "原创");
		activity.findViewById(R.id.left_btn_filter).performClick();
		View panel = activity.findViewById(R.id.filter_top_layout);
		// The panel has two groups, type and sort, and the entries are read across both in tree
		// order.
		assertEquals("[类型, 排序]", texts(panel, R.id.list_item_title).toString());
		assertEquals("[全部, 生活, 旅行, 最热, 最新]", texts(panel, R.id.title).toString());
		// BACK closes the panel first
		press(activity, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, panel.getVisibility());
		// The first BACK only closes the panel; the activity keeps running.
		assertFalse(activity.isFinishing());

		choose("生活");
		TextView secondTitle = (TextView) activity.findViewById(R.id.left_second_title);
		// No sort was chosen, so the label shows 最热 next to the chosen tag.
		assertEquals("筛选：生活 最热", secondTitle.getText().toString());
		// the 30 videos of the two shows tagged 生活, most played first
		List<String> names = programs();
		assertEquals(30, names.size());
		for (String name : names) {
			// The name is passed as the assertion message so that a stray program appears in the
			// failure.
			assertTrue(name, name.startsWith("城市早餐日记") || name.startsWith("周末手作"));
		}
		assertEquals("城市早餐日记 7", names.get(0));

		choose("最新");
		assertEquals("筛选：生活 最新", secondTitle.getText().toString());
		assertEquals("周末手作 14", programs().get(0));

		press(activity, KeyEvent.KEYCODE_BACK);
		// With the panel closed, BACK finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anAlbumOpensItsDetailPage() {
		// Started with a sub-channel row id, as the home filter tiles do, instead of -1.
		start(22, 1, 22000, "电影");
		// the channel's 8 films, the last row holding 3
		assertEquals("[雾港追踪, 夏日便利店, 星海拾光, 半城烟雨, 快递侠, 北纬四十度, 深空信标, 外婆的灶台]", programs().toString());
		// The first thumbnail is the album 10101, which opens DetailActivity with its showid
		// instead of the player.
		grid().findViewById(R.id.thumb_container).performClick();
		Intent started = nextStarted();
		assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("10101", started.getStringExtra("showid"));
	}
}
