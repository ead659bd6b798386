/*
 * Parsed body of a channel page: rows, each with an Info header that describes the row and Data
 * cells that each hold a show id, name and thumbnail.
 */
package com.eltevel.vo.tudou;

import java.util.ArrayList;

/**
 * Body rows of a channel page: each row has a header (info) and its cells (data).
 */
public class ChannelBody {

	public ArrayList<Results> results;

	/**
	 * A row's header and its cells arrive together in one entry.
	 */
	public static class Results {

		public Info info;

		public ArrayList<Data> data;

		public static class Info {

			/** "album" for a row of shows, "item" for a row of videos. */
			public String layout_type;

			/** 2 when the row offers the film-library filter tiles. */
			public int type;

			public String name;

			public String image;

			public String sort;

			public String count;

			public String first_tagid;

			public String first_tag_name;

			public ArrayList<String> tags;

			public int mysql_id;

			public String tag_type;

			public String stripe_bottom;
		}

		public static class Data {

			public String tid;

			public String showname;

			public String show_thumburl;
		}
	}
}
