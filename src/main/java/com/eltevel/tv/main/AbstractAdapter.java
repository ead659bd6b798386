/*
 * Sets the two-step row binding contract: a holder is made and initView runs once per new row
 * view, then updateView runs on every bind.
 */
package com.eltevel.tv.main;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * Base of the list adapters whose rows are bound through a view holder.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

	/**
	 * Binds one row view: initView finds the child views once, updateView fills them with an item.
	 */
	public interface ViewHolder<T> {

		void initView(int position, View convertView);

		void updateView(T item, int position, int count);
	}
}
