/*
 * Sets up process-wide statics once in onCreate and offers static helpers built on them. onCreate
 * stores the context, reads the app label and version, builds the user agent, works out the debug,
 * adapter and device-type flags, and loads the saved login state from the default preferences. The
 * later static helpers for preferences, statistics and hardware probes all use mContext, so they
 * work only after onCreate has run. The hardware checks read kernel text files and fall back to a
 * platform service or to 0 when those cannot be read or parsed.
 */
package com.youku.lib;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.umeng.analytics.MobclickAgent;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Initial;
import com.youku.lib.data.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * App-wide state kept in statics: login state, version names, device flags, the startup answer,
 * and helpers over the default SharedPreferences (the settings screens use the same keys).
 */
public class YoukuTVBaseApplication extends Application {
	private static final String TAG = "YoukuTVBaseApplication";

	/** Preference keys of the login state that the login service saves. */
	public static final String PREF_COOKIE = "cookie";
	public static final String PREF_USER_NAME = "userName";

	/**
	 * Counter key that addNotAdapterRetryCount increments.
	 */
	private static final String PREF_NOT_ADAPTER_RETRY_COUNT = "not_adapter_retry_count";
	/**
	 * Manifest meta-data key that the statistics check below looks for.
	 */
	private static final String META_UMENG_APPKEY = "UMENG_APPKEY";
	/** Software decoding of HD2 needs NEON and at least this clock (kHz). */
	private static final double HD2_MIN_CPU_FREQ = 1500000;

	/**
	 * Set in onCreate; the static helpers dereference it, so calling them earlier throws
	 * NullPointerException.
	 */
	public static Context mContext;
	public static String APP_NAME;
	public static String versionName;
	public static String betaVersionName;
	public static String User_Agent;
	public static boolean isDebug;
	public static boolean isAdapter;
	public static boolean isMobileOrPad;
	/**
	 * Cleared in onCreate, so no startup answer is held until one is set.
	 */
	public static Initial mInitial;

