/*
 * Base list that regroups a flat data list into row items and shows them through an adapter whose
 * cells the subclass builds. setData passes the data and a column count (five unless getColumn is
 * overridden) to synthesize and keeps the rows in synthesizeItems. The adapter is created on the
 * first call and reads its count and items straight from that field, so later calls only replace
 * the list and notify.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.eltevel.tv.R;
import com.eltevel.tv.support.v4.widget.ListViewFilmLibrary;
import com.eltevel.vo.MViewPagerList;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsGridModules<T, U> extends ListViewFilmLibrary implements IDataCollection<T, U> {
	private static final String TAG = "AbsGridModules";
	protected static final int ID_ITEM_VIEW = R.id.tag_item;
	protected int mDefaultMargin;
	private static final int REQUEST_ITEM_COUNT = 8;
	private static final boolean DEBUG_VIEW_REUSE = true;
	/**
	 * Cached once non-zero; stays zero until a child tagged with ID_ITEM_VIEW has been laid out.
	 */
	private int mFadingEdgeLength;
	private AbsGridModules<T, U>.SynthesizedAdatper mSynthesizedAdatper;
	private static final int LAYOUT_COLUM = 5;
	
	List<SynthesizeItem> synthesizeItems;
	
	public AbsGridModules(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		mDefaultMargin = (int) getResources().getDimension(R.dimen.px2);
		setSelector(new ColorDrawable(0));
		setItemsCanFocus(true);
	}
	
	@Override
	public int getVerticalFadingEdgeLength() {
		// Taken from the first two children, the second winning if both are tagged. The fade
		// covers half the space left around one row plus the margin: a list 600 high with a row of
		// 200 and a margin of 2 gives (600 - 200) / 2 + 2 = 202.
		if (mFadingEdgeLength == 0) {
			View v = getChildAt(0);
			if (v != null && v.getTag(ID_ITEM_VIEW) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2
						+ mDefaultMargin;
			}
			v = getChildAt(1);
			if (v != null && v.getTag(ID_ITEM_VIEW) != null) {
				mFadingEdgeLength = (getHeight() - v.getHeight()) / 2
						+ mDefaultMargin;
			}
		}
		return mFadingEdgeLength;
	}
	
	@Override
	public int getMaxScrollAmount() {
		// Lets one arrow-key scroll move a whole list height.
		return getHeight();
	}
	
	protected int getColumn() {
		return LAYOUT_COLUM;
	}
	
	protected abstract List<SynthesizeItem> synthesize(List<MViewPagerList> data,
													   int column);
	
	protected abstract View getView(int position, View convertView,
									ViewGroup parent,
									ArrayAdapter<SynthesizeItem> synthesizedAdatper);
	
	protected View getItemView(int position, View convertView,
							   ArrayAdapter<SynthesizeItem> adapter, int selectedColum) {
		return null;
	}
	
	@Override
	public void setData(List<T> cats) {
		Log.i(TAG, "super setData");
		List<MViewPagerList> mList = new ArrayList<MViewPagerList>();
		// The cast is unchecked: elements must be MViewPagerList, or the error shows up only when
		// synthesize reads them.
		mList = (List<MViewPagerList>) cats;
		synthesizeItems = synthesize(mList, getColumn());
		
		if (mSynthesizedAdatper == null) {
			mSynthesizedAdatper = new SynthesizedAdatper(getContext(),
					LayoutParams.MATCH_PARENT);
			setAdapter(mSynthesizedAdatper);
			setItemsCanFocus(true);
			mSynthesizedAdatper.notifyDataSetChanged();
		} else {
			setItemsCanFocus(true);
			mSynthesizedAdatper.notifyDataSetChanged();
		}
	}
	
	@Override
	public void appendData(List<T> cats) {
	
	}
	
	class SynthesizedAdatper extends ArrayAdapter<SynthesizeItem> {
		private static final boolean DEBUG_VIEW_REUSE = true;
		
		public SynthesizedAdatper(Context context, int resource) {
			super(context, LayoutParams.MATCH_PARENT);
		}
		
		@Override
		public boolean isEnabled(int position) {
			return true;
		}
		
		@Override
		public int getCount() {
			return synthesizeItems.size();
		}
		
		@Override
		public SynthesizeItem getItem(int position) {
			return synthesizeItems.get(position);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Delegates to the subclass and passes this adapter so it can look up rows with
			// getItem.
			Log.i(TAG, "super getView--" + position);
			return AbsGridModules.this.getView(position, convertView, parent,
					this);
		}
		
		
	}
	
	/**
	 * One synthesized row. mData holds whatever synthesize put there, and mListType defaults to 0.
	 */
	public static class SynthesizeItem {
		public int mListType = 0;
		public String mTitle;
		public String mType;
		public Object mData;
	}
}
