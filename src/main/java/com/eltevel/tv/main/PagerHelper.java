/*
 * Declares contracts only, with no behaviour: pages add and remove themselves as
 * PagerSelectListener on the dispatcher, and dispatchPageSelected is how the host passes on the
 * shown page's index.
 */
package com.eltevel.tv.main;

/**
 * Plumbing between the home pager and its page fragments.
 */
public class PagerHelper {

	/** The host of the pager: pages register here to hear which page is shown. */
	public interface PageListenerDispatcher {

		void addPagerListener(PagerSelectListener listener);

		void removePagerListener(PagerSelectListener listener);

		void dispatchPageSelected(int selectedPage);
	}

	/** A page of the pager: told its own index and, when the pager settles, the shown page. */
	public interface PagerSelectListener {

		void setPageIndex(int index);

		void onPageChanged(int newIndex);
	}
}
