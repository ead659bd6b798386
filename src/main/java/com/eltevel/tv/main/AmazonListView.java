/*
 * Implements a D-pad list that keeps the selected row in place and builds the rest around it.
 * mSelectedPosition and mSelectedOffset are the whole scroll state. layoutRows places the selected
 * row at the offset and fills forward and backward to the content edges. It gets rows through
 * obtainView, which reuses the row bound to a position or, after a data change, that position's
 * previous row of the same type. Keys go to moveSelection, which computes the new offset and lays
 * out again. requestChildFocus keeps the selection in step with focus moves into rows. After each
 * layout a posted check reports a new selection, and the selector glides to its new frame.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.eltevel.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list moved by the D-pad, vertical or horizontal by its android:orientation. The selected row
 * is kept in view; rows are laid out from it at its offset. With items that can focus, the focus
 * follows the selected row into its focusable children. The list's selector
 * (android:listSelector) frames the part of the selected row the AmazonAdapter names, gliding
 * from row to row, while the list has the focus and the selected effect is on.
 */
public class AmazonListView extends AdapterView<ListAdapter> {

	/**
	 * Milliseconds the selector takes to glide from the old frame to the new one.
	 */
	private static final int SELECTOR_DURATION = 150;

	private ListAdapter mAdapter;
	/**
	 * Change and invalidation alike rebind every row from the adapter at the next layout.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	/**
	 * Decides which axis the rows stack along.
	 */
	private boolean mVertical;
	/**
	 * Gap in px between neighbouring rows along the main axis; there is none before the first row.
	 */
	private int mItemMargin;
	/**
	 * With items that can focus, the focus goes into the selected row instead of staying on the
	 * list itself.
	 */
	private boolean mItemsCanFocus;
	private boolean mEnableSelectedEffect = true;
	private Drawable mSelector;
	private boolean mDrawSelectorOnTop;

	/**
	 * INVALID_POSITION whenever the adapter is missing or empty, else a position in range.
	 */
	private int mSelectedPosition = INVALID_POSITION;
	/** Start of the selected row (top or left) from the start of the content area. */
	private int mSelectedOffset;
	/**
	 * Position of the first attached child: child i shows position mFirstPosition + i.
	 */
	private int mFirstPosition;
	/**
	 * Last selection reported to the listener, so each selection is reported only once.
	 */
	private int mNotifiedPosition = INVALID_POSITION;

	/** Rows bound to the current data, by position; the previous data's rows are reused by position. */
	private SparseArray<View> mBound = new SparseArray<View>();
	/**
	 * Rows from before the last data change, waiting to be handed back to getView as convertView
	 * for the same position.
	 */
	private SparseArray<View> mStale = new SparseArray<View>();
	/** The view type each bound row was made for; a row is reused only for its own type. */
	private SparseIntArray mBoundTypes = new SparseIntArray();
	private SparseIntArray mStaleTypes = new SparseIntArray();
	/**
	 * Set while layoutRows runs. It keeps layoutRows from re-entering itself and keeps focus moves
	 * caused by attaching rows from changing the selection.
	 */
	private boolean mInLayout;

	/**
	 * The glide runs from mSelectorFrom to mSelectorTo; mSelectorRect is the frame drawn last.
	 */
	private final Rect mSelectorFrom = new Rect();
	private final Rect mSelectorTo = new Rect();
	private final Rect mSelectorRect = new Rect();
	/**
	 * uptimeMillis when the current glide began.
	 */
	private long mSelectorStart;

	public AmazonListView(Context context) {
		this(context, null);
	}

