/*
 * Checks the user center both logged out and logged in, against the content server and the account
 * state held by testing.Accounts. Logged out, it shows the follows and favourites saved locally
 * through followAndFavour. Logging in runs a LoginDialogActivity built from the started intent,
 * hands its result back through receiveResult, and MergeDataDialog's OK must upload the local
 * favourite. Logged in, the lists come from the server, a channel can be unfollowed and followed
 * again from its page, a VIP card can be refused, and logout must clear the account and broadcast.
 * Waits go through Host.waitFor and the helpers waitForText and waitForFollow.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.MergeDataDialog;
import com.eltevel.tv.widget.RenewFeeDialog;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;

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
import testing.Accounts;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	/** As the home top bar starts it, or a tudoutv link with the tab. */
	private static UserCenterActivity open(String whichTag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class);
		if (whichTag != null) {
			intent.putExtra(UserCenterActivity.WHICHTAG, whichTag);
		}
		return Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
	}

	/** Saves a follow and a favourite as the detail page does. */
	private static void followAndFavour(int showid, String title, String videoid) {
		// Both id fields carry the same show number, once as an int and once as a string.
		Details show = new Details();
		show.id = showid;
		show.type = 1;
		show.showid = String.valueOf(showid);
		show.title = title;
		new UserConcernService(RuntimeEnvironment.getApplication()).addToMyConcerns(show);
		new UserFavoriteService(RuntimeEnvironment.getApplication()).addToMyFavorite(favourite(videoid, title));
	}

	private static Favorite favourite(String videoid, String title) {
		Favorite favorite = new Favorite();
		favorite.videoid = videoid;
		favorite.title = title;
		// A count of "0" is set so every favourite has a value.
		favorite.total_pv = "0";
		return favorite;
	}

	private static void waitForText(final View root, final int id, final String text) {
		Host.waitFor(text, new Host.Condition() {
			@Override
			public boolean holds() {
				// The view is looked up on each poll, since it may not exist until the list loads;
				// it must be shown and match the text exactly.
				View v = root.findViewById(id);
				return v != null && v.isShown() && text.equals(((TextView) v).getText().toString());
			}
		});
	}

	/** Waits until the page's button offers the other step and the server's follows agree. */
	private static void waitForFollow(final View subscribe, final boolean followed) {
		// The background shows the step now offered: the cancel image while followed, the follow
		// image otherwise. Channel 502 must also appear, or be absent, in the first page of ten of
		// the server's follows.
		final int offered = followed ? R.drawable.backgroud_padcast_sub_cancel : R.drawable.backgroud_padcast_sub;
		Host.waitFor("followed " + followed, new Host.Condition() {
			@Override
			public boolean holds() {
				return shadowOf(subscribe.getBackground()).getCreatedFromResId() == offered
						&& Accounts.get(URLContainer.getUserConcernChannel(1, 10, 0)).contains("\"id\":502") == followed;
			}
		});
	}

	private static View root(Activity activity) {
		// The decor view covers the whole window, so lookups reach views in any tab or fragment.
		return activity.getWindow().getDecorView();
	}

	@Test
	public void loggedOutOffersLoginAndShowsTheLocalFollowsAndFavourites() {
		followAndFavour(10201, "青瓦巷", "v1020101");
		UserCenterActivity activity = open(null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
		assertEquals("登录", ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString());

		activity.findViewById(R.id.btnMyConcerns).performClick();
		waitForText(root(activity), R.id.title_title, "青瓦巷");
		// The follows tab shows the followed show's title and a video title of that show.
		waitForText(root(activity), R.id.title, "青瓦巷 第4集");

		activity.findViewById(R.id.btnMyFavorite).performClick();
		waitForText(activity.findViewById(R.id.favorites_pager), R.id.tvTitle, "青瓦巷");
	}

	@Test
	public void loginShowsTheNameAndMergesTheLocalData() {
		followAndFavour(10101, "雾港追踪", "v1010101");
		UserCenterActivity activity = open(null);
		activity.findViewById(R.id.btnLogin).performClick();
		Intent login = Host.nextStarted();
		// Only the intent is recorded; the test builds the dialog from a copy of it below.
		assertEquals("tudoutvLogin", login.getData().getScheme());

		final LoginDialogActivity dialog = Robolectric.buildActivity(LoginDialogActivity.class, new Intent(login)).setup().get();
		// Switches the dialog to account login before filling in the fields.
		dialog.findViewById(R.id.btn_account_login).performClick();
		((EditText) dialog.findViewById(R.id.et_user_name)).setText("tvtester");
		((EditText) dialog.findViewById(R.id.et_pwd)).setText("tv123456");
		dialog.findViewById(R.id.btn_login).performClick();
		Host.waitFor("the login", new Host.Condition() {
			@Override
			public boolean holds() {
				return dialog.isFinishing();
			}
		});
		// Passes the dialog's result code and intent back as the answer to the login request, as
		// the user center would receive it.
		shadowOf(activity).receiveResult(login, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("tvtester", ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogOut).getVisibility());

		Dialog merge = ShadowDialog.getLatestDialog();
		// Local data exists, so after login the screen offers to merge it into the account.
		assertTrue(merge instanceof MergeDataDialog);
		merge.findViewById(R.id.ok).performClick();
		Host.waitFor("the favourite on the account", new Host.Condition() {
			@Override
			public boolean holds() {
				return Accounts.get(URLContainer.getUserFavoriteURL(1, 20)).contains("v1010101");
			}
		});
	}

	@Test
	public void loggedInListsComeFromTheServerAndAChannelCanBeUnfollowed() {
		// The catalogue's tvtester follows xiaoyu's channel (502), as made on another device.
		Accounts.login("tvtester", "tv123456");
		// Saved while logged in, so it is sent to the server; the loop waits until the server
		// lists it.
		new UserFavoriteService(RuntimeEnvironment.getApplication()).addToMyFavorite(favourite("v1040101", "周末去哪儿玩 20130406"));
		Host.waitFor("the favourite on the server", new Host.Condition() {
			@Override
			public boolean holds() {
				return Accounts.get(URLContainer.getUserFavoriteURL(1, 20)).contains("v1040101");
			}
		});

		final UserCenterActivity activity = open(From.MYCONCERNS);
		// Other tests of the class may have added follows before it: the channel's tile is found by its title.
		final ArrayList<View> found = new ArrayList<View>();
		Host.waitFor("xiaoyu", new Host.Condition() {
			@Override
			public boolean holds() {
				// FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring
				// case; found only grows, and the loop ends as soon as it holds one view.
				root(activity).findViewsWithText(found, "xiaoyu", View.FIND_VIEWS_WITH_TEXT);
				return !found.isEmpty();
			}
		});
		((View) found.get(0).getParent()).performClick();
		ConcernsDetailsActivity channelPage = Host.startNext(ConcernsDetailsActivity.class);
		final ListView videos = (ListView) channelPage.findViewById(R.id.concern_detail_listview);
		waitForText(videos, R.id.acd_item_one_title, "手冲咖啡入门");
		Host.idle(500);

		// The remote reaches 订阅: OK unfollows, OK again follows.
		final View subscribe = videos.getChildAt(0).findViewById(R.id.concern_detail_header_subscribe);
		// From the list's initial focus, UP must reach the subscribe button in the header row.
		Host.press(channelPage, KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(subscribe.isFocused());
		Host.press(channelPage, KeyEvent.KEYCODE_DPAD_CENTER);
		// The first OK unfollows: the button offers to follow and the server's list no longer has
		// 502; the second OK reverses both.
		waitForFollow(subscribe, false);
		Host.press(channelPage, KeyEvent.KEYCODE_DPAD_CENTER);
		waitForFollow(subscribe, true);

		// DOWN moves onto the newest video; OK plays it.
		Host.press(channelPage, KeyEvent.KEYCODE_DPAD_DOWN);
		// DOWN lands on the background view of the first video item.
		assertEquals(R.id.acd_item_one_bg, videos.findFocus().getId());
		Host.press(channelPage, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent play = Host.nextStarted();
		assertEquals("com.youku.player.activity.YoukuTVPlayerActivity", play.getComponent().getClassName());

		activity.findViewById(R.id.btnMyFavorite).performClick();
		waitForText(activity.findViewById(R.id.favorites_pager), R.id.tvTitle, "周末去哪儿玩 20130406");
		activity.findViewById(R.id.btnMyUploads).performClick();
		waitForText(activity.findViewById(R.id.uploads_pager), R.id.tvTitle, "阳台上的番茄 开花了");
	}

	@Test
	public void notVipAndACardIsRefusedWithTheServersMessage() {
		Accounts.login("tvtester", "tv123456");
		UserCenterActivity activity = open(null);
		TextView renew = (TextView) activity.findViewById(R.id.btnRenewFee);
		// Not a VIP: the button invites joining and the VIP mark is hidden.
		assertEquals("成为会员", renew.getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ivVipMark).getVisibility());

		renew.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof RenewFeeDialog);
		((EditText) dialog.findViewById(R.id.et_card_pwd)).setText("1234567890");
		dialog.findViewById(R.id.btnActivate).performClick();
		// The server refuses the card and its message appears in the dialog, which stays open.
		waitForText(dialog.getWindow().getDecorView(), R.id.tv_tips, "卡密无效，激活失败");
		assertTrue(dialog.isShowing());
		assertFalse(Youku.IS_VIP);
	}

	@Test
	public void logoutClearsTheAccountAndTellsTheLauncher() {
		Accounts.login("tvtester", "tv123456");
		UserCenterActivity activity = open(null);
		activity.findViewById(R.id.btnLogOut).performClick();
		// The first dialog confirms the logout with button1; a MergeDataDialog follows, and its OK
		// completes the logout.
		ShadowDialog.getLatestDialog().findViewById(com.youku.lib.R.id.button1).performClick();
		Dialog keep = ShadowDialog.getLatestDialog();
		assertTrue(keep instanceof MergeDataDialog);
		keep.findViewById(R.id.ok).performClick();
		Host.waitFor("the logout broadcast", new Host.Condition() {
			@Override
			public boolean holds() {
				List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
				// Only the most recent broadcast is checked, so an earlier logout broadcast would
				// not satisfy the wait.
				return !sent.isEmpty() && "com.eltevel.broadcast.Update_User_Logout".equals(sent.get(sent.size() - 1).getAction());
			}
		});
		assertFalse(Youku.isLogined);
		// The cookie becomes the empty string, and the screen returns to offering a login.
		assertEquals("", Youku.COOKIE);
		assertEquals("登录", ((TextView) activity.findViewById(R.id.tvUserName)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnLogin).getVisibility());
	}
}
