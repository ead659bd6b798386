/*
 * Measures two intervals through static start times and logs each one. A start time of 0 means no
 * interval is open: each end method logs only after a matching start and then resets the time to
 * 0. A second end, or an end with no start, therefore logs nothing, and a new start before the end
 * restarts the interval.
 */
package com.youku.player;

import com.baseproject.utils.Logger;

/**
 * Playback timing: how long a video took from the request to playing, and a quality change from
 * the request to playing again.
 */
public class Track {

	private static final String TAG = "Track";

	private static long loadingStartTime;
	private static long changeQualityStartTime;

	/** The player starts fetching a video. */
	public static void onLoadingStart() {
		loadingStartTime = System.currentTimeMillis();
	}

	/** The fetched video plays. */
	public static void onLoadingToPlayEnd() {
		if (loadingStartTime > 0) {
			Logger.d(TAG, "loading to play: " + (System.currentTimeMillis() - loadingStartTime) + " ms");
			loadingStartTime = 0;
		}
	}

	/** Duration of the playing video, in ms. */
	public static void setVideoDuration(int duration) {
		Logger.d(TAG, "video duration: " + duration + " ms");
	}

	/** The player switches to another quality. */
	public static void onChangVideoQualityStart() {
		changeQualityStartTime = System.currentTimeMillis();
	}

	/** The video plays after a quality change. */
	public static void onChangVideoQualityEnd() {
		if (changeQualityStartTime > 0) {
			Logger.d(TAG, "quality change: " + (System.currentTimeMillis() - changeQualityStartTime) + " ms");
			changeQualityStartTime = 0;
		}
	}
}
