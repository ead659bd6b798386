/*
 * Reuses MViewPagerList.result as the type of each entry.
 */
package com.eltevel.vo;

import java.util.ArrayList;

/**
 * Guess-you-like answer: a list of shows in the shape of the related-videos answer.
 */
public class GuessULike {

	public ArrayList<MViewPagerList.result> results;
}
