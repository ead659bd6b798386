/*
 * Text view that joins the focus-saving scheme without keeping state: saveFocus ignores the
 * bundle, and restoreFocus just asks for focus and returns whether it got it.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

public class FocusColleageTextView extends TextView implements IFocusColleage {
	
	public FocusColleageTextView(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public FocusColleageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FocusColleageTextView(Context context) {
		super(context);
	}
	
	@Override
	public void saveFocus(Bundle b) {
	}
	
	@Override
	public boolean restoreFocus() {
		return requestFocus();
	}
	
}
