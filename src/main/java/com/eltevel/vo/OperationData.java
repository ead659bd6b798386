/*
 * Operation modules as parsed: each Data has a title and a list of shows with an id, a name and a
 * thumbnail.
 */
package com.eltevel.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Operation modules shown as rows on the home page.
 */
public class OperationData {

	public ArrayList<Data> data;

	public static class Data {

		public String title;

		public List<Items> items;

		public static class Items {

			public String tid;

			public String showname;

			public String show_thumburl;
		}
	}
}
