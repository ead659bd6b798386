/*
 * Holds one page of server favourites, read through getter and setter pairs.
 */
package com.youku.lib.data;

import java.util.ArrayList;

/**
 * A page of the server's favourites ("results") and their total count.
 */
public class FavoriteList {

	private ArrayList<FavoriteProxy> results;

	private int total;

	public ArrayList<FavoriteProxy> getResult() {
		// Returns the stored list itself, null until it is set.
		return results;
	}

	public void setResults(ArrayList<FavoriteProxy> results) {
		this.results = results;
	}

	public int getTotal() {
		// Counts all favourites, so it may exceed the size of this page.
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
