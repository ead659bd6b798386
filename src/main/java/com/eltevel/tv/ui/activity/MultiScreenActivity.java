/*
 * Shows a three-page image carousel with three focusable dot indicators and loads a code image
 * fetched from a server. MultiScreenHandler advances the carousel every five seconds by moving
 * focus to the next dot and the matching page, then re-posts itself. DPAD left or right pauses the
 * timer on key down, turns the page at once, and restarts the timer on key up. Opening the screen
 * also stores a preference flag marking this feature as used.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Profile;
import com.baseproject.volley.VolleyError;
import com.baseproject.volley.toolbox.ImageLoader;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.TvHelperQRcodeResult;
import com.youku.lib.http.URLContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MultiScreenActivity extends BaseActivity {
	private static final String TAG = "MultiScreenActivity";
	/**
	 * Must match the number of drawables in onCreate and the three dots, since the adapter and the
	 * bounds checks all use it.
	 */
	private static final int IMAGE_SIZE = 3;
	private static final int SCHEDULE_INTERVAL = 5000;
	private ViewPager mViewPager;
	private ArrayList<ImageView> mImages;

	private MultiScreenHandler mHandler;

	private ViewPagerAdapter mAdapter;
	private ImageView mDot0;
	private ImageView mDot1;
	private ImageView mDot2;
	private ArrayList<ImageView> mDots;

	@Override
	public void onClickDialogRetry() {
	}

	@Override
	public void onClickDialogCancel() {

	}

	@Override
	protected void onCreateTinyMenu(TinyMenu menu) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_multiscreen);
		
		mImages = new ArrayList<ImageView>();
		
		qrcodeIV = (ImageView)findViewById(R.id.qrcode);
		
		int[] imageIds = new int[] { R.drawable.activity_multiscreen_view1, R.drawable.activity_multiscreen_view2, R.drawable.activity_multiscreen_view3 };
		// The three ImageViews are created once and reused by the adapter each time a page is
		// instantiated.
		for(int i = 0; i < IMAGE_SIZE; i ++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imageIds[i]);
			mImages.add(imageView);
			
		}
		
		mDot0 = (ImageView)findViewById(R.id.dot0);
		mDot1 = (ImageView)findViewById(R.id.dot1);
		mDot2 = (ImageView)findViewById(R.id.dot2);
		mDots = new ArrayList<ImageView>();
		mDots.add(mDot0);
		mDots.add(mDot1);
		mDots.add(mDot2);
		
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mAdapter);
		
		mHandler = new MultiScreenHandler(this);
		// The first tick fires five seconds after creation; message what 0 is the only case the
		// handler acts on.
		mHandler.sendEmptyMessageDelayed(0, SCHEDULE_INTERVAL);
		requestPayQRCodeInfo();
		// The auto-advance needs a focused dot, because judgeNextFocus returns -1 when no dot has
		// focus and the handler chain then stops.
		mDot0.requestFocus();
		recordhasUsed();
	}
	
	private void recordhasUsed() {
		Youku.putPreferenceBoolean("is_first_use_multiscreen", false);
	}
	
	private void requestPayQRCodeInfo() {

		String url = URLContainer.getTvHelperInfoWithQRCode();
		Logger.d(TAG, "loadQRCode url=" + url);
		HttpIntent httpIntent = new HttpIntent(url);
		HttpRequestManager<TvHelperQRcodeResult> requestManager = new HttpRequestManager<TvHelperQRcodeResult>();
		requestManager.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<TvHelperQRcodeResult>() {
			@Override
			public void onSuccess(HttpRequestManager<TvHelperQRcodeResult> request) {
				TvHelperQRcodeResult qrCode = (TvHelperQRcodeResult) request.getDataObject();
				// The image is loaded only when the result, its data and a non-empty img URL are
				// all present; otherwise it is only logged.
				if (qrCode != null && qrCode.data != null && !TextUtils.isEmpty(qrCode.data.img)) {
					loadPayQRCodeImage(qrCode.data.img);
				} else {
					Logger.e(TAG, "qrCode image url is empty!!!");
				}
			}

			@Override
			public void onFailed(String msg) {
				Logger.d(TAG, "qrCode onFailed " + msg);
			}

		}, TvHelperQRcodeResult.class);
	}
	
	private void loadPayQRCodeImage(String url) {
		final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A response with no bitmap is ignored. A real bitmap also swaps the right-hand
				// background to its loaded variant and shows the code view.
				if (response.getBitmap() != null) {
					ImageLoader.setImageBitmap(response.isFadIn(), qrcodeIV, response.getBitmap());
					((ImageView)findViewById(R.id.rightbg)).setImageResource(R.drawable.activity_multiscreen_right_loaded_bg);
					qrcodeIV.setVisibility(View.VISIBLE);
				}
			}
		};

		Logger.d(TAG, "loadQRCodeImage url=" + url);
		// The view's current width and height are passed as the requested size for the image.
		Profile.getImageLoader().get(url, listener, qrcodeIV.getWidth(),
				qrcodeIV.getHeight(), false, null);
	}
	
	@Override
	protected void onDestroy() {
		if(mHandler != null) {
			// Removing pending messages and nulling mHandler stops further ticks; handleMessage
			// re-posts only while mHandler is non-null.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		super.onDestroy();
	}
	
	ImageView qrcodeIV;
	
	private class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return IMAGE_SIZE;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the ImageView it added as the
			// page key.
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			if(mImages != null)
				view.removeView(mImages.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			if(mImages != null) {
				view.addView(mImages.get(position));
				return mImages.get(position);
			}
			return null;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Logger.d(TAG, "onKeyDown mScheduledExecutorService shutdownNow");
			if(mHandler != null) {
				// Holding the key keeps the timer cancelled, since auto-repeat key-downs each
				// remove pending ticks.
				mHandler.removeCallbacksAndMessages(null);
			}
			// The page changes here to the neighbor of the focused dot; the dot's focus itself is
			// not moved in this method.
			int nextFocus = judgeNextFocus(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT);
			
			if (nextFocus >= 0 && nextFocus < IMAGE_SIZE) {
				mViewPager.setCurrentItem(nextFocus);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns the index after or before the focused dot, wrapping at the ends, or -1 when no dot
	 * has focus. With three dots, dot 2 forward gives (2+1)%3 = 0, and dot 0 backward gives 2.
	 */
	private int judgeNextFocus(boolean isForward) {
		int nextFocus = -1;
		try {
			for (int i = 0; i < mDots.size(); i ++) {
				if (mDots.get(i).hasFocus()) {
					if (isForward)
						nextFocus = (i + 1) % mDots.size();
					else {
						nextFocus = i == 0 ? (mDots.size() - 1) : (i - 1);
					}
					Logger.d(TAG, "judgeNextFocus nextFocus =  " + nextFocus + " requestFocus");
					return nextFocus;
				}
			}
		}catch (Exception e){
			nextFocus = -1;
			e.printStackTrace();
		}
		
		return nextFocus;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			Logger.d(TAG, "onKeyUp mScheduledExecutorService scheduleWithFixedDelay");
			if(mHandler != null) {
				// Key up restarts the five-second countdown that key down cancelled.
				mHandler.sendEmptyMessageDelayed(0, SCHEDULE_INTERVAL);
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private static class MultiScreenHandler extends Handler {
		
		/**
		 * A weak reference lets a pending delayed message leave a destroyed activity collectable.
		 */
		WeakReference<MultiScreenActivity> activityReference;
		
		MultiScreenHandler(MultiScreenActivity activity) {
			activityReference = new WeakReference<MultiScreenActivity>(activity);
		}
		
	    @Override
	    public void handleMessage(Message msg) {
	    	try {
	    		MultiScreenActivity activity = activityReference.get();
		    	if (activity != null) {
			        switch (msg.what) {
			        	case 0:
			        		// When no dot has focus, the handler neither moves pages nor re-posts,
			        		// so the cycle stops until a DPAD key-up schedules it again.
			        		int nextFocus = activity.judgeNextFocus(true);
			    			if(nextFocus >= 0 && nextFocus < IMAGE_SIZE) {
			    				activity.mDots.get(nextFocus).requestFocus();
								activity.mViewPager.setCurrentItem(nextFocus);
								if(activity.mHandler != null) {
									activity.mHandler.sendEmptyMessageDelayed(0, SCHEDULE_INTERVAL);
								}
			    			}
			    			break;
			        }
		    	}
	    	} catch (Exception e){
	    		e.printStackTrace();
	    	}
	    	
	    }
	}
}
