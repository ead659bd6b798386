// Stand-in for the base library's image worker (com.baseproject.image.ImageWorker): loads a URL
// into an ImageView through the shared Volley queue, decoded with the set sample size.
package com.baseproject.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baseproject.utils.Profile;

import java.util.Map;
import java.util.WeakHashMap;

public class ImageWorker {

	private static int sInSampleSize = 1;

	/** The URL each view waits for; an answer for an older URL is not shown. */
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();

	/** BitmapFactory's inSampleSize for the images loaded from now on. */
	public static void setInsampleSize(int inSampleSize) {
		sInSampleSize = inSampleSize;
	}

	public void loadImage(String url, ImageView imageView) {
		loadImage(url, imageView, null);
	}

	public void loadImage(final String url, final ImageView imageView, final ImageCallback callback) {
		mPending.put(imageView, url);
		final int inSampleSize = sInSampleSize;
		Profile.getRequestQueue().add(new Request<Bitmap>(Request.Method.GET, url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (callback != null) {
					callback.imageLoaded(null, url);
				}
			}
		}) {
			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = inSampleSize;
				Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
				if (bitmap == null) {
					return Response.error(new ParseError(response));
				}
				return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
			}

			@Override
			protected void deliverResponse(Bitmap bitmap) {
				if (url.equals(mPending.get(imageView))) {
					mPending.remove(imageView);
					imageView.setImageBitmap(bitmap);
				}
				if (callback != null) {
					callback.imageLoaded(bitmap, url);
				}
			}
		});
	}
}
