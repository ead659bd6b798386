/*
 * Walks view trees, down or up: it collects views by tag, finds an ancestor by id and tests
 * containment.
 */
package com.eltevel.tv.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches in view trees.
 */
public class ViewUtil {

	/** The names of the view's drawable states, for logs. */
	public static String getDrawableState(View view) {
		StringBuilder sb = new StringBuilder();
		for (int state : view.getDrawableState()) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Each state value is an attribute id, so its entry name reads like "state_focused".
			sb.append(view.getResources().getResourceEntryName(state));
		}
		return sb.toString();
	}

	/** The view and its descendants, in tree order, that carry a tag under tagId. */
	public static List<View> findViewsWithTagId(View root, int tagId) {
		List<View> result = new ArrayList<View>();
		collectWithTagId(root, tagId, result);
		return result;
	}

	/**
	 * Pre-order recursion: a parent is added before its children, which gives tree order.
	 */
	private static void collectWithTagId(View view, int tagId, List<View> result) {
		if (view.getTag(tagId) != null) {
			result.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectWithTagId(group.getChildAt(i), tagId, result);
			}
		}
	}

	/** Adds the view and its descendants, in tree order, whose tag equals tag. */
	public static void findViewsWithTag(View root, ArrayList<View> result, String tag) {
		// tag must not be null; views whose tag is not an equal String are skipped.
		if (tag.equals(root.getTag())) {
			result.add(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				findViewsWithTag(group.getChildAt(i), result, tag);
			}
		}
	}

	/** The nearest ancestor of view with the given id, or null. */
	public static View findParentWithId(View view, int id) {
		// Starts at the parent, so the view's own id is never matched; the walk ends at the root,
		// whose parent is not a View.
		ViewParent parent = view.getParent();
		while (parent instanceof View) {
			if (((View) parent).getId() == id) {
				return (View) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/** Whether view lies inside parent. */
	public static boolean isParentOf(View parent, View view) {
		// Returns false when view and parent are the same view, since only ancestors are tested.
		if (view == null) {
			return false;
		}
		ViewParent p = view.getParent();
		while (p instanceof View) {
			if (p == parent) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}
}
