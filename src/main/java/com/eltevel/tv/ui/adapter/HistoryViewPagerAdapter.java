/*
 * Lends a fixed list of page slots to a ViewPager: a null slot is inflated on demand and stored
 * back, so the same page object returns each time the pager needs that position.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pages of HistoryActivity, one per slot of views. A page is inflated from the layout when the
 * pager first asks for it and kept in its slot, where HistoryActivity binds the items.
 */
public class HistoryViewPagerAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private ArrayList<ViewGroup> mViews;
    private int mLayoutId;

    public HistoryViewPagerAdapter(Context context, ArrayList<ViewGroup> views, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mViews = views;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // The slot count includes slots that are still null.
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup page = mViews.get(position);
        if (page == null) {
            // Inflated unattached; the addView below is the only attach.
            page = (ViewGroup) mInflater.inflate(mLayoutId, container, false);
            mViews.set(position, page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page leaves the pager but stays in its slot, so its bound items are kept for the
        // next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // pages that are no longer in the list are dropped
        return mViews.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }
}
