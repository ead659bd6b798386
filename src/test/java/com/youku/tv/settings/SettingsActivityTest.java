/*
 * Robolectric tests that drive the settings screen through the header chosen by the
 * show_fragment_id extra, against a ContentServer started before each test. Each test opens the
 * screen with start and acts on the shown fragment's views through openOptions, choose and click.
 * It then checks saved preferences, data the server recorded, started activities, dialogs or
 * toasts. Asynchronous work is awaited with the Host helpers idle and waitFor, and startNext takes
 * the activity the app starts next. setUp installs stub implementations into static hooks of the
 * properties and options fragments before any activity is built.
 */
package com.youku.tv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.eltevel.tv.Youku;
import com.eltevel.tv.stubs.impl.CallLoginDialogStubImpl;
import com.eltevel.tv.stubs.impl.SwitchMultiScreenStubImpl;
import com.eltevel.tv.ui.activity.LoginDialogActivity;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.support.v4.widget.GridView;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.player.MultisreenService;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.tv.settings.fragment.FeedbackFragment;
import com.youku.tv.settings.fragment.OptionsFragment;
import com.youku.tv.settings.fragment.PropertiesFragment;
import com.youku.tv.settings.fragment.UpgradeVersionFragment;
import com.youku.tv.settings.widget.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import server.ContentServer;
import testing.Host.Condition;

