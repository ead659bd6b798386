/*
 * Pages through items by swapping page views inside a FrameLayout. setAdapter inflates the frame
 * with its buttons and page 0, and appendData adds items as they load. A key at a page's edge
 * turns to the next page, binds it through the Listener and moves focus onto it. Pages are cached
 * in mPages once inflated, and only the shown one is attached. The page size is taken from the
 * first page and fixes every page number; the caller's FocusView is only read, to return focus to
 * its cell.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.util.ViewUtil;
import com.youku.lib.focuslayer.FocusUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid shown one page at a time. Each page is a view of its own, inflated from the item layout
 * and filled cell by cell through the Listener; the main layout lays the navigate buttons
 * (leftbutton, rightbutton) over the page. Cells pass their keys to the pager (setOnKeyListener):
 * at the edge of a page left and right turn the page, and the locked directions keep focus in.
 */
public class GridViewPager extends FrameLayout implements View.OnKeyListener {

	/** Asked to fill cell index (0..pageSize-1) of page pageNo with item pageNo * pageSize + index. */
	public interface Listener {
		void setDataChanged(ViewGroup page, int index, int pageSize, int pageNo);
	}

	/** Tells how many cells an inflated page holds. */
	public interface PageSizeListener {
		int getPageSize(ViewGroup page);
	}

	/** Set by the caller on the last item: right does not leave it. */
	public boolean isRightMost;
	/** Set by the caller on the first item: left does not leave it. */
	public boolean isLeftMost;

	private Listener mListener;
	private PageSizeListener mPageSizeListener;
	private BaseActivity.FocusView mFocusView;

	private List<Object> mData = new ArrayList<Object>();
	private int mTotal;
	private int mItemLayout;
	/**
	 * Every page inflated so far, by page number; pages are kept after they leave the screen.
	 */
	private final List<ViewGroup> mPages = new ArrayList<ViewGroup>();
	/**
	 * Never below 1, so the page arithmetic does not divide by zero.
	 */
	private int mPageSize = 1;
	private int mPageNo;
	private int mPrePageNo;

	private View mLeftButton;
	private View mRightButton;
	private boolean mAlwaysShowNavigateButton;

	private boolean mLockLeft;
	private boolean mLockRight;
	private boolean mLockUp;
	private boolean mLockDown;

	public GridViewPager(Context context) {
		super(context);
	}

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setPageSizeListener(PageSizeListener listener) {
		mPageSizeListener = listener;
	}

	public void setFocusView(BaseActivity.FocusView focusView) {
		mFocusView = focusView;
	}

	public BaseActivity.FocusView getFocusView() {
		return mFocusView;
	}

	/** Whether the navigate buttons show while the pager does not hold focus. */
	public void setAlwaysShowNavigateButton(boolean always) {
		mAlwaysShowNavigateButton = always;
		updateNavigateButtons();
	}

	/** Directions in which a key at the edge of the pager is kept from moving focus out. */
	public void setFocusLock(boolean left, boolean right, boolean up, boolean down) {
		mLockLeft = left;
		mLockRight = right;
		mLockUp = up;
		mLockDown = down;
	}

	/**
	 * Shows the first page of data. total is the count of all items (more may come through
	 * appendData); itemLayout is the layout of one page, mainLayout the pager's own frame.
	 */
	public void setAdapter(List<?> data, int total, int itemLayout, int mainLayout) {
		removeAllViews();
		mPages.clear();
		mData = new ArrayList<Object>(data);
		mTotal = total;
		mItemLayout = itemLayout;
		mPageNo = 0;
		mPrePageNo = 0;

		// Inflated unattached and added first; the page is then added at index 0, beneath the
		// buttons in the frame's drawing order.
		View main = LayoutInflater.from(getContext()).inflate(mainLayout, this, false);
		addView(main);
		mLeftButton = main.findViewById(R.id.leftbutton);
		mRightButton = main.findViewById(R.id.rightbutton);

		ViewGroup page = getPage(0);
		// With no PageSizeListener, every direct child of the page counts as a cell.
		mPageSize = mPageSizeListener != null ? mPageSizeListener.getPageSize(page) : page.getChildCount();
		if (mPageSize <= 0) {
			mPageSize = 1;
		}
		addView(page, 0);
		bindPage(0);
		updateNavigateButtons();
	}

	/** Adds the next loaded items; the page shown is filled again. */
	public void appendData(List<?> data, int total) {
		mData.addAll(data);
		mTotal = total;
		if (!mPages.isEmpty()) {
			// Only the shown page is rebound; other cached pages get their new items when they are
			// turned to.
			bindPage(mPageNo);
		}
		updateNavigateButtons();
	}

	public int getTotalPage() {
		int count = Math.max(mTotal, mData.size());
		// Rounds up: 25 items in pages of 12 give (25 + 11) / 12 = 3 pages.
		return (count + mPageSize - 1) / mPageSize;
	}

	/** The page shown before the last page turn. */
	public int getPrePageNo() {
		return mPrePageNo;
	}

	protected int getPageNo() {
		return mPageNo;
	}

	protected int getPageSize() {
		return mPageSize;
	}

	/** The page view shown now, or null before setAdapter. */
	protected ViewGroup getCurrentPage() {
		return mPages.isEmpty() ? null : mPages.get(mPageNo);
	}

