/*
 * A list of hot words, each a single title.
 */
package com.eltevel.vo;

import java.util.List;

/**
 * Hot search keywords.
 */
public class HotKeywords {

	public List<HotWord> keyword;

	public static class HotWord {

		public String title;
	}
}
