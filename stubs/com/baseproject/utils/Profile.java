// Stand-in for the base library's global settings (com.baseproject.utils.Profile): the
// application context and the shared image loader built on Volley.
package com.baseproject.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baseproject.volley.toolbox.ImageLoader;

public class Profile {

	/** The application context; the application sets it when it starts. */
	public static Context mContext;

	private static RequestQueue sRequestQueue;
	private static ImageLoader sImageLoader;

	/** The Volley queue that the image classes share, made on first use. */
	public static synchronized RequestQueue getRequestQueue() {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(mContext);
		}
		return sRequestQueue;
	}

	public static synchronized ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(getRequestQueue());
		}
		return sImageLoader;
	}
}
