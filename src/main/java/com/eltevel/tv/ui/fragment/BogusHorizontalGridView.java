/*
 * Lays out BogusListView's cells side by side.
 */
package com.eltevel.tv.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;

import com.eltevel.tv.widget.BogusListView;

/**
 * A row that takes a list adapter and builds every cell at once.
 */
public class BogusHorizontalGridView extends BogusListView {

	public BogusHorizontalGridView(Context context) {
		super(context);
		// Set after super, so it overrides both the VERTICAL that BogusListView's constructor sets
		// and any orientation given in XML.
		setOrientation(HORIZONTAL);
	}

	public BogusHorizontalGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public BogusHorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
	}
}
