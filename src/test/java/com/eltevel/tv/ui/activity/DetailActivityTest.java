/*
 * Robolectric tests for DetailActivity, the show page, run against the local ContentServer, whose
 * media URL is registered with ShadowMediaPlayer so that the player can prepare. open builds the
 * page for a showid and waits until the favourite button is visible and the first related tile has
 * a title, which shows that both detail data and related data have arrived. Tests then click
 * buttons and check dialogs, the local databases and the intent the page starts. playerStarted
 * reads that intent through Host.nextStarted and unpacks the PlayHistory handed to the player.
 * Login state is shared across tests, so the follow test logs out in a finally block.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.widget.BaseDialog;
import com.youku.player.MultisreenService;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;
import testing.Accounts;
import testing.Host;
import testing.Host.Condition;

import static testing.Host.idle;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/**
	 * The Robolectric application serves as the context for intents, databases and string lookups.
	 */
	private Application app;

	@Before
	public void setUp() {
		ContentServer server = ContentServer.startForTests();
		// MediaInfo takes a duration and a preparation delay in milliseconds: 2700 * 1000 ms is
		// 2700 s, long enough to contain a 600 s resume point, and preparation finishes 500 ms
		// after prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getMediaURL()),
				new ShadowMediaPlayer.MediaInfo(2700 * 1000, 500));
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void showsTheShowAndPlaysItsFirstEpisode() {
		DetailActivity activity = open("10201");

		assertEquals("青瓦巷", text(activity, R.id.title));
		assertEquals("导演：孟长青", text(activity, R.id.director));
		// "全4集" is the total-episode label for series 10201, which has four episodes.
		assertEquals("全4集", text(activity, R.id.lastHistory));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnShowDrama).getVisibility());

		activity.findViewById(R.id.btnPlay).performClick();
		// With no saved history, Play starts the first episode at point 0.
		PlayHistory played = playerStarted();
		assertEquals("v1020101", played.getVideoid());
		assertEquals(0, played.getPoint());
	}

	@Test
	public void playResumesAtTheSavedPoint() {
		PlayHistory saved = new PlayHistory();
		saved.setShowid("10201");
		saved.setVideoid("v1020103");
		saved.setTitle("青瓦巷");
		saved.setPoint(600);
		saved.accountLocally = "";
		// The row is inserted before the page opens, so the page finds it while loading; Play then
		// resumes episode v1020103 instead of starting the first one.
		new PlayHistoryDatabase(app).insert(saved);
		DetailActivity activity = open("10201");

		activity.findViewById(R.id.btnPlay).performClick();
		final YoukuTVPlayerActivity player = Host.startNext(YoukuTVPlayerActivity.class);
		waitFor("play info", new Condition() {
			public boolean holds() {
				return PlayData.videoUrl != null && "v1020103".equals(PlayData.videoUrl.vid);
			}
		});
		// The idle covers the 500 ms preparation delay set in setUp, after which playback should
		// be running.
		idle(1000);
		assertTrue(player.getMediaPlayerDelegate().isPlaying());
		// The saved point of 600 is compared against the player position multiplied by 1000, which
		// places the position at or beyond 600 seconds.
		assertTrue(player.getMediaPlayerDelegate().getCurrentPosition() >= 600 * 1000);
	}

	@Test
	public void episodeDialogPagesThroughTheEpisodes() {
		DetailActivity activity = open("10207");
		// Show 10207 has 22 episodes, so the dialog splits them into a tab of 20 and a tab of 2.
		activity.findViewById(R.id.btnShowDrama).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		idle(100);

		ViewGroup tabs = (ViewGroup) dialog.findViewById(R.id.title_layout);
		assertEquals(Arrays.asList("1-20", "21-22"), shown(tabs));
		// The first child of the drama area is the grid of cell rows; shown flattens it into
		// visible texts, so cells hidden on the short last page are not counted.
		ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.drama_area)).getChildAt(0);
		assertEquals(20, shown(grid).size());
		assertEquals("01", shown(grid).get(0));

		// RIGHT on the last cell of the page turns to the next page.
		ViewGroup lastRow = (ViewGroup) grid.getChildAt(grid.getChildCount() - 1);
		View last = lastRow.getChildAt(lastRow.getChildCount() - 1);
		last.requestFocus();
		// Only ACTION_DOWN is dispatched, which is enough for the page turn.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		idle(100);
		assertTrue(tabs.getChildAt(1).isSelected());
		assertEquals(Arrays.asList("21", "22"), shown(grid));

		((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
		assertEquals("v1020722", playerStarted().getVideoid());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void favouriteButtonAddsAndRemovesAMovie() {
		DetailActivity activity = open("10104");
		Button fav = (Button) activity.findViewById(R.id.btnFavorite);
		assertEquals("收藏", fav.getText().toString());
		// Movie 10104 has no episode list, so the episode button stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.btnShowDrama).getVisibility());

		fav.performClick();
		assertEquals("已收藏", fav.getText().toString());
		// A movie's favourite is stored by video id in MyFavoritesDatabase, while the next test
		// follows a series by show id in MyConcernsDatabase.
		assertTrue(new MyFavoritesDatabase(app).exist("v1010401", ""));

		fav.performClick();
		assertEquals("收藏", fav.getText().toString());
		assertFalse(new MyFavoritesDatabase(app).exist("v1010401", ""));
	}

	@Test
	public void followsASeriesLocallyAndOnTheServerWhenLoggedIn() {
		DetailActivity activity = open("10203");
		activity.findViewById(R.id.btnFavorite).performClick();
		assertEquals("取消订阅", text(activity, R.id.btnFavorite));
		assertTrue(new MyConcernsDatabase(app).exist("10203", ""));

		// Once logged in, a freshly opened page shows 订阅 even though the local follow row still
		// exists, so follow state now comes from the server.
		Accounts.login("tvtester", "tv123456");
		try {
			activity = open("10203");
			assertEquals("订阅", text(activity, R.id.btnFavorite));
			activity.findViewById(R.id.btnFavorite).performClick();
			// The idle lets the follow request reach the server before a new page reads it back.
			idle(100);
			// A page opened afterwards reads the follow from the server.
			assertEquals("取消订阅", text(open("10203"), R.id.btnFavorite));

			// Clicking on a fresh page that already shows the follow sends an unfollow, so the
			// next fresh page shows 订阅 again.
			open("10203").findViewById(R.id.btnFavorite).performClick();
			idle(100);
			assertEquals("订阅", text(open("10203"), R.id.btnFavorite));
		} finally {
			// Logging out in finally stops the shared LoginManager state from leaking into later
			// tests, even when an assertion fails.
			LoginManager.getInstance().logout();
		}
	}

	@Test
	public void relatedTileReloadsThePageWithThatShow() {
		final DetailActivity activity = open("10101");
		View tile = activity.findViewById(R.id.frame1);
		String related = ((TextView) tile.findViewById(R.id.title1)).getText().toString();
		// The tile title must not be empty and must differ from the current show, 雾港追踪, so the
		// reload can be detected by the title change.
		assertFalse(related.isEmpty());
		assertFalse("雾港追踪".equals(related));

		tile.findViewById(R.id.ivImage).performClick();
		// The page reloads in place instead of starting a new activity, so this same instance is
		// polled until its title changes.
		waitFor("the related show", new Condition() {
			public boolean holds() {
				return !"雾港追踪".equals(text(activity, R.id.title));
			}
		});
		assertEquals(related, text(activity, R.id.title));
	}

	@Test
	public void paidShowShowsDialog188AndDoesNotPlay() {
		DetailActivity activity = open("10103");
		activity.findViewById(R.id.btnPlay).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(com.youku.lib.R.string.dialog_msg_user_pay),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// No intent was started, so the paid show never reached the player.
		assertNull(Host.nextStarted());
		// The dialog's first button closes it without starting anything.
		BaseDialog.button1.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unknownShowShowsTheErrorDialog() {
		Intent intent = new Intent(app, DetailActivity.class);
		intent.putExtra("showid", "nosuchshow");
		// The page is built directly instead of through open, because open waits for loaded
		// content that a failed show cannot provide.
		DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		waitFor("the error dialog", new Condition() {
			public boolean holds() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		assertEquals(app.getString(com.youku.lib.R.string.dialog_msg_server_exception),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// When loading fails, the detail layout is left invisible behind the error dialog.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.detailLayout).getVisibility());

		// Cancel leaves the page.
		BaseDialog.button2.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playLocalCommandFromAPhonePressesPlay() throws Exception {
		// A real MultisreenService is created and registered with the shadow application, so when
		// the page binds to the service it receives this instance's binder.
		MultisreenService service = Robolectric.buildService(MultisreenService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MultisreenService.class),
				new ComponentName(app, MultisreenService.class), service.onBind(null));
		open("10202");

		Bundle command = new Bundle();
		command.putString("method", "act_play_local");
		// The command names the method act_play_local; dispatching it to the bound page should act
		// like pressing Play and start the first episode of 10202.
		service.dispatchCommand(command);
		idle(100);
		assertEquals("v1020201", playerStarted().getVideoid());
	}

	/** Opens the page as a poster does and waits until its episodes have arrived. */
	private DetailActivity open(String showid) {
		Intent intent = new Intent(app, DetailActivity.class);
		intent.putExtra("showid", showid);
		final DetailActivity activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		waitFor("detail and episodes of " + showid, new Condition() {
			public boolean holds() {
				// The favourite button becomes visible once detail data is in, and the first
				// related title fills once the related list is in; tests that click either one
				// need both.
				return activity.findViewById(R.id.btnFavorite).getVisibility() == View.VISIBLE
						&& !((TextView) activity.findViewById(R.id.frame1).findViewById(R.id.title1)).getText()
								.toString().isEmpty();
			}
		});
		return activity;
	}

	private PlayHistory playerStarted() {
		// Fails unless the next started intent targets the player; the PlayHistory under
		// Utils_TVPlayer.KEY_PLAYHISTORY tells which episode starts and at what point.
		Intent intent = Host.nextStarted();
		assertEquals(YoukuTVPlayerActivity.class.getName(), intent.getComponent().getClassName());
		return (PlayHistory) intent.getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
	}

	private static String text(DetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Texts of the visible text cells of a view group, row by row. */
	private static List<String> shown(ViewGroup group) {
		// Recurses into nested groups so that cells come out row by row; every visible leaf is
		// cast to TextView, and hidden leaves are skipped, which is why the last page yields only
		// 21 and 22.
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				list.addAll(shown((ViewGroup) child));
			} else if (child.getVisibility() == View.VISIBLE) {
				list.add(((TextView) child).getText().toString());
			}
		}
		return list;
	}
}
