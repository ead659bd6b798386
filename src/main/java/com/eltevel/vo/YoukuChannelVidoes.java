/*
 * Each result gives a show's id, name and thumbnail; the list arrives in one piece.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Unpaged video list of a channel.
 */
public class YoukuChannelVidoes {

	public ArrayList<Result> results;

	public static class Result {

		public String tid;

		public String showname;

		public String show_thumburl;
	}
}
