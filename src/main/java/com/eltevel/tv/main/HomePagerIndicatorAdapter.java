/*
 * Supplies the home screen's pages and tab-indicator views from the global Youku.mHomeTags list,
 * both indexed by pager position. getItem picks a fragment by tag id: 9999 gives
 * MoreOfHomePageFragment, 1 gives HomeFragment, and any other id gives SimpleChannelFragment_ym.
 * getIndicatorView inflates each tab and stores its two network images and its name view in an
 * IndicatorViewHolder kept as the view tag. setSelected then shows one image or the other.
 * setIndicatorFocused fades the tab names and animates the indicator container's width between two
 * dimension resources.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.nineoldandroids.animation.ValueAnimator;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.HomeFirstTags;

public class HomePagerIndicatorAdapter extends FragmentStatePagerAdapter implements ViewPageIndicator.ViewPagerIndicatorAdapter {
	private Context context;
	/**
	 * The parent passed to the most recent getIndicatorView call; its width is what
	 * doParentAnimation changes.
	 */
	private ViewGroup mIndicatorChild;
    private boolean mIndicatorFocused=true;
    private boolean disableAnimation = true;

	public HomePagerIndicatorAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	public boolean isIndicatorFocused() {
		return mIndicatorFocused;
	}
	
	private HomeFirstTags.TagItem getIndicatorItem(int position) {
		// The position wraps modulo the tag count, e.g. position 7 with 5 tags gives tag 2. This
		// needs a non-empty list; getCount returns 0 in that case, so the pager should not ask.
		return Youku.mHomeTags.homeTags.get(position % Youku.mHomeTags.homeTags.size());
	}
	@Override
	public void setSelected(View child, boolean selected, int position) {
        // The child must carry the IndicatorViewHolder set in getIndicatorView.
        IndicatorViewHolder viewHolder = (IndicatorViewHolder)child.getTag();
        setSelected(viewHolder,child,selected,position);
    }
	
	/**
	 * Clears any running fade, sets the text's final visibility at once, and attaches an alpha
	 * fade toward it: from 0 to 1 when expanding, from 1 to 0 when collapsing.
	 */
	private Animation getExpendAnimator(View child, int duration, boolean expend){
		IndicatorViewHolder holder = (IndicatorViewHolder) child.getTag();
		holder.tvTextView.clearAnimation();
		AlphaAnimation alphaAnimation;
		if (expend){
			alphaAnimation = new AlphaAnimation(0,1.0f);
		}else{
			alphaAnimation = new AlphaAnimation(1.0f,0);
		}
		alphaAnimation.setDuration(duration);
		holder.tvTextView.setVisibility(expend?View.VISIBLE:View.INVISIBLE);
		holder.tvTextView.setAnimation(alphaAnimation);
		return alphaAnimation ;
	}
	/**
	 * Animates the container width from px120 to px260 when expanding, or back when collapsing,
	 * writing the width into its layout params on each frame.
	 */
	private void doParentAnimation(final Context ctx,int duration,boolean expend){
		ValueAnimator va;
		if (expend){
			va = ValueAnimator.ofInt(ctx.getResources().getDimensionPixelSize(R.dimen.px120), ctx.getResources().getDimensionPixelSize(R.dimen.px260));
		}else{
			va = ValueAnimator.ofInt(ctx.getResources().getDimensionPixelSize(R.dimen.px260), ctx.getResources().getDimensionPixelSize(R.dimen.px120));
		}
		va.setInterpolator(new AccelerateDecelerateInterpolator());
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) mIndicatorChild.getLayoutParams();
				// When the container has no params yet, it creates RelativeLayout params at full
				// height, placed below the top bar.
				if(mlp==null){
					Logger.i("yangmao_cp", "mlp =null ");
					mlp = new RelativeLayout.LayoutParams((Integer) animation.getAnimatedValue(), RelativeLayout.LayoutParams.MATCH_PARENT);
					mlp.addRule(RelativeLayout.BELOW,R.id.top_bar);
				}else{
					Logger.i("yangmao_cp", "mlp not null ");
					mlp.width = (Integer)animation.getAnimatedValue();
				}
				mIndicatorChild.setLayoutParams(mlp);
			
			}
		});
		va.setDuration(duration);
		va.start();
	}
	public void setIndicatorFocused(Context ctx,boolean forceFocused) {
		// Returns at once while disableAnimation is set, or before any indicator view has been
		// created.
		if (disableAnimation || mIndicatorChild == null)
			return;
		// Does nothing when the state already matches, so repeated calls do not restart the
		// animations.
		if (mIndicatorFocused == forceFocused) {
			return;
		}
		mIndicatorFocused = forceFocused;
		AnimationSet set = new AnimationSet(true);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		for (int i = 0 ; i < mIndicatorChild.getChildCount() ; i++){
			View child = mIndicatorChild.getChildAt(i);
			// Each tab's text fades over 400 ms, while the container width runs for 300 ms.
			set.addAnimation(getExpendAnimator(child,400, mIndicatorFocused));
		}
		doParentAnimation(ctx, 300, mIndicatorFocused);
		set.startNow();
	}
    public void setSelected(IndicatorViewHolder viewHolder , View child, boolean selected, int position) {
		
		child.setSelected(selected);
		HomeFirstTags.TagItem item = getIndicatorItem(position);
		
		// The view's tag serves as a loaded marker, so each image URL is set only once, using the
		// view's size at that moment; later calls only swap visibility.
		if(viewHolder.focusView.getTag() == null){
			viewHolder.focusView.setFadIn(false);
			int width = viewHolder.focusView.getWidth() ;
			int height = viewHolder.focusView.getHeight() ;
			viewHolder.focusView.setImageUrl(item.selected_image, width, height);
			viewHolder.focusView.setTag(1);
		}
		if(viewHolder.view.getTag() == null){
			int width = viewHolder.view.getWidth() ;
			int height = viewHolder.view.getHeight() ;
			viewHolder.view.setFadIn(false);
			viewHolder.view.setImageUrl(item.image, width, height);
			viewHolder.view.setTag(1);
		}
		if(selected){
			viewHolder.focusView.setVisibility(View.VISIBLE);
			viewHolder.view.setVisibility(View.GONE);
		}else{
			viewHolder.focusView.setVisibility(View.GONE);
			viewHolder.view.setVisibility(View.VISIBLE);
		}
        // Two-character names get a space between the characters, e.g. "AB" becomes "A B". The
        // shared TagItem is changed in place, so the new length is 3 and the space is not added
        // again.
        if (!TextUtils.isEmpty(item.name) && item.name.length() == 2) {
            StringBuffer mStringBuffer = new StringBuffer(item.name);
            mStringBuffer.insert(1," ");
            item.name = mStringBuffer.toString();
        }
		viewHolder.tvTextView.setText((item.name));

	}

	@Override
	public View getIndicatorView(ViewGroup parent, int position, int selectedPosition) {
		// Stored so that setIndicatorFocused can resize this container later.
		mIndicatorChild = parent;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.home_navigate_item, parent, false);
		
		NetworkImageView itemImage = (NetworkImageView) view.findViewById(R.id.ivItemImage);
		NetworkImageView focusedImage = (NetworkImageView) view.findViewById(R.id.ivItemFocusedImage);
		TextView textView = (TextView) view.findViewById(R.id.tvItemName);

		
		IndicatorViewHolder holder = new IndicatorViewHolder(focusedImage,itemImage,textView);
		view.setTag(holder);
	
		// A new tab starts selected only when its position equals the pager's current selection.
		setSelected(holder, view, position == selectedPosition, position);

		return view;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;

		if (getIndicatorItem(position).id == 9999) {
			fragment = new MoreOfHomePageFragment();

			((MoreOfHomePageFragment) fragment).setPageIndex(position);

		}

		else {

			if (getIndicatorItem(position).id == 1) {
				fragment = new HomeFragment();
				((HomeFragment) fragment).setTagItem(getIndicatorItem(position));
			} else {
				fragment = new SimpleChannelFragment_ym();
				SimpleChannelFragment_ym scf = (SimpleChannelFragment_ym) fragment;
	            HomeFirstTags.TagItem ti = getIndicatorItem(position);
				scf.setTagItem(ti);
				scf.setPageIndex(position);
			}

		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Returns 0 when the tags object or its list is still null.
		return Youku.mHomeTags == null ? 0 : (Youku.mHomeTags.homeTags == null ? 0 : Youku.mHomeTags.homeTags.size());
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

    /**
     * Caches a tab's focused image, normal image and name view so that setSelected can skip
     * findViewById.
     */
    private static class IndicatorViewHolder {
        NetworkImageView focusView;
        NetworkImageView view ;
        TextView tvTextView ;
        IndicatorViewHolder(NetworkImageView focusdView,NetworkImageView view ,TextView tvTextView){
        	
        	this.focusView = focusdView;
        	this.view = view;
        	this.tvTextView = tvTextView;
        }
    }
}
