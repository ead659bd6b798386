/*
 * Holds the server's favourite fields, the same as Favorite without an owner account.
 */
package com.youku.lib.data;

/**
 * A favourite as the server lists it.
 */
public class FavoriteProxy {

	public String videoid;

	public String title;

	public String cats;

	public String img_hd;

	public String total_pv;
}
