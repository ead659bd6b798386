/*
 * Binds HorizonalDataChannel.Item entries to poster rows for an AmazonListView. Each item's
 * layoutType is used as an index into the layout ids registered through AddType, and that index
 * picks both the view type and the layout to inflate. HorizontalViewHolder looks up the poster
 * container, title, progress label and image once, then resizes, fills and labels them for each
 * item. getSelectedRect turns the bound poster image's bounds into a padded rectangle in list-view
 * coordinates for drawing the selection highlight.
 */
package com.eltevel.tv.ui.adapter;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baseproject.image.ImageWorker;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.main.AbstractAdapter;
import com.eltevel.tv.main.AmazonAdapter;
import com.eltevel.tv.main.AmazonListView;
import com.eltevel.tv.util.Utils;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.HorizonalDataChannel;
import com.youku.lib.data.PlayHistory;

import java.util.ArrayList;

public class HorizonalDataAdapter extends AmazonAdapter<HorizonalDataChannel.Item> {

    /**
     * Layout ids in registration order, indexed by each item's layoutType; an item with layoutType
     * 1 needs at least two AddType calls before it is shown.
     */
    private ArrayList<Integer> viewTypeList = new ArrayList<Integer>();

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * The -8 default only lasts until the constructor replaces it with the home_selector_padding
     * dimension.
     */
    private int mSelectorPadding=-8;

    ImageWorker imageWorker;

    public HorizonalDataAdapter(Context context) {
        super(context);
        imageWorker = Youku.getImageWorker((Application) null);
        mSelectorPadding = context.getResources().getDimensionPixelSize(R.dimen.home_selector_padding);
    }

    public void AddType(int layoutId) {
        viewTypeList.add(Integer.valueOf(layoutId));
    }

    @Override
    public int getItemViewType(int position) {
        return mLocalData.get(position).layoutType;
    }

    ;

    @Override
    public int getViewTypeCount() {
        // With no types registered this still reports 1, because Android adapters must report at
        // least one view type.
        return viewTypeList.size() == 0 ? 1 : viewTypeList.size();
    }

    ;

    @Override
    protected int getLayoutId(int position) {
        // Given AddType(A) then AddType(B), an item with layoutType 1 inflates B; a layoutType
        // beyond the list size throws IndexOutOfBoundsException.
        return viewTypeList.get(getItemViewType(position));
    }

    ;

    @Override
    protected AmazonAdapter.LayoutParamsHolder getLayoutParams(AmazonListView parent, View convertView, int position, boolean selected) {
        return null;
    }

    ;

    @Override
    protected AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> createViewHolder(int position) {
        return new HorizontalViewHolder();
    }

    class HorizontalViewHolder implements AbstractAdapter.ViewHolder<HorizonalDataChannel.Item> {
        View mContainer; // 用于获取海报 container，以便调整尺寸
        MarqueeTextView mTextView;
        TextView mTextViewPlayHowLongTime;
        ImageView mImageView;

        @Override
        public void initView(int position, View view) {
            mContainer = view.findViewById(R.id.iv_postercontainer);
            mTextView = (MarqueeTextView) view.findViewById(R.id.tv_postertitle);
            mTextViewPlayHowLongTime = (TextView) view.findViewById(R.id.play_how_long);
            mImageView = (ImageView) view.findViewById(R.id.iv_poster);
        }

        @Override
        public void updateView(HorizonalDataChannel.Item data, int position, int selectedPosition) {
            // The poster container is resized only when both size names are set; each name goes
            // through Utils.reflectDimen, with px450 or px800 given as the second argument.
            if (!TextUtils.isEmpty(data.imageHeight) && !TextUtils.isEmpty(data.imageWidth)) {
                int height = mContext.getResources().getDimensionPixelSize(Utils.reflectDimen(data.imageHeight, R.dimen.px450));
                int width = mContext.getResources().getDimensionPixelSize(Utils.reflectDimen(data.imageWidth, R.dimen.px800));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
                // A view not yet attached may have no LayoutParams, so new ones are created; the
                // cast assumes the container sits in a LinearLayout.
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                } else {
                    params.width = width;
                    params.height = height;
                }
                mContainer.setLayoutParams(params);
            }
            // A bundled resource id takes priority over any URL, and clearing the background keeps
            // the placeholder from showing behind it.
            if (data.imageResourceId != 0) {
                mImageView.setImageResource(data.imageResourceId);
                mImageView.setBackgroundResource(0);
            } else {
                mImageView.setBackgroundResource(R.drawable.poster_normal_all);
                // The URL "gofilter" marks a "more" tile: layoutType 1 gets the vertical icon, 3
                // the horizontal one, and any other type gets no image.
                if (data.itemImageUrl != null && data.itemImageUrl.equals("gofilter")) {
                    mImageView.setBackgroundResource(0);
                    if (data.layoutType == 1) {
                        mImageView.setImageResource(R.drawable.channel_more_vertical);
                    } else if (data.layoutType == 3) {
                        mImageView.setImageResource(R.drawable.channel_more_horizon);
                    }
                } else {
                    imageWorker.loadImage(data.itemImageUrl, mImageView);
                }
            }
            // Only the first row of a type-2 item shows stripe_bottom; every other row shows
            // itemName.
            if (position == 0 && data.type == 2) {
                mTextView.setText(data.stripe_bottom);
            } else {
                mTextView.setText(data.itemName);
            }
            // A video_point of -1 means no watch progress, so the label is hidden; otherwise it
            // reads "观看至 " plus the formatted time.
            if (data.video_point == -1) {
                mTextViewPlayHowLongTime.setVisibility(View.GONE);
            } else {
                mTextViewPlayHowLongTime.setVisibility(View.VISIBLE);
                mTextViewPlayHowLongTime.setText("观看至 " + PlayHistory.formatTime(data.video_point));
            }
        }
    }

    @Override
    public Rect getSelectedRect(AmazonListView listView, View view) {
        // Expects the row view's tag to hold the HorizontalViewHolder, so the poster image can be
        // reached without another lookup.
        HorizontalViewHolder holder = (HorizontalViewHolder) view.getTag();
        ImageView selector = holder.mImageView;
        Rect rect = new Rect(selector.getLeft(), selector.getTop(), selector.getRight(), selector.getBottom());
        // translate the poster bounds into the list view's coordinates
        ViewGroup v = (ViewGroup) selector.getParent();
        // For example, an image at (10,20) inside a parent at (0,100), inside a row at (300,0),
        // ends up at (310,120).
        while (v != null && !v.equals(listView)) {
            rect.offset(v.getLeft(), v.getTop());
            v = (ViewGroup) v.getParent();
        }
        // A negative inset grows the rectangle, so a padding of 8 makes it 16 px wider and 16 px
        // taller.
        rect.inset(-mSelectorPadding, -mSelectorPadding);
        return rect;
    }
}
