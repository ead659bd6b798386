/*
 * Holds the server's upload fields and turns a list of them into UserUpload objects.
 */
package com.youku.lib.data;

import java.util.ArrayList;

/**
 * An uploaded video as the server lists it.
 */
public class UserUploadProxy {

	public String videoid;

	public String title;

	public String cats;

	public String img_hd;

	public String total_pv;

	/**
	 * Copies the five fields of each proxy into a new UserUpload, keeping the order; an empty list
	 * gives an empty list, while a null list throws NullPointerException at the loop.
	 */
	public static ArrayList<UserUpload> toUploadList(ArrayList<UserUploadProxy> proxies) {
		ArrayList<UserUpload> uploads = new ArrayList<UserUpload>();
		for (UserUploadProxy proxy : proxies) {
			UserUpload upload = new UserUpload();
			upload.videoid = proxy.videoid;
			upload.title = proxy.title;
			upload.cats = proxy.cats;
			upload.img_hd = proxy.img_hd;
			upload.total_pv = proxy.total_pv;
			uploads.add(upload);
		}
		return uploads;
	}
}
