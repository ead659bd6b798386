/*
 * Holds one page of subscriptions, each a Details, with the count over all pages.
 */
package com.youku.lib.data;

import java.util.List;

/**
 * A page of the channels the user subscribes to.
 */
public class UserConcernChannelList {

	public String status;

	public Data data;

	public static class Data {

		public List<Details> subs;

		public int total_count;

		public int page;
	}
}
