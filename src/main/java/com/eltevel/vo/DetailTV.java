/*
 * Holds the parsed show detail answer: its status, the full Detail, and a second field of the base
 * type Details for code that reads only the base fields.
 */
package com.eltevel.vo;

import java.util.ArrayList;

import com.youku.lib.data.Details;

/**
 * Show detail answer. The client points {@link #details} at {@link #detail} once parsed.
 */
public class DetailTV {

	public String status;

	public Detail detail;

	public Details details;

	/**
	 * Extends Details, so the same object can be stored in the details field and read through the
	 * base type.
	 */
	public static class Detail extends Details {

		public String albumid;

		public String album_code;

		public String itemCode;

		public String videoid;

		public int cid;

		public String cats;

		public String item_img_hd;

		public String showdate;

		public int duration;

		public int completed;

		public String stripe_bottom;

		/**
		 * Text here, while DetailTVList gives episode_total as an int.
		 */
		public String episode_total;

		public ArrayList<String> area;

		public ArrayList<String> genre;

		public ArrayList<String> director;

		public ArrayList<String> performer;

		public ArrayList<String> original;

		public ArrayList<String> voice;

		public ArrayList<String> station;

		public ArrayList<String> host;

		public ArrayList<String> production;

		public ArrayList<String> teacher;

		public String desc;

		public String total_vv;

		public String total_fav;

		public int paid;

		public PlayLog play_log;

		/**
		 * Where the account last stopped in this show: the video id and the point within that
		 * video.
		 */
		public static class PlayLog {

			public String last_videoid;

			public int last_point;
		}
	}
}
