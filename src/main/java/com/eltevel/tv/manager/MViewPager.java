/*
 * Adds only constructors to the support ViewPager. ImageClickListener lets one object take both
 * the clicks and the focus changes of a cell's image.
 */
package com.eltevel.tv.manager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pager of GridPagerAdapter's grid pages.
 */
public class MViewPager extends ViewPager {

	/** Click and focus of a grid cell's image. */
	public interface ImageClickListener extends View.OnClickListener, View.OnFocusChangeListener {
	}

	public MViewPager(Context context) {
		super(context);
	}

	public MViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
