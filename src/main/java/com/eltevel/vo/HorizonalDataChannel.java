/*
 * Holds one row for display: the row's title, layout type and cells, where each cell carries its
 * images, ids, watched point and filter data.
 */
package com.eltevel.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * One horizontal row of the home and channel pages: a title and its cells.
 */
public class HorizonalDataChannel {

	public String title;

	public List<Item> items;

	public int layoutType;

	public HorizonalDataChannel(String title, List<Item> items, int layoutType) {
		this.title = title;
		this.items = items;
		this.layoutType = layoutType;
	}

	/**
	 * Not static, so each Item must be built from an existing HorizonalDataChannel instance
	 * (outer.new Item()).
	 */
	public class Item {

		/**
		 * Each cell has its own layoutType besides the row's.
		 */
		public int layoutType;

		public String actionType;

		public String itemName;

		public String itemImageUrl;

		public String imageWidth;

		public String imageHeight;

		/** Drawable shown instead of itemImageUrl when not 0. */
		public int imageResourceId;

		public String itemShowid;

		public String itemVideoid;

		/** Watched position in seconds; -1 when the cell has none. */
		public int video_point = -1;

		public int type;

		public String stripe_bottom;

		public String count;

		public String sort;

		public String first_tagid;

		public String first_tag_name;

		public String tag_type;

		public ArrayList<String> tags;

		public int mysql_id;
	}
}
