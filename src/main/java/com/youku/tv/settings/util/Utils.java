package com.youku.tv.settings.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.baseproject.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Helpers of the settings screens.
 */
public class Utils {
	private static final String TAG = "Utils";

	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e(TAG, "version name", e);
			return "";
		}
	}

	/** The text of the asset file fileName (UTF-8), or null when it can't be read. */
	public static String getJsonFromFile(Context context, String fileName) {
		InputStream in = null;
		try {
			in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.e(TAG, "asset " + fileName, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.d(TAG, "close " + e);
				}
			}
		}
	}

	/** The home screens (launchers) installed. */
	public static List<ResolveInfo> getResolveInfoList(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/** Whether this app is the default home screen. */
	public static boolean isCurrentAppHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo home = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return home != null && home.activityInfo != null
				&& context.getPackageName().equals(home.activityInfo.packageName);
	}
}
