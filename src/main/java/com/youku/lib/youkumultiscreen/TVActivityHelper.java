/*
 * Keeps a static list of open activities, in creation order, so that every screen can be closed at
 * once.
 */
package com.youku.lib.youkumultiscreen;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens, in the order they were created; TVBaseActivity adds and removes each.
 */
public class TVActivityHelper {

	private static final List<Activity> sActivities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		sActivities.add(activity);
	}

	public static void remove(Activity activity) {
		sActivities.remove(activity);
	}

	/** Finishes every open screen, the newest first. */
	public static void exitAll() {
		while (!sActivities.isEmpty()) {
			// Each activity is removed before finish is called, so the loop always ends, and a
			// later remove of the same activity finds nothing and leaves the list unchanged.
			Activity activity = sActivities.remove(sActivities.size() - 1);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
