/*
 * Plain data holder for one subject entry's index, ids, title and thumbnail URL.
 */
package com.eltevel.tv.ui.activity;

class PlayVideo {

	public int index;

	public String showid;

	public String title;

	public String videoid;

	public String show_vthumburl;
}