	public AmazonListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AmazonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AmazonListView, defStyle, 0);
		// Vertical when the attribute is missing; any value other than vertical makes the list
		// horizontal.
		mVertical = a.getInt(R.styleable.AmazonListView_android_orientation, LinearLayout.VERTICAL) == LinearLayout.VERTICAL;
		mSelector = a.getDrawable(R.styleable.AmazonListView_android_listSelector);
		// By default the selector is drawn over the rows.
		mDrawSelectorOnTop = a.getBoolean(R.styleable.AmazonListView_android_drawSelectorOnTop, true);
		a.recycle();
		setWillNotDraw(false);
		// The list takes the focus itself only when onRequestFocusInDescendants finds no row child
		// to take it, which without mItemsCanFocus is always.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter stops notifying this list.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		// All rows of the old adapter are dropped; rows are never reused across adapters.
		removeAllViewsInLayout();
		mBound.clear();
		mStale.clear();
		mBoundTypes.clear();
		mStaleTypes.clear();
		mAdapter = adapter;
		mFirstPosition = 0;
		mSelectedOffset = 0;
		mNotifiedPosition = INVALID_POSITION;
		if (adapter instanceof AmazonAdapter) {
			((AmazonAdapter<?>) adapter).setListView(this);
		}
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// A non-empty adapter starts with row 0 selected at offset 0.
		mSelectedPosition = adapter != null && adapter.getCount() > 0 ? 0 : INVALID_POSITION;
		setFocusable(true);
		requestLayout();
		invalidate();
	}

	private void dataChanged() {
		// The bound rows become the stale set, and the emptied old stale set becomes the bound
		// one. So every row is rebound at the next layout while its view can still be reused.
		SparseArray<View> stale = mBound;
		mBound = mStale;
		mBound.clear();
		mStale = stale;
		SparseIntArray staleTypes = mBoundTypes;
		mBoundTypes = mStaleTypes;
		mBoundTypes.clear();
		mStaleTypes = staleTypes;
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count == 0) {
			mSelectedPosition = INVALID_POSITION;
		} else if (mSelectedPosition < 0 || mSelectedPosition >= count) {
			mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, count - 1));
		}
		setFocusable(true);
		requestLayout();
		invalidate();
	}

	public void setItemMargin(int margin) {
		if (mItemMargin != margin) {
			mItemMargin = margin;
			requestLayout();
		}
	}

	public void setItemsCanFocus(boolean itemsCanFocus) {
		mItemsCanFocus = itemsCanFocus;
	}

	public void setEnableSelectedEffect(boolean enable) {
		if (mEnableSelectedEffect != enable) {
			mEnableSelectedEffect = enable;
			invalidate();
		}
	}

	/** Selects the row and lays it out offset pixels from the start of the content area. */
	public void setSelectionFromOffset(int position, int offset) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamped into range: position 12 with 10 items selects 9. The offset is not clamped and
		// may put the row partly out of view.
		mSelectedPosition = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		mSelectedOffset = offset;
		requestLayout();
		invalidate();
	}

	/** Start of the selected row from the start of the content area. */
	public int getSelectedViewOffset() {
		View selected = getSelectedView();
		if (selected == null) {
			// With no attached row yet, the requested offset is returned.
			return mSelectedOffset;
		}
		return mVertical ? selected.getTop() - getPaddingTop() : selected.getLeft() - getPaddingLeft();
	}

	@Override
	public void setSelection(int position) {
		// Keeps the current offset, so the new row appears where the old one was.
		setSelectionFromOffset(position, mSelectedOffset);
	}

	@Override
	public View getSelectedView() {
		if (mSelectedPosition == INVALID_POSITION) {
			return null;
		}
		// null when the selected row is not attached, for example before the first layout.
		return getChildAt(mSelectedPosition - mFirstPosition);
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	private int contentStart() {
		return mVertical ? getPaddingTop() : getPaddingLeft();
	}

	private int contentEnd() {
		return mVertical ? getHeight() - getPaddingBottom() : getWidth() - getPaddingRight();
	}

	private int sizeOf(View child) {
		return mVertical ? child.getMeasuredHeight() : child.getMeasuredWidth();
	}

	/** The bound and measured row of the position. */
	private View obtainView(int position) {
		// A row already bound for the current data is returned as is, without measuring again.
		View child = mBound.get(position);
		if (child == null) {
			int type = mAdapter.getItemViewType(position);
			View convert = mStale.get(position);
			// A stale row is reused only if it was made for the same view type, so getView never
			// gets a convertView of another type.
			if (convert != null && mStaleTypes.get(position) != type) {
				convert = null;
			}
			// Removed in either case, so a stale row is offered at most once.
			mStale.remove(position);
			child = mAdapter.getView(position, convert, this);
			mBound.put(position, child);
			mBoundTypes.put(position, type);
			// Rows without layout params get the default ones, which fill the cross axis.
			if (child.getLayoutParams() == null) {
				child.setLayoutParams(generateDefaultLayoutParams());
			}
			measureRow(child);
		}
		return child;
	}

	private void measureRow(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		// The cross size is the list's inner width when vertical, or inner height when horizontal,
		// from the last measure pass.
		int crossSize = mVertical ? getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
				: getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int crossLp = mVertical ? lp.width : lp.height;
		int mainLp = mVertical ? lp.height : lp.width;
		int crossSpec;
		// An explicit cross size is used exactly. MATCH_PARENT gets the inner size exactly and
		// WRAP_CONTENT at most that size. An unmeasured list (cross size 0 or less) lets the row
		// choose.
		if (crossLp >= 0) {
			crossSpec = MeasureSpec.makeMeasureSpec(crossLp, MeasureSpec.EXACTLY);
		} else if (crossSize <= 0) {
			crossSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else {
			crossSpec = MeasureSpec.makeMeasureSpec(crossSize,
					crossLp == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		}
		// Along the main axis a row has its fixed size or, for MATCH_PARENT and WRAP_CONTENT
		// alike, any size it wants.
		int mainSpec = mainLp >= 0 ? MeasureSpec.makeMeasureSpec(mainLp, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (mVertical) {
			child.measure(crossSpec, mainSpec);
		} else {
			child.measure(mainSpec, crossSpec);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Vertical rows fill the width and wrap their height; horizontal rows do the reverse.
		return mVertical ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
				: new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Starts from the given sizes; the wrap modes replace them below.
		setMeasuredDimension(width, height);
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		boolean wrapCross = mVertical ? widthMode != MeasureSpec.EXACTLY : heightMode != MeasureSpec.EXACTLY;
		boolean wrapMain = mVertical ? heightMode != MeasureSpec.EXACTLY : widthMode != MeasureSpec.EXACTLY;
		// With both sizes fixed, only the rows bound so far are measured again against the new
		// size.
		if (!wrapCross && !wrapMain) {
			for (int i = 0; i < mBound.size(); i++) {
				measureRow(mBound.valueAt(i));
			}
			return;
		}
		// Wrapping the rows takes all of them bound and measured.
		int cross = 0;
		int main = 0;
		// Example: vertical rows of 100, 120 and 80 px with margin 10 and top and bottom padding 5
		// give main = 100+10+120+10+80+5+5 = 330.
		for (int i = 0; i < count; i++) {
			View child = mBound.get(i);
			if (child == null) {
				child = obtainView(i);
			} else {
				measureRow(child);
			}
			cross = Math.max(cross, mVertical ? child.getMeasuredWidth() : child.getMeasuredHeight());
			main += sizeOf(child) + (i > 0 ? mItemMargin : 0);
		}
		if (mVertical) {
			cross += getPaddingLeft() + getPaddingRight();
			main += getPaddingTop() + getPaddingBottom();
			// resolveSize caps a wrapped size at an AT_MOST limit; an exact axis keeps its given
			// size.
			setMeasuredDimension(wrapCross ? resolveSize(cross, widthMeasureSpec) : width,
					wrapMain ? resolveSize(main, heightMeasureSpec) : height);
		} else {
			cross += getPaddingTop() + getPaddingBottom();
			main += getPaddingLeft() + getPaddingRight();
			setMeasuredDimension(wrapMain ? resolveSize(main, widthMeasureSpec) : width,
					wrapCross ? resolveSize(cross, heightMeasureSpec) : height);
		}
		// Measured again against the final size, because obtainView and the loop above measured
		// with the earlier one.
		for (int i = 0; i < count; i++) {
			measureRow(mBound.get(i));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutRows();
		// Posted rather than called, so the listener runs after the layout pass, not inside it.
		post(new Runnable() {
			@Override
			public void run() {
				checkSelectionChanged();
			}
		});
	}

	/** Lays the rows out around the selected one and attaches those that show. */
	private void layoutRows() {
		if (mInLayout) {
			return;
		}
		mInLayout = true;
		try {
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			// With no rows or no selection, everything is detached.
			if (count == 0 || mSelectedPosition == INVALID_POSITION) {
				removeAllViewsInLayout();
				mFirstPosition = 0;
				return;
			}
			int start = contentStart();
			int end = contentEnd();
			int selected = mSelectedPosition;
			List<View> rows = new ArrayList<View>();
			List<Integer> offsets = new ArrayList<Integer>();
			// The selected row's start in list coordinates.
			int offset = start + mSelectedOffset;
			int first = selected;
			// The selected row is always placed, then later rows while each starts before the
			// content end. Example: start 0, offset 0, end 500, rows 200 px, margin 10 give rows
			// at 0, 210 and 420. The next would start at 630, so filling stops.
			for (int pos = selected; pos < count && (pos == selected || offset < end); pos++) {
				View child = obtainView(pos);
				rows.add(child);
				offsets.add(offset);
				offset += sizeOf(child) + mItemMargin;
			}
			offset = start + mSelectedOffset;
			// Backward until the content start is covered, each row ending a margin before the
			// next. With offset 0, no earlier row is placed.
			for (int pos = selected - 1; pos >= 0 && offset > start; pos--) {
				View child = obtainView(pos);
				offset -= mItemMargin + sizeOf(child);
				rows.add(0, child);
				offsets.add(0, offset);
				first = pos;
			}
			// Rows no longer shown are detached but stay bound, so they can return without a call
			// to getView.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (!rows.contains(getChildAt(i))) {
					removeViewInLayout(getChildAt(i));
				}
			}
			for (int i = 0; i < rows.size(); i++) {
				View child = rows.get(i);
				if (child.getParent() == this) {
					// Children are kept in position order so child i is position first + i. A row
					// out of order is moved without being removed.
					if (indexOfChild(child) != i) {
						detachViewFromParent(child);
						attachViewToParent(child, i, child.getLayoutParams());
					}
				} else {
					addViewInLayout(child, i, child.getLayoutParams(), true);
				}
				int o = offsets.get(i);
				if (mVertical) {
					child.layout(getPaddingLeft(), o, getPaddingLeft() + child.getMeasuredWidth(), o + child.getMeasuredHeight());
				} else {
					child.layout(o, getPaddingTop(), o + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
				}
			}
			mFirstPosition = first;
			// With items that can focus, the list's own focus moves on to the selected row.
			if (mItemsCanFocus && isFocused()) {
				View selectedView = getSelectedView();
				if (selectedView != null) {
					selectedView.requestFocus();
				}
			}
			// The selector frame follows every layout.
			updateSelectorRect();
		} finally {
			mInLayout = false;
		}
	}

	private void checkSelectionChanged() {
		// Reports only when the selected row is attached; otherwise the next layout's posted check
		// reports it.
		if (mSelectedPosition != mNotifiedPosition && mAdapter != null && getSelectedView() != null) {
			mNotifiedPosition = mSelectedPosition;
			OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				listener.onItemSelected(this, getSelectedView(), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
			}
		}
	}

	/** Moves the selection one row; false at either end, leaving the key to the focus search. */
	private boolean moveSelection(int delta) {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		int next = mSelectedPosition + delta;
		// At either end the move fails, so the key goes on to the normal focus search.
		if (mSelectedPosition == INVALID_POSITION || next < 0 || next >= count) {
			return false;
		}
		View current = getSelectedView();
		// The target row is bound and measured now, so its size is known before it is placed.
		View target = obtainView(next);
		int start = contentStart();
		int end = contentEnd();
		int offset;
		if (current == null) {
			offset = mSelectedOffset;
		} else if (delta > 0) {
			// Forward, the target goes right after the current row, but its end never passes the
			// content end. Example: the current row ends at 450, margin 10, target 100 px, end
			// 500. 460 + 100 > 500, so it starts at 400.
			offset = (mVertical ? current.getBottom() : current.getRight()) + mItemMargin;
			if (offset + sizeOf(target) > end) {
				offset = end - sizeOf(target);
			}
		} else {
			// Backward, the target goes just before the current row, but never before the content
			// start.
			offset = (mVertical ? current.getTop() : current.getLeft()) - mItemMargin - sizeOf(target);
			if (offset < start) {
				offset = start;
			}
		}
		// Focus is read before the layout, which may move it.
		boolean hadFocus = hasFocus();
		mSelectedPosition = next;
		mSelectedOffset = offset - start;
		layoutRows();
		if (hadFocus && mItemsCanFocus) {
			View selectedView = getSelectedView();
			// If the new row cannot take the focus, the list keeps it.
			if (selectedView == null || !selectedView.requestFocus()) {
				requestFocus();
			}
		}
		checkSelectionChanged();
		invalidate();
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = super.dispatchKeyEvent(event);
		// A key unused by a focused row comes to the list's own onKeyDown. The default dispatch
		// skips that method while a child has the focus.
		if (!handled && getFocusedChild() != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			handled = onKeyDown(event.getKeyCode(), event);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Arrows across the list's axis return false and go to the focus search.
			return mVertical && moveSelection(-1);
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return mVertical && moveSelection(1);
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return !mVertical && moveSelection(-1);
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return !mVertical && moveSelection(1);
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// Consumes the key down only while the list itself has the focus; the click comes with
			// the key up.
			return isFocused() && getSelectedView() != null;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && isFocused()) {
			View selected = getSelectedView();
			if (selected != null) {
				performItemClick(selected, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/** Focus given to a row's child (by the focus search) selects that row. */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
		int index = indexOfChild(child);
		// Outside layout, a child focused by the focus search makes its row the selection, and the
		// row's current place on screen becomes the offset.
		if (!mInLayout && index >= 0 && mFirstPosition + index != mSelectedPosition) {
			mSelectedPosition = mFirstPosition + index;
			mSelectedOffset = (mVertical ? child.getTop() : child.getLeft()) - contentStart();
			checkSelectionChanged();
			updateSelectorRect();
		}
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
		View selected = getSelectedView();
		// Returns false when rows cannot focus, so the list takes the focus itself.
		return mItemsCanFocus && selected != null && selected.requestFocus(direction, previouslyFocusedRect);
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		View selected = getSelectedView();
		// While the focus is outside the list, only the selected row's focusables are offered, so
		// entering the list lands on that row. If it has none, the usual search covers all
		// children.
		if (mItemsCanFocus && selected != null && !hasFocus()) {
			int before = views.size();
			selected.addFocusables(views, direction, focusableMode);
			if (views.size() > before) {
				return;
			}
		}
		super.addFocusables(views, direction, focusableMode);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining the focus hands it on to the selected row when rows can focus.
		if (gainFocus && mItemsCanFocus) {
			View selected = getSelectedView();
			if (selected != null) {
				selected.requestFocus(direction);
			}
		}
		// Redraws so the selector shows or hides with the focus.
		invalidate();
	}

	/** Starts the selector's glide to the selected row's frame. */
	private void updateSelectorRect() {
		View selected = getSelectedView();
		if (selected == null || mSelector == null) {
			return;
		}
		Rect rect = null;
		if (mAdapter instanceof AmazonAdapter) {
			rect = ((AmazonAdapter<?>) mAdapter).getSelectedRect(this, selected);
		}
		// The whole row is framed unless the adapter names a smaller part.
		if (rect == null) {
			rect = new Rect(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
		}
		// An unchanged target lets a running glide finish instead of restarting it.
		if (!rect.equals(mSelectorTo)) {
			// The glide starts from the frame drawn last. Before any frame is drawn, the selector
			// jumps straight to the target.
			mSelectorFrom.set(mSelectorRect.isEmpty() ? rect : mSelectorRect);
			mSelectorTo.set(rect);
			mSelectorStart = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	private boolean showSelector() {
		return mSelector != null && mEnableSelectedEffect && isFocused() && getSelectedView() != null;
	}

	private void drawSelector(Canvas canvas) {
		// Progress t runs from 0 to 1 over 150 ms; at 75 ms each edge is halfway between its old
		// and new place.
		float t = Math.min(1f, (SystemClock.uptimeMillis() - mSelectorStart) / (float) SELECTOR_DURATION);
		mSelectorRect.set((int) (mSelectorFrom.left + (mSelectorTo.left - mSelectorFrom.left) * t),
				(int) (mSelectorFrom.top + (mSelectorTo.top - mSelectorFrom.top) * t),
				(int) (mSelectorFrom.right + (mSelectorTo.right - mSelectorFrom.right) * t),
				(int) (mSelectorFrom.bottom + (mSelectorTo.bottom - mSelectorFrom.bottom) * t));
		mSelector.setBounds(mSelectorRect);
		mSelector.draw(canvas);
		if (t < 1f) {
			// Keeps redrawing each frame until the glide ends.
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		boolean show = showSelector();
		// Drawn under the rows unless drawSelectorOnTop is set. Both places use the same check, so
		// the selector is drawn once per frame.
		if (show && !mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
		super.dispatchDraw(canvas);
		if (show && mDrawSelectorOnTop) {
			drawSelector(canvas);
		}
	}
}
