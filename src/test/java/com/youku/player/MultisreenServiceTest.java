/*
 * Drives the multiscreen service end to end. A local content server serves the media, and the
 * shadow media player is given its length and prepare delay. The service is built and its binder
 * registered, so commands dispatched to it reach the player activity it starts. Commands are
 * Bundles with a "method" key plus string extras. The test plays a pushed url, pauses, seeks,
 * stops and asks to open the app, idling the main looper after each so the player can act.
 */
package com.youku.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.idle;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.eltevel.tv.Youku;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ContentServer;
import testing.Accounts;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class MultisreenServiceTest {

	/** 雾港追踪, a film of the catalogue: 6120 s. */
	private static final String VID = "v1010101";

	@Test
	public void aPushedVideoPlaysAndFollowsThePhonesCommands() throws Exception {
		ContentServer server = ContentServer.startForTests();
		// The shadow player needs info for each data source: 6120 s becomes 6120000 ms, and 500 ms
		// is the delay before prepare completes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.getMediaURL()),
				new ShadowMediaPlayer.MediaInfo(6120 * 1000, 500));
		Application app = RuntimeEnvironment.getApplication();
		// The start screen starts the service when the multiscreen setting is on.
		Youku.putPreferenceString("setting_multi_screen", Settings.SettingOption.MULTI_SCREEN_ON.getValue());
		assertTrue(Youku.getDefaultMultiScreenSwitch());
		Intent serviceIntent = new Intent(app, MultisreenService.class);
		MultisreenService service = Robolectric.buildService(MultisreenService.class, serviceIntent).create().get();
		// Registering the binder makes bindService calls for this component connect to this
		// service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MultisreenService.class),
				service.onBind(serviceIntent));

		// The phone pushes the address of the catalogue video, as its play info gives it.
		String url = JSON.parseObject(Accounts.get(URLContainer.getPlayInfoURL(VID)))
				.getJSONArray("results").getJSONObject(0).getString("url");
		service.dispatchCommand(command("play", "url", url));
		YoukuTVPlayerActivity player = Host.startNext(YoukuTVPlayerActivity.class);
		PlayHistory history = (PlayHistory) player.getIntent().getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		// A pushed address carries no catalogue id, so the history the service builds has a fixed
		// id and title rather than the film's own.
		assertEquals("XFromDmc", history.getVideoid());
		assertEquals("来自移动设备的视频", history.getTitle());
		assertEquals(url, player.getIntent().getDataString());
		// Prepared after 500 ms.
		idle(1000);
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		service.dispatchCommand(command("pause"));
		idle(100);
		assertFalse(player.getMediaPlayerDelegate().isPlaying());

		Bundle seek = command("seek");
		// The position is in seconds: 600 s is the 600000 ms lower bound checked after the seek.
		seek.putInt("position", 600);
		service.dispatchCommand(seek);
		idle(1000);
		assertTrue(player.getMediaPlayerDelegate().getCurrentPosition() >= 600000);
		assertTrue(player.getMediaPlayerDelegate().isPlaying());

		service.dispatchCommand(command("stop"));
		idle(100);
		assertTrue(player.isFinishing());

		// A phone may ask to open the app: its start screen.
		service.dispatchCommand(command("open", "appname", "tudou"));
		assertEquals("com.eltevel.tv.WelcomeActivity", Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * The first argument is the method and the rest are key/value pairs, so they must come in
	 * pairs; a lone trailing key indexes past the array and throws.
	 */
	private static Bundle command(String... keysAndValues) {
		Bundle bundle = new Bundle();
		bundle.putString("method", keysAndValues[0]);
		for (int i = 1; i < keysAndValues.length; i += 2) {
			bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		return bundle;
	}
}
