/*
 * Base adapter for the D-pad list. getView makes a row only for a new view: it inflates
 * getLayoutId's layout and stores createViewHolder's holder as the tag. On every call it binds the
 * item through that holder. The list registers itself through setListView and asks getSelectedRect
 * where to draw its selector.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an AmazonListView: keeps the items, inflates each row from getLayoutId and binds it
 * through the view holder createViewHolder gives (kept as the row's tag).
 */
public abstract class AmazonAdapter<T> extends AbstractAdapter<T> {

	/** Layout parameters an adapter may give a row; none of the adapters set any. */
	public static class LayoutParamsHolder {
	}

	protected Context mContext;
	protected List<T> mLocalData;
	/**
	 * Set by the list's setAdapter; null until then.
	 */
	private AmazonListView mListView;

	public AmazonAdapter(Context context) {
		this(context, new ArrayList<T>());
	}

	public AmazonAdapter(Context context, List<T> data) {
		mContext = context;
		// A null list becomes an empty one, so getCount never meets null.
		mLocalData = data == null ? new ArrayList<T>() : data;
	}

	protected abstract int getLayoutId(int position);

	protected abstract AbstractAdapter.ViewHolder<T> createViewHolder(int position);

	protected LayoutParamsHolder getLayoutParams(AmazonListView parent, View child, int position, boolean isSelected) {
		return null;
	}

	/** The part of the selected row that the list's selector frames, in the list's coordinates; null: none. */
	public Rect getSelectedRect(AmazonListView list, View child) {
		return null;
	}

	public AmazonListView getListView() {
		return mListView;
	}

	public void setListView(AmazonListView listView) {
		mListView = listView;
	}

	public void updateList(List<T> data) {
		updateList(data, true);
	}

	/** notify: whether the list rebinds its rows now. */
	public void updateList(List<T> data, boolean notify) {
		// The given list is kept, not copied, so later changes the caller makes show at the next
		// rebind.
		mLocalData = data == null ? new ArrayList<T>() : data;
		if (notify) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mLocalData.size();
	}

	@Override
	public T getItem(int position) {
		// Out-of-range positions give null instead of throwing, and getView passes that null on to
		// updateView.
		return position >= 0 && position < mLocalData.size() ? mLocalData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when items are inserted or removed.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbstractAdapter.ViewHolder<T> holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(getLayoutId(position), parent, false);
			holder = createViewHolder(position);
			holder.initView(position, convertView);
			convertView.setTag(holder);
		} else {
			// A reused view must carry a holder from this getView. The list only hands back rows
			// it got from the adapter for the same view type.
			holder = (AbstractAdapter.ViewHolder<T>) convertView.getTag();
		}
		holder.updateView(getItem(position), position, getCount());
		return convertView;
	}
}
