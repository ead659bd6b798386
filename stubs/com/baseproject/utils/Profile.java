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
	/** The application the queue was made for. */
	private static Context sQueueContext;

	/**
	 * The Volley queue that the image classes share, made on first use. A new application (each
	 * test's, under Robolectric, whose main loop drops the old one's pending answers) gets a new
	 * queue and loader, so no load waits on an answer that was dropped.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (sRequestQueue == null || sQueueContext != mContext) {
			if (sRequestQueue != null) {
				sRequestQueue.stop();
			}
			sRequestQueue = Volley.newRequestQueue(mContext);
			sQueueContext = mContext;
			sImageLoader = null;
		}
		return sRequestQueue;
	}

	public static synchronized ImageLoader getImageLoader() {
		RequestQueue queue = getRequestQueue();
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader(queue);
		}
		return sImageLoader;
	}
}
