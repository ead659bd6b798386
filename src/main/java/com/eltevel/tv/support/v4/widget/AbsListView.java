/*
 * Wraps the framework scroll listener so callbacks receive this view, typed as this class. This
 * setOnScrollListener overloads the framework one, which stays reachable with a framework
 * listener.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Base of the app's list widgets, on the framework list. Scroll callbacks name this class.
 */
public abstract class AbsListView extends android.widget.ListView {

	public AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnScrollListener(final OnScrollListener l) {
		// null clears the framework listener as well.
		if (l == null) {
			super.setOnScrollListener(null);
			return;
		}
		// Each framework callback is forwarded with this list in place of the framework's view
		// argument.
		super.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
				l.onScrollStateChanged(AbsListView.this, scrollState);
			}

			@Override
			public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				l.onScroll(AbsListView.this, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}
}
