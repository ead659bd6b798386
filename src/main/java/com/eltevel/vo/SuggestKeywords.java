/*
 * Suggestions as parsed, kept as Suggest objects under dropWordResult.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Search suggestions for the typed keyword.
 */
public class SuggestKeywords {

	public String keyword;

	public Result dropWordResult;

	public static class Result {

		public ArrayList<Suggest> dropWords;

		public static class Suggest {

			public String title;

			/**
			 * Returning the title lets a list adapter that calls toString show the suggestion
			 * text.
			 */
			@Override
			public String toString() {
				return title;
			}
		}
	}
}
