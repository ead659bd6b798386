/*
 * Converts in both directions between the player's int quality levels and the
 * Settings.SettingOption format options, with the same three-way choice and high definition as the
 * fallback.
 */
package com.youku.lib.util;

import com.youku.lib.data.Settings;

/**
 * Player helpers: quality values and levels, and the Intent extra that hands the player its video.
 */
public class Utils_TVPlayer {

	/** Intent extra of YoukuTVPlayerActivity: the PlayHistory to play. */
	public static final String KEY_PLAYHISTORY = "playhistory";

	/** Quality levels of the streams. */
	public static final int LEVEL_SD = 1;
	public static final int LEVEL_HD = 2;
	public static final int LEVEL_HD2 = 3;

	/** Quality setting value of a level; the high definition one for an unknown level. */
	public static String levelToQuality(int level) {
		return option(level).getValue();
	}

	/** Shown name of a level's quality. */
	public static String levelToQualityCh(int level) {
		return option(level).getTitle();
	}

	/** Level of a quality setting value; high definition for an unknown value. */
	public static int qualityToLevel(String quality) {
		// The constant's value is on the left of equals, so a null quality gives LEVEL_HD instead
		// of an exception.
		if (Settings.SettingOption.FORMAT_HD2.getValue().equals(quality)) {
			return LEVEL_HD2;
		} else if (Settings.SettingOption.FORMAT_SD.getValue().equals(quality)) {
			return LEVEL_SD;
		}
		return LEVEL_HD;
	}

	private static Settings.SettingOption option(int level) {
		// For example, level 2, level 0, or any value other than 1 and 3 all map to FORMAT_HD.
		if (level == LEVEL_HD2) {
			return Settings.SettingOption.FORMAT_HD2;
		} else if (level == LEVEL_SD) {
			return Settings.SettingOption.FORMAT_SD;
		}
		return Settings.SettingOption.FORMAT_HD;
	}
}