	private ViewGroup getPage(int pageNo) {
		while (mPages.size() <= pageNo) {
			mPages.add((ViewGroup) LayoutInflater.from(getContext()).inflate(mItemLayout, this, false));
		}
		return mPages.get(pageNo);
	}

	private void bindPage(int pageNo) {
		ViewGroup page = getPage(pageNo);
		for (int i = 0; i < mPageSize; i++) {
			// Cells whose item index reaches mData.size() are not passed to the listener: with 25
			// items and 12 per page, page 2 binds cell 0 only.
			if (pageNo * mPageSize + i < mData.size() && mListener != null) {
				mListener.setDataChanged(page, i, mPageSize, pageNo);
			}
		}
	}

	protected void updateNavigateButtons() {
		// Buttons show only while the pager holds focus, unless always-show is set, and each one
		// only if a page lies that way.
		boolean show = mAlwaysShowNavigateButton || hasFocus();
		if (mLeftButton != null) {
			mLeftButton.setVisibility(show && mPageNo > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		if (mRightButton != null) {
			mRightButton.setVisibility(show && mPageNo < getTotalPage() - 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** Focus comes back to the cell last left on this page, if the caller keeps one. */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, android.graphics.Rect previouslyFocusedRect) {
		ViewGroup page = getCurrentPage();
		// Only a remembered cell on the page now shown is used; otherwise the default search picks
		// a cell.
		if (mFocusView != null && mFocusView.focusView != null && page != null
				&& ViewUtil.isParentOf(page, mFocusView.focusView) && mFocusView.focusView.requestFocus()) {
			return true;
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		ViewGroup page = getCurrentPage();
		// Keys from views outside the shown page, or any key before setAdapter, go to normal
		// handling.
		if (page == null || !ViewUtil.isParentOf(page, v)) {
			return false;
		}
		int direction = FocusUtil.focusDirection(keyCode);
		if (direction == 0) {
			return false;
		}
		// If another cell of the page lies that way, the default focus move handles it; only keys
		// at the page edge go on.
		if (FocusFinder.getInstance().findNextFocus(page, v, direction) != null) {
			return false;
		}
		// Both the down and the up of an edge key are consumed, but only the down turns the page.
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		if (direction == View.FOCUS_LEFT) {
			if (!isLeftMost && mPageNo > 0) {
				if (down) {
					// Going left lands on the right end of the new page's row, hence FOCUS_RIGHT;
					// going right does the reverse.
					turnPage(v, mPageNo - 1, View.FOCUS_RIGHT);
				}
				return true;
			}
			// On the first page, or when isLeftMost is set, the key leaves the pager unless left
			// is locked.
			return mLockLeft;
		} else if (direction == View.FOCUS_RIGHT) {
			if (!isRightMost && mPageNo < getTotalPage() - 1) {
				if (down) {
					turnPage(v, mPageNo + 1, View.FOCUS_LEFT);
				}
				return true;
			}
			return mLockRight;
		} else if (direction == View.FOCUS_UP) {
			return mLockUp;
		}
		return mLockDown;
	}

	/**
	 * Shows page pageNo and focuses the cell across the page edge from v: going right the first
	 * cell of v's row (the last filled cell if that one is empty), going left the last cell of it.
	 * Rows are found on the full page of the two, which has been laid out.
	 */
	private void turnPage(View v, int pageNo, int rowEnd) {
		ViewGroup oldPage = getCurrentPage();
		// The path is taken from the old page while v is still attached to it.
		List<Integer> path = pathOf(oldPage, rowEnd == View.FOCUS_LEFT ? lastInRow(oldPage, v, rowEnd) : v);

		mPrePageNo = mPageNo;
		mPageNo = pageNo;
		ViewGroup page = getPage(pageNo);
		// Attached at index 0, beneath the buttons; the old page stays attached until focus has
		// moved.
		addView(page, 0);
		bindPage(pageNo);

		View focus = page;
		// pathOf lists indexes from the cell upward, so replaying them from the end descends from
		// the new page; this needs every page to share the item layout's structure.
		for (int i = path.size() - 1; i >= 0 && focus instanceof ViewGroup; i--) {
			focus = ((ViewGroup) focus).getChildAt(path.get(i));
		}
		if (focus != null && rowEnd == View.FOCUS_RIGHT) {
			focus = lastInRow(page, focus, rowEnd);
		}
		if (focus == null || !focus.requestFocus()) {
			// When no matching cell takes focus, the last focusable of the page in forward order
			// gets it.
			ArrayList<View> focusables = new ArrayList<View>();
			page.addFocusables(focusables, View.FOCUS_FORWARD);
			if (!focusables.isEmpty()) {
				focusables.get(focusables.size() - 1).requestFocus();
			}
		}
		// Removing the old page only after the new cell holds focus keeps focus from being cleared
		// along with the detached cell.
		removeView(oldPage);
		updateNavigateButtons();
	}

	private static View lastInRow(ViewGroup page, View v, int direction) {
		View next;
		while ((next = FocusFinder.getInstance().findNextFocus(page, v, direction)) != null) {
			v = next;
		}
		return v;
	}

	/** Child indexes from v up to (not including) ancestor. */
	private static List<Integer> pathOf(ViewGroup ancestor, View v) {
		List<Integer> path = new ArrayList<Integer>();
		// v must lie inside ancestor; otherwise the walk runs up to the top of the tree.
		while (v != ancestor && v.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) v.getParent();
			path.add(parent.indexOfChild(v));
			v = parent;
		}
		return path;
	}
}
