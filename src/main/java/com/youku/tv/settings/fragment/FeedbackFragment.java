/*
 * A feedback settings screen for a TV app: it shows a QR code, contact and device details, and a
 * four-column grid of feedback options fetched from the server. Choosing an option posts a JSON
 * report for that option and shows the result in a custom toast. The grid's item, focus, key and
 * pre-draw listeners share mCurSelectedPosition with the activity's header-focus flag. Together
 * they decide when the first cell is auto-selected and when D-pad LEFT or BACK returns to the
 * header list. onStart shows the contact info and loads the options. onPause and onDestroyView
 * cancel the toast.
 */
package com.youku.tv.settings.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.google.zxing.WriterException;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.http.URLContainer;
import com.youku.lib.support.v4.widget.AdapterView;
import com.youku.lib.support.v4.widget.GridView;
import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;
import com.youku.tv.settings.model.FeedbackData;
import com.youku.tv.settings.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends SettingBaseFragment {
	private static final String TAG = FeedbackFragment.class.getSimpleName();
	/**
	 * Read once, when the class is loaded, so every submission posts to the same URL.
	 */
	public static final String FEEDBACK_URL = URLContainer.getFeedbackURL();
	
	/**
	 * Sentinel meaning no grid cell is tracked as selected. The pre-draw listener uses it as its
	 * cue to select the first cell.
	 */
	private static final int POSITION_INVALID = -1;
	
	private ImageView mTwoDimensionalCodeIcon;
	private TextView mDescriptionView, mFeedbackQQView, mVersionView, mIpView, mGuipView; 
	private GridView mOptionsGridView;
	
	private FeedbackAdapter mFeedbackOptionsAdapter;
	
	private List<FeedbackData.FeedbackItem> mFeedbackOptionsList;
	
	/**
	 * Grid index tracked across listeners. The key listener reads it to detect the leftmost
	 * column; losing focus resets it to POSITION_INVALID.
	 */
	private int mCurSelectedPosition = POSITION_INVALID;
	
	/**
	 * Taken from the options response and echoed back in each submission. They stay null and 0
	 * until that response succeeds.
	 */
	private String mUserIp;
	private int mUserId;
	/**
	 * Created anew in every onStart and reused by makeToast, so only one feedback toast is shown
	 * at a time.
	 */
	private Toast toast;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_feedback, container,false);
		mTwoDimensionalCodeIcon = (ImageView)v.findViewById(R.id.img_two_dimensional_code);
		//set code icon
		Bitmap bmp = null;
		// The QR image is a square whose side is the px400 dimension. On either exception the
		// image view is left without a background, and the rest of the screen still builds.
		try {
			bmp = Utils.getQRImage(Utils.getFeedbackString(getActivity()), (int)getResources().getDimension(R.dimen.px400), (int)getResources().getDimension(R.dimen.px400));
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if(bmp!=null){
			mTwoDimensionalCodeIcon.setBackgroundDrawable(new BitmapDrawable(bmp));
		}
		
		mDescriptionView = (TextView)v.findViewById(R.id.tv_description);
		mFeedbackQQView = (TextView)v.findViewById(R.id.tv_feedback_qq);
		mVersionView = (TextView)v.findViewById(R.id.tv_version);
		mIpView = (TextView)v.findViewById(R.id.tv_ip);
		mGuipView = (TextView)v.findViewById(R.id.tv_guid);
		
		//set GridView
		mOptionsGridView = (GridView)v.findViewById(R.id.gv_feedback_options);
		mOptionsGridView.setSelector(R.drawable.selector_feedback_item);
		mOptionsGridView.setVerticalSpacing(getResources().getDimensionPixelOffset(R.dimen.px12));
		mOptionsGridView.setHorizontalSpacing(getResources().getDimensionPixelOffset(R.dimen.px12));
		mOptionsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.d(TAG,"onItemClick");
				// Guards against clicks before the options list has loaded, or past its end.
				if (position < 0 || position >= mFeedbackOptionsList.size()) {
		            return;
		        }
				
				mCurSelectedPosition = position;
				((SettingsActivity)getActivity()).setHeaderHasFocus(false);
				submitFeedBackToServer(mFeedbackOptionsList.get(position));

			}
			
		});
		
		// While the header list holds focus, selection changes are not recorded. This keeps
		// mCurSelectedPosition at POSITION_INVALID, so the pre-draw listener can still pick the
		// first cell.
		mOptionsGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG,"onItemSelected, position= "+position+" ;mCurSelectedPosition = "+mCurSelectedPosition);
				if(((SettingsActivity)getActivity()).isHeaderHasFocus()){
					Log.d(TAG,"onItemSelected, HeaderHasFocus ");
				}else{
					mCurSelectedPosition = position;
				}
				
			}

			@Override
			public void onNothingSelected(com.youku.lib.support.v4.widget.AdapterView<?> parent) {
				
			}
			
		});
		// Four columns put the first cell of the first two rows at positions 0 and 4, the cases
		// the key listener treats as the left edge.
		mOptionsGridView.setNumColumns(4);
		
		mOptionsGridView.setOnKeyListener(mOnKeyListener);
		
		mOptionsGridView.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					((SettingsActivity)getActivity()).setHeaderHasFocus(false);
				}
				else{
					// Forgetting the position on focus loss means the next time the grid gains
					// focus, the pre-draw listener selects cell 0 again.
					mCurSelectedPosition = POSITION_INVALID;

				}
			}
			
		});

		ViewTreeObserver vto = mOptionsGridView.getViewTreeObserver();
		// Runs before every frame, but only acts when the grid is focused, nothing is tracked as
		// selected, and the header does not have focus. Returning true lets each frame draw.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
			public boolean onPreDraw() { 
				Log.d(TAG,"onPreDraw");
				if(mOptionsGridView.isFocused() && mCurSelectedPosition ==POSITION_INVALID && !((SettingsActivity)getActivity()).isHeaderHasFocus()){
					// select the first item through the hidden setSelectionInt method
					try{
						// Looks up every declared method named setSelectionInt on the platform
						// GridView class and invokes it on mOptionsGridView with index 0. Any
						// reflection failure is printed and ignored, leaving the selection
						// unchanged.
						Class<GridView> c = (Class<GridView>)Class.forName("android.widget.GridView");
						Method[] flds = c.getDeclaredMethods();

						for(Method f : flds){
							if("setSelectionInt".equals(f.getName())){
								f.setAccessible(true);
								Log.d(TAG,"onPreDraw, invoke" );
								f.invoke(mOptionsGridView, 0);
								mCurSelectedPosition = 0;

							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				return true; 
			} 
		});

		// Created empty here and filled in place by buildGridviewData, so the click guard above
		// sees size 0 until the data arrives.
		mFeedbackOptionsList = new ArrayList<FeedbackData.FeedbackItem>();
		
		return v;
	}
	
	@Override 
	public void onDestroyView(){

		super.onDestroyView();
		Log.d(TAG,"onDestroyView");
		dismissToast();
		
	}
	@Override
	public void onStart() {
		super.onStart();
		// Built from the current activity. It must exist before any request callback calls
		// makeToast, or the message is silently dropped.
		toast = new Toast((SettingsActivity)getActivity());
		showContactInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG,"onPause");
		dismissToast();
		((SettingsActivity)getActivity()).setHeaderHasFocus(true);
	}

	private void showContactInfo(){
		mDescriptionView.setText(getActivity().getResources().getString(R.string.feedback_two_dimension_code));
		String qqStr = getActivity().getString(R.string.feedback_qq);
		SpannableStringBuilder builder = new SpannableStringBuilder(qqStr);
		// Colors the first two characters of the contact string with the normal text color and the
		// rest with the theme color. For a 10-character string, the spans cover 0 to 2 and 2 to
		// 10.
		builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.normal_text_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		builder.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.tudou_theme_color)), 2, qqStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mFeedbackQQView.setText(builder);
		mVersionView.setText(String.format(getActivity().getString(R.string.feedback_current_version), Utils.getCurrentVersionName(getActivity())));
		mGuipView.setText(String.format(getActivity().getString(R.string.feedback_GUID), URLContainer.GUID));
		// Starts the network load last, after the static text is in place.
		loadFeedbackOptionsList();
	}
	
	private void loadFeedbackOptionsList(){
		final HttpRequestManager<FeedbackData> httpRequestTask = new HttpRequestManager<FeedbackData>();
		httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
		Log.d(TAG,"YoukuTVBaseApplication.COOKIE set");
		// Up to two retries for the options request. A final failure is only logged, so the grid
		// stays empty.
		httpRequestTask.setRetryTimes(2);

		String feedbackUrl = URLContainer.getFeedbackOptionsURL();
		Log.d(TAG,"feedbackUrl = "+feedbackUrl);
		HttpIntent httpIntent = new HttpIntent(feedbackUrl,true);
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<FeedbackData>() {

			@Override
			public void onSuccess(HttpRequestManager<FeedbackData> httpRequestManager) {
				
				FeedbackData feedbackData = httpRequestManager.getDataObject();
				Log.d(TAG, "onSuccess");
				
				// The user id and IP are stored before the activity check, so they are kept even
				// if the screen is closing. Only the view updates are skipped.
				if (feedbackData != null && feedbackData.status.equals("success")) { 

					mUserId = feedbackData.userid;
					mUserIp = feedbackData.user_ip;
					
					if (getActivity() == null || getActivity().isFinishing())
						return;
					
					mIpView.setText(String.format(getActivity().getString(R.string.feedback_IP_address), feedbackData.user_ip));
					//build gridview data;
					buildGridviewData(feedbackData);
					
				}
			}

			@Override
			public void onFailed(String message) {
				Log.d(TAG, "onFailed");
			}

		}, FeedbackData.class);
	}
	
	protected void buildGridviewData(FeedbackData feedbackData) {
		// An empty or missing result list leaves the current grid untouched instead of clearing
		// it.
		if (feedbackData == null || feedbackData.results == null || feedbackData.results.size() <= 0)
			return;
		
		// Earlier results are replaced, so a second call does not add the same options again. The
		// adapter is given this same list.
		mFeedbackOptionsList.clear();
		mFeedbackOptionsList.addAll(feedbackData.results);
		
		// A new adapter is created on each load, so the grid reads the refreshed list from
		// position 0.
		mFeedbackOptionsAdapter = new FeedbackAdapter(getActivity(), mFeedbackOptionsList);

		mOptionsGridView.setAdapter(mFeedbackOptionsAdapter);
	}

	@Override
	protected void BackToFirstLevelHeader() {
		 if (getActivity() instanceof SettingsActivity) {
	            ((SettingsActivity)getActivity()).requestFocusByHeaders();
	        }
	}

	//submit Feedback to Server
	private void submitFeedBackToServer(FeedbackData.FeedbackItem feedbackItem){
		
		final HttpRequestManager<FeedbackResult> httpRequestTask = new HttpRequestManager<FeedbackResult>();
		httpRequestTask.setRetryTimes(2);
		// ETag caching is turned off so each submission really reaches the server instead of being
		// answered from cache.
		httpRequestTask.setUseEtagCache(false);

		String feedbackUrl = FEEDBACK_URL; 
		Logger.d(TAG, ">> send feedback url : " + feedbackUrl);
		
		HttpIntent httpIntent = new HttpIntent(feedbackUrl, "POST", false);
		// The body is a single form field, json_data, holding the URL-encoded JSON report.
		httpIntent.putExtra("post_param", "json_data=" + Util.URLEncoder(constructFeedbackData(feedbackItem).toString()));

		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<FeedbackResult>() {
			@Override
			public void onSuccess(HttpRequestManager<FeedbackResult> httpRequestManager) {
				Logger.d(TAG, ">> feedback result is : " + httpRequestManager.getDataString());
				
				FeedbackResult result = httpRequestManager.getDataObject();
				// Only a reply whose msg equals "success" shows the success toast. Any other reply
				// is silent, and error_code is only logged.
				if (result != null && result.msg.equals("success")) {
				    Logger.d(TAG, ">> feedback error_code : " + result.error_code);
				    makeToast(getActivity(),"提交成功，谢谢反馈!");
				}
				
			}

			@Override
			public void onFailed(String message) {
				Logger.d(TAG, ">> onFailed send Feedback Info : " + message);
				//a "ContentLength Error" is treated as a successful submission
				if(message.contains("ContentLength Error")){
					makeToast(getActivity(),"提交成功，谢谢反馈!");
				}else{
					makeToast(getActivity(),"提交失败，请重试!");
				}

				
			}

		}, FeedbackResult.class);

		
	}
	
	private JSONObject constructFeedbackData(FeedbackData.FeedbackItem item) {
		
		// Each put below adds one field. A JSONException stops filling at that point, and the
		// partly filled object is still returned and sent.
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("issuetype", item.feedback_type);	
			jsonObj.put("summary", item.title);				
			jsonObj.put("description", item.desc);			
			jsonObj.put("createtime", System.currentTimeMillis());				
			jsonObj.put("userid", mUserId);
			jsonObj.put("username", YoukuTVBaseApplication.userName);
			jsonObj.put("userip", mUserIp);
			jsonObj.put("useragent", YoukuTVBaseApplication.User_Agent);
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Screen size as "width x height" in pixels, for example "1920x1080".
			jsonObj.put("resolution", dm.widthPixels + "x" + dm.heightPixels);
			jsonObj.put("appname", YoukuTVBaseApplication.APP_NAME);
			jsonObj.put("apppid", TVAdapter.Wireless_pid);
			jsonObj.put("appversion", YoukuTVBaseApplication.versionName);
			jsonObj.put("devicename", Build.MODEL);
			jsonObj.put("deviceos", "Android");
			jsonObj.put("deviceosversion", Build.VERSION.RELEASE);
			ConnectivityManager connMgr = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			try {
				// Uses the active network's type name when present, and "unknown" otherwise. Any
				// error while reading it only skips this field.
				if (connMgr != null && connMgr.getActiveNetworkInfo() != null && !TextUtils.isEmpty(connMgr.getActiveNetworkInfo().getTypeName())) {
					jsonObj.put("networktype", connMgr.getActiveNetworkInfo().getTypeName());
				} else {
					jsonObj.put("networktype", "unknown");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, "try to send feedback jsonObject is: " + jsonObj);
		return jsonObj;
	}

	
	@SuppressWarnings("unused")
	private static class FeedbackResult{
		public String msg;
		public int error_code;
	}


	/**
	 * Grid adapter showing each option's title. It holds the fragment's own list, not a copy.
	 */
	private static class FeedbackAdapter extends BaseAdapter {
		
        private static class HeaderViewHolder {
            ImageView infoIcon;
            TextView infoText;
		}
        
        private LayoutInflater mInflater;

        private ArrayList<FeedbackData.FeedbackItem> mFeedbackOptionsList = new ArrayList<FeedbackData.FeedbackItem>();
        
        public FeedbackAdapter(Context context, List<FeedbackData.FeedbackItem> headers) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
        	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	// Keeps the caller's list rather than copying it. The cast works here because the
        	// fragment always passes its ArrayList.
        	mFeedbackOptionsList = (ArrayList<FeedbackData.FeedbackItem>)headers;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // View holder pattern: a recycled cell gets its sub-views from its tag instead of
            // calling findViewById again.
            final HeaderViewHolder holder;

            // Check to see if we can reuse convertView
            if (convertView == null) {
                // No convertView, so create a new view and set up the view holder
                holder = new HeaderViewHolder();

                // Load the view layout from XML
                view = mInflater.inflate(R.layout.gridview_item_feedback, parent, false);

                holder.infoIcon = (ImageView)view.findViewById(R.id.iv_feedback);
                holder.infoText = (TextView)view.findViewById(R.id.tv_feedback_info);

                // Store the view holder with references to the item's sub views
                view.setTag(holder);
            } else {
                // Get the view holder back, and refresh the sub views
                view = convertView;
                holder = (HeaderViewHolder) view.getTag();
            }
            FeedbackData.FeedbackItem item =(FeedbackData.FeedbackItem)getItem(position);
            // Only the title is bound. The icon view is looked up but is not set here.
            holder.infoText.setText(item.title);

            return view;
        }

        @Override
		public int getCount() {
			return mFeedbackOptionsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFeedbackOptionsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so ids are not stable across reloads.
			return position;
		}
		
		public void release(){
			
			mFeedbackOptionsList.clear();
			// After release the adapter has no list and no inflater, so it must not be used again.
			mFeedbackOptionsList = null;
			mInflater = null;
		}

    }
	
	
	private View.OnKeyListener 	mOnKeyListener	=	
			new View.OnKeyListener(){
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					
					boolean consumed = false;
					// Return to first-level menu
					if (((mCurSelectedPosition == 0 || mCurSelectedPosition == 4)
				    		&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT &&  event.getAction() == KeyEvent.ACTION_DOWN)
				    		|| (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)) {
						
						BackToFirstLevelHeader();
						consumed = true;
				    }
					return consumed;
				}
	};

	public void makeToast(Context context, String content) {
		Logger.d(TAG,"feedback fragment try to make toast...");
		// A null context means the fragment is detached, so no toast is built.
		if (context == null)
			return;
		LayoutInflater inflater = LayoutInflater.from(context);
		View toastLayout = inflater.inflate(R.layout.feedback_toast, null);
		TextView title = (TextView) toastLayout.findViewById(R.id.toast_title);
		title.setText(content);
		if(toast!=null){
			// Shown centred vertically, with the px90 dimension as horizontal offset. Each call
			// replaces the toast's view with a newly inflated layout.
			toast.setGravity(Gravity.CENTER_VERTICAL, (int)context.getResources().getDimension(R.dimen.px90), 0);
			toast.setView(toastLayout);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void dismissToast(){
		if(toast!=null){
			toast.cancel();
		}
	}
}
