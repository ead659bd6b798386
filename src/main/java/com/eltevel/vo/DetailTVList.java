/*
 * Holds a show's episodes as DramaVideoItem entries, with their total count and the answer status.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Episode list answer of a show.
 */
public class DetailTVList {

	public String status;

	public int episode_total;

	public ArrayList<DramaVideoItem> items;
}
