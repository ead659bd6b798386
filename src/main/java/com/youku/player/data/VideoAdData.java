/*
 * Records the current video's pre-roll ad length; isHasPreAD counts an ad only when its length in
 * ms is positive.
 */
package com.youku.player.data;

/**
 * Pre-roll ad of the current video; preAD stays null when there is none.
 */
public class VideoAdData {

	public static AD preAD;

	public static boolean isHasPreAD() {
		return preAD != null && preAD.totalAL_MilliSeconds > 0;
	}

	/** Length of an ad. */
	public static class AD {

		public int totalAL_MilliSeconds;

		public int totalAL_Seconds;
	}
}
