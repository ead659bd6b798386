/*
 * Holds one subscribed item as plain public fields, filled by the JSON mapper from the server's
 * list or from the JSON stored in a local row.
 */
package com.youku.lib.data;

import java.util.List;

/**
 * A show or a user channel one can subscribe to: a row of the local subscription table and an
 * entry of the server's subscription list. The detail page's show data extends it.
 */
public class Details {

	/**
	 * Numeric id; it keys the local row only when showid is empty.
	 */
	public int id;

	/** 1 for a show, 2 for a user channel. */
	public int type;

	public int sub_type;

	public String showid;

	public String title;

	public String img;

	public String smallPic;

	public long updateTime;

	public int is_subed;

	public int is_favor;

	/** Owner account of a local row; "" when stored without login. */
	public String accountLocally;

	/** Paging of the channel's videos, and the videos loaded so far. */
	public int pg;

	public int pz;

	public int total;

	public List<UserConcernVideos.Result.ConcernVideo> datas;
}