	/**
	 * Login state loaded from preferences in onCreate; isLogined starts true only when the stored
	 * cookie is non-empty.
	 */
	public static String COOKIE;
	public static String userName;
	public static boolean isLogined;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The shared Profile helper gets the same context.
		Profile.mContext = this;
		mInitial = null;
		APP_NAME = getApplicationInfo().loadLabel(getPackageManager()).toString();
		// Starts as an empty string, so the version is never null even if the package lookup fails
		// or gives no versionName.
		betaVersionName = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pi.versionName != null) {
				betaVersionName = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "package info", e);
		}
		// "2.1.0beta" -> "2.1.0"
		Matcher m = Pattern.compile("^[0-9.]*").matcher(betaVersionName);
		// Keeps the leading digits and dots, so "3.0.2-rc" gives "3.0.2"; when there are none, as
		// in "beta1", the whole name is kept.
		versionName = m.find() && m.group().length() > 0 ? m.group() : betaVersionName;
		// Fields joined with semicolons: label;version;Android;OS release;model.
		User_Agent = APP_NAME + ";" + versionName + ";Android;" + Build.VERSION.RELEASE + ";" + Build.MODEL;

		// A debuggable build sets isDebug, which is also handed to TVAdapter.
		isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		TVAdapter.sDebuggable = isDebug;
		TVAdapter.Wireless_pid = getString(R.string.tv_pid);
		// isAdapter is the negation of TVAdapter.isPid for the pid_not_adapter_tv string resource.
		isAdapter = !TVAdapter.isPid(this, R.string.pid_not_adapter_tv);
		Configuration config = getResources().getConfiguration();
		// Counts as a phone or tablet only when the UI mode is not television and a touchscreen
		// exists, so a TV-mode device with touch input still counts as TV.
		isMobileOrPad = (config.uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION
				&& config.touchscreen != Configuration.TOUCHSCREEN_NOTOUCH;

		COOKIE = getPreferenceString(PREF_COOKIE, null);
		userName = getPreferenceString(PREF_USER_NAME, null);
		// A null or empty cookie leaves the app logged out.
		isLogined = !TextUtils.isEmpty(COOKIE);
	}

	/** Called by exit(Activity) before the activity finishes; the app closes its other screens. */
	protected void onExit() {
	}

	public static void exit(Activity activity) {
		Logger.d(TAG, "exit");
		// Only an instance of this class or a subclass gets the onExit hook; the activity finishes
		// either way.
		if (mContext instanceof YoukuTVBaseApplication) {
			((YoukuTVBaseApplication) mContext).onExit();
		}
		activity.finish();
	}

	public static String getStr(int resId) {
		return mContext.getString(resId);
	}

	protected static SharedPreferences getPreferences() {
		// Each call fetches the default preferences anew through mContext.
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public static String getPreferenceString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	public static void putPreferenceString(String key, String value) {
		// commit writes synchronously on the calling thread, and its result is ignored.
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getPreferenceInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public static void putPreferenceInt(String key, int value) {
		// The same synchronous commit as putPreferenceString.
		getPreferences().edit().putInt(key, value).commit();
	}

	public static void umengStat(Context context, String eventId, HashMap<String, String> map) {
		// Any exception from the statistics call is logged and swallowed, so recording an event
		// does not break the caller.
		try {
			MobclickAgent.onEvent(context, eventId, map);
		} catch (Exception e) {
			Logger.e(TAG, "umengStat " + eventId, e);
		}
	}

	public static void umengStat(Context context, String eventId, String label) {
		try {
			MobclickAgent.onEvent(context, eventId, label);
		} catch (Exception e) {
			Logger.e(TAG, "umengStat " + eventId, e);
		}
	}

	/** Statistics are set up only when the manifest names an analytics app key. */
	public static boolean isUseUmengStat() {
		try {
			Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A missing meta-data bundle and an empty key both mean no statistics.
			return metaData != null && !TextUtils.isEmpty(metaData.getString(META_UMENG_APPKEY));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void addNotAdapterRetryCount() {
		// Reads the count, starting from 0 when the key is absent, and writes it back plus one.
		putPreferenceInt(PREF_NOT_ADAPTER_RETRY_COUNT, getPreferenceInt(PREF_NOT_ADAPTER_RETRY_COUNT, 0) + 1);
	}

	/** The software player is in use when the player type setting says so. */
	public static boolean isUseUPlayer() {
		// equals is called on the enum value with the stored string, so a missing
		// setting_player_type falls back to the empty default instead of null.
		return Settings.SettingOption.PLAYER_TYPE_SOFTWARE.getValue().equals(
				getPreferenceString("setting_player_type", ""));
	}

	public static boolean isHD2Supported() {
		// Both must hold: a NEON CPU at 1800000 kHz passes, one at 1200000 kHz fails, and any CPU
		// without NEON fails.
		return isNeonSupported() && getCpuMaxFreq() >= HD2_MIN_CPU_FREQ;
	}

	/** Highest clock of cpu0 in kHz, 0 when unknown. */
	public static double getCpuMaxFreq() {
		// The sysfs value is already in kHz, for example 1800000.
		String freq = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		if (freq != null) {
			try {
				return Double.parseDouble(freq.trim());
			} catch (NumberFormatException e) {
				Logger.e(TAG, "cpuinfo_max_freq " + freq, e);
			}
		}
		// x86 kernels give "cpu MHz" in /proc/cpuinfo only
		String mhz = findInFile("/proc/cpuinfo", "cpu MHz");
		if (mhz != null) {
			try {
				// The first cpu MHz line is in MHz, so 1795.5 becomes 1795500 kHz, matching the
				// sysfs unit.
				return Double.parseDouble(mhz) * 1000;
			} catch (NumberFormatException e) {
				Logger.e(TAG, "cpu MHz " + mhz, e);
			}
		}
		// Both sources missing or unparsable give 0, which makes isHD2Supported false.
		return 0;
	}

	/** Total memory in kB, 0 when unknown. */
	public static double getTotalMemory() {
		String total = findInFile("/proc/meminfo", "MemTotal");
		if (total != null) {
			try {
				// MemTotal reads like "2048000 kB"; the unit is dropped before parsing.
				return Double.parseDouble(total.replace("kB", "").trim());
			} catch (NumberFormatException e) {
				Logger.e(TAG, "MemTotal " + total, e);
			}
		}
		// Fallback when /proc/meminfo gives nothing usable: totalMem is in bytes, and the long
		// division by 1024 gives whole kB.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.totalMem / 1024;
	}

	public static boolean isNeonSupported() {
		// Only the first Features line in the file is checked.
		String features = findInFile("/proc/cpuinfo", "Features");
		if (features == null) {
			return false;
		}
		// Flags are split on whitespace and compared whole, so a flag that merely contains neon
		// does not count.
		for (String f : features.split("\\s+")) {
			// arm64 reports NEON as "asimd"
			if (f.equals("neon") || f.equals("asimd")) {
				return true;
			}
		}
		return false;
	}

	private static String readFirstLine(String path) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			// Single-value files need only their first line; a read error gives null, and the
			// caller moves on to its fallback.
			return reader.readLine();
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(reader);
		}
	}

	/** Value after the colon of the first "name : value" line with that name. */
	private static String findInFile(String path, String name) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(path));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines without a colon or starting with one; the name is trimmed
				// before comparing, so "cpu MHz\t\t: 1795.5" matches cpu MHz and yields 1795.5.
				if (colon > 0 && line.substring(0, colon).trim().equals(name)) {
					return line.substring(colon + 1).trim();
				}
			}
		} catch (IOException e) {
			// An unreadable file is logged and treated like a missing name, so null is returned.
			Logger.d(TAG, "cannot read " + path);
		} finally {
			closeQuietly(reader);
		}
		return null;
	}

	private static void closeQuietly(BufferedReader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.d(TAG, "close " + e);
			}
		}
	}
}
