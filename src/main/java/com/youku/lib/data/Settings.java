/*
 * Keeps, per preference key, the SettingOption chosen, in a HashMap with no order; the options are
 * shared constants that pair a displayed title with the stored value. Options have no equals
 * method, so two constants with the same texts, such as MULTI_SCREEN_ON and SKIP_HEAD_AND_TAIL_ON,
 * are different objects; compare getValue() to match a stored preference.
 */
package com.youku.lib.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The option chosen for each setting, keyed by its preference key ("setting_quality", ...).
 */
public class Settings {

	private Map<String, SettingOption> selection = new HashMap<String, SettingOption>();

	public void put(String key, SettingOption option) {
		// Replaces any option already stored for the key; HashMap also accepts a null key or
		// option.
		selection.put(key, option);
	}

	public SettingOption get(String key) {
		// null when nothing was put for the key.
		return selection.get(key);
	}

	public Map<String, SettingOption> getSelection() {
		// Returns the live map; changes made through it show in get.
		return selection;
	}

	/**
	 * One choice of a setting: the title shown and the value stored in the preferences. The
	 * texts equal the lib_option_title_* / lib_option_value_* strings of the same names.
	 */
	public static class SettingOption {

		public static final SettingOption FORMAT_HD2 = new SettingOption("超清", "hd2");
		public static final SettingOption FORMAT_HD = new SettingOption("高清", "hd");
		public static final SettingOption FORMAT_SD = new SettingOption("标清", "sd");

		/**
		 * Title and stored value are the same text here.
		 */
		public static final SettingOption LANGUAGE_CH = new SettingOption("国语", "国语");
		public static final SettingOption LANGUAGE_YUE = new SettingOption("粤语", "粤语");
		public static final SettingOption LANGUAGE_EG = new SettingOption("英语", "英语");

		/** Audio tracks of the current video; the player fills in their names. */
		public static final SettingOption LANGUAGE1 = new SettingOption(null, null);
		/**
		 * Starts with no title or value, like LANGUAGE1.
		 */
		public static final SettingOption LANGUAGE2 = new SettingOption(null, null);
		public static final SettingOption LANGUAGE3 = new SettingOption(null, null);

		public static final SettingOption SKIP_HEAD_AND_TAIL_ON = new SettingOption("开启", "on");
		public static final SettingOption SKIP_HEAD_AND_TAIL_OFF = new SettingOption("关闭", "off");

		public static final SettingOption PLAYER_TYPE_COMPATIBLE = new SettingOption("兼容解码", "compatible");
		public static final SettingOption PLAYER_TYPE_HARDWARE = new SettingOption("硬件解码", "hardware");
		public static final SettingOption PLAYER_TYPE_SOFTWARE = new SettingOption("软件解码", "software");

		public static final SettingOption ASPECT_RATIO_ORIGINAL = new SettingOption("原始比例", "original");
		public static final SettingOption ASPECT_RATIO_FULLSCREEN = new SettingOption("全屏", "fullscreen");

		public static final SettingOption DLNA_NAME_LARGESCREEN = new SettingOption("大屏电视", "largescreen");
		public static final SettingOption DLNA_NAME_LIVINGROOM = new SettingOption("客厅电视", "livingroom");
		public static final SettingOption DLNA_NAME_BEDROOM = new SettingOption("卧室电视", "bedroom");

		/**
		 * Same texts as SKIP_HEAD_AND_TAIL_ON and OFF, but separate objects.
		 */
		public static final SettingOption MULTI_SCREEN_ON = new SettingOption("开启", "on");
		public static final SettingOption MULTI_SCREEN_OFF = new SettingOption("关闭", "off");

		public static final SettingOption DPAD_KEY_UP_DOWN_SHOW_INFO_BAR = new SettingOption("功能面板", "show_info_bar");
		public static final SettingOption DPAD_KEY_UP_DOWN_CONTROL_VOLUME = new SettingOption("控制音量", "control_volume");

		public static final SettingOption COLLECTED = new SettingOption("已收藏", "collected");
		public static final SettingOption TO_COLLECT = new SettingOption("收藏", "to_collect");

		private String title;

		private String value;

		/**
		 * Private, so only the constants above exist.
		 */
		private SettingOption(String title, String value) {
			this.title = title;
			this.value = value;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			// Constants are shared, so a new title shows wherever the constant is used.
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			// Also shared: the new value is what every holder of this constant stores.
			this.value = value;
		}
	}
}
