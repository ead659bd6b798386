/*
 * Checks two subject screens fed by the content server. SubjectActivity for sid 438 fills up to
 * six fixed text slots with the subject's shows, hides the unused ones, focuses the first, and
 * plays a show's first video, from the point saved in the play history beforehand or else from 0.
 * NewSubjectActivity for sid 439 shows the title it is given and one row a show with title,
 * release date, a score split over two views and area; a row opens DetailActivity for that show.
 * Both take a background image URL on the same server.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.Utils_TVPlayer;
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

import static testing.Host.nextStarted;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest {

	/**
	 * Slot order for text(activity, i): index 0 is the first slot, index 5 the last.
	 */
	private static final int[] TEXTS = { R.id.subject_text1, R.id.subject_text2, R.id.subject_text3,
			R.id.subject_text4, R.id.subject_text5, R.id.subject_text6 };

	private Application app;
	private ContentServer server;

	@Before
	public void setUp() {
		server = ContentServer.startForTests();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsTheSubjectsShowsAndPlaysOneFromItsSavedPoint() {
		PlayHistory seen = new PlayHistory();
		seen.setVideoid("v1010101");
		seen.setTitle("雾港追踪");
		seen.setPoint(600);
		List<PlayHistory> histories = new ArrayList<PlayHistory>();
		histories.add(seen);
		// Saved before the activity is built, so the entry is already stored when its show is
		// clicked.
		new PlayHistoryService(app).addToPlayHistory(histories);

		Intent intent = new Intent(app, SubjectActivity.class).putExtra("sid", "438")
				.putExtra("background_image", server.getBase().replace("/xl", "/img/purple.png"));
		final SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
		waitFor("the subject's shows", new Condition() {
			public boolean holds() {
				// Text in the first slot marks the subject as loaded; the slots are empty before
				// that.
				return text(activity, 0).getText().length() > 0;
			}
		});
		String[] titles = { "长安夜行录", "迷途档案", "雾港追踪", "深空信标" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], text(activity, i).getText().toString());
		}
		// With four shows, slots 4 and 5 are made INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, text(activity, 4).getVisibility());
		assertEquals(View.INVISIBLE, text(activity, 5).getVisibility());
		assertTrue(text(activity, 0).isFocused());

		// An entry plays its show's first video, from the saved point when it was played before.
		text(activity, 2).performClick();
		Intent player = nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), player.getComponent().getClassName());
		PlayHistory started = (PlayHistory) player.getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		assertEquals("v1010101", started.getVideoid());
		assertEquals(600, started.getPoint());
		text(activity, 3).performClick();
		started = (PlayHistory) nextStarted().getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		assertEquals("v1010701", started.getVideoid());
		assertEquals("10107", started.getShowid());
		// No history for this show, so playback starts from 0.
		assertEquals(0, started.getPoint());
	}

	@Test
	public void listsTheSubjectsShowsAndOpensTheirDetailPages() {
		// The title extra becomes the page title, checked below.
		Intent intent = new Intent(app, NewSubjectActivity.class).putExtra("sid", "439")
				.putExtra("title", "跟着镜头去旅行")
				.putExtra("background_image", server.getBase().replace("/xl", "/img/green.png"));
		NewSubjectActivity activity = Robolectric.buildActivity(NewSubjectActivity.class, intent).setup().get();
		final ViewGroup rows = (ViewGroup) activity.findViewById(R.id.subject_scroll_view);
		waitFor("the subject's shows", new Condition() {
			public boolean holds() {
				return rows.getChildCount() > 0;
			}
		});
		assertEquals("跟着镜头去旅行", text(activity.findViewById(R.id.page_title_text)));

		// One row a show, in the subject's order, with its date, score and area.
		assertEquals(5, rows.getChildCount());
		ViewGroup first = (ViewGroup) rows.getChildAt(0);
		assertEquals("江河之源", text(first.findViewById(R.id.subject_item_title)));
		assertEquals("发行: 2012-05-20", text(first.findViewById(R.id.subject_item_releasedate)));
		// The score is split over two views: "9." and "0" read as 9.0, and the second row's "8."
		// and "9" as 8.9.
		assertEquals("9.", text(first.findViewById(R.id.subject_item_reputation1)));
		assertEquals("0", text(first.findViewById(R.id.subject_item_reputation2)));
		assertEquals("地区: 大陆", text(first.findViewById(R.id.subject_item_area)));
		assertEquals("8.", text(rows.getChildAt(1).findViewById(R.id.subject_item_reputation1)));
		assertEquals("9", text(rows.getChildAt(1).findViewById(R.id.subject_item_reputation2)));

		// A row opens the show's detail page.
		rows.getChildAt(1).performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 1 opens its show's detail page by showid.
		assertEquals("10503", detail.getStringExtra("showid"));
	}

	/**
	 * Overloaded with text(View): this one returns the slot's TextView, the other a view's text.
	 */
	private static TextView text(SubjectActivity activity, int slot) {
		return (TextView) activity.findViewById(TEXTS[slot]);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
