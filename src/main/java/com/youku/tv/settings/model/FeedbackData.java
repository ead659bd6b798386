/*
 * Plain holder of the server's feedback answer, filled field by field; results lists the offered
 * choices.
 */
package com.youku.tv.settings.model;

import java.util.List;

/**
 * Feedback choices offered by the server, with the user's id and address as the server sees them.
 */
public class FeedbackData {

	public String status;

	public int userid;

	public String user_ip;

	public List<FeedbackItem> results;

	public static class FeedbackItem {

		public String feedback_type;

		public String title;

		public String desc;
	}
}
