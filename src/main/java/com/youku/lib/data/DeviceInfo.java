package com.youku.lib.data;

/**
 * Facts about this installation.
 */
public class DeviceInfo {

	/** First activation time in ms, as text. */
	public static String ACTIVE_TIME;
}
