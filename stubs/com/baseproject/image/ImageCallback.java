// Stand-in for the base library's image callback (com.baseproject.image.ImageCallback).
package com.baseproject.image;

import android.graphics.Bitmap;

public interface ImageCallback {

	/** Called on the main thread; bitmap is null when the image could not be loaded. */
	void imageLoaded(Bitmap bitmap, String imageUrl);
}
