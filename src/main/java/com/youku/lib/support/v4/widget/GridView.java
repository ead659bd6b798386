/*
 * Adapts the framework grid's listener calls to this package's listener types: each setter wraps
 * the given listener in a framework listener that forwards every call, with this view as the
 * parent.
 */
package com.youku.lib.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * The framework's GridView, whose item listeners are the ones of this package's AdapterView.
 */
public class GridView extends android.widget.GridView implements AdapterView<ListAdapter> {

	public GridView(Context context) {
		super(context);
	}

	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This is an overload, not an override, because the parameter type differs; the inherited
	 * setter still takes framework listeners and replaces this wrapper if it is called later.
	 */
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		super.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(GridView.this, view, position, id);
			}
		});
	}

	public void setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
		super.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
				listener.onItemSelected(GridView.this, view, position, id);
			}

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> parent) {
				// Losing the selection is forwarded too, again with this view as the parent.
				listener.onNothingSelected(GridView.this);
			}
		});
	}
}
