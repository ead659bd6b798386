/*
 * Turns raw seconds, milliseconds, dates and play counts into the strings the screens show. It
 * also holds a weak reference to the front screen, whose get() returns null before one is set or
 * once that screen has been collected.
 */
package com.youku.lib.util;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of times, durations and counts for the screens, and the screen in front.
 */
public class YoukuUtil {

	/** The screen in front; BaseActivity sets it when it resumes. */
	public static WeakReference<Context> gCurrentContext = new WeakReference<Context>(null);

	public static boolean isContains(String value, String[] values) {
		for (String v : values) {
			// equals is called on each element, so value may be null but the elements may not.
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** ms -> as formatTime */
	public static String formatDurationMillisecond(int millis) {
		// Integer division drops the remainder, so 1999 ms shows as "00:01".
		return formatTime(millis / 1000);
	}

	/** seconds -> "mm:ss", or "hh:mm:ss" from one hour on */
	public static String formatTime(long seconds) {
		long h = seconds / 3600;
		long m = seconds % 3600 / 60;
		// For example, 3725 s gives h 1, m 2, s 5, so "01:02:05"; 125 s gives "02:05".
		long s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** seconds -> "h小时m分s秒", leaving out leading zero parts */
	public static String formatDuration(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h).append("小时");
		}
		// Minutes are kept whenever hours are shown, even when zero: 3605 gives "1小时0分5秒", 65
		// gives "1分5秒", and 5 gives "5秒".
		if (h > 0 || m > 0) {
			sb.append(m).append("分");
		}
		return sb.append(s).append("秒").toString();
	}

	/** epoch ms -> "HH:mm" */
	public static String formatToShortTime(long millis) {
		// Formatted in the device's default time zone.
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(millis));
	}

	/** "yyyy-MM-dd..." -> "yyyy年MM月dd日"; other text comes back as it is. */
	public static String formatToYearMouthDay(String date) {
		try {
			// parse reads only the leading date, so any text after it, such as a time, is accepted
			// and dropped.
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.US).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	/** A count with its unit: "9999次", "1.2万次", "3.4亿次". */
	public static String fromatNumber(long count) {
		if (count < 10000) {
			return count + "次";
		}
		if (count < 100000000) {
			// For example, 12345 gives 1.2345, printed with one decimal as "1.2万次".
			return String.format(Locale.US, "%.1f万次", count / 10000.0);
		}
		return String.format(Locale.US, "%.1f亿次", count / 100000000.0);
	}

	/** As fromatNumber(long); text that is no number comes back as it is. */
	public static String fromatNumber(String count) {
		try {
			return fromatNumber(Long.parseLong(count.trim()));
		} catch (NumberFormatException e) {
			return count;
		}
	}
}
