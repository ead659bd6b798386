/*
 * Pages are stacked at multiples of the pager's height plus the margin, and changing page scrolls
 * this group's content. populate keeps mItems, the adapter's objects, to the window around
 * mCurItem. onMeasure sizes each child to the padded pager, and onLayout places each child by the
 * position of its item. setCurrentItem repopulates, reports the selection, then animates a scroll
 * whose end reports idle.
 */
package com.eltevel.tv.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

/**
 * A pager whose pages lie one below the other, with the parts of the support ViewPager's API the
 * home screen uses: pages from a PagerAdapter, kept alive offscreenPageLimit pages either side of
 * the current one, a margin between pages, and the page change callbacks (selected at once, idle
 * when the scroll to the page has ended). Only the current page's views take the focus.
 */
public class VerticalViewPager extends ViewGroup {

	private static final int SCROLL_DURATION = 300;

	/**
	 * An object from instantiateItem and the position it was made for; a child view is matched to
	 * it through isViewFromObject.
	 */
	private static class ItemInfo {
		Object object;
		int position;
	}

	private final ArrayList<ItemInfo> mItems = new ArrayList<ItemInfo>();
	private PagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private int mCurItem;
	private int mOffscreenPageLimit = 1;
	private int mPageMargin;
	/**
	 * The running page scroll, if any; a new scroll cancels it, and onLayout does not jump while
	 * it runs.
	 */
	private ValueAnimator mScroll;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With FOCUS_AFTER_DESCENDANTS, the pager takes the focus itself only when no child of the
		// current page will take it.
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's pages are destroyed in one update, and removeAllViews drops any child
		// left behind. The new adapter then starts at page 0 without an onPageSelected call.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (ItemInfo ii : mItems) {
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		mCurItem = 0;
		scrollTo(0, 0);
		if (mAdapter != null) {
			populate();
		}
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamps into range: with 5 pages, 9 becomes 4 and -2 becomes 0.
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		// A repeat of the current item is ignored unless nothing is instantiated yet.
		if (item == mCurItem && !mItems.isEmpty()) {
			return;
		}
		mCurItem = item;
		// The page exists before onPageSelected is heard. Selection is reported at once, while
		// idle follows only at the end of the scroll.
		populate();
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageSelected(item);
		}
		scrollToCurrent();
	}

	public void setOffscreenPageLimit(int limit) {
		mOffscreenPageLimit = Math.max(1, limit);
		if (mAdapter != null) {
			populate();
		}
	}

	public void setPageMargin(int marginPixels) {
		mPageMargin = marginPixels;
		requestLayout();
	}

	/** Instantiates the pages within the limit of the current one and destroys the others. */
	private void populate() {
		// Needs a non-null adapter, which every caller checks. Example: current 3, limit 1 and 10
		// pages keep 2 to 4, and current 0 keeps 0 to 1. With 0 pages last is -1, so nothing is
		// made and every item is destroyed.
		int count = mAdapter.getCount();
		int first = Math.max(0, mCurItem - mOffscreenPageLimit);
		int last = Math.min(count - 1, mCurItem + mOffscreenPageLimit);
		mAdapter.startUpdate(this);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			ItemInfo ii = mItems.get(i);
			if (ii.position < first || ii.position > last) {
				mItems.remove(i);
				mAdapter.destroyItem(this, ii.position, ii.object);
			}
		}
		for (int pos = first; pos <= last; pos++) {
			if (infoForPosition(pos) == null) {
				ItemInfo ii = new ItemInfo();
				ii.position = pos;
				ii.object = mAdapter.instantiateItem(this, pos);
				mItems.add(ii);
			}
		}
		ItemInfo current = infoForPosition(mCurItem);
		if (current != null) {
			mAdapter.setPrimaryItem(this, mCurItem, current.object);
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private ItemInfo infoForPosition(int position) {
		for (ItemInfo ii : mItems) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	private ItemInfo infoForChild(View child) {
		for (ItemInfo ii : mItems) {
			if (mAdapter.isViewFromObject(child, ii.object)) {
				return ii;
			}
		}
		return null;
	}

	private int pageTop(int position) {
		// With height 720 and margin 20, page 3 starts at 3 × 740 = 2220. Before the first layout
		// the height is 0, and a page starts at position × margin.
		return position * (getHeight() + mPageMargin);
	}

	private void scrollToCurrent() {
		if (mScroll != null) {
			// cancel runs the old listener's onAnimationCancel, whose flag stops that listener
			// from snapping or reporting idle.
			mScroll.cancel();
		}
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
		}
		mScroll = ValueAnimator.ofInt(getScrollY(), pageTop(mCurItem));
		mScroll.setDuration(SCROLL_DURATION);
		mScroll.setInterpolator(new DecelerateInterpolator());
		mScroll.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		mScroll.addListener(new AnimatorListenerAdapter() {
			// One flag per animation: ValueAnimator calls onAnimationEnd after a cancel as well,
			// and this flag tells the two cases apart.
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled) {
					scrollTo(0, pageTop(mCurItem));
					if (mOnPageChangeListener != null) {
						mOnPageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
					}
				}
			}
		});
		mScroll.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ItemInfo ii = infoForChild(child);
			if (ii != null) {
				int top = pageTop(ii.position) + getPaddingTop();
				child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
		// A size change moves every page top, so the content jumps to the current page unless a
		// running scroll is already taking it there.
		if (changed && (mScroll == null || !mScroll.isRunning())) {
			scrollTo(0, pageTop(mCurItem));
		}
	}

	private boolean isCurrentPage(View child) {
		ItemInfo ii = mAdapter == null ? null : infoForChild(child);
		return ii != null && ii.position == mCurItem;
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		int before = views.size();
		if (getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == VISIBLE && isCurrentPage(child)) {
					child.addFocusables(views, direction, focusableMode);
				}
			}
		}
		// When the current page offered nothing, the pager itself is offered so the D-pad can
		// still reach it.
		if (views.size() == before && isFocusable()) {
			views.add(this);
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && isCurrentPage(child)
					&& child.requestFocus(direction, previouslyFocusedRect)) {
				return true;
			}
		}
		// False lets the framework, under FOCUS_AFTER_DESCENDANTS, try to focus the pager itself.
		return false;
	}
}
