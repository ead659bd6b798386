/*
 * Wraps a user channel's profile in data; the counts and the update time come as text, not
 * numbers.
 */
package com.youku.lib.data;

/**
 * A user channel (podcaster) page.
 */
public class PadcastDetailData {

	public Data data;

	public static class Data {

		public String nickname;

		public String userpic_220_220;

		public String subedNum;

		public String totalPlayTimes;

		public String itemNum;

		public String updatetime;

		public String desc;
	}
}
