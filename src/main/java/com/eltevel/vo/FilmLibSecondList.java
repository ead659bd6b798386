/*
 * The parsed list of film-library sub-channels; each Data entry carries a name, tag data, a sort
 * key and numeric ids.
 */
package com.eltevel.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-channel list of the film library.
 */
public class FilmLibSecondList {

	public String status;

	public List<Data> data;

	public static class Data {

		public int type;

		public String name;

		public String first_tagid;

		public String tag_type;

		public ArrayList<String> tags;

		public String sort;

		public int mysql_id;
	}
}
