/*
 * Builds the filter panel from a JSON answer and turns the entries chosen in it into an
 * IFilter.FilterResult for the activity. The constructor wires the reset button and starts the
 * first load, and the load callback rebuilds every row in setFilters. Each row's SaveStateFilter
 * remembers its chosen entry through setLastFocusView. getResult reads those entries back from the
 * view tags set in addRow, so a cell's tag must stay its {title, value} array.
 */
package com.eltevel.tv.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.fragment.IFilter;
import com.eltevel.tv.ui.fragment.SaveStateFilter;
import com.eltevel.vo.SearchResult;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The film library's filter panel: one row of tags per filter of the channel and a row of sorts.
 * A click on an entry selects it in its row and hands the choice of every row to the activity;
 * the reset button hands null (no filter).
 */
public class FilterManager {
	private static final String TAG = "FilterManager";

	private final FilmLibraryActivity mActivity;
	private final IFilter.OnFilterResultListener mListener;
	private final View mPanel;
	private final ViewGroup mRows;
	private final List<SaveStateFilter> mFilterRows = new ArrayList<SaveStateFilter>();
	private SaveStateFilter mSortRow;

	public FilterManager(FilmLibraryActivity activity) {
		mActivity = activity;
		// The activity supplies the views and the intent and also receives every result.
		mListener = activity;
		mPanel = activity.findViewById(R.id.filter_top_layout);
		mRows = (ViewGroup) activity.findViewById(R.id.filter);
		activity.findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset only marks each row's first entry as chosen and reports null; it leaves
				// the panel open.
				for (SaveStateFilter row : mFilterRows) {
					row.setLastFocusView(row.getChildAt(0));
				}
				if (mSortRow != null) {
					mSortRow.setLastFocusView(mSortRow.getChildAt(0));
				}
				mListener.onFilterResult(null);
			}
		});
		refreshFilter();
	}

	/** Loads the filters of the channel the activity shows (its intent's tag_id). */
	public void refreshFilter() {
		// The value is -1 when the intent carries no tag_id, and the request is still made with
		// it.
		int cid = mActivity.getIntent().getIntExtra("tag_id", -1);
		new HttpRequestManager().request(new HttpIntent(URLContainer.getFilmLibraryFilter(cid)),
				new IHttpRequest.IHttpRequestCallBack() {
					@Override
					public void onSuccess(HttpRequestManager httpRequestManager) {
						// Any exception from parsing or from building the rows is logged and not
						// rethrown.
						try {
							SearchResult.Result filters = JSON.parseObject(httpRequestManager.getDataString(),
									SearchResult.Result.class);
							setFilters(filters);
						} catch (Exception e) {
							Logger.e(TAG, "filters not readable: " + e);
						}
					}

					@Override
					public void onFailed(String failReason) {
						Logger.e(TAG, "filters not loaded: " + failReason);
					}
				});
	}

	private void setFilters(SearchResult.Result filters) {
		// Old rows are dropped before new ones are added, so a second load replaces the rows
		// instead of appending to them.
		mRows.removeAllViews();
		mFilterRows.clear();
		mSortRow = null;
		if (filters.filter != null) {
			for (SearchResult.Result.Filter f : filters.filter) {
				List<String[]> items = new ArrayList<String[]>();
				for (SearchResult.Result.Filter.Item item : f.items) {
					items.add(new String[] { item.title, item.value });
				}
				mFilterRows.add(addRow(f.cat, items));
			}
		}
		// No sort row is made when the answer has no sorts, and getResult then reports an empty
		// sort.
		if (filters.sort != null && filters.sort.size() > 0) {
			List<String[]> items = new ArrayList<String[]>();
			for (SearchResult.Result.Sort sort : filters.sort) {
				items.add(new String[] { sort.title, sort.value });
			}
			mSortRow = addRow(mActivity.getString(R.string.sort), items);
		}
	}

	/** A row named name of entries {title, value}; the first entry starts selected. */
	private SaveStateFilter addRow(String name, final List<String[]> items) {
		View rowView = LayoutInflater.from(mActivity).inflate(R.layout.layout_single_filter_container, mRows, false);
		((TextView) rowView.findViewById(R.id.list_item_title)).setText(name);
		final SaveStateFilter row = (SaveStateFilter) rowView.findViewById(R.id.content);
		row.setAdapter(new ArrayAdapter<String[]>(mActivity, R.layout.filter_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Every call makes a new cell and leaves convertView unused, so a cell's click
				// listener and tag match its position.
				View cell = LayoutInflater.from(mActivity).inflate(R.layout.filter_item, parent, false);
				TextView title = (TextView) cell.findViewById(R.id.title);
				title.setText(getItem(position)[0]);
				// The {title, value} array rides on the cell, which is how getResult reads a row's
				// choice.
				cell.setTag(getItem(position));
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						row.setLastFocusView(v);
						// A click reports the choice of every row at once, not just this one.
						mListener.onFilterResult(getResult());
					}
				});
				return cell;
			}
		});
		if (row.getChildCount() > 0) {
			row.setLastFocusView(row.getChildAt(0));
		}
		mRows.addView(rowView);
		return row;
	}

	/** Tag ids joined by ",", the sort value and the names chosen (tags first). */
	private IFilter.FilterResult getResult() {
		// Example: tag rows chose {"Drama","5"}, {"All",""} and {"Comedy","9"}, and the sort row
		// chose {"Newest","new"}. The filter is "5,9", the sort is "new" and the names are "Drama
		// Comedy Newest". Entries with an empty or null value are left out of both, but the sort's
		// name is added whatever its value.
		StringBuilder filter = new StringBuilder();
		StringBuilder desc = new StringBuilder();
		for (SaveStateFilter row : mFilterRows) {
			String[] item = (String[]) row.getLastFocusView().getTag();
			if (item[1] != null && item[1].length() > 0) {
				filter.append(filter.length() > 0 ? "," : "").append(item[1]);
				desc.append(desc.length() > 0 ? " " : "").append(item[0]);
			}
		}
		String sort = "";
		if (mSortRow != null) {
			String[] item = (String[]) mSortRow.getLastFocusView().getTag();
			sort = item[1];
			desc.append(desc.length() > 0 ? " " : "").append(item[0]);
		}
		return new IFilter.FilterResult(filter.toString(), sort, desc.toString());
	}

	/** Opens the panel with the focus on the first row's chosen entry. */
	public void showFilter() {
		mPanel.setVisibility(View.VISIBLE);
		if (mRows.getChildCount() > 0) {
			mRows.getChildAt(0).findViewById(R.id.content).requestFocus();
		} else {
			// With no rows loaded yet, the reset button takes the focus instead.
			mPanel.findViewById(R.id.filter_reset).requestFocus();
		}
	}

	/** Closes the panel; false when it was not open. */
	public boolean hideFilter() {
		if (mPanel.getVisibility() != View.VISIBLE) {
			return false;
		}
		mPanel.setVisibility(View.GONE);
		return true;
	}
}
