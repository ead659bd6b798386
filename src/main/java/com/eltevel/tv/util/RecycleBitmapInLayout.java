/*
 * Releases the bitmap memory of image views that have gone off screen.
 */
package com.eltevel.tv.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Frees the pictures of views that are no longer shown.
 */
public class RecycleBitmapInLayout {

	/** Takes the picture off the view and recycles its bitmap. */
	public static void recycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		// Detached before recycling, so the view never draws a recycled bitmap; the bitmap must
		// not be shown by any other view.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
