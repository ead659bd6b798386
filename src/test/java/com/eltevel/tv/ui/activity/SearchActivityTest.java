/*
 * Drives SearchActivity through its on-screen keyboard and result views against the content
 * server, asserting on what is shown. The helpers find views by their text (click, find), read
 * video titles from the first row of results (videoTitle), and gather the visible texts of a
 * subtree (shownTexts, collect) or of keyword rows (rowTexts). Each click idles the looper once so
 * the work it posts runs before the next step. The tests cover hot keywords, suggestions, results
 * with sort and time filters, opening a show or a video, the voice entry and onNewIntent, and the
 * rules for input.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testing.Host.idle;
import static testing.Host.nextStarted;
import static testing.Host.press;
import static testing.Host.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.youku.lib.data.PlayHistory;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.lib.util.Utils_TVPlayer;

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
public class SearchActivityTest {

	/**
	 * Set by start and read by clickKey, so each test must call start before pressing keys.
	 */
	private SearchActivity activity;

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	@Test
	public void hotKeywordsSuggestionsResultsFilterSortAndBack() {
		start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		final ViewGroup hot = (ViewGroup) activity.findViewById(R.id.voice_assistant_tip_gv);
		waitFor("hot keywords", new Condition() {
			public boolean holds() {
				// Checking the first cell as well waits for the grid's content, not just its
				// container.
				return hot.isShown() && hot.getChildAt(0).isShown();
			}
		});
		// The six most played shows of the catalogue (the multiscreen layout's grid).
		assertEquals("[星海拾光, 长安夜行录, 小熊木木, 雾港追踪, 深空信标, 锦绣山河令]", shownTexts(hot).toString());

		clickKey("X");
		final ViewGroup suggestions = (ViewGroup) activity.findViewById(R.id.listview_search);
		waitFor("suggestions", new Condition() {
			public boolean holds() {
				return suggestions.isShown();
			}
		});
		// Four suggested titles, then a last row offering a search for the typed text itself,
		// quoted.
		assertEquals("[夏日便利店, 星海拾光, 写字楼的春天, 小熊木木, 搜索\"X\"]", rowTexts(suggestions).toString());

		((ViewGroup) suggestions.getChildAt(2)).getChildAt(1).performClick();
		final ViewGroup ugc = (ViewGroup) activity.findViewById(R.id.layout_search_ugc);
		waitFor("results", new Condition() {
			public boolean holds() {
				// A child of the video layout is a row of cells; one row means the first page of
				// videos is in.
				return ugc.isShown() && ugc.getChildCount() == 1;
			}
		});
		ViewGroup albums = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.result_pager)).getChildAt(0);
		assertEquals("[写字楼的春天]", shownTexts(albums).toString());
		assertEquals("写字楼的春天 第1集", videoTitle(ugc, 0));
		// Four texts in the row, with the play and total time views left out by collect.
		assertEquals(4, shownTexts((ViewGroup) ugc.getChildAt(0)).size());

		// The sort, then the time filter, each fetch page 1 again with the choices made.
		click(activity.findViewById(R.id.filter_sort_container), "最新发布");
		waitFor("sorted", new Condition() {
			public boolean holds() {
				// Sorting by newest puts episode 3 first, still within one row.
				return ugc.getChildCount() == 1 && "写字楼的春天 第3集".equals(videoTitle(ugc, 0));
			}
		});
		click(activity.findViewById(R.id.filter_time_container), "0-10分钟");
		waitFor("filtered", new Condition() {
			public boolean holds() {
				// No video lies in the shortest duration range, so the layout hides and, as
				// checked next, holds no rows.
				return !ugc.isShown();
			}
		});
		assertEquals(0, ugc.getChildCount());
		click(activity.findViewById(R.id.filter_time_container), "30-60分钟");
		waitFor("filtered again", new Condition() {
			public boolean holds() {
				return ugc.isShown() && ugc.getChildCount() == 1;
			}
		});

		((ViewGroup) albums.getChildAt(0)).getChildAt(0).performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// A show tile opens its detail page by showid; a video cell starts the player instead.
		assertEquals("10203", detail.getStringExtra("showid"));

		((ViewGroup) ugc.getChildAt(0)).getChildAt(0).performClick();
		Intent player = nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), player.getComponent().getClassName());
		PlayHistory played = (PlayHistory) player.getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		// The player gets a PlayHistory for the clicked video, here the first after the
		// newest-first sort.
		assertEquals("写字楼的春天 第3集", played.getTitle());

		press(activity, KeyEvent.KEYCODE_BACK);
		// BACK from results goes back to the keyboard and hides the results, rather than leaving
		// the screen.
		assertTrue(activity.findViewById(R.id.searh_input_keys).isShown());
		assertTrue(!activity.findViewById(R.id.search_result_scroll).isShown());

		// The text is still "X": "XZZ" matches nothing.
		clickKey("Z");
		clickKey("Z");
		// 搜索 is the keyboard's search key; with "XZZ" the empty-result view must appear.
		clickKey("搜索");
		waitFor("no result", new Condition() {
			public boolean holds() {
				return activity.findViewById(R.id.tv_search_empty).isShown();
			}
		});
	}

	@Test
	public void voiceSearchesItsKeywordAtOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra("from", "voice");
		intent.putExtra("keyword", "青瓦巷");
		start(intent);
		final ViewGroup ugc = (ViewGroup) activity.findViewById(R.id.layout_search_ugc);
		waitFor("results", new Condition() {
			public boolean holds() {
				return ugc.isShown() && ugc.getChildCount() == 1;
			}
		});
		assertEquals("青瓦巷 第1集", videoTitle(ugc, 0));

		// Another voice keyword, with 12 videos and no shows, replaces the videos shown.
		Intent next = new Intent(intent).putExtra("keyword", "第2集");
		// Called directly, as the system would for a new intent while the activity is on top.
		activity.onNewIntent(next);
		waitFor("the new keyword's videos", new Condition() {
			public boolean holds() {
				// Example: 12 videos give 3 rows, so a row holds at most four cells.
				return ugc.getChildCount() == 3 && "青瓦巷 第2集".equals(videoTitle(ugc, 0));
			}
		});

		// Opened by voice, BACK leaves the screen instead of going to the input.
		press(activity, KeyEvent.KEYCODE_BACK);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void inputTakesAtMost15CharactersAndNoLeadingBlankAndEmptyDoesNotSearch() {
		start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		EditText edit = (EditText) activity.findViewById(R.id.auto_Text_search);

		// A blank as the first character is dropped, so the search that follows sees an empty
		// field, shows the hint and runs no search.
		clickKey("空格");
		clickKey("搜索");
		assertEquals("", edit.getText().toString());
		assertEquals(activity.getString(R.string.tell_input_empty), edit.getHint().toString());
		assertTrue(!activity.findViewById(R.id.search_result_scroll).isShown());

		// Sixteen presses leave fifteen characters: the sixteenth is refused.
		for (int i = 0; i < 16; i++) {
			clickKey("A");
		}
		assertEquals("AAAAAAAAAAAAAAA", edit.getText().toString());
		// 删除 removes one character, 15 to 14; 清空 then empties the field.
		clickKey("删除");
		assertEquals(14, edit.getText().length());
		clickKey("清空");
		assertEquals("", edit.getText().toString());
	}

	private void start(Intent intent) {
		activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	private void clickKey(String label) {
		click(activity.findViewById(R.id.searh_input_keys), label);
	}

	/** Clicks the view under parent whose text is label. */
	private static void click(View parent, String label) {
		View v = find(parent, label);
		if (v == null) {
			throw new AssertionError("no " + label);
		}
		v.performClick();
		idle(0);
	}

	/**
	 * Depth-first, parent before children, first match in child order; visibility is not checked,
	 * so a hidden view with the same text can be found.
	 */
	private static View find(View v, String label) {
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String videoTitle(ViewGroup ugc, int cell) {
		// Reads only the first row of results; cell indexes past that row's children make
		// getChildAt return null.
		return ((TextView) ((ViewGroup) ugc.getChildAt(0)).getChildAt(cell).findViewById(R.id.title)).getText().toString();
	}

	/** Texts of the shown keyword rows (child 1 of each row). */
	private static List<String> rowTexts(ViewGroup list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row must be a ViewGroup whose child 1 is a TextView, or the cast fails.
			View row = ((ViewGroup) list.getChildAt(i)).getChildAt(1);
			if (row.isShown()) {
				texts.add(((TextView) row).getText().toString());
			}
		}
		return texts;
	}

	/** Texts of the shown TextViews under v, in order. */
	private static List<String> shownTexts(View v) {
		List<String> texts = new ArrayList<String>();
		collect(v, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not shown ends the walk for its whole subtree.
		if (!v.isShown()) {
			return;
		}
		// EditText is skipped so typed text never counts; empty texts and the play and total time
		// views are left out too.
		if (v instanceof TextView && !(v instanceof EditText)) {
			if (((TextView) v).getText().length() > 0 && v.getId() != R.id.total_time && v.getId() != R.id.play_time) {
				texts.add(((TextView) v).getText().toString());
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
