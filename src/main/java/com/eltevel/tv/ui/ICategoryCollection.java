/*
 * Contract only: implementors take a list of tag items, a click listener and a start index, and
 * pass the clicked tag item back.
 */
package com.eltevel.tv.ui;

import com.eltevel.vo.HomeFirstTags;

import java.util.List;

/**
 * A list of categories (channel tags) that reports the one clicked.
 */
public interface ICategoryCollection {

	void setCategories(List<HomeFirstTags.TagItem> categories);

	void setOnCategoryClickListener(OnCategoryClick listener);

	/** The category to start with, by index. */
	void setSelectedItem(int index);

	interface OnCategoryClick {
		void onCategoryClick(HomeFirstTags.TagItem item);
	}
}
