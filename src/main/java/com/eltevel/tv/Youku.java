/*
 * Extends the base TV application with process-wide static state and helpers. onCreate resets the
 * cached home data. It then restores the account's avatar, VIP flag and VIP end time from the
 * preferences the login service writes, and screens read and replace these statics directly. The
 * static methods start screens and the player and scale layout sizes to the real screen width.
 * They also read and write the shared preferences, including the defaults of the player and
 * multiscreen settings.
 */
package com.eltevel.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.baseproject.image.ImageWorker;
import com.baseproject.utils.Logger;
import com.eltevel.tv.ui.multiscreen.TVRes;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.OperationData;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.HomeRecommend;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.youkumultiscreen.TVActivityHelper;
import com.youku.player.activity.YoukuTVPlayerActivity;

import java.util.HashMap;
import java.util.List;

/**
 * The application: the data the start screen fetches for the home screens, the account's VIP
 * state, the stack of open screens, and navigation helpers.
 */
public class Youku extends YoukuTVBaseApplication {
	private static final String TAG = "Youku";

	/** Preference keys of the account state that the login service saves. */
	public static final String PREF_AVATAR_URL = "avatar_url";
	public static final String PREF_IS_VIP = "is_vip";
	public static final String PREF_VIP_ENDTIME = "vip_endtime";

	/** Request code of screens that return from the system settings. */
	public static final int REQUEST_CODE_SETTING = 1001;

	/** The layouts are drawn for a screen this wide. */
	private static final int DESIGN_SCREEN_WIDTH = 1280;

	/**
	 * Null from onCreate until the start screen stores them, so readers must allow for null.
	 */
	public static HomeFirstTags mHomeTags;
	public static HomeRecommend mRecommend;
	public static GuessULike mGuessULike;
	public static OperationData mOperationData;
	public static HashMap<Integer, POJOChannelData> mChanneldataMap = new HashMap<Integer, POJOChannelData>();
	public static PlayHistory[] playHistory;

	/**
	 * Restored in onCreate and rewritten by the login service on every login, refusal of refresh
	 * or logout.
	 */
	public static String AVATAR_URL;
	public static boolean IS_VIP;
	public static String VIP_ENDTIME;

	/** helper_switch of the startup answer. */
	public static int MULTISCREEN_SWITCH;
	/** "ok" once the start screen has prepared the home data or routed a partner launch. */
	public static String isInitOK;
	public static ActivityStack mActivityManager = new ActivityStack();

	private static ImageWorker sImageWorker;
	/**
	 * Stays at the design width, so getAdpterInt returns sizes unscaled until initScreenWidth
	 * runs.
	 */
	private static int sScreenWidth = DESIGN_SCREEN_WIDTH;

	@Override
	public void onCreate() {
		super.onCreate();
		mHomeTags = null;
		mRecommend = null;
		mGuessULike = null;
		mOperationData = null;
		mChanneldataMap = new HashMap<Integer, POJOChannelData>();
		playHistory = null;
		MULTISCREEN_SWITCH = 0;
		isInitOK = null;
		mActivityManager = new ActivityStack();
		sImageWorker = null;
		sScreenWidth = DESIGN_SCREEN_WIDTH;

		// A first start with nothing saved leaves the avatar and end time null and VIP false.
		AVATAR_URL = getPreferenceString(PREF_AVATAR_URL, null);
		IS_VIP = getPreferenceBoolean(PREF_IS_VIP, false);
		VIP_ENDTIME = getPreferenceString(PREF_VIP_ENDTIME, null);
		TVRes.initRes();
	}

	@Override
	protected void onExit() {
		// Closing the app finishes every open screen.
		mActivityManager.popAllActivity();
	}

	/** The open screens (TVActivityHelper keeps them). */
	public static class ActivityStack {
		/** Finishes every screen, the newest first. */
		public void popAllActivity() {
			TVActivityHelper.exitAll();
		}
	}

	public static void startActivity(Context context, Intent intent) {
		// Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an activity, such as the
		// application itself.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void goPlayer(Context context, PlayHistory history) {
		goPlayer(context, history, null);
	}

