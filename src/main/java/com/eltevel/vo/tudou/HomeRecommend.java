/*
 * Head-row videos with several image sizes, plus an optional special image that has its own width
 * and height.
 */
package com.eltevel.vo.tudou;

import java.util.ArrayList;

/**
 * Recommendations of the home page head row.
 */
public class HomeRecommend {

	public ArrayList<Video> videos;

	public static class Video {

		public String show_id;

		public String video_id;

		public String title;

		public String current_update;

		public String module_name;

		public String large_horizontal_image;

		public String large_vertical_image;

		public String middle_horizontal_image;

		public String middle_vertical_image;

		public String special_image;

		public String special_image_width;

		public String special_image_height;

		/** True when the item brings its own image for the head row. */
		public boolean useSpecialImage() {
			// An empty string counts as no special image, the same as null.
			return special_image != null && special_image.length() > 0;
		}
	}
}
