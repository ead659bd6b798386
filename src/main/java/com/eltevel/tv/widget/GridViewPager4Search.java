/*
 * Shows search-result albums page by page and acts on focus moving among their cells. A cell that
 * gains focus with nothing focusable above it in the current page makes the handler hear
 * onScrollToTop. A cell that loses focus has its view and its index across all pages written into
 * the pager's focus view. Both branches then refresh the navigate buttons.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;
import android.view.ViewGroup;

import com.eltevel.tv.util.ViewUtil;
import com.eltevel.vo.SearchResult;

import java.util.ArrayList;

/**
 * The album pager of the search results. Its cells also pass their focus changes to it: a cell of
 * the top row taking focus tells the ScrollEventHandler, and a cell losing it is remembered in the
 * focus view.
 */
public class GridViewPager4Search extends GridViewPager implements View.OnFocusChangeListener {

	public interface ScrollEventHandler {
		void onScrollToTop();
	}

	private ScrollEventHandler mScrollEventHandler;

	public GridViewPager4Search(Context context) {
		super(context);
	}

	public GridViewPager4Search(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewPager4Search(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollEventHandler(ScrollEventHandler handler) {
		mScrollEventHandler = handler;
	}

	/**
	 * The whole list size is passed as the count, so every album gets a cell; a null list throws
	 * here.
	 */
	public void setAdapter(ArrayList<SearchResult.Result.Album> albums, int itemLayout, int mainLayout) {
		setAdapter(albums, albums.size(), itemLayout, mainLayout);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		ViewGroup page = getCurrentPage();
		// Events from views outside the shown page are dropped, which also keeps the parent walk
		// below from climbing past the page.
		if (page == null || !ViewUtil.isParentOf(page, v)) {
			return;
		}
		if (hasFocus) {
			// A null result when searching upward inside the page means no focusable view lies
			// above v, so v sits in the top row.
			if (mScrollEventHandler != null && FocusFinder.getInstance().findNextFocus(page, v, View.FOCUS_UP) == null) {
				mScrollEventHandler.onScrollToTop();
			}
		} else if (getFocusView() != null) {
			// Climbs from the view, which may sit inside a cell, up to the page's direct child,
			// whose child index is the cell's place on the page.
			View cell = v;
			while (cell.getParent() != page) {
				cell = (View) cell.getParent();
			}
			getFocusView().focusView = v;
			// With page number 2, page size 12 and the cell at child index 5, the index is 2 * 12
			// + 5 = 29.
			getFocusView().selectIndex = getPageNo() * getPageSize() + page.indexOfChild(cell);
		}
		updateNavigateButtons();
	}
}
