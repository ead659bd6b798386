/*
 * Answers build-dependent questions: whether this build is a given partner build, found by
 * comparing the tv_pid string resource with that partner's pid string, and two switches that hold
 * only for the pid_not_adapter_tv build. Whether to show the multiscreen switch comes instead from
 * the application's isAdapter flag, so it does not depend on the pid resources.
 */
package com.youku.lib.adapter;

import android.content.Context;

import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;

/**
 * Switches that depend on the partner build. A build is named by its pid, the string resource
 * tv_pid; the pid_* string resources name the known partners. A build for a device it is not
 * adapted to (pid_not_adapter_tv) goes without the multiscreen service and the D-pad volume
 * setting.
 */
public class TVAdapter {

	/** This build's pid; set by the application from tv_pid. */
	public static String Wireless_pid;
	/** Debuggable build; set by the application. */
	public static boolean sDebuggable;

	/** Whether this build is the partner build named by the pid string resource pidResId. */
	public static boolean isPid(Context context, int pidResId) {
		// Compares resource texts, not Wireless_pid, so the answer holds even before the
		// application sets that field.
		return context.getString(R.string.tv_pid).equals(context.getString(pidResId));
	}

	public static boolean shouldShowMultiscreenSwitch() {
		// Read on each call, so it follows any later change of the application's flag.
		return YoukuTVBaseApplication.isAdapter;
	}

	public static boolean isDefaultMultiScreenSwitchOff(Context context) {
		// The same test as isDpadUpDownSetVolumeSwitchOff; both are true only for the not-adapted
		// build.
		return isPid(context, R.string.pid_not_adapter_tv);
	}

	public static boolean isDpadUpDownSetVolumeSwitchOff(Context context) {
		return isPid(context, R.string.pid_not_adapter_tv);
	}
}
