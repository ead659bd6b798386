/*
 * Holds one page of results with its page number pg; a result may carry its own nested Items.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * A page of videos or shows: channel lists, "best picked" lists and related videos.
 */
public class MViewPagerList {

	public String status;

	public int pg;

	public String type;

	public ArrayList<result> results;

	public static class result {

		/** "album" for a show, "item" for a single video. */
		public String type;

		/**
		 * Boxed, so it may be null; unboxing the value of getVideoType() to int then throws
		 * NullPointerException.
		 */
		public Integer videoType;

		public String tid;

		public String lid;

		public String name;

		public String title;

		public String showname;

		public String show_thumburl;

		public String picUrl;

		public String itemCode;

		public String stripe_bottom_right;

		public String pv;

		/**
		 * Nested entries with the same show fields as a result's own.
		 */
		public ArrayList<Items> items;

		public String getType() {
			return type;
		}

		public Integer getVideoType() {
			return videoType;
		}

		public static class Items {

			public String tid;

			public String showname;

			public String show_thumburl;

			public String stripe_bottom_right;

			public String pv;
		}
	}
}
