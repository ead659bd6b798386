/*
 * Resolves every option's title and value strings once, when the class is loaded. Both directions
 * go into one map, so a single lookup turns a stored value into the shown title or a shown title
 * back into the value.
 */
package com.youku.tv.settings.util;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.tv.settings.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The setting options' shown titles and stored values.
 */
public class YouKuMap {

	/** title, value pairs of the string resources. */
	private static final int[][] OPTIONS = {
			{R.string.lib_option_title_format_1080P, R.string.lib_option_value_format_1080P},
			{R.string.lib_option_title_format_hd2, R.string.lib_option_value_format_hd2},
			{R.string.lib_option_title_format_hd, R.string.lib_option_value_format_hd},
			{R.string.lib_option_title_format_sd, R.string.lib_option_value_format_sd},
			{R.string.lib_option_language_ch, R.string.lib_option_language_ch},
			{R.string.lib_option_language_yue, R.string.lib_option_language_yue},
			{R.string.lib_option_language_eg, R.string.lib_option_language_eg},
			{R.string.lib_option_title_on, R.string.lib_option_value_on},
			{R.string.lib_option_title_off, R.string.lib_option_value_off},
			{R.string.lib_option_title_player_type_compatible, R.string.lib_option_value_player_type_compatible},
			{R.string.lib_option_title_player_type_hardware, R.string.lib_option_value_player_type_hardware},
			{R.string.lib_option_title_player_type_software, R.string.lib_option_value_player_type_software},
			{R.string.lib_option_title_aspect_ratio_original, R.string.lib_option_value_aspect_ratio_original},
			{R.string.lib_option_title_aspect_ratio_fullscreen, R.string.lib_option_value_aspect_ratio_fullscreen},
			{R.string.lib_option_title_dlna_name_largescreen, R.string.lib_option_value_dlna_name_largescreen},
			{R.string.lib_option_title_dlna_name_livingroom, R.string.lib_option_value_dlna_name_livingroom},
			{R.string.lib_option_title_dlna_name_bedroom, R.string.lib_option_value_dlna_name_bedroom},
			{R.string.lib_option_title_dpad_key_up_down_show_info_bar, R.string.lib_option_value_dpad_key_up_down_show_info_bar},
			{R.string.lib_option_title_dpad_key_up_down_control_volume, R.string.lib_option_value_dpad_key_up_down_control_volume}
	};

	/** Both ways: stored value to shown title, and shown title to stored value. */
	public static final Map<String, String> SETTING_MAP = new HashMap<String, String>();

	static {
		// Each row adds two keys. The three language rows use one string for both, so each adds a
		// single key that maps to itself.
		for (int[] option : OPTIONS) {
			// getStr must already work when this class loads, because the map is filled only once,
			// here.
			String title = YoukuTVBaseApplication.getStr(option[0]);
			String value = YoukuTVBaseApplication.getStr(option[1]);
			// Titles and values share one key space, so a later row's key replaces an earlier
			// equal one.
			SETTING_MAP.put(value, title);
			SETTING_MAP.put(title, value);
		}
	}
}
