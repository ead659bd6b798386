/*
 * Holds one channel video as text fields; even the length and the play count are strings.
 */
package com.youku.lib.data;

/**
 * One video of a user channel; icode is its video id.
 */
public class PadcastDetailVideoData {

	public String icode;

	public String title;

	public String picUrl;

	public String bigPicUrl;

	/** Length in ms. */
	public String totalTime;

	public String playTimes;
}
