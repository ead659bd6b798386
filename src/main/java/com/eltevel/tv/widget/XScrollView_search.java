/*
 * A ScrollView that reports when scrolling has settled. Each scroll change pushes back one delayed
 * check, so the listener hears onScrollStopped once, STOP_DELAY_MS after the last change.
 * isAtBottom and scrollToTop let the caller act on the resting position.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scroll view of the search results: tells its listener when a scroll has come to rest, and
 * whether it rests at the bottom.
 */
public class XScrollView_search extends ScrollView {

	public interface OnScrollListener {
		void onScrollStopped();
	}

	/** A scroll is at rest when the position has not changed for this long. */
	private static final int STOP_DELAY_MS = 100;

	private OnScrollListener mOnScrollListener;

	/**
	 * Posted on the view's message queue, so the listener is called on the UI thread.
	 */
	private final Runnable mCheckStopped = new Runnable() {
		@Override
		public void run() {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStopped();
			}
		}
	};

	public XScrollView_search(Context context) {
		super(context);
	}

	public XScrollView_search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XScrollView_search(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Removing the pending check first turns a run of changes into one callback: changes at 0,
		// 40 and 80 ms fire once, at 180 ms.
		removeCallbacks(mCheckStopped);
		postDelayed(mCheckStopped, STOP_DELAY_MS);
	}

	public boolean isAtBottom() {
		// With no content there is nothing to scroll, so the view counts as being at the bottom.
		if (getChildCount() == 0) {
			return true;
		}
		View child = getChildAt(0);
		// scrollY 600 plus height 400 against a child that ends at 1000 gives true; scrollY 500
		// gives false.
		return getScrollY() + getHeight() >= child.getBottom();
	}

	public void scrollToTop() {
		smoothScrollTo(0, 0);
	}
}
