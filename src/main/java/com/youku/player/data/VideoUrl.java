/*
 * Plain holder of a video's play info, filled field by field and read by the player and PlayData;
 * streams are told apart by type and level, as PlayData.getAllQuality matches them.
 */
package com.youku.player.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Play info of a video: its streams, audio tracks, head/tail points and whether the signed-in
 * account has it as a favourite (is_favor 1).
 */
public class VideoUrl {

	public String status;

	public String vid;

	public String showid;

	/** Channel of the video's show. */
	public int cid;

	public String title;

	public int totalseconds;

	/** End of the opening titles, in seconds. */
	public int head;

	/** Start of the closing titles, in seconds. */
	public int tail;

	public int paid;

	public int is_favor;

	public List<Stream> results;

	public ArrayList<LanguageBean> audiolang;

	/** One stream: its type, its quality level and its address. */
	public static class Stream {

		public int type;

		/**
		 * Higher is better: 3, 2 and 1 match HD2, HD and SD in getAllQuality.
		 */
		public int level;

		public String url;
	}

	/** One audio track; vid is the video id of that track. */
	public static class LanguageBean {

		public String lang;

		public String vid;
	}
}
