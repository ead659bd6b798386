/*
 * Holds an uploaded video as plain public fields.
 */
package com.youku.lib.data;

/**
 * A video the user uploaded.
 */
public class UserUpload {

	public String videoid;

	public String title;

	public String cats;

	public String img_hd;

	public String total_pv;
}
