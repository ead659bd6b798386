// Stand-in for the base library's Volley fork (com.baseproject.volley.toolbox.ImageLoader): hands
// on to Volley's ImageLoader with a memory cache, and adds the fork's fade-in flag.
package com.baseproject.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.baseproject.volley.VolleyError;

public class ImageLoader {

	private static final int FADE_IN_TIME_MS = 200;

	private final com.android.volley.toolbox.ImageLoader mLoader;

	public ImageLoader(RequestQueue queue) {
		// An eighth of the heap, counted in bytes.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mLoader = new com.android.volley.toolbox.ImageLoader(queue, new com.android.volley.toolbox.ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
		// Answers are handed on at the next pass of the main loop, not batched over 100 ms.
		mLoader.setBatchedResponseDelay(0);
	}

	/** Sets the bitmap, fading it in from transparent when fadeIn is set. */
	public static void setImageBitmap(boolean fadeIn, ImageView view, Bitmap bitmap) {
		if (fadeIn) {
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(view.getResources(), bitmap) });
			view.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME_MS);
		} else {
			view.setImageBitmap(bitmap);
		}
	}

	/**
	 * Loads the URL, decoded to at most maxWidth x maxHeight (0: no limit), as Volley's get does.
	 * fadIn asks that a bitmap which had to come from the network be faded in (see
	 * ImageContainer.isFadIn). Every caller passes null as the last argument, which the stand-in
	 * has no use for.
	 */
	public ImageContainer get(String requestUrl, final ImageListener listener, int maxWidth, int maxHeight,
			final boolean fadIn, String unused) {
		final ImageContainer container = new ImageContainer();
		mLoader.get(requestUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {
			@Override
			public void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
				container.mContainer = response;
				container.mFadIn = fadIn && !isImmediate;
				listener.onResponse(container, isImmediate);
			}

			@Override
			public void onErrorResponse(com.android.volley.VolleyError error) {
				listener.onErrorResponse(new VolleyError(error));
			}
		}, maxWidth, maxHeight);
		return container;
	}

	public class ImageContainer {

		private com.android.volley.toolbox.ImageLoader.ImageContainer mContainer;
		private boolean mFadIn;

		public Bitmap getBitmap() {
			return mContainer.getBitmap();
		}

		/** True when the bitmap came from the network and a fade-in was asked for. */
		public boolean isFadIn() {
			return mFadIn;
		}

		String getRequestUrl() {
			return mContainer.getRequestUrl();
		}

		void cancelRequest() {
			mContainer.cancelRequest();
		}
	}

	public interface ImageListener {

		void onErrorResponse(VolleyError error);

		void onResponse(ImageContainer response, boolean isImmediate);
	}
}
