/*
 * Adds only a constructor, as a separate type on top of AbsListView's wrapping of scroll
 * listeners.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical list of rows of the film library's program grid.
 */
public class ListViewFilmLibrary extends AbsListView {

	public ListViewFilmLibrary(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
