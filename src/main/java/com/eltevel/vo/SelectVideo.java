/*
 * Plain fields of the chosen video: its position, ids, title, thumbnail, categories and update
 * text.
 */
package com.eltevel.vo;

/**
 * The video a poster stands for, kept as the poster view's tag.
 */
public class SelectVideo {

	public int index;

	public String showid;

	public String videoid;

	public String title;

	public String show_thumburl;

	public String cats;

	public String current_update;
}
