/*
 * Maps one episode entry and adds getters for its id and its stage as a number.
 */
package com.eltevel.vo;

/**
 * One episode of a show. itemCode is the episode's video id.
 */
public class DramaVideoItem {

	public String itemCode;

	public String show_videostage;

	public int show_videoseq;

	public String title;

	public String img;

	public String img_hd;

	public String video_date;

	/** Marks the episode last watched; set by the detail page, not parsed. */
	public boolean hasHistory;

	public String getVideoid() {
		return itemCode;
	}

	public int getVideoStage() {
		// Throws NumberFormatException when show_videostage is null or not a whole number; "12"
		// gives 12.
		return Integer.parseInt(show_videostage);
	}
}
