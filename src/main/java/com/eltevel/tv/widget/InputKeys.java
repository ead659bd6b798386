/*
 * Builds an on-screen keyboard in code and sends its key presses to one listener. The constructor
 * lays the characters of KEYS out six to a row, then adds two rows of function keys, and every key
 * reports clicks and focus to this view. onClick tells the function keys apart by identity against
 * the stored fields; any other key passes on its label. onFocusChange keeps mSavedFocus on the
 * last key focused, and restoreFocus gives focus back to it.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltevel.tv.R;

/**
 * The on-screen keyboard of the search screen: rows of letter and digit keys, then the clear,
 * delete, blank, Chinese and search keys. Clicks go to the KeyFunctionListener. It remembers the
 * key that had focus last (or the one given to saveFocus) and gives focus back to it.
 */
public class InputKeys extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener {

	public interface KeyFunctionListener {
		void onSearchClicked();

		/**
		 * Gets the label of a character key; the other callbacks carry no data.
		 */
		void onOtherKeyClicked(String s);

		void onDeleteClicked();

		void onClearClicked();

		void onChineseClicked();

		void onBlankClicked();
	}

	/**
	 * Each character becomes one key, in this order; 36 characters at COLUMNS per row give six
	 * full rows.
	 */
	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
	private static final int COLUMNS = 6;

	private KeyFunctionListener mListener;
	private View mClearKey;
	private View mDeleteKey;
	private View mBlankKey;
	private View mChineseKey;
	private View mSearchKey;
	private View mSavedFocus;

	public InputKeys(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length(); i++) {
			// A new row starts at i = 0, 6, 12 and so on, so i = 7 lands in the second row.
			if (i % COLUMNS == 0) {
				row = addRow();
			}
			// Inflated against the row without attaching it, so the row's layout params apply
			// while addKey does the adding.
			TextView key = (TextView) inflater.inflate(R.layout.item_input_keys, row, false);
			key.setText(KEYS.substring(i, i + 1));
			addKey(row, key);
		}
		// The function keys follow the character rows: clear, delete and blank on one row, Chinese
		// and search on the last.
		row = addRow();
		mClearKey = addFunctionKey(inflater, row, R.string.search_key_clear);
		mDeleteKey = addFunctionKey(inflater, row, R.string.search_key_delete);
		mBlankKey = addFunctionKey(inflater, row, R.string.search_key_blank);
		row = addRow();
		mChineseKey = addFunctionKey(inflater, row, R.string.search_key_chinese);
		mSearchKey = addFunctionKey(inflater, row, R.string.search);
		// Defaults the saved focus to the first key of the first row, so restoreFocus has a target
		// before any key has been focused.
		mSavedFocus = ((LinearLayout) getChildAt(0)).getChildAt(0);
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	/**
	 * text is a string resource id; the key is returned so the constructor can keep it for the
	 * identity checks in onClick.
	 */
	private View addFunctionKey(LayoutInflater inflater, LinearLayout row, int text) {
		TextView key = (TextView) inflater.inflate(R.layout.item_input_function_keys, row, false);
		key.setText(text);
		addKey(row, key);
		return key;
	}

	/**
	 * Every key, character or function, gets this view as its click and focus listener, which
	 * onClick and onFocusChange rely on.
	 */
	private void addKey(LinearLayout row, View key) {
		key.setOnClickListener(this);
		key.setOnFocusChangeListener(this);
		row.addView(key);
	}

	public void setKeyFunctionHandler(KeyFunctionListener listener) {
		mListener = listener;
	}

	public View getSearchKey() {
		return mSearchKey;
	}

	/** The key restoreFocus gives focus to. */
	public void saveFocus(View key) {
		mSavedFocus = key;
	}

	public void restoreFocus() {
		// Null only after saveFocus(null), since the constructor sets a default.
		if (mSavedFocus != null) {
			mSavedFocus.requestFocus();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus changes nothing, so the last focused key stays saved after focus leaves the
		// keyboard.
		if (hasFocus) {
			mSavedFocus = v;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that come before a listener is set are dropped.
		if (mListener == null) {
			return;
		}
		if (v == mSearchKey) {
			mListener.onSearchClicked();
		} else if (v == mDeleteKey) {
			mListener.onDeleteClicked();
		} else if (v == mClearKey) {
			mListener.onClearClicked();
		} else if (v == mChineseKey) {
			mListener.onChineseClicked();
		} else if (v == mBlankKey) {
			mListener.onBlankClicked();
		} else {
			// Any key not matched above is a character key, and its one-letter label is passed on,
			// for example "Q".
			mListener.onOtherKeyClicked(((TextView) v).getText().toString());
		}
	}
}
