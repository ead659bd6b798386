/*
 * Two lists of the same TagItem type: one for the home tabs, one for the channel items.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Home navigation tabs and the channel items of the "more" page.
 */
public class HomeFirstTags {

	public ArrayList<TagItem> homeTags;

	public ArrayList<TagItem> itemTags;

	public static class TagItem {

		public int id;

		public int type;

		public String name;

		/**
		 * image and selected_image are the two pictures of a tag, plain and selected.
		 */
		public String image;

		public String selected_image;
	}
}
