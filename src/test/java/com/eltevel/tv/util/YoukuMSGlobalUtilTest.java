/*
 * Checks that goChannel routes each channel to the screen the test expects, by calling it on a
 * built activity and reading the intent recorded as started next. Fixed ids go straight to their
 * screens, and one id starts nothing. Any other id goes to the video list. Given the static home
 * tags set here, the video list then starts the film library with the tag's id, type and name.
 */
package com.eltevel.tv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testing.Host.nextStarted;

import android.content.Intent;

import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.AllUGCActivity;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;
import com.eltevel.vo.Channel;
import com.eltevel.vo.HomeFirstTags;
import com.youku.lib.ui.TVBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class YoukuMSGlobalUtilTest {

	@Test
	public void channelSwitchOpensTheScreenItsIdMapsTo() {
		// goChannel needs a TVBaseActivity to start screens from, and setup() runs it through
		// create, start and resume.
		TVBaseActivity activity = Robolectric.buildActivity(TVBaseActivity.class).setup().get();
		assertEquals(HistoryActivity.class.getName(), open(activity, "804", null, "播放历史").getComponent().getClassName());
		assertEquals(SearchActivity.class.getName(), open(activity, "805", null, "搜索").getComponent().getClassName());
		assertEquals(UserCenterActivity.class.getName(), open(activity, "808", null, "个人中心").getComponent().getClassName());
		Intent allVideos = open(activity, "1002", null, "全部视频");
		assertEquals(AllUGCActivity.class.getName(), allVideos.getComponent().getClassName());
		assertEquals("全部视频", allVideos.getStringExtra("whichName"));
		// Channel 801 must start no screen at all, so open returns null for it.
		assertNull(open(activity, "801", null, "首页"));

		// Any other channel: the film library of the home tag the phone names (without spaces).
		HomeFirstTags.TagItem drama = new HomeFirstTags.TagItem();
		drama.id = 30;
		drama.type = 1;
		// The spaced name stays in the tag only; the tag_name asserted at the end is the channel's
		// space-free title.
		drama.name = "电 视 剧";
		// The home tags are a static on the app class, so whatever an earlier test left there is
		// replaced wholesale.
		Youku.mHomeTags = new HomeFirstTags();
		Youku.mHomeTags.homeTags = new ArrayList<HomeFirstTags.TagItem>();
		Youku.mHomeTags.homeTags.add(drama);
		// The cid 30 and mtype 1 are the tag's id and type, so the video list can find this tag
		// from the channel.
		Intent videoList = open(activity, "30", "1", "电视剧");
		assertEquals(VideoListActivity.class.getName(), videoList.getComponent().getClassName());
		// The film library is started only once the video list is created, so building it from the
		// recorded intent produces the start read next.
		Robolectric.buildActivity(VideoListActivity.class, videoList).setup();
		Intent library = nextStarted();
		assertEquals(FilmLibraryActivity.class.getName(), library.getComponent().getClassName());
		assertEquals(30, library.getIntExtra("tag_id", -1));
		assertEquals(1, library.getIntExtra("tag_type", -1));
		assertEquals("电视剧", library.getStringExtra("tag_name"));
	}

	/** The screen goChannel asks to start for the channel, or null. */
	private static Intent open(TVBaseActivity activity, String cid, String mtype, String title) {
		// Each call builds a fresh Channel with only cid, mtype and title set; every other field
		// keeps its default.
		Channel channel = new Channel();
		channel.cid = cid;
		channel.mtype = mtype;
		channel.title = title;
		YoukuMSGlobalUtil.goChannel(activity, channel);
		// What goChannel started is taken here, so each call reads only its own intent.
		return nextStarted();
	}
}
