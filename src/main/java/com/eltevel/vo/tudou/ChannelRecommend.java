/*
 * A list of head videos, each with show and video ids, a title, update text and a large horizontal
 * image URL.
 */
package com.eltevel.vo.tudou;

import java.util.ArrayList;

/**
 * Head recommendations of a channel page.
 */
public class ChannelRecommend {

	public ArrayList<Video> videos;

	public static class Video {

		public String show_id;

		public String video_id;

		public String title;

		public String current_update;

		public String large_horizontal_image;
	}
}
