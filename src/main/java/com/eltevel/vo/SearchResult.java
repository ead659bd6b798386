/*
 * Parsed search answer; its nested Result holds the result total and page, the album and video
 * lists, and the filters and sorts offered.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Search answer: shows (albums) and single videos, with the filters and sorts offered.
 */
public class SearchResult {

	public String status;

	public String keyword;

	public Result wirelessSearchResult;

	public static class Result {

		/**
		 * The result count and the page number, as numbers.
		 */
		public int total;

		public int pg;

		public ArrayList<Album> albums;

		public ArrayList<UGC> items;

		public ArrayList<Filter> filter;

		public ArrayList<Sort> sort;

		public static class Album {

			public String albumid;

			public String cid;

			public String picurl;

			public String title;
		}

		public static class UGC {

			public String itemCode;

			public String title;

			public String picurl;

			public String playtimes;

			public String totaltime;
		}

		/**
		 * Each Filter names a category and its choices as title and value pairs; Sort uses the
		 * same pair shape.
		 */
		public static class Filter {

			public String cat;

			public ArrayList<Item> items;

			public static class Item {

				public String title;

				public String value;
			}
		}

		public static class Sort {

			public String title;

			public String value;
		}
	}
}
