/*
 * Fills a GridLayout from a ListAdapter in one pass, with no recycling or scrolling.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridLayout;
import android.widget.ListAdapter;

/**
 * A grid (android:columnCount columns) that takes a list adapter and builds every cell at once,
 * so the cells can be looked up and focused as soon as the adapter is set.
 */
public class BogusGridView extends GridLayout {

	public BogusGridView(Context context) {
		super(context);
	}

	public BogusGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BogusGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(ListAdapter adapter) {
		// Old cells go first, so setting an adapter again replaces the grid; changes to the
		// adapter show only after another setAdapter call.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
