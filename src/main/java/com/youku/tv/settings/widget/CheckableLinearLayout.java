/*
 * Keeps a checked flag for a LinearLayout row and passes every change on to its direct children
 * that implement Checkable, so checking the row checks its checked text views; toggle goes through
 * setChecked, so it passes changes on too.
 */
package com.youku.tv.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A list row that a ListView in a choice mode can check; the check goes on to its checkable
 * children (the row's CheckedTextViews).
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean mChecked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;
		// Only direct children are visited; a Checkable nested deeper inside a child group is left
		// as it was.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof Checkable) {
				((Checkable) child).setChecked(checked);
			}
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}
}
