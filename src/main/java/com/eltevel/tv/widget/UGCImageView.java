/*
 * A NetworkImageView whose image URL waits in a view tag until the caller chooses to load or drop
 * the image.
 */
package com.eltevel.tv.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;

/**
 * The thumbnail of a video search result. Its URL is kept in the tag search_ugc_image_url, so the
 * image can be loaded when its row comes near (requestImage) and let go when it moves away
 * (removeImage).
 */
public class UGCImageView extends NetworkImageView {

	public UGCImageView(Context context) {
		super(context);
	}

	public UGCImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UGCImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void requestImage() {
		// The tag must be set by whoever binds the row; without it this call does nothing and the
		// current image stays.
		Object url = getTag(R.id.search_ugc_image_url);
		if (url != null) {
			// The view's current width and height go along with the URL; before layout both are 0.
			setImageUrl(url.toString(), getWidth(), getHeight());
		}
	}

	public void removeImage() {
		// The tag is left in place, so a later requestImage loads the same URL again.
		setImageUrl(null);
	}
}
