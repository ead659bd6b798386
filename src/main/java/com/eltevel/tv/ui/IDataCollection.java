/*
 * Contract only, typed by the item T shown and the value U handed to click listeners. An
 * implementor takes its data and the activity. It reports clicks, requests to move the focus to
 * the right-hand pane, focus changes of left-hand entries and next-page needs through the
 * listeners set here.
 */
package com.eltevel.tv.ui;

import android.view.View;

import com.eltevel.tv.ui.activity.FilmLibraryActivity;

import java.util.List;

/**
 * A film-library pane showing a list of T; clicks on its entries hand over a U.
 */
public interface IDataCollection<T, U> {

	void setData(List<T> data);

	void appendData(List<T> data);

	void setOnDataClickListener(OnDataClickListener<U> listener);

	void setRightTakeFocusListener(RightTakeFocusListener listener);

	void setOnLeftFocusChangeListener(onLeftFocusChangeListener listener);

	void setOnShoudGoNextPageListener(SubChannelModule.shouldGoNextPageListener listener);

	void setActivity(FilmLibraryActivity activity);

	/** Back to the top of the pane, for new data. */
	void refereshRightListView();

	interface OnDataClickListener<T> {
		void onDataClick(T data, int position);
	}

	/** The pane asks for the focus to go to the right-hand pane. */
	interface RightTakeFocusListener {
		void RightTakeFocusListener();
	}

	/** An entry of the left-hand pane took the focus. */
	interface onLeftFocusChangeListener {
		void onLeftFocusChangeListener(View view);
	}
}
