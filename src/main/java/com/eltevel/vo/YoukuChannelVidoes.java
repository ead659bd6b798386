/*
 * Serializable holder for a channel's unpaged video list: results, each with tid, show name and
 * thumbnail URL.
 */
package com.eltevel.vo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Unpaged video list of a channel.
 */
public class YoukuChannelVidoes implements Serializable {

	public ArrayList<Result> results;

	public static class Result implements Serializable {

		public String tid;

		public String showname;

		public String show_thumburl;
	}
}
