/*
 * Network-loaded image view that draws as its parent does, but catches any exception thrown while
 * drawing. A bad bitmap then costs one frame instead of crashing the app.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.baseproject.volley.toolbox.NetworkImageView;

public class YoukuImageView extends NetworkImageView {
    
    private static final String TAG = "YoukuImageView";
    
    public YoukuImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public YoukuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public YoukuImageView(Context context) {
        super(context);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e(TAG, "!!==!! trying to use a recycled bitmap");
            e.printStackTrace();
        }
        
    }
    
}
