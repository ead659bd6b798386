// Stand-in for the base library's Volley fork (com.baseproject.volley.toolbox.NetworkImageView):
// an ImageView that loads its URL through the shared loader (Profile.getImageLoader()).
package com.baseproject.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;

public class NetworkImageView extends ImageView {

	private String mUrl;
	private int mDefaultImageId;
	private boolean mFadIn = true;
	private boolean mReset;
	private ImageLoader.ImageContainer mImageContainer;

	public NetworkImageView(Context context) {
		super(context);
	}

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Whether an image that has to come from the network fades in (the default). */
	public void setFadIn(boolean fadIn) {
		mFadIn = fadIn;
	}

	/** Shown while an image loads, and when the URL is cleared. */
	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public String getUrl() {
		return mUrl;
	}

	/** True after resetOldRequest, until the next setImageUrl. */
	public boolean isReset() {
		return mReset;
	}

	/** Drops the load in progress, so that its image never replaces the one shown now. */
	public void resetOldRequest() {
		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		mReset = true;
	}

	public void setImageUrl(String url) {
		setImageUrl(url, 0, 0);
	}

	/**
	 * Loads the URL, decoded to at most maxWidth x maxHeight (0: no limit). The same URL as the
	 * load in progress or done is left alone; null or "" clears the image.
	 */
	public void setImageUrl(String url, int maxWidth, int maxHeight) {
		mReset = false;
		if (mImageContainer != null) {
			if (mImageContainer.getRequestUrl().equals(url)) {
				return;
			}
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}
		mUrl = url;
		if (TextUtils.isEmpty(url)) {
			if (mDefaultImageId != 0) {
				setImageResource(mDefaultImageId);
			} else {
				setImageBitmap(null);
			}
			return;
		}
		mImageContainer = Profile.getImageLoader().get(url, new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				Bitmap bitmap = response.getBitmap();
				if (bitmap != null) {
					ImageLoader.setImageBitmap(response.isFadIn(), NetworkImageView.this, bitmap);
				} else if (mDefaultImageId != 0) {
					setImageResource(mDefaultImageId);
				}
			}
		}, maxWidth, maxHeight, mFadIn, null);
	}
}
