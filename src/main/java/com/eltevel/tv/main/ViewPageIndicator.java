/*
 * Shows a vertical column of tab views, one per page of a bound VerticalViewPager, and keeps the
 * selected tab and the page in step in both directions. When a page is selected, the previous tab
 * switches to its normal image and the new tab to its focused image, and the column scrolls by
 * averageYDetal pixels per index. Clicking or focusing a tab schedules setCurrentItem after a
 * device-dependent delay, and a newer click replaces a pending one. onMeasure reads LinearLayout's
 * measured content height by reflection to size the scroll step. setViewPager must come before
 * setCurrentItem, which throws otherwise.
 */
package com.eltevel.tv.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ObjectAnimator;
import com.eltevel.tv.R;
import com.youku.lib.focuslayer.FocusUtil;

import java.lang.reflect.Field;

public class ViewPageIndicator extends LinearLayout
implements PageIndicator {
	private static final int ANIM_DURATION = 200;
	
	/**
	 * The tab's child index is its page. The delay is 10 ms on one device model and 500 ms
	 * elsewhere; nothing is scheduled when the clicked tab is already current.
	 */
	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int oldSelected = mViewPager.getCurrentItem();
			int newSelected = indexOfChild(view);
			Logger.d("hsl", "mTabClickListener:"+newSelected);
			if (oldSelected != newSelected) {
				if(Build.MODEL.equals("Philips Tudou PAD")){
					delayPerformClick(newSelected, 10);
				}else{
					delayPerformClick(newSelected, 500);
				}
				
			} 
			
		}
		
		
	};
	private final static String TAG = "ViewPageIndicator";
	
	private ViewPager.OnPageChangeListener mListener;
	private VerticalViewPager mViewPager;
	/**
	 * Page last pushed to the pager; it starts at 0.
	 */
	private int mSelectedIndex;
	/**
	 * Tab last focused or selected. It differs from mSelectedIndex while a delayed click is still
	 * pending, as waitingSelected reports.
	 */
	private int mFocusedIndex;
	/**
	 * Pixels of scroll per tab index, recomputed by calYDetal on each measure.
	 */
	private int averageYDetal;
	/**
	 * Added to each computed step and used as the step when that step is 0. It keeps its default
	 * of 0.0 unless set.
	 */
	private float averageScrollYExtra;
	private Rect mRect;
	private Rect mSelectorRect;
	private ClickNotifyRunnable delayClickNotify;
	
	/**
	 * Tab currently showing its focused image.
	 */
	private View mLastView = null;

	public ViewPageIndicator(Context context) {
		this(context, null);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	public ViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}
	
	
	private void animateToIcon(final int position) {
		
		
		// The scroll is linear in the index: with a step of 40, position 3 scrolls to 120.
		// ObjectAnimator finds setScrollY through the property name.
		int targetScrollY =  averageYDetal * position;
		Logger.i(TAG, "scroll2Child targetScrollY:"+targetScrollY);
		ObjectAnimator yAnimator = ObjectAnimator.ofInt(this, "ScrollY", targetScrollY);
        yAnimator.setDuration(ANIM_DURATION);
        yAnimator.start();
		
	}

	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (mListener != null) {
			mListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	public void onPageSelected(int arg0) {
		setCurrentItem(arg0);
        
        // On the first selection there is no previous tab, so tab 0 is treated as the one to
        // switch back to its normal image.
        if(null == mLastView)
        {
        	mLastView = getChildAt(0);
        }
        
        changeNavigatorStateByFocus(mLastView, false);
        View currentChild = getChildAt(arg0);
    	changeNavigatorStateByFocus(currentChild, true);
    	mLastView = currentChild;
        
        animateToIcon(arg0);

		if (mListener != null) {
			mListener.onPageSelected(arg0);
		}
	}

	/**
	 * <p>Binds the <code>ViewPager</code> to provide the icons for this indicator. This
	 * must be called for the indicator to work.</p>
	 */
	
	public void setViewPager(VerticalViewPager view) {
		// Rebinding the same pager does nothing. A different pager replaces the old one, whose
		// listener is detached first.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}
	
	
	/**
	 * True when focus has reached the top tab while another page is still selected.
	 */
	public boolean waitingSelectedTop(){
		return mSelectedIndex != 0 && mFocusedIndex == 0;
	}
	
	public boolean waitingSelected(){
		return mSelectedIndex != mFocusedIndex ;
	}
	
	/**
	 * A single runnable is reused. removeCallbacks drops a pending click, so only the last click
	 * within the delay takes effect.
	 */
	private void delayPerformClick(int newSelected, int delayMs) {
		if(delayClickNotify!=null){
			removeCallbacks(delayClickNotify);
		}else{
			delayClickNotify  = new ClickNotifyRunnable();
		}
		delayClickNotify.index = newSelected;
		postDelayed(delayClickNotify, delayMs);
		
		
	}
	
	
	final class ClickNotifyRunnable implements Runnable {
		private int index = -1;
		
		public void run() {
			// The index starts at -1, so running before any click is assigned does nothing.
			if(index>=0){
				ViewPageIndicator.this.setCurrentItem(index);
			}
		}
		
	};

	@Override  
	public void requestChildFocus(View child, View focused) {  
		super.requestChildFocus(child, focused);  
	}  

	@Override  
	public void notifyDataSetChanged() {  
	       // Rebuilds every tab from the pager's adapter, which must implement
	       // ViewPagerIndicatorAdapter or this cast throws.
	       removeAllViews();  
	       ViewPagerIndicatorAdapter iconAdapter =   
	               (ViewPagerIndicatorAdapter) mViewPager.getAdapter();  
	       final int count = iconAdapter.getCount();  
	       for (int i = 0; i < count; i++) {  
	           View view = iconAdapter.getIndicatorView(this, i, mSelectedIndex);  
	           view.setOnClickListener(mTabClickListener);  
	           
	           view.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Focusing a tab also clicks it, so moving focus alone schedules a page
					// change. It records the focused index and scrolls to it.
					if(hasFocus){
						v.performClick();
						mFocusedIndex = indexOfChild(v);
						animateToIcon(mFocusedIndex);
					}
				}
				});
	           addView(view);  
	           // Down navigation from the last tab points at FocusUtil.VIEW_ID_MY_SELF.
	           if(i==count-1){
	        	   view.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
	           }
	       }  
	       // Clamps the selection when the tab count shrinks. A count of 0 gives -1.
	       if (mSelectedIndex >= count) {  
	           mSelectedIndex = count - 1;  
	       }  
	       setCurrentItem(mSelectedIndex);  
	       requestLayout();  
	   } 
	
	public void changeNavigatorStateByFocus(View child,boolean state)
	{
		if(null != child)
		{
			if(state) {
			    // Each tab layout must contain both image ids, or findViewById returns null here.
			    child.findViewById(R.id.ivItemFocusedImage).setVisibility(View.VISIBLE);
			    child.findViewById(R.id.ivItemImage).setVisibility(View.GONE);
			} else {
				child.findViewById(R.id.ivItemFocusedImage).setVisibility(View.GONE);
			    child.findViewById(R.id.ivItemImage).setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void setViewPager(VerticalViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		// Equal indices skip all work, which keeps a repeated call with the current item from
		// setting the pager again.
		if (mSelectedIndex != item) {
			mSelectedIndex = item;
			mViewPager.setCurrentItem(item);
			int tabCount = getChildCount();
			for (int i = 0; i < tabCount; i++) {
				// Tab views must be ViewGroups for this cast.
				final ViewGroup child = (ViewGroup) getChildAt(i);
				boolean isSelected = (i == item);
			    child.setSelected(isSelected);
				if(isSelected){
					mFocusedIndex = i;
					FocusUtil.saveFocus(child);
				}
			}
			
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public interface ViewPagerIndicatorAdapter {
		/**
		 * 获得indicator视图
		 * 
		 * @param parent
		 *            返回视图的父指示器
		 * @param position
		 *            当前视图
		 * @param selectedPosition
		 *            选中的视图ID
		 */
		View getIndicatorView(ViewGroup parent, int position,
				int selectedPosition);

		/**
		 * 设置视图选中状态
		 */
		void setSelected(View iconView, boolean selected, int position);

		/**
		 * 返回指示器个数
		 */
		int getCount();
	}
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {  
		return super.dispatchKeyEvent(event);  
	}  


	/**
	 * For example, content 1000, viewport 600 and 5 tabs give (1000 - 600) / 4 = 100 plus the
	 * extra. When content fits the viewport, or there are no tabs, the step falls back to
	 * averageScrollYExtra.
	 */
	private void calYDetal(int mTotalLength, int heightMeasureSpec) {
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		Logger.i(TAG, "onMeasure viewPortHeight:"+ heightSpecSize);
		if(mTotalLength < heightSpecSize){
			averageYDetal = 0;
		}else{
			final int cc = getChildCount();
			if(cc<=0){
				averageYDetal = 0;
			}else {
				View lastchild = getChildAt(cc -1);
				if(lastchild == null){
					averageYDetal = 0;
				}else {
					// With a single tab the divisor is 0.0f, so the float result is infinite or
					// NaN before the int cast.
					averageYDetal  = (int) (  ((float)mTotalLength - heightSpecSize ) / (cc - 1.0f) + averageScrollYExtra);
				}
				
			}
		}
		
		if(averageYDetal == 0){
			averageYDetal = (int) averageScrollYExtra;
		}
		Logger.i(TAG, "onMeasure averageYDetal:"+ averageYDetal);
	}

	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		
		// Focus entering the column goes to the selected tab. A negative index falls back to the
		// default search.
		return mSelectedIndex >= 0? getChildAt(mSelectedIndex).requestFocus():super.requestFocus(direction, previouslyFocusedRect);
	}

	

	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		try {
			// LinearLayout keeps the measured content height in a private field
			Field mTotalLength = LinearLayout.class .getDeclaredField("mTotalLength");
			mTotalLength.setAccessible(true);
			Integer mTotalLengthValue = (Integer) mTotalLength.get(this);
			Logger.i(TAG, "onMeasure mTotalLength:"+ mTotalLengthValue+",childcount="+getChildCount());
			calYDetal(mTotalLengthValue, heightMeasureSpec);
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(TAG, "onMeasure mTotalLength ex:"+ e.toString());
		}
		
	}

	
	
}
