/*
 * Keeps a flag and the ellipsize mode in step, and reports the flag as focus so the single line of
 * text scrolls on a view that does not really hold focus.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls while its item is focused: setMarquee(true) starts the scrolling,
 * setMarquee(false) ends it with an ellipsis.
 */
public class MarqueeTextView extends TextView {

	private boolean mMarquee;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		// -1 repeats the marquee without end while it runs.
		setMarqueeRepeatLimit(-1);
	}

	public void setMarquee(boolean marquee) {
		// Returns early on an unchanged value, so setEllipsize is called only when the state
		// really changes.
		if (mMarquee == marquee) {
			return;
		}
		mMarquee = marquee;
		setEllipsize(marquee ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
	}

	/** TextView scrolls a marquee only for a focused or selected view. */
	@Override
	public boolean isFocused() {
		// While the flag is set the view reports itself as focused.
		return mMarquee || super.isFocused();
	}
}
