// Stand-in for the base library's logger (com.baseproject.utils.Logger): hands on to
// android.util.Log. Debug and info lines are written only while debug mode is on.
package com.baseproject.utils;

import android.util.Log;

public final class Logger {

	private static boolean sDebug = false;

	private Logger() {
	}

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}

	public static void d(String tag, String msg) {
		if (sDebug) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sDebug) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, "", tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
