/*
 * Shows a list of video results as pages of a ViewPager, each page a grid of poster cells. The
 * grid layout depends on orientation, and one inflated copy is used to count its rows and cells
 * per row. instantiateItem builds a page view once per slot in the shared views list and binds its
 * cells after a short delay through updateView. destroyItem removes the page and empties its slot,
 * so the page is rebuilt the next time it is shown. Poster clicks and focus changes go to the
 * supplied ImageClickListener, which reads the SelectVideo tag stored on each poster.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.manager.MViewPager;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;

import java.util.ArrayList;

public class GridPagerAdapter extends PagerAdapter {

	/**
	 * Keys for the tags that updateView stores on poster views: the image-loaded flag, the
	 * SelectVideo for the listener, and the poster's row index.
	 */
	public static final int TAG_IMAGE_LOADED = 1111111101;
	public static final int TAG_HAS_ONCLICK_LISTENER = 1111111102;
	public static final int TAG_SELECT_VIDEO = 1111111103;
	public static final int TAG_LINE = 1111111104;

	private static final String TAG = "GridPagerAdapter";

	private Context mContext;

	private MViewPager.ImageClickListener mListener;

	/**
	 * One slot per page, and null means the page view has not been built. The list must already
	 * hold at least getCount entries, because it is read and set by position without growing.
	 */
	private ArrayList<ViewGroup> views;
	private ArrayList<MViewPagerList.result> dataList;

	/**
	 * Number of cells bound per page, and also the stride from a page to its first data index.
	 */
	private int pageSize;
	private int mLines;
	private int mRow;
	private int mLayoutId;
	
	private boolean isLandscape;
	
	/**
	 * A Handler made with no arguments posts to the looper of the thread that builds the adapter,
	 * so updateView runs on that thread.
	 */
	private Handler msgHandler = new Handler();
	
	private static int scrollerDuration = 500;
	
	public GridPagerAdapter(Context context, ArrayList<ViewGroup> view, boolean isLandscape, ArrayList<MViewPagerList.result> dataList,
			int pageSize, int scrollerDuration, MViewPager.ImageClickListener mListener) {
		mContext = context;
		this.mListener = mListener;
		views = view;
		this.dataList = dataList;
		this.pageSize = pageSize;
		this.isLandscape = isLandscape;
		
		if(isLandscape) {
			mLayoutId = R.layout.gridview_pager_landscape;
		} else {
			mLayoutId = R.layout.gridview_pager_portrait;
		}

		// Inflated only to read the grid shape: the rows are the children of child 0, and the
		// cells per row are read from the first row.
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(mLayoutId, null);
		mLines = ((ViewGroup) viewGroup.getChildAt(0)).getChildCount();
		mRow = ((ViewGroup) ((ViewGroup) viewGroup.getChildAt(0)).getChildAt(0)).getChildCount();

		Logger.d(TAG, "mLines" + mLines);
		Logger.d(TAG, "mRow" + mRow);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		int ret = 0;
		if (dataList != null) {
			// Ceiling division. For example, with 2 rows of 4 cells and 17 items: 17/8 = 2, the
			// remainder 1 is not zero, so there are 3 pages. An empty list gives 0.
			ret = (int) (dataList.size() / (mLines * mRow));
			ret = dataList.size() % (mLines * mRow) == 0 ? ret : (ret + 1);

			Logger.d(TAG, "dataList.size()" + dataList.size());
			Logger.d(TAG, "views.size():" + ret);
		}
		return ret;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
		// Clearing the slot makes the next instantiateItem for this position inflate and bind a
		// fresh page.
		views.set(position, null);
	}

	private void updateView(ViewGroup group, int pageSelected) {

		NetworkImageView imageView;
		MarqueeTextView textView;

		if (dataList == null)
			return;

		for (int i = 0; i < pageSize; i++) {
			// Cell i sits at row i/mRow and column i%mRow. For example, with mRow 4, i = 5 gives
			// row 1, column 1.
			ViewGroup parent = ((ViewGroup) ((ViewGroup) ((ViewGroup) group.getChildAt(0)).getChildAt(i / mRow))
					.getChildAt(i % mRow));
			imageView = (NetworkImageView) ((ViewGroup) parent.getChildAt(0)).getChildAt(0);
			textView = (MarqueeTextView) parent.getChildAt(1);
			// The data index is pageSize*page+i. With pageSize 8, page 2 and i 5 this is item 21.
			// Cells past the end of the list, or holding a null item, fall through and are hidden.
			if (pageSize * pageSelected + i < dataList.size()) {
				MViewPagerList.result tempResult = dataList.get(pageSize * pageSelected + i);
				if (tempResult != null) {
					if(pageSize * pageSelected + i == dataList.size() - 1) {
						// On the last item, pressing right keeps focus on this cell instead of
						// moving past the end of the data.
						parent.setNextFocusRightId(parent.getId());
					}
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);

					Logger.d(TAG,"for  ");
					if (!TextUtils.isEmpty(tempResult.tid)) {

						// The flag stops a page that is bound again from starting a second image
						// load on the same view.
						boolean isImageLoading = imageView.getTag(TAG_IMAGE_LOADED) == null ? false : (Boolean) imageView.getTag(TAG_IMAGE_LOADED);
						if (!isImageLoading) {
							imageView.setTag(TAG_IMAGE_LOADED, Boolean.valueOf(true));

							String imageUrl = isLandscape ? tempResult.show_thumburl
									: tempResult.show_thumburl;
									
							imageView.setFadIn(false);		
							imageView.setImageUrl(imageUrl, imageView.getWidth(), imageView.getHeight());
						}

						// The SelectVideo and the listeners are attached only once per view, so
						// the index stays the one from the first bind.
						if (imageView.getTag(TAG_SELECT_VIDEO) == null) {
							SelectVideo sv = new SelectVideo();
							sv.index = pageSize * pageSelected + i;
							sv.showid = tempResult.tid;
							imageView.setTag(TAG_SELECT_VIDEO, sv);

							imageView.setOnClickListener(mListener);
							imageView.setOnFocusChangeListener(mListener);
						}

						if (imageView.getTag(TAG_LINE) == null) {
							imageView.setTag(TAG_LINE, Integer.valueOf(i / mRow));
						}
					}

					if (!TextUtils.isEmpty(tempResult.showname)) {
						textView.setText(tempResult.showname);
					} else {
						textView.setText(R.string.noinfo);
					}
					continue;
				}
			}
			// GONE rather than INVISIBLE, so empty cells take no space on a partly filled last
			// page.
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		Logger.d(TAG, "instantiateItem:" + position);
		// A slot that is already filled is reused as it is, without being bound again.
		if (views.get(position) == null) {

			final ViewGroup tmpvg = (ViewGroup) LayoutInflater.from(mContext).inflate(mLayoutId, null);
			
			// Binding waits scrollerDuration ms, so image loads start after the page scroll.
			msgHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updateView(tmpvg, position);
				}
			}, scrollerDuration);
			views.set(position, tmpvg);
		}		
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);

	}

	@Override
	public void finishUpdate(ViewGroup container) {
		super.finishUpdate(container);
	}

	@Override
	public int getItemPosition(Object object) {
		Logger.d(TAG, "getItemPosition");
		return super.getItemPosition(object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Logger.d(TAG, "getPageTitle:" + position);
		return super.getPageTitle(position);
	}

	/** support-v4 r7's PagerAdapter has no getPageWidth: a page is as wide as the pager. */
	public float getPageWidth(int position) {
		Logger.d(TAG, "getPageWidth:" + position);
		return 1.0f;
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}

	/**
	 * These ViewGroup overloads call the base class, which forwards them to the View-taking
	 * overloads above that hold the logic.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		super.restoreState(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return super.saveState();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
}
