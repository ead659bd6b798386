/*
 * Base pseudo-list whose rows the subclass draws and whose events go to listeners set from
 * outside. setData wraps the given list in a fresh CategoryAdapter on each call, and that adapter
 * sends every getView to the subclass's abstract getView along with itself. Subclasses report
 * clicks, right-side focus hand-offs and left-side focus changes through the perform methods, each
 * of which does nothing while its listener is null.
 */
package com.eltevel.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.eltevel.tv.widget.BogusListView;

import java.util.List;

public abstract class BasePseudoListData<T> extends BogusListView implements IDataCollection<T, T> {

    private static final String TAG = BasePseudoListData.class.getSimpleName();

    private IDataCollection.OnDataClickListener mListener;
    private IDataCollection.RightTakeFocusListener mRightListener;
    private IDataCollection.onLeftFocusChangeListener mLeftFocusChangeListener;

    public BasePseudoListData(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasePseudoListData(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePseudoListData(Context context) {
        super(context);
    }

    class CategoryAdapter extends ArrayAdapter<T> {

        public CategoryAdapter(Context context, int resource, List<T> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passing the adapter lets the subclass call getItem on it to find the row's data.
            return BasePseudoListData.this.getView(position, convertView, parent, this);
        }
    }

    protected abstract View getView(int position, View convertView, ViewGroup parent,
                                     BaseAdapter adapter);

    protected void performClick(T item) {
        if (mListener != null) {
            // The position argument is always 0, so listeners get only the item.
            mListener.onDataClick(item, 0);
        }
    }
    protected void performRightTakeFocus() {
    	if (mRightListener != null) {
    		mRightListener.RightTakeFocusListener();
    	}
    }
    protected void performLeftonFocusChange(View view) {
    	if (mLeftFocusChangeListener != null) {
    		mLeftFocusChangeListener.onLeftFocusChangeListener(view);
    	}
    }

    @Override
    public void setData(List<T> cats) {
        // A new adapter on each call, so the rows are rebuilt from the new list rather than merged
        // with earlier data.
        CategoryAdapter adapter = new CategoryAdapter(getContext(), -1, cats);
        setAdapter(adapter);
    }

    @Override
    public void setOnDataClickListener(IDataCollection.OnDataClickListener<T> listener) {
        // Stored as a raw listener type, so performClick can pass any T.
        mListener = listener;
    }

    
    
    @Override
	public void setRightTakeFocusListener(IDataCollection.RightTakeFocusListener listener) {
		this.mRightListener = listener;
	}
	@Override
	public void setOnLeftFocusChangeListener(IDataCollection.onLeftFocusChangeListener listener) {
		this.mLeftFocusChangeListener = listener;
	}


}
