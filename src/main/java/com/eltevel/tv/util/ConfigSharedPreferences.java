/*
 * Keeps the start-up image settings as key/value pairs in one private preference file named by
 * CONFIG: content size, save path, download URL and display time. Each setter opens the file,
 * writes one key and commits. Each getter opens the file again and returns a fixed default when
 * the key has never been written. The methods share nothing but the file, so they can be called in
 * any order.
 */
package com.eltevel.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件，保存一些配置参数。
 * 
 */
public class ConfigSharedPreferences {

	/**
	 * Every accessor reads and writes this file name, so renaming it leaves the values already
	 * saved in the old file unread.
	 */
	public static final String CONFIG = "config";
	
	public static final String START_UP_IMAGE_CONTENT_SIZE = "start_up_image_size";
	public static void setStartUpImageContentSize(Context context, int size) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				context.MODE_PRIVATE);
		// commit() writes to disk on the calling thread before returning, and its success flag is
		// ignored.
		sp.edit().putInt(START_UP_IMAGE_CONTENT_SIZE, size).commit();
	}
	public static int getStartUpImageContentSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				context.MODE_PRIVATE);
		// Returns 0 until a size has been saved.
		return sp.getInt(START_UP_IMAGE_CONTENT_SIZE, 0);
	}

	public static final String START_UP_IMAGE_SAVE_PATH = "start_up_image_save_path";
	public static void setStartUpImageSavePath(Context context, String path) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,context.MODE_PRIVATE);
		sp.edit().putString(START_UP_IMAGE_SAVE_PATH, path).commit();
	}
	public static String getStartUpImageSavePath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				context.MODE_PRIVATE);
		// Returns an empty string, not null, when no path has been saved.
		return sp.getString(START_UP_IMAGE_SAVE_PATH, "");
	}

	public static final String START_UP_IMAGE_DOWNLOAD_URL = "start_up_image_download_url";
	public static void setStartUpImageDownloadUrl(Context context, String url) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,context.MODE_PRIVATE);
		sp.edit().putString(START_UP_IMAGE_DOWNLOAD_URL, url).commit();
	}
	public static String getStartUpImageDownloadUrl(Context context) {
		SharedPreferences sp = context.getSharedPreferences(CONFIG,
				context.MODE_PRIVATE);
		return sp.getString(START_UP_IMAGE_DOWNLOAD_URL, "");
	}
	
	public static final String START_UP_IMAGE_STAY_TIME = "start_up_image_stay_time";
    public static void setStartUpImageStayTime(Context context, int time) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG,context.MODE_PRIVATE);
        sp.edit().putInt(START_UP_IMAGE_STAY_TIME, time).commit();
    }
    public static int getStartUpImageStayTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG,
                context.MODE_PRIVATE);
        // The default of -1 lets callers tell "never set" apart from a saved time of 0.
        return sp.getInt(START_UP_IMAGE_STAY_TIME, -1);
    }
	
}
