/*
 * Downloads one APK over HTTP into the app's files directory on a thread of its own and keeps the
 * shared UpdateInfo up to date as it goes. update() starts the thread. download() fills in the
 * save path and file name, copies the body while counting bytes, then sets the final state.
 * report() hands the info to the listener after each chunk and once at the end, and cancel() only
 * sets a volatile flag that both check.
 */
package com.youku.base.update;

import android.content.Context;

import com.baseproject.utils.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an update's APK (UpdateInfo.getUrl) to a file on a worker thread. The listener hears,
 * on that thread, each step of progress and then success or failure; after cancel() it hears
 * nothing more.
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";
	/**
	 * Used for both connect and read, so a stalled server ends the download with an IOException
	 * after 30 s.
	 */
	private static final int TIMEOUT_MS = 30000;

	public interface DownloadStateListener {
		void onUpdate(UpdateInfo info);
	}

	private final Context mContext;
	private final UpdateInfo mInfo;
	private DownloadStateListener mListener;
	private volatile boolean mCancelled;

	/**
	 * The application context is kept, so a passed activity is not held by the worker thread.
	 */
	private UpdateManager(Context context, UpdateInfo info) {
		mContext = context.getApplicationContext();
		mInfo = info;
	}

	/** A downloader of the one download info describes. */
	public static UpdateManager getInstance(Context context, UpdateInfo info) {
		// Each call builds a new downloader; nothing is shared between instances.
		return new UpdateManager(context, info);
	}

	public void setStateListener(DownloadStateListener listener) {
		mListener = listener;
	}

	/**
	 * Each call starts one more thread on the same info; set the listener first so the first
	 * report is heard.
	 */
	public void update() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}, TAG).start();
	}

	public void cancel() {
		mCancelled = true;
	}

	private void download() {
		// External app storage is preferred; when it is unavailable the call returns null and
		// internal storage is used.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		String url = mInfo.getUrl();
		mInfo.setSaveDir(dir.getAbsolutePath());
		mInfo.setFileName(url.substring(url.lastIndexOf('/') + 1));
		File file = new File(dir, mInfo.getFileName());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any status other than 200 goes to the catch below and ends as a plain failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the length is unknown, which turns off the
			// completeness check below.
			mInfo.setFileSize(conn.getContentLength());
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				// Checked after each read; the return skips the final report, while finally still
				// closes the streams and the connection.
				if (mCancelled) {
					return;
				}
				out.write(buffer, 0, n);
				done += n;
				mInfo.setDownloadedSize(done);
				// Reports after every chunk of up to 8192 bytes, on this worker thread.
				report();
			}
			// Closed, then set to null, before the state is set, so the file is closed by the time
			// success is reported and finally does not close it again.
			out.close();
			out = null;
			// A known length with fewer bytes received is a failure of its own kind: 900 of 1000
			// bytes sets failure with failForNotCompleted true, while with length -1 any amount
			// counts as success.
			if (mInfo.getFileSize() >= 0 && done < mInfo.getFileSize()) {
				Logger.d(TAG, "incomplete " + done + " of " + mInfo.getFileSize());
				mInfo.setState(UpdateInfo.STATE_FAIL, true);
			} else {
				mInfo.setState(UpdateInfo.STATE_SUCCESS, false);
			}
		} catch (IOException e) {
			Logger.e(TAG, "download " + url, e);
			// Connection, status, read and write errors all end here as a failure with the flag
			// false.
			mInfo.setState(UpdateInfo.STATE_FAIL, false);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		// The single report of the final state; a cancel before this point silences it.
		report();
	}

	private void report() {
		// A cancelled download stays silent, and no listener may have been set.
		if (!mCancelled && mListener != null) {
			mListener.onUpdate(mInfo);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Logger.d(TAG, "close " + e);
			}
		}
	}
}
