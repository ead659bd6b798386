/*
 * Binds channel items to rows of a horizontal AmazonListView, which can mix several row layouts.
 * Each layout is registered with AddType, and an item's layoutType indexes into that list.
 * HorizontalViewHolder sizes the poster container and sets the title and play-progress label. It
 * shows either a local drawable, a fixed "more" drawable for the "gofilter" marker, or a network
 * image loaded after a short delay. setActive reloads or clears the images of the visible rows
 * only when the state changes. getSelectedRect gives the selector's bounds in list coordinates.
 */
package com.eltevel.tv.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.main.AbstractAdapter;
import com.eltevel.tv.main.AmazonAdapter;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.HorizonalDataChannel;
import com.youku.lib.data.PlayHistory;
import com.eltevel.tv.util.Utils;

import java.util.ArrayList;

public class HorizontalDataAdapter extends AmazonAdapter<HorizonalDataChannel.Item> {

	/**
	 * Layout resource ids in registration order. The position in this list is the view type.
	 */
	private ArrayList<Integer> viewTypeList = new ArrayList<Integer>();
	private boolean isSelected = false;
	private int mSelectorPadding = 8;
	private boolean isActive = true;

	public HorizontalDataAdapter(Context context) {
		super(context);
		Resources res = context.getResources();
		mSelectorPadding = res.getDimensionPixelSize(R.dimen.home_selector_padding);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setActive(boolean active) {
		Logger.d("HorizonalDataAdapter", "setActive:" + active + "," + isActive);
		if (isActive != active) {
			isActive = active;
			updateUIActive(isActive);
		}
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public void AddType(int mResource) {
		// Order matters: the first call defines type 0, the second type 1, and so on.
		viewTypeList.add(mResource);
	}
	
	@Override
	public int getItemViewType(int position) {
		// layoutType must be below the number of registered layouts, or getLayoutId fails with an
		// index error.
		return mLocalData.get(position).layoutType;
	}

	@Override
	public int getViewTypeCount() {
		// Reports at least one type, because the list view needs a count of 1 or more even before
		// any layout is registered.
		return viewTypeList.size() == 0? 1 : viewTypeList.size();
	}

	@Override
	protected int getLayoutId(int position) {
		return viewTypeList.get(getItemViewType(position));
	}
	
	@Override
	public Rect getSelectedRect(final AmazonListView list, View child) {
		HorizontalViewHolder holder = (HorizontalViewHolder) child.getTag();

		ImageView imgView = holder.mImageView;

		// The image's bounds start relative to its direct parent.
		Rect selectRect = new Rect(imgView.getLeft(), imgView.getTop(), imgView.getRight(), imgView.getBottom());

		// make sure rect reflects actual layout
		ViewGroup parent = (ViewGroup) imgView.getParent();
		// Each ancestor up to the list adds its own offset. For example, an image at
		// (10,20,110,120) in a parent at left 300 becomes (310,20,410,120).
		while (parent != null && !parent.equals(list)) {
			selectRect.offset(parent.getLeft(), parent.getTop());
			parent = (ViewGroup) parent.getParent();
		}

		// A negative inset grows the rect. With padding 8, the example becomes (302,12,418,128).
		selectRect.inset(-mSelectorPadding, -mSelectorPadding);

		return selectRect;
	}

	private void updateUIActive(boolean isActive) {
		AmazonListView lv = getListView();
		Logger.d("horizontalDataAdapter", "updateUIActive:" + isActive);
		// Only the attached children are visited. Child i shows adapter position
		// getFirstVisiblePosition()+i.
		for (int i = 0; i < lv.getChildCount(); i++) {
			HorizontalViewHolder viewHolder = (HorizontalViewHolder) lv.getChildAt(i).getTag();
			HorizonalDataChannel.Item item = getItem(lv.getFirstVisiblePosition() + i);
			// Items with a local drawable look the same whether the adapter is active or not.
			if (item.imageResourceId != 0) {
				viewHolder.mImageView.setImageResource(item.imageResourceId);
				viewHolder.mImageView.setBackgroundResource(0);
			} else {
				if (isActive) {
					viewHolder.mImageView.setFadIn(false);
					int w = viewHolder.mImageView.getWidth();
					int h = viewHolder.mImageView.getHeight();
					viewHolder.mImageView.setImageUrl(item.itemImageUrl, w, h);

					// The "gofilter" marker is not a real image, so it is replaced by a "more"
					// drawable chosen by layoutType 1 or 3.
					if ((item.itemImageUrl != null && item.itemImageUrl.equals("gofilter"))) {
						if (item.layoutType == 1) {
							viewHolder.mImageView.setImageResource(R.drawable.channel_more_vertical);
						} else if (item.layoutType == 3) {
							viewHolder.mImageView.setImageResource(R.drawable.channel_more_horizon);
						}
					}
				} else {
					viewHolder.mImageView.getDrawable();
					// When inactive, network posters drop their drawable, and the URL is loaded
					// again on the next activation.
					viewHolder.mImageView.setImageDrawable(null);
				}
			}
		}
	}

	@Override
	protected com.eltevel.tv.main.AmazonAdapter.LayoutParamsHolder getLayoutParams(AmazonListView parent, View child, int position, boolean isSelected) {
		return null;
	}

	@Override
	protected AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> createViewHolder(int position) {
		return new HorizontalViewHolder();
	}

	class HorizontalViewHolder implements AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> {

		View mContainer;
		MarqueeTextView mTextView;
		TextView mTextViewPlayHowLongTime;
		NetworkImageView mImageView;
		Runnable mPendingLoad;
		
		@Override
		public void initView(int position, View convertView) {
			// The ids must exist in every layout registered with AddType, because the casts and
			// the later calls assume these views are present.
			mContainer = convertView.findViewById(R.id.iv_postercontainer);
			mTextView = (MarqueeTextView) convertView.findViewById(R.id.tv_postertitle);
			mTextViewPlayHowLongTime = (TextView) convertView.findViewById(R.id.play_how_long);
			mImageView = (NetworkImageView) convertView.findViewById(R.id.iv_poster);
		}

		@Override
		public void updateView(final HorizonalDataChannel.Item item, int position, int layoutId) {
			int height = 0;
			int width = 0;
			// The container is resized only when the item gives both dimensions. Otherwise width
			// and height stay 0, and the load below is asked for 0×0.
			if (!TextUtils.isEmpty(item.imageHeight) && !TextUtils.isEmpty(item.imageWidth)) {
				height = mContext.getResources().getDimensionPixelSize(Utils.reflectDimen(item.imageHeight, R.dimen.px450));
				width = mContext.getResources().getDimensionPixelSize(Utils.reflectDimen(item.imageWidth, R.dimen.px800));
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(width, height);
				} else {
					lp.width = width;
					lp.height = height;
				}
				mContainer.setLayoutParams(lp);
			}

			// Done before choosing a branch, so a recycled holder that now shows a local or
			// "gofilter" image gets no load from its previous item.
			mImageView.removeCallbacks(mPendingLoad);
			mPendingLoad = null;
			if (item.imageResourceId != 0)
			{
				mImageView.setImageResource(item.imageResourceId);
				mImageView.setBackgroundResource(0);

			} else if (item.itemImageUrl != null && item.itemImageUrl.equals("gofilter")) {
				mImageView.setBackgroundResource(0);
				if (item.layoutType == 1) {
					mImageView.setImageResource(R.drawable.channel_more_vertical);
				} else if (item.layoutType == 3) {
					mImageView.setImageResource(R.drawable.channel_more_horizon);
				}
				mImageView.resetOldRequest();

			} else {
				final int w = width;
				final int h = height;
				// An image from a different URL, or a reset view, is cleared right away so that
				// the earlier item's poster is not shown during the 100 ms wait.
				if (mImageView.getUrl() != null && (!mImageView.getUrl().equals(item.itemImageUrl) || mImageView.isReset())) {
					Logger.d("HorizonalDataAdapter", "There is an old content");
					mImageView.setImageUrl(null);
				}
				// A pending load from an earlier bind is cancelled on each rebind, so only the
				// last bind's URL is loaded.
				mPendingLoad = new Runnable() {
					@Override
					public void run() {
						mImageView.setFadIn(false);
						mImageView.setImageUrl(item.itemImageUrl, w, h);
					}
				};
				mImageView.postDelayed(mPendingLoad, 100);
			}
			// The first item of type 2 uses stripe_bottom as its title instead of itemName.
			if (position == 0 && item.type == 2) {
				mTextView.setText(item.stripe_bottom);
			} else {
				mTextView.setText(item.itemName);
			}

			// A video_point of -1 hides the progress label. Any other value is shown as a prefix
			// followed by PlayHistory.formatTime.
			if (item.video_point == -1) {
				mTextViewPlayHowLongTime.setVisibility(View.GONE);
			} else {
				mTextViewPlayHowLongTime.setVisibility(View.VISIBLE);
				mTextViewPlayHowLongTime.setText("观看至 " + PlayHistory.formatTime(item.video_point));
			}
		}

	}
}
