/*
 * A list of subjects, each with show and video ids, title, category, vertical thumbnail, release
 * date, reputation and areas.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Subject (topic) page answer.
 */
public class SubjectItem {

	public ArrayList<Subject> results;

	public static class Subject {

		public String showid;

		public String videoid;

		public String title;

		public String category;

		public String show_vthumburl;

		public String releasedate;

		public String reputation;

		public ArrayList<String> area;
	}
}
