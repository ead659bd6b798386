/*
 * Holds an update offer as public fields; Initial.Update reuses them.
 */
package com.youku.lib.data;

/**
 * An app update offered by the server.
 */
public class UpdateInfo {

	public String version;

	/** Lines separated by "\r\n". */
	public String desc;

	/** URL of the package. */
	public String download;

	public String market;

	/** 1 automatic, 2 optional, 3 forced. */
	public int type;
}
