/*
 * Holds a favourite video as plain public fields; MyFavoritesDatabase stores it as JSON, keyed by
 * videoid and the owner account.
 */
package com.youku.lib.data;

/**
 * A favourite video: a row of the local favourites table and an item shown in the user center.
 */
public class Favorite {

	public String videoid;

	public String title;

	public String cats;

	public String img_hd;

	public String total_pv;

	/** Owner account of a local row; "" when stored without login. */
	public String accountLocally;
}
