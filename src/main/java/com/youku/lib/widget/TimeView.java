/*
 * The same clock widget as TimeView_Simple, but inflated from the time layout instead of
 * time_simple.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.youku.lib.R;

public class TimeView extends TimeView_Simple {

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentRes() {
        return R.layout.time;
    }
}
