/*
 * Grid of category tags that reports clicks to one listener, marks the clicked cell selected and
 * can move focus back to a remembered cell. Each cell's title view carries its TagItem and its
 * position as tags. A click reads the item from the tag, and losing focus hands the position to
 * IFocusColleage.Util.saveFocus. restoreFocus later searches the position-tagged views and focuses
 * the one that matches the saved bundle.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.tv.widget.BogusGridView;
import com.eltevel.vo.HomeFirstTags;

import java.util.List;

public class CategoryCollection extends BogusGridView implements ICategoryCollection, IFocusColleage {
	
	private OnCategoryClick mListener;
	private static final String TAG = AbsGridModules.class.getSimpleName();
	/**
	 * The one selected title across all cells; a click deselects it before selecting the new view.
	 */
	private View mLastSelected;
	/**
	 * Bundle passed to saveFocus; its "position" picks the cell restoreFocus focuses.
	 */
	private Bundle mFocusState;
	private int mIndex = 0;
	
	public CategoryCollection(Context context) {
		super(context);
	}
	
	public CategoryCollection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CategoryCollection(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setCategories(List<HomeFirstTags.TagItem> cats) {
		CategoryAdapter adapter = new CategoryAdapter(
				getContext(), android.R.layout.simple_list_item_1, cats);
		setAdapter(adapter);
	}
	
	@Override
	public void setOnCategoryClickListener(OnCategoryClick listener) {
		mListener = listener;
	}
	
	private void performClick(HomeFirstTags.TagItem item) {
		Log.d(TAG, "performClick. item: " + item);
		if (mListener != null) {
			mListener.onCategoryClick(item);
		}
	}
	
	class CategoryAdapter extends ArrayAdapter<HomeFirstTags.TagItem> {
		
		public CategoryAdapter(Context context, int resource,
							   List<HomeFirstTags.TagItem> objects) {
			super(context, resource, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the tags and listeners below are set again on every
			// call to match the current position.
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.category_item, null);
			}
			final int fPosition = position;
			final View target = convertView.findViewById(R.id.title);
			target.setBackgroundResource(R.drawable.background_channel_item);
			target.setTag(getItem(position));
			target.setTag(R.id.item_position, position);
			target.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the title view itself, and findViewById matches a view's own id, so
					// target is v and the item comes from its plain tag.
					View target = v.findViewById(R.id.title);
					HomeFirstTags.TagItem item = (HomeFirstTags.TagItem) target.getTag();
					performClick(item);
					updateSelectedState(v);
				}
				
				private void updateSelectedState(View v) {
					if (mLastSelected != null && mLastSelected != v) {
						mLastSelected.setSelected(false);
					}
					mLastSelected = v;
					mLastSelected.setSelected(true);
				}
			});
			target.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					updateTextSize(v, hasFocus);
					if (!hasFocus) {
						Bundle b = new Bundle();
						b.putInt("position", fPosition);
						// Only focus loss records the position, so the saved one belongs to the
						// last cell that held focus.
						IFocusColleage.Util.saveFocus(v, b);
					}
				}
			});
			TextView mTextView = (TextView) convertView.findViewById(R.id.title);
			mTextView.setText(getItem(position).name);
			return convertView;
		}
		
		/**
		 * Focused titles use the px40 dimension and others px26, so the focused cell stands out.
		 */
		protected void updateTextSize(View v, boolean hasFocus) {
			TextView title = (TextView) v.findViewById(R.id.title);
			if (hasFocus) {
				title.setTextSize((int) getResources().getDimension(
						R.dimen.px40));

			} else {
				title.setTextSize((int) getResources().getDimension(
						R.dimen.px26));
			}
		}
	}
	
	@Override
	public void saveFocus(Bundle b) {
		this.mFocusState = b;
	}
	
	@Override
	public boolean restoreFocus() {
		if (mFocusState != null) {
			// getInt gives 0 when the key is missing.
			int position = mFocusState.getInt("position");
			List<View> items = ViewUtil.findViewsWithTagId(this,
					R.id.item_position);
			for (View v : items) {
				if (position == (Integer) v.getTag(R.id.item_position)) {
					// Returns what requestFocus returns. The method gives false when no state is
					// saved or no tagged view has that position.
					return v.requestFocus();
				}
			}
		}
		return false;
	}
	
	@Override
	public void setSelectedItem(int index) {
		mIndex = index;
	}
}
