/*
 * Decodes each background resource only once, keeping its Drawable.ConstantState in a process-wide
 * map keyed by resource id; every call then builds a new Drawable over that shared state, and
 * entries are never removed.
 */
package com.youku.lib.image;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.youku.lib.YoukuTVBaseApplication;

/**
 * Large background pictures, loaded once per resource and shared: every caller gets its own
 * Drawable over the same picture.
 */
public class BitmapManager {

	private static final SparseArray<Drawable.ConstantState> sBackgrounds = new SparseArray<Drawable.ConstantState>();

	public static Drawable getBackgroundDrawable(int resId) {
		Drawable.ConstantState state = sBackgrounds.get(resId);
		if (state == null) {
			Drawable drawable = YoukuTVBaseApplication.mContext.getResources().getDrawable(resId);
			state = drawable.getConstantState();
			if (state == null) {
				// A drawable with no constant state cannot be shared, so it is handed back without
				// being cached and is loaded again on every call.
				return drawable;
			}
			sBackgrounds.put(resId, state);
		}
		return state.newDrawable(YoukuTVBaseApplication.mContext.getResources());
	}
}
