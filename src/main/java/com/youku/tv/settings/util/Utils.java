/*
 * Static helpers for the settings screens. They read this app's version and its JSON config
 * assets, query the installed home-screen apps, and build the feedback QR code from the feedback
 * address and the device's details.
 */
package com.youku.tv.settings.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.baseproject.utils.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.http.URLContainer;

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
			// An unknown package gives "" rather than an exception.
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
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// Decoded once at the end, so multibyte characters split across reads stay whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			Logger.e(TAG, "asset " + fileName, e);
			return null;
		} finally {
			// Closed on every path; a failing close is only logged and does not change the result.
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
		// Every activity that handles MAIN with CATEGORY_HOME, whether it is the default or not.
		return context.getPackageManager().queryIntentActivities(intent, 0);
	}

	/** Whether this app is the default home screen. */
	public static boolean isCurrentAppHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY resolves the activity that HOME would actually open; only one from
		// this package counts.
		ResolveInfo home = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return home != null && home.activityInfo != null
				&& context.getPackageName().equals(home.activityInfo.packageName);
	}

	/** The text of the feedback QR code: the feedback address with this device's id, version and model. */
	public static String getFeedbackString(Context context) {
		// appendQueryParameter encodes each value, so a model name with spaces stays a single
		// parameter.
		return Uri.parse(URLContainer.getFeedbackURL()).buildUpon()
				.appendQueryParameter("guid", URLContainer.GUID)
				.appendQueryParameter("appversion", getCurrentVersionName(context))
				.appendQueryParameter("apppid", TVAdapter.Wireless_pid)
				.appendQueryParameter("devicename", Build.MODEL)
				.build().toString();
	}

	/** A black on white QR code of content, width x height pixels. */
	public static Bitmap getQRImage(String content, int width, int height) throws WriterException {
		// A WriterException from encode reaches the caller.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
		// One int per pixel in row-major order: pixel (x, y) is at y * width + x, e.g. (3, 2) in a
		// 200-wide image is at 403.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