import static testing.Host.idle;
import static testing.Host.press;
import static testing.Host.startNext;
import static testing.Host.waitFor;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Local server the tests steer and read: its version drives the upgrade test, and its recorded
	 * feedback is checked by the feedback test.
	 */
	private ContentServer server;
	private Application app;

	@Before
	public void setUp() {
		server = ContentServer.startForTests();
		app = RuntimeEnvironment.getApplication();
		// The host's views are in touch mode until attached (its framework's default); keeping them so
		// once attached gives the header list the selection a TV gives, which is in neither.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// as MainActivity does
		PropertiesFragment.switchMultiscreen = new SwitchMultiScreenStubImpl();
		// The hooks are set here so they are in place before any test builds the settings
		// activity.
		OptionsFragment.callLoginDialog = new CallLoginDialogStubImpl();
	}

	@After
	public void tearDown() {
		// Puts the server version back to 1.0.0 after each test, since the upgrade test raises it
		// to 1.1.0.
		server.setVersion("1.0.0");
	}

	@Test
	public void chosenOptionsAreSavedAndThePlayerPlaysWithThem() {
		SettingsActivity activity = start(0);
		choose(activity, 0, "标清");
		choose(activity, 1, "粤语");
		choose(activity, 2, "全屏");
		choose(activity, 4, "控制音量");
		assertEquals("sd", Youku.getPreferenceString("setting_quality"));
		assertEquals("粤语", Youku.getPreferenceString("setting_language"));
		assertEquals("fullscreen", Youku.getPreferenceString("setting_aspect_ratio"));
		assertEquals("control_volume", Youku.getPreferenceString("setting_dpad_key_up_down"));
		assertEquals("标清", rowText(activity, 0));

		// Registers media of 60000 ms with a 500 ms preparation delay for the server's media URL,
		// so the shadow media player can prepare the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getMediaURL()), new ShadowMediaPlayer.MediaInfo(60000, 500));
		PlayHistory history = new PlayHistory();
		history.setVideoid("v1020201");
		Youku.goPlayer(app, history);
		YoukuTVPlayerActivity player = startNext(YoukuTVPlayerActivity.class);
		// The player fills finalFormatAndUrl once it has picked a format, so this waits for that
		// choice before reading its level.
		waitFor("the stream", new Condition() {
			public boolean holds() {
				return PlayData.finalFormatAndUrl != null;
			}
		});
		assertEquals(Utils_TVPlayer.LEVEL_SD, PlayData.finalFormatAndUrl.videoFormat.videoLevel);
		AudioManager audio = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		press(player, KeyEvent.KEYCODE_DPAD_UP);
		// With the control_volume option saved, DPAD_UP steps the music stream one above the
		// volume read before the press.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void quality1080PIsTakenOnlyAfterALogin() {
		SettingsActivity activity = start(0);
		openOptions(activity, 0);
		ListView options = (ListView) activity.findViewById(R.id.lv_options);
		click(options, "1080P");

		// the login screen, started for its result
		final LoginDialogActivity login = startNext(LoginDialogActivity.class);
		login.findViewById(com.eltevel.tv.R.id.btn_account_login).performClick();
		((EditText) login.findViewById(com.eltevel.tv.R.id.et_user_name)).setText("tvtester");
		((EditText) login.findViewById(com.eltevel.tv.R.id.et_pwd)).setText("tv123456");
		login.findViewById(com.eltevel.tv.R.id.btn_login).performClick();
		waitFor("the login", new Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		});
		// The result is handed over explicitly: the login's intent as the request, with the
		// login's result code and result intent.
		shadowOf(activity).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		idle(100);
		activity.onBackPressed();
		idle(100);
		assertEquals("1080p", Youku.getPreferenceString("setting_quality"));
	}

	@Test
	public void multiscreenSwitchTurnsTheServiceOffAndOn() {
		// Binds the created service's binder to the MultisreenService component name, so a bind
		// from the settings screen gets this instance and the test can read its state.
		MultisreenService service = Robolectric.buildService(MultisreenService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultisreenService.class),
				service.onBind(new Intent(app, MultisreenService.class)));
		SettingsActivity activity = start(1);
		View top = activity.findViewById(R.id.ll_top);
		View names = activity.findViewById(R.id.lv_property_list);
		assertEquals(View.VISIBLE, names.getVisibility());

		// Switching off is expected to stop DLNA and AirPlay, save off, hide the property list and
		// disable the switch.
		top.performClick();
		idle(100);
		assertFalse(service.isDlnaAndAirplayStarted());
		assertEquals("off", Youku.getPreferenceString("setting_multi_screen"));
		assertEquals(View.GONE, names.getVisibility());
		assertFalse(top.isEnabled());

		// After 6000 ms of idle time the switch is enabled again, and a second click turns the
		// service, the preference and the list back on.
		idle(6000);
		assertTrue(top.isEnabled());
		top.performClick();
		idle(100);
		assertTrue(service.isDlnaAndAirplayStarted());
		assertEquals("on", Youku.getPreferenceString("setting_multi_screen"));
		assertEquals(View.VISIBLE, names.getVisibility());
	}

	@Test
	public void upgradeSaysNewestOrDownloadsTheNewerVersion() {
		final SettingsActivity activity = start(2);
		assertTrue(shown(activity) instanceof UpgradeVersionFragment);
		final TextView button = (TextView) activity.findViewById(R.id.btn_upgrade);
		button.performClick();
		waitFor("the newest toast", new Condition() {
			public boolean holds() {
				return "当前版本已经是最新版本~".equals(toastText());
			}
		});

		// Raising the server version makes the next check report a newer version, which changes
		// the button's label.
		server.setVersion("1.1.0");
		button.performClick();
		waitFor("the offer", new Condition() {
			public boolean holds() {
				return button.getText().toString().equals("立即升级");
			}
		});
		assertTrue(((TextView) activity.findViewById(R.id.tv_server_version)).getText().toString().endsWith("版本：V 1.1.0"));
		button.performClick();
		final UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("发现新版本 V1.1.0", ((TextView) dialog.findViewById(R.id.dialog_update_tips_title)).getText().toString());
		// The dialog's left button starts the download; the test expects the dialog to close when
		// it ends, leaving its percent text at 100%, and an install intent for the downloaded file
		// to follow.
		dialog.findViewById(R.id.dialog_update_tips_left).performClick();
		waitFor("the installer", new Condition() {
			public boolean holds() {
				return !dialog.isShowing();
			}
		});
		assertEquals("100%", ((TextView) dialog.findViewById(R.id.dialog_update_tips_percent)).getText().toString());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(186, new File(install.getData().getPath()).length());
	}

	@Test
	public void feedbackShowsItsCodeAndPostsTheChosenProblem() {
		final SettingsActivity activity = start(3);
		assertTrue(shown(activity) instanceof FeedbackFragment);
		assertTrue(activity.findViewById(R.id.img_two_dimensional_code).getBackground() instanceof BitmapDrawable);
		assertEquals("当前版本：1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		final GridView grid = (GridView) activity.findViewById(R.id.gv_feedback_options);
		waitFor("the options", new Condition() {
			public boolean holds() {
				return grid.getAdapter() != null && grid.getChildCount() == 8;
			}
		});
		assertEquals("IP地址：127.0.0.1", ((TextView) activity.findViewById(R.id.tv_ip)).getText().toString());

		// Position and id 2 select the third grid option, whose label is expected as the posted
		// summary.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		waitFor("the post", new Condition() {
			public boolean holds() {
				return server.getFeedback().size() > 0;
			}
		});
		// Parses the most recent entry, at index size minus one, in case several posts were
		// recorded.
		JSONObject posted = JSON.parseObject(server.getFeedback().get(server.getFeedback().size() - 1));
		assertEquals("播放卡顿", posted.getString("summary"));
		assertEquals("1.0", posted.getString("appversion"));

		// the open screen turns to the header that a new intent names
		activity.onNewIntent(new Intent(app, SettingsActivity.class).putExtra("show_fragment_id", 2));
		idle(100);
		assertTrue(shown(activity) instanceof UpgradeVersionFragment);
	}

	/** Opens the settings as the home screen's setting button does. */
	private SettingsActivity start(int header) {
		Intent intent = new Intent(app, SettingsActivity.class);
		intent.putExtra("show_fragment_id", header);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		// Gives the new screen idle time after setup so the shown fragment and its views exist
		// before the test reads them.
		idle(100);
		return activity;
	}

	/**
	 * Returns the fragment now in the fl_property container, the one the chosen header shows.
	 */
	private static Fragment shown(SettingsActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_property);
	}

	/**
	 * getChildAt counts only views laid out, so the row must be on screen for its child index to
	 * match.
	 */
	private static void openOptions(SettingsActivity activity, int row) {
		ListView rows = (ListView) activity.findViewById(R.id.lv_property_list);
		rows.getChildAt(row).performClick();
		idle(100);
	}

	/** Picks option in the options of the row and goes back, as BACK does. */
	private static void choose(SettingsActivity activity, int row, String option) {
		openOptions(activity, row);
		click((ListView) activity.findViewById(R.id.lv_options), option);
		activity.onBackPressed();
		idle(100);
	}

	/**
	 * Clicks the first adapter item equal to text, using that position as the child index; this
	 * matches only while the list starts at its first item. It fails with an AssertionError if no
	 * item matches.
	 */
	private static void click(ListView list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (text.equals(adapter.getItem(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
				idle(100);
				return;
			}
		}
		throw new AssertionError("no option " + text);
	}

	/**
	 * Reads tv_property_content in the row, which the first test expects to show the chosen
	 * option's label.
	 */
	private static String rowText(SettingsActivity activity, int row) {
		ListView rows = (ListView) activity.findViewById(R.id.lv_property_list);
		return ((TextView) rows.getChildAt(row).findViewById(R.id.tv_property_content)).getText().toString();
	}

	/**
	 * Returns null when no toast was shown or its view has no toastText view, so the equals check
	 * in waitFor stays false and waiting continues.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		TextView text = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
		return text == null ? null : text.getText().toString();
	}
}
