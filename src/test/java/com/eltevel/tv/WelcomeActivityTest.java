package com.eltevel.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevel.service.DownloadStartUpImageService;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.main.ViewPageIndicator;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.util.ConfigSharedPreferences;
import com.eltevel.vo.POJOData;
import com.youku.lib.widget.SelectDialog;
import com.youku.lib.youkumultiscreen.GlobalCommandType;
import com.youku.player.MultisreenService;
import com.youku.player.activity.YoukuTVPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.ContentServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	private Application app;
	/**
	 * Kept so a test can call dispatchCommand on the bound instance.
	 */
	private MultisreenService multiscreen;

	@Before
	public void setUp() {
		ContentServer.startForTests();
		app = RuntimeEnvironment.getApplication();
		// The home screen binds the multiscreen service; the device runs it.
		multiscreen = Robolectric.buildService(MultisreenService.class).create().get();
		ComponentName name = new ComponentName(app, MultisreenService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, multiscreen.onBind(null));
	}

	private MainActivity goHome() {
		WelcomeActivity welcome = launch(launcher());
		// Home is reached once the welcome screen finishes; the next started activity is then run
		// and given Host.idle(1000) to load its data.
		waitFinishing(welcome, "home started");
		MainActivity home = Host.startNext(MainActivity.class);
		Host.idle(1000);
		return home;
	}

	private static void waitFinishing(final Activity activity, String what) {
		Host.waitFor(what, new Host.Condition() {
			public boolean holds() {
				return activity.isFinishing();
			}
		});
	}

	private WelcomeActivity launch(Intent intent) {
		// setup takes the activity through create, start and resume, so its start-up work has
		// begun when this returns.
		return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
	}

	private Intent launcher() {
		// The same action and category the device launcher sends.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomeActivity.class);
	}

	@Test
	public void startGoesHomeWithTheCatalogueTabsAndHomeRowsAndBackTwiceExits() {
		MainActivity home = goHome();

		ViewPageIndicator tabs = (ViewPageIndicator) home.findViewById(R.id.vpi_indicator);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			names.add(((TextView) tabs.getChildAt(i).findViewById(R.id.tvItemName)).getText().toString());
		}
		assertEquals("[首 页, 电 影, 电视剧, 动 漫, 综 艺, 纪录片, 更 多]", names.toString());
		// Rows: the recommend head (the six newest shows), guess-you-like (no history yet), the operation modules.
		AmazonListView page = (AmazonListView) home.findViewById(R.id.home_data_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < page.getAdapter().getCount(); i++) {
			rows.add(((POJOData) page.getAdapter().getItem(i)).getmHorizonalDataChannel().title);
		}
		// The recommend head row has an empty title, hence the leading empty entry.
		assertEquals("[, 猜你喜欢, 暑期合家欢, 悬疑之夜, 跟着镜头去旅行]", rows.toString());
		AmazonListView head = (AmazonListView) page.findViewById(R.id.headerList);
		assertEquals(6, head.getAdapter().getCount());
		assertEquals("夏日便利店", ((TextView) head.getChildAt(0).findViewById(R.id.tv_postertitle)).getText().toString());

		// The first BACK only shows the exit toast; the second one finishes home.
		Host.press(home, KeyEvent.KEYCODE_BACK);
		assertFalse(home.isFinishing());
		assertTrue(((TextView) ShadowToast.getLatestToast().getView().findViewById(com.youku.lib.R.id.toastText)).getText().toString().startsWith("再次点击返回将退出"));
		Host.press(home, KeyEvent.KEYCODE_BACK);
		assertTrue(home.isFinishing());
	}

	@Test
	public void leftFromTheFirstPageGoesBackToItsTab() {
		MainActivity home = goHome();
		assertTrue(home.findViewById(R.id.headerList).requestFocus());
		Host.press(home, KeyEvent.KEYCODE_DPAD_LEFT);
		assertTrue(((ViewPageIndicator) home.findViewById(R.id.vpi_indicator)).getChildAt(0).isFocused());
	}

	@Test
	public void secondStartShowsTheSavedStartUpImageForItsStayTime() {
		WelcomeActivity first = launch(launcher());
		waitFinishing(first, "first start home");
		Intent download;
		// Skips the other services the first start asked for until the start-up image download's
		// intent, which is then run by hand.
		do {
			download = shadowOf(app).getNextStartedService();
		} while (!DownloadStartUpImageService.class.getName().equals(download.getComponent().getClassName()));
		Robolectric.buildService(DownloadStartUpImageService.class, download).create().startCommand(0, 1);
		Host.waitFor("start-up image saved", new Host.Condition() {
			public boolean holds() {
				return ConfigSharedPreferences.getStartUpImageSavePath(app).length() > 0;
			}
		});
		// 3 is the stay time the content server is set to;
		// aStartUpImageWithNoStayTimeStillGoesHome sets it back to this value.
		assertEquals(3, ConfigSharedPreferences.getStartUpImageStayTime(app));
		// Drains everything started so far, so the next started intent read later belongs to the
		// second launch.
		while (Host.nextStarted() != null) {
		}

		WelcomeActivity second = launch(launcher());
		ImageView logo = (ImageView) second.findViewById(R.id.ivLogo);
		// The catalogue's start-up image.
		assertEquals(BitmapFactory.decodeFile("stubs/server/orange.png").getPixel(0, 0),
				((BitmapDrawable) logo.getDrawable()).getBitmap().getPixel(0, 0));
		// The home data arrives (real time) well before the 3 s stay time has passed (looper time).
		for (int i = 0; i < 100; i++) {
			// Plain idle runs only what is due without moving looper time on, while the sleep lets
			// network answers come in; 100 rounds are about one second of real time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The data has arrived, yet the activity is still waiting out the stay time.
		assertFalse(second.isFinishing());
		// Moves looper time past the 3 s stay time, after which the welcome screen finishes and
		// starts MainActivity.
		Host.idle(3000);
		waitFinishing(second, "home after the stay time");
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aStartUpImageWithNoStayTimeStillGoesHome() {
		// With a stay time of 0 home must still start; the finally sets 3 back on the server,
		// which the other tests share.
		ContentServer.startForTests().setStartImageStayTime(0);
		try {
			waitFinishing(launch(launcher()), "home started");
			assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		} finally {
			ContentServer.startForTests().setStartImageStayTime(3);
		}
	}

	@Test
	public void withoutNetworkTheDialogShowsAndRetryGoesOnOnceConnected() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// The connected info is saved first so it can be put back to go online again; null means
		// no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = launch(launcher());
		Host.idle(1000);
		SelectDialog dialog = (SelectDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.dialog_msg_network_exception),
				((TextView) dialog.findViewById(com.youku.lib.R.id.message)).getText().toString());

		// 重试 while still offline: the dialog comes back
		dialog.findViewById(com.youku.lib.R.id.button1).performClick();
		Host.idle(1000);
		dialog = (SelectDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		// With the saved info back, the second 重试 click goes on to home.
		shadowOf(cm).setActiveNetworkInfo(connected);
		dialog.findViewById(com.youku.lib.R.id.button1).performClick();
		waitFinishing(welcome, "home started");
		assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void eachLinkTargetOpensItsScreen() {
		String[][] links = {
				{ "detail?tagId=22&tagType=1&tagName=电影", FilmLibraryActivity.class.getName(), "tag_id", "22" },
				{ "ugc?tagId=1&tagType=2", FilmLibraryActivity.class.getName(), "tag_id", "2000" },
				{ "play?videoId=v1020201&title=t", YoukuTVPlayerActivity.class.getName(), null, null },
				{ "playhistory?", HistoryActivity.class.getName(), null, null },
				{ "search?", SearchActivity.class.getName(), null, null },
				{ "myconcerns?", UserCenterActivity.class.getName(), "whichTag", "myconcerns" },
				{ "myfavorites?", UserCenterActivity.class.getName(), "whichTag", "myfavorites" },
				{ "myuploads?", UserCenterActivity.class.getName(), "whichTag", "myuploads" },
				{ "usercenter?", UserCenterActivity.class.getName(), "whichTag", "usercenter" },
				{ "vipfree?loginMode=2", UserCenterActivity.class.getName(), "loginMode", "2" } };
		// Ties the list to the app's intent_ssp array, so an entry added there without a row here
		// fails the test.
		assertEquals(links.length, app.getResources().getStringArray(R.array.intent_ssp).length);
		// Forms not in intent_ssp: a path without '?' and a detail link with a repeated filterTags
		// parameter.
		String[][] more = {
				{ "myconcerns", UserCenterActivity.class.getName(), "whichTag", "myconcerns" },
				{ "detail?tagId=22&tagType=1&filterTags=5&filterTags=6", FilmLibraryActivity.class.getName(), "tag_id", "22" } };
		List<String[]> all = new ArrayList<String[]>(Arrays.asList(links));
		all.addAll(Arrays.asList(more));
		for (String[] link : all) {
			WelcomeActivity welcome = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("tudoutv://" + link[0])));
			waitFinishing(welcome, link[0]);
			Intent started = Host.nextStarted();
			// The link is the assertion message, so a failure names its row.
			assertEquals(link[0], link[1], started.getComponent().getClassName());
			if (link[2] != null) {
				// String.valueOf lets int and string extras be compared alike: an int tag_id 22
				// becomes "22".
				assertEquals(link[0], link[3], String.valueOf(started.getExtras().get(link[2])));
			}
		}
	}

	@Test
	public void multiscreenCommandsSearchSwitchChannelAndExit() throws Exception {
		MainActivity home = goHome();
		Bundle search = new Bundle();
		search.putString("method", GlobalCommandType.ACT_SEARCH.getName());
		search.putString("keyword", "雾港");
		// Called directly on the instance registered in setUp, which home bound to.
		multiscreen.dispatchCommand(search);
		Intent started = Host.nextStarted();
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("雾港", started.getStringExtra("keyword"));
		assertEquals("voice", started.getStringExtra("from"));

		Bundle channel = new Bundle();
		channel.putString("method", GlobalCommandType.ACT_SWITCH.getName());
		channel.putString("cid", "30");
		channel.putString("mtype", "1");
		channel.putString("cname", "电视剧");
		multiscreen.dispatchCommand(channel);
		started = Host.nextStarted();
		assertEquals(FilmLibraryActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(30, started.getIntExtra("tag_id", 0));
		assertEquals("电视剧", started.getStringExtra("tag_name"));
		// Once, though five home tags have that type.
		assertEquals(null, Host.nextStarted());

		Bundle exit = new Bundle();
		exit.putString("method", GlobalCommandType.ACT_EXIT_YOUKU.getName());
		// Exit must finish home and kill the process; ShadowProcess records the kill rather than
		// ending the test run.
		multiscreen.dispatchCommand(exit);
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
