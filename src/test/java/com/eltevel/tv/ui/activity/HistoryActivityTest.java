/*
 * Robolectric test for HistoryActivity, the paged play-history list. played writes each record
 * through PlayHistoryService the way the player does, and idles after each one so the writes
 * finish in order. The activity is then built and polled until its page counter reads 1/1. Slots
 * are reached by position: image walks down to a slot's clickable picture, title reads its text,
 * and assertMessage checks the message of the latest shown dialog.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.widget.BaseDialog;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ContentServer;
import testing.Host.Condition;

import static testing.Host.idle;
import static testing.Host.nextStarted;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	/**
	 * The Robolectric application serves as the context for intents, the service and string
	 * lookups.
	 */
	private Application app;

	@Before
	public void setUp() {
		ContentServer.startForTests();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void listsNewestFirstOpensThePlayerAndClears() {
		played("v1010101", "10101", "雾港追踪", 600, 6120, 0);
		played("v1010301", "10103", "星海拾光", 300, 5400, 1);
		played("v1020201", "10202", "长安夜行录", 1200, 2820, 0);

		// history_position selects the item that gets focus on open; 2 is the third slot.
		Intent intent = new Intent(app, HistoryActivity.class).putExtra("history_position", 2);
		final HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		final TextView pageNo = (TextView) activity.findViewById(R.id.tvCurrentPageNo);
		waitFor("first page", new Condition() {
			public boolean holds() {
				// The list loads asynchronously, so the page label is polled rather than read
				// once.
				return "1/1".equals(pageNo.getText().toString());
			}
		});

		// Five items a page (the page layout's children): three shown, newest first.
		ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pager)).getChildAt(0);
		// A page always has five slots, and the unused ones are made invisible rather than
		// removed.
		assertEquals(5, page.getChildCount());
		assertEquals("长安夜行录", title(page, 0));
		assertEquals("星海拾光", title(page, 1));
		assertEquals("雾港追踪", title(page, 2));
		assertEquals(View.INVISIBLE, page.getChildAt(3).getVisibility());
		assertEquals(View.INVISIBLE, page.getChildAt(4).getVisibility());
		// history_position 2 focuses the third item.
		assertSame(image(page, 2), activity.getWindow().getDecorView().findFocus());

		// An item opens the player at its saved point.
		image(page, 2).performClick();
		Intent player = nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), player.getComponent().getClassName());
		PlayHistory started = (PlayHistory) player.getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		assertEquals("v1010101", started.getVideoid());
		assertEquals(600, started.getPoint());

		// A paid one asks for payment (dialog 188) instead.
		image(page, 1).performClick();
		// Host.nextStarted gives null here, meaning the paid record did not start the player.
		assertEquals(null, nextStarted());
		assertMessage(com.youku.lib.R.string.dialog_msg_user_pay);
		// Dismissing directly means the clear confirmation becomes the latest dialog for the next
		// check.
		ShadowDialog.getLatestDialog().dismiss();

		// Clear asks first (dialog 600); then the list is empty and the empty state shows.
		activity.findViewById(R.id.btnClear).performClick();
		assertMessage(com.youku.lib.R.string.dialog_msg_clear_playhistory);
		// The first button confirms the clear.
		BaseDialog.button1.performClick();
		waitFor("empty list", new Condition() {
			public boolean holds() {
				return "0/0".equals(pageNo.getText().toString());
			}
		});
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytext).getVisibility());
		// The pager is left with no pages, and focus moves to the Clear button.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.pager)).getChildCount());
		assertTrue(activity.findViewById(R.id.btnClear).isFocused());
	}

	/** Records a play the way the player does when it leaves a video. */
	private void played(String vid, String showid, String title, int point, int duration, int paid) {
		// A paid value of 1 marks the record that, when clicked, shows the payment dialog instead
		// of opening the player.
		PlayHistory history = new PlayHistory();
		history.setVideoid(vid);
		history.setShowid(showid);
		history.setTitle(title);
		history.setPaid(paid);
		history.setDuration(duration);
		history.setPoint(point);
		List<PlayHistory> histories = new ArrayList<PlayHistory>();
		histories.add(history);
		new PlayHistoryService(app).addToPlayHistory(histories);
		idle(1000);
	}

	private static View image(ViewGroup page, int slot) {
		// Inside a slot, child 0 is a group whose first child is the picture, and child 1 is the
		// title TextView.
		return ((ViewGroup) ((ViewGroup) page.getChildAt(slot)).getChildAt(0)).getChildAt(0);
	}

	private static String title(ViewGroup page, int slot) {
		return ((TextView) ((ViewGroup) page.getChildAt(slot)).getChildAt(1)).getText().toString();
	}

	private void assertMessage(int messageId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(messageId),
				((TextView) dialog.findViewById(com.youku.lib.R.id.message)).getText().toString());
	}
}
