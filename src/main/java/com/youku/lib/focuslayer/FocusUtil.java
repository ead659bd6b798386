/*
 * Steers D-pad focus between groups of views. A group is the nearest ancestor carrying a tag under
 * VIEW_ID_MARK_FOCUS_COLLEAGE; saveFocus stores a view on its group under TAG_RESTORE_FOCUS_VIEW.
 * handleFocusKeyEvent, called with each key event, lets the platform's FocusFinder pick the next
 * view, then sends focus to the stored view when that pick lies in a different group. A next-focus
 * id of VIEW_ID_MY_SELF keeps focus where it is.
 */
package com.youku.lib.focuslayer;

import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.youku.lib.R;

/**
 * D-pad focus between groups of views ("colleagues"). A group is a view tagged with
 * VIEW_ID_MARK_FOCUS_COLLEAGE; saveFocus remembers a view as its group's focus, and when the
 * D-pad leads into another group, focus goes back to the view that group remembers. A view whose
 * next-focus id in a direction is VIEW_ID_MY_SELF keeps the focus on that key.
 */
public class FocusUtil {

	/**
	 * Used as a tag key; any non-null tag under it marks a group.
	 */
	public static final int VIEW_ID_MARK_FOCUS_COLLEAGE = R.id.VIEW_ID_MARK_FOCUS_COLLEAGE;
	public static final int VIEW_ID_MY_SELF = R.id.VIEW_ID_MY_SELF;

	/**
	 * Call on focus changes so the group remembers the view; a view in no group is ignored.
	 */
	public static void saveFocus(View view) {
		View colleage = findColleage(view);
		if (colleage != null) {
			// Holds a reference to the view, replacing any earlier one.
			colleage.setTag(R.id.TAG_RESTORE_FOCUS_VIEW, view);
		}
	}

	/** Moves the focus for a D-pad key; false when the key is left to the default handling. */
	public static boolean handleFocusKeyEvent(KeyEvent event, Window window) {
		// Only key-down events act; key repeats are also ACTION_DOWN, so a held key keeps moving
		// the focus.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		View focused = window.getDecorView().findFocus();
		if (focused == null) {
			return false;
		}
		int direction = focusDirection(event.getKeyCode());
		if (direction == 0) {
			return false;
		}
		// Returning true consumes the key, so focus stays on the view.
		if (nextFocusId(focused, direction) == VIEW_ID_MY_SELF) {
			return true;
		}
		// Searches the whole window from the focused view, as the default handling would.
		View next = FocusFinder.getInstance().findNextFocus((ViewGroup) window.getDecorView(), focused, direction);
		if (next == null) {
			return false;
		}
		View colleage = findColleage(next);
		// Moves inside one group, or into a view outside any group, are left to the default
		// handling.
		if (colleage == null || colleage == findColleage(focused)) {
			return false;
		}
		Object saved = colleage.getTag(R.id.TAG_RESTORE_FOCUS_VIEW);
		if (saved instanceof View) {
			View restore = (View) saved;
			// The stored view must still be visible, still inside the group and able to take
			// focus; otherwise the default move goes ahead.
			if (restore.isShown() && isInside(restore, colleage) && restore.requestFocus()) {
				return true;
			}
		}
		return false;
	}

	/** The View.FOCUS_* direction of a D-pad key, 0 for any other key. */
	public static int focusDirection(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return View.FOCUS_UP;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return View.FOCUS_DOWN;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return View.FOCUS_LEFT;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return View.FOCUS_RIGHT;
		default:
			return 0;
		}
	}

	/**
	 * FOCUS_RIGHT and any other value fall through to the right id.
	 */
	private static int nextFocusId(View view, int direction) {
		switch (direction) {
		case View.FOCUS_UP:
			return view.getNextFocusUpId();
		case View.FOCUS_DOWN:
			return view.getNextFocusDownId();
		case View.FOCUS_LEFT:
			return view.getNextFocusLeftId();
		default:
			return view.getNextFocusRightId();
		}
	}

	/**
	 * Walks up the parents to the first tagged view, the view itself included; null past the root.
	 */
	private static View findColleage(View view) {
		View v = view;
		while (v != null) {
			if (v.getTag(VIEW_ID_MARK_FOCUS_COLLEAGE) != null) {
				return v;
			}
			ViewParent parent = v.getParent();
			v = parent instanceof View ? (View) parent : null;
		}
		return null;
	}

	/**
	 * True when ancestor is the view itself or one of its parents.
	 */
	private static boolean isInside(View view, View ancestor) {
		View v = view;
		while (v != null) {
			if (v == ancestor) {
				return true;
			}
			ViewParent parent = v.getParent();
			v = parent instanceof View ? (View) parent : null;
		}
		return false;
	}
}
