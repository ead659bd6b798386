/*
 * Declares listener types shaped like the framework's, but taking this interface as the parent, so
 * a widget that extends a framework view can hand itself to these listeners.
 */
package com.youku.lib.support.v4.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * A view whose children come from an Adapter, with item listeners that are handed this view.
 */
public interface AdapterView<T extends Adapter> {

	interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
