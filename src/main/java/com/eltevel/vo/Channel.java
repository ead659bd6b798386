/*
 * Plain string fields of one channel shortcut, as received.
 */
package com.eltevel.vo;

/**
 * A channel shortcut sent by a multiscreen command.
 */
public class Channel {

	public String cid;

	public String mtype;

	public String title;
}