	/** from: where the play started (a category or a screen name), handed to the player. */
	public static void goPlayer(Context context, PlayHistory history, String from) {
		// history must not be null; it is dereferenced here before the intent is built.
		Logger.d(TAG, "goPlayer " + history.getVideoid() + " from " + from);
		Intent intent = new Intent(context, YoukuTVPlayerActivity.class);
		intent.putExtra(Utils_TVPlayer.KEY_PLAYHISTORY, history);
		// With no from, the player gets no extra at all rather than a null one.
		if (from != null) {
			intent.putExtra("from", from);
		}
		startActivity(context, intent);
	}

	public static ImageWorker getImageWorker(Context context) {
		// Made on the first call and shared by every later caller.
		if (sImageWorker == null) {
			sImageWorker = new ImageWorker();
		}
		return sImageWorker;
	}

	public static void initScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Sizes computed by getAdpterInt before this call stay at the design width.
		sScreenWidth = metrics.widthPixels;
	}

	/** A size in px of the 1280 px wide layouts, scaled to this screen. */
	public static int getAdpterInt(int px) {
		// Multiplies before dividing so integers keep precision. 100 px on a 1920 px screen gives
		// 100 * 1920 / 1280 = 150. 7 px on 1366 px gives 9562 / 1280 = 7, rounded down.
		return px * sScreenWidth / DESIGN_SCREEN_WIDTH;
	}

	public static void clearList(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	public static String getPreferenceString(String key) {
		// A missing key reads as the empty string, not null.
		return getPreferenceString(key, "");
	}

	public static void savePreference(String key, String value) {
		putPreferenceString(key, value);
	}

	public static boolean getPreferenceBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putPreferenceBoolean(String key, boolean value) {
		// commit writes synchronously, so the value is stored when this returns.
		getPreferences().edit().putBoolean(key, value).commit();
	}

	public static boolean preferenceContains(String key) {
		return getPreferences().contains(key);
	}

	/** Whether the multiscreen service should run: the setting, else the device default. */
	public static boolean getDefaultMultiScreenSwitch() {
		// null means no choice was ever stored; then the device default decides.
		String value = getPreferenceString("setting_multi_screen", null);
		if (value == null) {
			return !TVAdapter.isDefaultMultiScreenSwitchOff(mContext);
		}
		// the settings screens store the value, the multiscreen switch stores the title
		return !value.equals(Settings.SettingOption.MULTI_SCREEN_OFF.getValue())
				&& !value.equals(Settings.SettingOption.MULTI_SCREEN_OFF.getTitle());
	}

	/** The compatible player (through the local proxy) is in use when the setting says so. */
	public static boolean isUsePlayerProxy() {
		// An unset key reads as empty, so the compatible player is off until
		// initHomeSettingPreferencesFile writes its default.
		return Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue().equals(
				getPreferenceString("setting_player_type", ""));
	}

	/** Writes the default of every player and multiscreen setting that has no value yet. */
	public static void initHomeSettingPreferencesFile() {
		// Existing choices are kept; only keys with no value get the default.
		putDefault("setting_quality", Settings.SettingOption.FORMAT_HD);
		putDefault("setting_language", Settings.SettingOption.LANGUAGE_CH);
		putDefault("setting_skip_head_and_tail", Settings.SettingOption.SKIP_HEAD_AND_TAIL_ON);
		putDefault("setting_player_type", Settings.SettingOption.PLAYER_TYPE_COMPATIBLE);
		putDefault("setting_aspect_ratio", Settings.SettingOption.ASPECT_RATIO_ORIGINAL);
		putDefault("setting_dlna_name", Settings.SettingOption.DLNA_NAME_LARGESCREEN);
		// The default follows the device, just as getDefaultMultiScreenSwitch does when the key is
		// missing.
		putDefault("setting_multi_screen", TVAdapter.isDefaultMultiScreenSwitchOff(mContext)
				? Settings.SettingOption.MULTI_SCREEN_OFF : Settings.SettingOption.MULTI_SCREEN_ON);
		putDefault("setting_dpad_key_up_down", Settings.SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR);
	}

	private static void putDefault(String key, Settings.SettingOption option) {
		// Stores the option's value, never its title.
		if (!preferenceContains(key)) {
			putPreferenceString(key, option.getValue());
		}
	}
}
