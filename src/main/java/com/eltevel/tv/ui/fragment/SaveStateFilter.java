/*
 * Implements a horizontal grid that keeps left/right D-pad navigation inside itself and remembers
 * one selected child. On a left or right key-down, after the grid's normal handling, it asks
 * FocusFinder for the next view in that direction and consumes the key when no descendant is
 * found. On attach, every nested ViewGroup is made to merge its children's drawable states.
 * setLastFocusView marks one child selected. requestFocus then sends focus to mSavedView first,
 * then to that child, and only otherwise to the normal search; cleanBeforeClose clears the
 * selection.
 */
package com.eltevel.tv.ui.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.eltevel.tv.R;

public class SaveStateFilter extends BogusHorizontalGridView {
    private static final String TAG = SaveStateFilter.class.getSimpleName();

    public static final int COLOR_SELECTED = 0xFFFFFFFF;

    /** 保存的View */
    private View mLastFocusView;
    /**
     * Takes priority over mLastFocusView in requestFocus whenever it is non-null.
     */
    public View mSavedView;

    public SaveStateFilter(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SaveStateFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SaveStateFilter(Context context) {
        super(context);
        init();
    }

    void init() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass handles the key first, so the grid can still move focus internally; the
        // result is then OR-ed with the edge check.
        boolean ret = super.dispatchKeyEvent(event);
        int keycode = event.getKeyCode();
        if (keycode == KeyEvent.KEYCODE_DPAD_LEFT
                || keycode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Only key-down is checked, so the matching key-up passes through unchanged.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                ret |= commonKeyEvent(event);
            }
        }
        return ret;

    }

    // Consumes the key when focus would leave this view
    private boolean commonKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int direction;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            direction = View.FOCUS_LEFT;
        } else {
            direction = View.FOCUS_RIGHT;
        }
        View lastFocusedview = this.findFocus();
        FocusFinder focusFinder = FocusFinder.getInstance();
        // The search is rooted at this grid. At an edge, with no candidate, it returns null,
        // isParentOf gives false, and the key is consumed so focus cannot leave.
        View nextFocus = focusFinder.findNextFocus(this, lastFocusedview,
                direction);

        boolean ret = false;
        if (isParentOf(this, nextFocus) == false) {
            ret = true;
        }
        return ret;
    }

    /**
     * Walks up the parent chain recursively, so any ancestor counts, not only the direct parent.
     * For example, an item inside a row inside this grid gives false at the row, then true at the
     * grid. It returns false on null input or when the chain ends at a non-View parent.
     */
    public static boolean isParentOf(ViewGroup parent, View /*nullable*/ child) {
        if (parent == null || child == null) {
            return false;
        }
        ViewParent result;
        boolean ret = false;

        result = child.getParent();
        if (result != null) {
            if (result instanceof View) {
                if (parent == result) {
                    ret = true;
                } else {
                    ret = isParentOf(parent, (View) result);
                }
            }
        }
        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only children present at attach time are covered; children added later are not
        // traversed.
        traverse(this);
    }

    // 遍历
    private void traverse(ViewGroup v) {
        // Makes this group's drawable state include its children's states, such as focused.
        v.setAddStatesFromChildren(true);
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                traverse((ViewGroup)child);
            }
        }
    }

    /**
     * The view must be non-null, since it is marked selected unconditionally. Passing the current
     * view again leaves it selected.
     */
    public void setLastFocusView(View view) {
        if (mLastFocusView != view && mLastFocusView != null) {
            mLastFocusView.setSelected(false);
            View title = mLastFocusView.findViewById(R.id.title);
            if (title != null && title instanceof TextView) {
            }

        }
        // Replaces the previous view after it was deselected, so at most one view tracked here is
        // selected.
        mLastFocusView = view;
        mLastFocusView.setSelected(true);
        View title = mLastFocusView.findViewById(R.id.title);
        if (title != null && title instanceof TextView) {
        }
    }

    public View getLastFocusView() {
        return mLastFocusView;
    }

    void updateBackgroudBasedOnChildState() {
        if (hasFocus()) {

        }
        // The normal background is applied whether or not the grid has focus.
        int resId = R.drawable.film_lib_filter_item_normal;
        setBackgroundResource(resId);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Reports true when delegating to a saved view, regardless of whether that view actually
        // took focus.
        boolean ret = true;
        if (mSavedView != null) {
            mSavedView.requestFocus();
        } else if (mLastFocusView != null) {
            mLastFocusView.requestFocus();
        } else {
            ret = super.requestFocus(direction, previouslyFocusedRect);
        }
        return ret;
    }

    public void cleanBeforeClose() {
        if (mLastFocusView != null) {
            mLastFocusView.setSelected(false);
            View title = mLastFocusView.findViewById(R.id.title);
            if (title != null && title instanceof TextView) {
            }
        }
        // After this, requestFocus goes to mSavedView if set, otherwise to the default search.
        mLastFocusView = null;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }



}
