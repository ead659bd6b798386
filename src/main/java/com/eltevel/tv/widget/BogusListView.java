/*
 * Fills a vertical LinearLayout from a ListAdapter in one pass; BogusHorizontalGridView reuses it
 * for rows.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A column that takes a list adapter and builds every row at once, so the rows can be looked up
 * and focused as soon as the adapter is set. For short lists; it does not scroll by itself.
 */
public class BogusListView extends LinearLayout {

	public BogusListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public BogusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public BogusListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row comes from getView with no convertView, so every call builds fresh rows. No
			// observer is registered, so later changes to the adapter need another setAdapter
			// call.
			addView(adapter.getView(i, null, this));
		}
	}
}
