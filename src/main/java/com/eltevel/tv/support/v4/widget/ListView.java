/*
 * Adds nothing but the constructor; scroll listeners go through AbsListView's wrapper of the
 * framework list.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Vertical list of the category and subscription screens.
 */
public class ListView extends AbsListView {

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
