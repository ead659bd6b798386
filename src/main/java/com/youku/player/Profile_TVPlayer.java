/*
 * Reads and writes player settings as preference strings under fixed keys, and each read passes a
 * default taken from Settings.SettingOption. Callers compare the returned strings with those same
 * SettingOption values, so a stored value must match one of them exactly to take effect.
 */
package com.youku.player;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Settings;

/**
 * The player settings, read from and written to the settings preferences.
 */
public class Profile_TVPlayer {

	public static String getPlayerType() {
		return YoukuTVBaseApplication.getPreferenceString("setting_player_type",
				Settings.SettingOption.PLAYER_TYPE_COMPATIBLE.getValue());
	}

	public static String getQuality() {
		return YoukuTVBaseApplication.getPreferenceString("setting_quality", Settings.SettingOption.FORMAT_HD.getValue());
	}

	/**
	 * Skipping is on by default: the fallback is SKIP_HEAD_AND_TAIL_ON itself, so an unset key
	 * compares equal, and any other stored string turns skipping off.
	 */
	public static boolean isSkipHeadAndTail() {
		return Settings.SettingOption.SKIP_HEAD_AND_TAIL_ON.getValue().equals(YoukuTVBaseApplication.getPreferenceString(
				"setting_skip_head_and_tail", Settings.SettingOption.SKIP_HEAD_AND_TAIL_ON.getValue()));
	}

	public static String getAspectRatio() {
		return YoukuTVBaseApplication.getPreferenceString("setting_aspect_ratio",
				Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
	}

	/** The preferred audio language, by name. */
	public static String getLanguage() {
		return YoukuTVBaseApplication.getPreferenceString("setting_language", Settings.SettingOption.LANGUAGE_CH.getValue());
	}

	public static void setLanguage(String language) {
		YoukuTVBaseApplication.putPreferenceString("setting_language", language);
	}

	/** What the up and down keys do: show the info bar or change the volume. */
	public static String getDpadKeyUpDownFunction() {
		// Defaults to volume control; the player activity checks this value on every up or down
		// key press.
		return YoukuTVBaseApplication.getPreferenceString("setting_dpad_key_up_down",
				Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue());
	}

	public static void setDpadKeyUpDownFunction(String function) {
		YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down", function);
	}
}
