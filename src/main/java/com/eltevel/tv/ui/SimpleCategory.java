/*
 * setCategories installs an adapter whose every row title carries its TagItem and calls select on
 * click. select keeps a single title selected and reports its item to the listener.
 * setSelectedItem must come before setCategories, the only place mIndex is read.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.widget.BogusListView;
import com.eltevel.vo.HomeFirstTags;

import java.util.List;

/**
 * Column of category titles. The category at the selected index takes the focus and is clicked
 * once the titles are built; a click marks its title selected.
 */
public class SimpleCategory extends BogusListView implements ICategoryCollection, IFocusColleage {

	private OnCategoryClick mListener;
	private View mLastSelected;
	private int mIndex = 0;

	public SimpleCategory(Context context) {
		super(context);
	}

	public SimpleCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleCategory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setCategories(List<HomeFirstTags.TagItem> cats) {
		// The -1 is never used as a layout, since getView is overridden and inflates category_item
		// itself for every row.
		setAdapter(new ArrayAdapter<HomeFirstTags.TagItem>(getContext(), -1, cats) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = View.inflate(getContext(), R.layout.category_item, null);
				TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(getItem(position).name);
				title.setTag(getItem(position));
				title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(v);
					}
				});
				return view;
			}
		});
		final View first = getChildAt(mIndex);
		if (first != null) {
			// The focus and selection are posted to run after the current pass, and the listener
			// then hears the start category without a user click.
			post(new Runnable() {
				@Override
				public void run() {
					View title = first.findViewById(R.id.title);
					title.requestFocus();
					select(title);
				}
			});
		}
	}

	private void select(View title) {
		// Only one title shows as selected at a time.
		if (mLastSelected != null) {
			mLastSelected.setSelected(false);
		}
		mLastSelected = title;
		title.setSelected(true);
		if (mListener != null) {
			mListener.onCategoryClick((HomeFirstTags.TagItem) title.getTag());
		}
	}

	@Override
	public void setOnCategoryClickListener(OnCategoryClick listener) {
		mListener = listener;
	}

	@Override
	public void setSelectedItem(int index) {
		mIndex = index;
	}

	/**
	 * Nothing is kept here; Util.saveFocus still records the view in its own map, which
	 * restoreFocus reads.
	 */
	@Override
	public void saveFocus(Bundle state) {
	}

	/** Back to the category saved last, else the one selected. */
	@Override
	public boolean restoreFocus() {
		View saved = IFocusColleage.Util.getSavedFocusViewFromColleage(this);
		if (saved == null) {
			saved = mLastSelected;
		}
		// Returns false when no title is known or the title refuses the focus, which leaves the
		// key to the default handling.
		return saved != null && saved.requestFocus();
	}
}
