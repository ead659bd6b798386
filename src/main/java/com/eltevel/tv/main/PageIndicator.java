package com.eltevel.tv.main;

import android.support.v4.view.ViewPager;

/**
 * An indicator bound to a VerticalViewPager; it hears the pager's page changes.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/** Rebuilds the indicator from the pager's adapter. */
	void notifyDataSetChanged();
}
