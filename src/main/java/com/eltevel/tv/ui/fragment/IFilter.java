/*
 * Declares the callback and the value object through which a film-library filter reports a choice.
 */
package com.eltevel.tv.ui.fragment;

/**
 * The film-library filter: a choice of tags and a sort, handed to a listener.
 */
public interface IFilter {

	interface OnFilterResultListener {
		void onFilterResult(FilterResult result);
	}

	class FilterResult {
		/**
		 * All fields are final, so a result passed to several listeners cannot be changed by one
		 * of them.
		 */
		private final String mFilter;
		private final String mSort;
		private final String mFilterDesc;

		/**
		 * @param filter the chosen tag ids, comma-separated ("" for all)
		 * @param sort the chosen sort value
		 * @param filterDesc the names of the choice, for the screen
		 */
		public FilterResult(String filter, String sort, String filterDesc) {
			mFilter = filter;
			mSort = sort;
			mFilterDesc = filterDesc;
		}

		public String getFilter() {
			return mFilter;
		}

		public String getSort() {
			return mSort;
		}

		public String getFilterDesc() {
			return mFilterDesc;
		}
	}
}
