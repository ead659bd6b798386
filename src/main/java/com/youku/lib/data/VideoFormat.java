/*
 * Pairs a stream type with its quality level; both fields stay public and mutable.
 */
package com.youku.lib.data;

/**
 * A stream format: its type and its quality level (1 standard, 2 high, 3 super definition).
 */
public class VideoFormat {

	public int videoType;

	public int videoLevel;

	/**
	 * Takes the values as given, without range checks.
	 */
	public VideoFormat(int videoType, int videoLevel) {
		this.videoType = videoType;
		this.videoLevel = videoLevel;
	}
}
