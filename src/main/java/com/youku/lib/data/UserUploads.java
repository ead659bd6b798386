/*
 * Holds one page of uploads as server proxies, with the total count as text.
 */
package com.youku.lib.data;

import java.util.ArrayList;

/**
 * A page of the user's uploads and their total count.
 */
public class UserUploads {

	public String status;

	private String count;

	private ArrayList<UserUploadProxy> results;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<UserUploadProxy> getResults() {
		// Convert with UserUploadProxy.toUploadList; null until set.
		return results;
	}

	public void setResults(ArrayList<UserUploadProxy> results) {
		this.results = results;
	}
}
