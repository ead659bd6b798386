/*
 * Exercises the TV player against the local content server, with a shadow media player of 2820 s.
 * It covers the opening-title skip, seeking and pausing by keys, the settings dialog, and the exit
 * dialog with the history it writes. It also covers a quality switch, moving on to the next
 * episode at completion, and the related-videos row. startPlayer is the shared entry: it asks the
 * app to open the player, waits for the play info and episodes, and idles until playback runs.
 * Loaded state is read from the static PlayData, which reflects the last video whose play info
 * arrived.
 */
package com.youku.player.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltevel.tv.Youku;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;
import com.youku.player.R;
import com.youku.player.data.PlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;
import testing.Host.Condition;

import static testing.Host.idle;
import static testing.Host.press;
import static testing.Host.startNext;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class YoukuTVPlayerActivityTest {

	/** Episode 1 of a series of the catalogue: 2820 s, opening titles end at 75 s, 国语 and 粤语. */
	private static final String VID = "v1020201";
	/**
	 * The same figure is registered with the shadow player and asserted back as the recorded
	 * duration of 2820 s.
	 */
	private static final int DURATION_MS = 2820 * 1000;

	private Application app;

	@Before
	public void setUp() {
		ContentServer server = ContentServer.startForTests();
		// Every test registers the stream again with a 500 ms prepare delay before it starts the
		// player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getMediaURL()),
				new ShadowMediaPlayer.MediaInfo(DURATION_MS, 500));
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void playsSeeksShowsSettingsAndRecordsThePositionOnExit() {
		YoukuTVPlayerActivity activity = startPlayer();

		// The opening titles are skipped: playback starts at 75 s.
		int start = activity.getMediaPlayerDelegate().getCurrentPosition();
		assertTrue("start " + start, start >= 75000);

		press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
		// One DPAD_RIGHT must move at least 30 s past the start, and idling 2 s lets the seek
		// settle and playback go on.
		idle(2000);
		int afterSeek = activity.getMediaPlayerDelegate().getCurrentPosition();
		assertTrue("after seek " + afterSeek, afterSeek >= start + 30000);
		assertTrue(activity.getMediaPlayerDelegate().isPlaying());

		// OK pauses: the position holds and the pause icon shows; OK again resumes.
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// The position is read right after OK, and 3 s of idle must leave it unchanged.
		int paused = activity.getMediaPlayerDelegate().getCurrentPosition();
		idle(3000);
		assertEquals(paused, activity.getMediaPlayerDelegate().getCurrentPosition());
		assertTrue(activity.findViewById(R.id.layout_pause).isShown());
		press(activity, KeyEvent.KEYCODE_ENTER);
		idle(2000);
		assertTrue(activity.getMediaPlayerDelegate().isPlaying());
		assertTrue(activity.getMediaPlayerDelegate().getCurrentPosition() > paused);
		assertTrue(!activity.findViewById(R.id.layout_pause).isShown());

		press(activity, KeyEvent.KEYCODE_MENU);
		// The settings dialog is read straight from the plugin's field, so it has to exist once
		// MENU has been handled.
		Dialog settings = activity.pluginTVPlay.dialogSetting;
		assertTrue(settings.isShowing());
		assertEquals(Arrays.asList("超清", "高清", "标清"), shownOptions(settings, R.id.parent_player_select_quality));
		assertEquals(Arrays.asList("国语", "粤语"), shownOptions(settings, R.id.parent_player_select_language));
		// The chosen quality (高清, between the others) keeps the highlight of the chosen option.
		View chosen = ((RadioGroup) settings.findViewById(R.id.parent_player_select_quality)).getChildAt(1);
		// getCreatedFromResId names the drawable resource the background was inflated from, which
		// is how the highlight is checked.
		assertEquals(R.drawable.player_setting_item_selector, shadowOf(chosen.getBackground()).getCreatedFromResId());
		// Nothing saved: UP/DOWN control the volume, as the settings screens show.
		View volume = ((RadioGroup) settings.findViewById(R.id.parent_player_select_dpad_key_up_down)).getChildAt(1);
		assertEquals(R.drawable.player_setting_item_selector, shadowOf(volume.getBackground()).getCreatedFromResId());

		// BACK closes the settings, the next BACK asks whether to leave (dialog 500).
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(!settings.isShowing());
		press(activity, KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit instanceof SelectDialog);
		assertTrue(exit.isShowing());
		assertEquals(app.getString(com.youku.lib.R.string.dialog_msg_player_exit),
				((TextView) exit.findViewById(com.youku.lib.R.id.message)).getText().toString());
		// Playback is paused while the exit dialog asks.
		assertTrue(!activity.getMediaPlayerDelegate().isPlaying());

		// button1 is reached statically; at this point the exit dialog is the one just shown, and
		// its first button confirms leaving.
		BaseDialog.button1.performClick();
		idle(100);
		assertTrue(activity.isFinishing());

		PlayHistory recorded = localHistory(VID);
		assertNotNull(recorded);
		// The point is in seconds and afterSeek in ms, so, for example, 105000 ms compares as 105.
		assertTrue("point " + recorded.getPoint(), recorded.getPoint() >= afterSeek / 1000);
		assertEquals(2820, recorded.getDuration());
	}

	@Test
	public void qualitySwitchKeepsThePosition() {
		YoukuTVPlayerActivity activity = startPlayer();
		// The seek to 600000 ms puts the position at 10 minutes, well past the opening titles.
		activity.getMediaPlayerDelegate().seekTo(600000);
		idle(3000);
		int before = activity.getMediaPlayerDelegate().getCurrentPosition();

		press(activity, KeyEvent.KEYCODE_MENU);
		RadioGroup quality = (RadioGroup) activity.pluginTVPlay.dialogSetting.findViewById(R.id.parent_player_select_quality);
		// Best first: 超清 (level 3); the default setting is 高清.
		quality.getChildAt(0).performClick();
		idle(2000);
		assertEquals(3, PlayData.finalFormatAndUrl.videoFormat.videoLevel);

		int after = activity.getMediaPlayerDelegate().getCurrentPosition();
		assertTrue(activity.getMediaPlayerDelegate().isPlaying());
		// The switch must resume within 5 s after the old position, rather than from 0 or from the
		// 75 s skip point.
		assertTrue("before " + before + " after " + after, after >= before && after < before + 5000);
	}

	@Test
	public void completionPlaysTheNextEpisodeAndRecordsTheFinishedOne() {
		// With head and tail skipping off, the episode runs to the media's own completion.
		Youku.putPreferenceString("setting_skip_head_and_tail", Settings.SettingOption.SKIP_HEAD_AND_TAIL_OFF.getValue());
		YoukuTVPlayerActivity activity = startPlayer();
		// 2820000 − 2000 = 2818000 ms, so the 3 s idle carries playback past the end.
		activity.getMediaPlayerDelegate().seekTo(DURATION_MS - 2000);
		idle(3000);
		waitForNetwork("v1020202");
		idle(1000);

		assertEquals("v1020202", PlayData.getVid());
		assertTrue(activity.getMediaPlayerDelegate().isPlaying());
		assertTrue(!activity.isFinishing());
		PlayHistory finished = localHistory(VID);
		assertNotNull(finished);
		// A finished episode is recorded at its full 2820 s.
		assertEquals(2820, finished.getPoint());
	}

	@Test
	public void downShowsTheRelatedVideosFocusedAndOkPlaysOne() {
		// This option makes UP/DOWN show the info bar rather than change the volume.
		Youku.putPreferenceString("setting_dpad_key_up_down", Settings.SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR.getValue());
		final YoukuTVPlayerActivity activity = startPlayer();
		final ViewGroup related = (ViewGroup) activity.findViewById(R.id.layout_related);
		// The related row fills in asynchronously, so the main looper runs until a view with that
		// title exists.
		waitFor("related videos", new Condition() {
			public boolean holds() {
				ArrayList<View> found = new ArrayList<View>();
				related.findViewsWithText(found, "锦绣山河令", View.FIND_VIEWS_WITH_TEXT);
				return !found.isEmpty();
			}
		});
		// DOWN is the overlay's: it shows the row with its first video focused and moves no focus.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertTrue(related.isShown());
		// The cast assumes focus rests on the title's TextView inside the row.
		TextView focused = (TextView) related.findFocus();
		assertEquals("锦绣山河令", focused.getText().toString());

		idle(500); // the row is laid out before OK reaches its focused video
		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the related video's play info", new Condition() {
			public boolean holds() {
				// Any vid other than the first episode's means the related video's play info has
				// arrived.
				return PlayData.videoUrl != null && !VID.equals(PlayData.videoUrl.vid);
			}
		});
		assertTrue(PlayData.getTitle(), PlayData.getTitle().startsWith("锦绣山河令"));
	}

	/** Starts the player the way the app does, and waits until the video plays. */
	private YoukuTVPlayerActivity startPlayer() {
		// The point 0 asks for the start, and the title skip then moves playback to 75 s.
		PlayHistory history = new PlayHistory();
		history.setVideoid(VID);
		history.setTitle("长安夜行录");
		history.setPoint(0);
		Youku.goPlayer(app, history);
		final YoukuTVPlayerActivity activity = startNext(YoukuTVPlayerActivity.class);
		waitForNetwork(VID);
		// The episodes of the show tell the series and its next episode.
		waitFor("episodes", new Condition() {
			public boolean holds() {
				// isNotSeriesVideo turns false once the episode list has identified a series.
				return !activity.isNotSeriesVideo();
			}
		});
		// Prepared after 500 ms; the position ticks each second from then on.
		idle(2500);
		assertTrue(activity.getMediaPlayerDelegate().isPlaying());
		return activity;
	}

	/** Runs the main looper until the play info of vid has arrived. */
	private static void waitForNetwork(final String vid) {
		waitFor("play info of " + vid, new Condition() {
			public boolean holds() {
				// videoUrl is null until some play info arrives, so it is checked before its vid.
				return PlayData.videoUrl != null && vid.equals(PlayData.videoUrl.vid);
			}
		});
	}

	private static List<String> shownOptions(Dialog dialog, int groupId) {
		RadioGroup group = (RadioGroup) dialog.findViewById(groupId);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton button = (RadioButton) group.getChildAt(i);
			// Hidden buttons are skipped, so the list matches what the viewer sees, in the group's
			// order.
			if (button.getVisibility() == View.VISIBLE) {
				titles.add(button.getText().toString());
			}
		}
		return titles;
	}

	private PlayHistory localHistory(String vid) {
		// History is read for the empty account, since these tests never log in; the first row
		// with the vid is returned, or null.
		for (PlayHistory h : new PlayHistoryDatabase(app).queryAll("")) {
			if (vid.equals(h.getVideoid())) {
				return h;
			}
		}
		return null;
	}
}
