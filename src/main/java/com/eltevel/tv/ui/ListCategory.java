/*
 * Shows a vertical, focusable list of category tags and tells registered listeners which tag was
 * chosen. setCategories installs an adapter and, after the next layout pass, focuses the row
 * stored by setSelectedItem and fires a click for it. Each row updates its own text size when
 * focused and, on losing focus, saves its position and top offset. restoreFocus later uses that
 * saved state to scroll back and take focus again. setSelectedItem has to be called before
 * setCategories to change the starting row.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.support.v4.widget.ListView;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.vo.HomeFirstTags.TagItem;

import java.util.ArrayList;
import java.util.List;

public class ListCategory extends ListView implements ICategoryCollection, IFocusColleage{
    
    private static final String TAG = ListCategory.class.getSimpleName();
    /**
     * Created lazily on first registration and kept in the order listeners were added.
     */
    private ArrayList<OnCategoryClick> mListeners;
    /**
     * Updated on every focus change of the list view itself.
     */
    protected boolean mContainerHasFocus;
    protected static final boolean DEBUG_VIEW_STATE = true;
    /**
     * Last saved row position and top offset. It stays null until saveFocus is called.
     */
    private Bundle mSavedFocusState;

    public ListCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Lets the title views inside rows take focus instead of the list drawing its own
        // selection.
        setItemsCanFocus(true);
        // A fully transparent selector hides the list's highlight, so the look comes from each
        // row's background.
        Drawable selectedDrawable = new ColorDrawable(0x00000000);
        setSelector(selectedDrawable);
        setDivider(getResources().getDrawable(R.drawable.channel_bule_line));
        
        setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "onFocusChange(). hasFocus: " + hasFocus );
                mContainerHasFocus = hasFocus;
                
            }
        });
    }

    @Override
    public void setCategories(List<TagItem> cats) {
        // The resource id -1 is never inflated, because getView builds every row itself.
        CategoryAdapter adapter = new CategoryAdapter(getContext(), -1, cats);
        setAdapter(adapter);        
        // Posted so that it runs after the rows have been laid out and getChildAt can return them.
        post(new Runnable() {
            
            @Override
            public void run() {
                // mIndex counts visible children, not adapter positions. If the row is not on
                // screen, nothing is focused and no click is fired.
                View c = getChildAt(mIndex);        
                if (c != null) {
                    View target = c.findViewById(R.id.title);
                    target.requestFocus();
                    if (c != null) {
                        TagItem item = (TagItem)target.getTag();
                        performClick(item); 
                    }
                }
            }
        });
    }

    @Override
    public void setOnCategoryClickListener(OnCategoryClick listener) {
        // Adding the same listener twice makes it receive each click twice.
        if (mListeners == null) {
            mListeners = new ArrayList<OnCategoryClick>();            
        }
        mListeners.add(listener);
    }

    
    /**
     * Delivers the tag to every listener, in the order they were registered.
     */
    private void performClick(TagItem item) {
        if (mListeners != null) {
            for (OnCategoryClick l : mListeners) {
                l.onCategoryClick(item);
            }
        }
    }


    /**
     * Builds category rows by hand and attaches click and focus handling to each row's title view.
     */
    class CategoryAdapter extends ArrayAdapter<TagItem> {
        /**
         * Only appears in the log output.
         */
        private int mSelection;

        public CategoryAdapter(Context context, int resource,
                List<TagItem> objects) {
            super(context, resource, objects);
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView(). position: "+position  + " mSelection: "+mSelection);
            
            // Reuses recycled rows, so each bind must reset the background, tag and listeners for
            // the new position.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.category_item, null);        
            }
            
            final int fPosition = position;
            final View target = convertView.findViewById(R.id.title);
            target.setBackgroundResource(R.drawable.background_channel_item);

            // The row's TagItem is stored on the title view. The click and initial-selection paths
            // read it back from there.
            target.setTag(getItem(position));
            if (DEBUG_VIEW_STATE) {
                Log.d(TAG, "getView(). position: "+position  + " state: " + ViewUtil.getDrawableState(target));
            }
            // A click first notifies the listeners, then moves the list selection to this row.
            target.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	final View target = v.findViewById(R.id.title);
                    TagItem item = (TagItem)target.getTag();
                    performClick(item);   
                    setSelection(fPosition);
                }
            });

            // Focus changes resize the text and, when focus is lost, save the row position so it
            // can be restored.
            target.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.d(TAG, "itemView onFocusChange(). hasFocus: " + hasFocus );
                    updateTextSize(v, hasFocus);

                    if (!hasFocus) {
	                    // remember position and offset so focus can be restored later
	                    Bundle b = new Bundle();
	                    b.putInt("position", fPosition);
	
	                    // The offset is the row's top inside the list, minus the list's horizontal
	                    // scroll.
	                    int paddingTop = ((View)v.getParent()).getTop();
	                    b.putInt("y"    , paddingTop - ListCategory.this.getScrollX());
	                    IFocusColleage.Util.saveFocus(v, b);
                    }                    
                }
            });

            
            TextView title = (TextView)convertView.findViewById(R.id.title);
            title.setText(getItem(position).name);
    
            return convertView;
        }

        /**
         * Uses the px40 dimension when focused and px26 otherwise. getDimension returns pixels,
         * which are truncated to int before setTextSize.
         */
        protected void updateTextSize(View v, boolean hasFocus) {
            TextView oldTitle = (TextView) v.findViewById(R.id.title);
            TextView title = (TextView)oldTitle;
            if (hasFocus) {
                title.setTextSize((int)ListCategory.this.getResources().getDimension(R.dimen.px40));
                Log.d(TAG, "new state: " + ViewUtil.getDrawableState(title) );
            } else {
                title.setTextSize((int)ListCategory.this.getResources().getDimension(R.dimen.px26));
                title = (TextView) v.findViewById(R.id.title);
                Log.d(TAG, "old state: " + ViewUtil.getDrawableState((TextView)title) );
            }
        }
    }

    private int mFadingLenght;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only acts when mFadingLenght is already positive and at least two rows exist. It grows
        // the value to half the space left around the second row. For example, a 600 tall list
        // with a 100 tall row gives (600 - 100) / 2 = 250.
        if (mFadingLenght > 0 && getChildCount() > 1) {
            int childH = getChildAt(1).getMeasuredHeight();
            int fading = (getMeasuredHeight() - childH) / 2;
            mFadingLenght = Math.max(mFadingLenght, fading);
        }
    }
    
    @Override
    public int getVerticalFadingEdgeLength() {
        // The fading edge is always one category item height, whatever mFadingLenght holds.
        return (int) getResources().getDimension(R.dimen.youku_channel_item_height);
    }
    
    @Override
    public int getMaxScrollAmount() {
        // Limits a single arrow-key scroll to half the list's visible height.
        return getHeight() / 2;
    }

    @Override
    public void saveFocus(Bundle focusState) {
        // Keeps the bundle by reference. Only the last bundle saved is kept.
        mSavedFocusState = focusState;        
    }

    @Override
    public boolean restoreFocus() {
        // With nothing saved, restoreFocus goes to row 0 at offset 0. It always reports success.
        int position = 0;
        int y = 0;
        if (mSavedFocusState != null ) {
            position = mSavedFocusState.getInt("position");
            y = mSavedFocusState.getInt("y");
        }
        Log.d(TAG, "restoreFocus(). position: " + position + " y: " + y);
        // Puts the saved row the saved number of pixels below the list's top before taking focus.
        setSelectionFromTop(position, y);
        requestFocus();
        return true;
    }
    /**
     * Starting row for setCategories. It defaults to the first visible child.
     */
    private int mIndex = 0;
    
    @Override
    public void setSelectedItem(int index) {
        mIndex = index;
    }
}
