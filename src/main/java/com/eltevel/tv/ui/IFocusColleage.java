/*
 * Util keeps one saved view per colleague and finds a view's colleague by walking up its parents.
 * handleFocusKeyEvent takes a key event and the window. When the D-pad would move the focus from
 * one colleague into another, the target colleague's restoreFocus decides where the focus lands.
 */
package com.eltevel.tv.ui;

import android.os.Bundle;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.youku.lib.focuslayer.FocusUtil;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A group of focusable views ("colleague") that remembers which of its views had the focus and
 * gives it back when the D-pad leads into the group again.
 */
public interface IFocusColleage {

	void saveFocus(Bundle state);

	boolean restoreFocus();

	class Util {

		/** The last view saved per colleague. */
		private static final Map<IFocusColleage, View> sSaved = new WeakHashMap<IFocusColleage, View>();

		/** Saves view as the focus of its colleague, with the state the colleague restores from. */
		public static void saveFocus(View view, Bundle state) {
			IFocusColleage colleage = findColleage(view);
			if (colleage != null) {
				sSaved.put(colleage, view);
				colleage.saveFocus(state);
			}
		}

		public static void saveFocus(View view) {
			IFocusColleage colleage = findColleage(view);
			if (colleage != null) {
				sSaved.put(colleage, view);
			}
		}

		public static View getSavedFocusViewFromColleage(IFocusColleage colleage) {
			return sSaved.get(colleage);
		}

		/**
		 * For a D-pad key that leads the focus into another colleague, lets that colleague restore
		 * its focus; false leaves the key to the default handling.
		 */
		public static boolean handleFocusKeyEvent(KeyEvent event, Window window) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return false;
			}
			int direction = FocusUtil.focusDirection(event.getKeyCode());
			// A 0 from FocusUtil.focusDirection ends the handling, as a key up does.
			if (direction == 0) {
				return false;
			}
			View focused = window.getDecorView().findFocus();
			if (focused == null) {
				return false;
			}
			View next = FocusFinder.getInstance().findNextFocus((ViewGroup) window.getDecorView(), focused, direction);
			IFocusColleage colleage = findColleage(next);
			// A null next view has no colleague, and moves inside one colleague are left to the
			// default search.
			if (colleage == null || colleage == findColleage(focused)) {
				return false;
			}
			return colleage.restoreFocus();
		}

		private static IFocusColleage findColleage(View view) {
			// Starts at the view itself and stops at the first parent that is not a View, such as
			// the window root; a null view gives null.
			Object v = view;
			while (v instanceof View) {
				if (v instanceof IFocusColleage) {
					return (IFocusColleage) v;
				}
				v = ((View) v).getParent();
			}
			return null;
		}
	}
}
