/*
 * Builds the tag strings the statistics record as the source of a play, one method per kind of
 * screen.
 */
package com.eltevel.statistics;

/**
 * Page reference tags ("where a play came from") for the statistics.
 */
public final class StatUtils {

	private StatUtils() {
	}

	/** A poster of the home recommendations, by its position (from 0). */
	public static String tranHomeRecommend2VVFrom(int position) {
		// Positions count from 0 but tags from 1: position 0 gives HOME_RECOMMEND_1_VV.
		return "HOME_RECOMMEND_" + (position + 1) + "_VV";
	}

	/** A poster of a home channel page: row 0 is the channel's head row, 1 its body rows. */
	public static String tranHomeNavigatorTagId2VVFrom(int tagId, int row) {
		// Every row other than 0 counts as body: tagId 5, row 2 gives HOME_CHANNEL_5_BODY_VV.
		return "HOME_CHANNEL_" + tagId + (row == 0 ? "_HEAD" : "_BODY") + "_VV";
	}

	/** A video of the film library of a channel. */
	public static String tranVideoListTagId2VVFrom(int tagId) {
		return "VIDEOLIST_" + tagId + "_VV";
	}
}
