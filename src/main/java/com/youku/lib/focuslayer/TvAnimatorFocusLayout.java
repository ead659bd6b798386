/*
 * Lays out home page items by absolute position, adding only a code constructor to the platform's
 * AbsoluteLayout.
 */
package com.youku.lib.focuslayer;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * Container of the home page items, each placed at the position its AbsoluteLayout.LayoutParams
 * give.
 */
@SuppressWarnings("deprecation")
public class TvAnimatorFocusLayout extends AbsoluteLayout {

	/**
	 * Only this constructor exists, so the layout cannot be inflated from XML with attributes.
	 */
	public TvAnimatorFocusLayout(Context context) {
		super(context);
	}
}
