/*
 * Nests a page of channel videos in result, with its page number, size and total.
 */
package com.youku.lib.data;

import java.util.List;

/**
 * A page of videos of one subscribed channel.
 */
public class UserConcernVideos {

	public Result result;

	public static class Result {

		public int pageNumber;

		public int pageSize;

		public int totalNumberOfElements;

		/**
		 * Each item's fields arrive already formatted as text for display.
		 */
		public List<ConcernVideo> data;

		public static class ConcernVideo {

			/** Video id. */
			public String code;

			public String title;

			public String picurl;

			public String formatTotalTime;

			public String total_pv;

			public String formatPubDate;
		}
	}
}
