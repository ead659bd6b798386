/*
 * Shows a full-screen subject page from the launching Intent's sid, background image URL and
 * title, with built-in defaults for any that is missing. executeTask then sends the subject
 * request and loads the background image. On success the JSON reply is parsed into a SubjectItem,
 * and up to ten rows are inflated into a vertical LinearLayout; clicking a row opens
 * DetailActivity for that row's show id. A failed request, or a reply with no results, shows the
 * base class's no-network dialog. Retry reruns executeTask and cancel finishes the activity.
 */
package com.eltevel.tv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageCallback;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.SubjectItem;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class NewSubjectActivity extends BaseActivity {

	/**
	 * Built from getSimpleName on each instance, so a subclass would log under its own class name.
	 */
	String TAG = getClass().getSimpleName();
	private String bgImg;
	private String sid;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_new_subject);

		// A missing extra comes back as null rather than throwing, and the null checks below
		// replace each null.
		try {
			Intent mIntent = getIntent();
			sid = mIntent.getStringExtra("sid");
			bgImg = mIntent.getStringExtra("background_image");
			title = mIntent.getStringExtra("title");
			Log.d(TAG, "sid: " + sid + " bgImg: " + bgImg + " title: " + title);
		} catch(Exception e) {
		}
		
		// After these three checks none of sid, bgImg or title is null, so the code that follows
		// never sees a missing value.
		if(sid==null)
			sid = "437";
		if(bgImg==null)
			bgImg = "http://res.mfs.ykimg.com/0510000051BE7E9B6714C049E40AE844";
		if(title==null)
			title = "测试！测试！";
		// set title
		TextView pageTitle = (TextView) findViewById(R.id.page_title_text);
		// ARGB value: alpha 0x7D (125 of 255, about half opaque) over full white.
		pageTitle.setTextColor(0x7DFFFFFF);
		// title is never null here, so only an empty title keeps the layout's default text.
		if (title!=null && !title.equals("")) {
			pageTitle.setText(title);
		}
		
		executeTask();

	}

	/**
	 * Called from onCreate and again from onClickDialogRetry, always with the sid and bgImg set in
	 * onCreate.
	 */
	void executeTask() {
		loadSuggestItems(sid);
		// An empty bgImg skips the load, so the loading view stays visible.
		if (bgImg != null && !bgImg.equals("")) {
			ImageView bg = (ImageView) findViewById(R.id.subject_bg_img);
			final TextView loading = (TextView) findViewById(R.id.subject_loading_img);
			Youku.getImageWorker(this)
				.loadImage(bgImg, bg, new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// The loading view is hidden only when a bitmap arrives; a null bitmap
						// leaves it on screen.
						if (bitmap != null) {
							loading.setVisibility(View.GONE);
						}
					}
				});
		}
	}

	/**
	 * Loads the subject's items (at most 10) into the scroll list.
	 * 
	 * @param sid
	 */
	private void loadSuggestItems(String sid) {
		// A new manager is created for each call, and the result arrives later through the
		// callback below.
		HttpRequestManager httpTask = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getSubjectURL(sid));
		Log.d(TAG, "suggest URL: " + URLContainer.getSubjectURL(sid));
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			public void onSuccess(HttpRequestManager httpRequestManager) {
				Context ctx = NewSubjectActivity.this;
				// Rows are appended to this container, and the first row inflated takes focus.
				final LinearLayout scroll = (LinearLayout) 
						findViewById(R.id.subject_scroll_view);
				scroll.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(ctx);
				
				SubjectItem subject = null;
				// A parse error is caught and leaves subject null, which goes to the same dialog
				// as a network failure.
				try {
					subject = JSON.parseObject(
							httpRequestManager.getDataString(),
							SubjectItem.class);
				} catch(Exception e) {
					e.printStackTrace();
				}
				if(subject!=null && subject.results!=null) {
					final ArrayList<SubjectItem.Subject> mSubject = subject.results;
					// Caps the row count at ten: 14 results give 10 rows and 3 results give 3.
					int limit = mSubject.size();
					if(limit>10) limit = 10;
					for(int i=0; i<limit; i++) {
						final LinearLayout layout = (LinearLayout) 
								inflater.inflate(R.layout.new_subject_item, null);
						// This local title shadows the activity's title field inside the loop.
						final MarqueeTextView title = (MarqueeTextView) layout.findViewById(R.id.subject_item_title);
						// The marquee scrolls only while the row has focus, so long titles move
						// only on the focused row.
						layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									title.setMarquee(true);
								} else {
									title.setMarquee(false);
								}
							}
						});
						// i is copied into a final local so that each click listener keeps its own
						// row index into mSubject.
						final int position = i;
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Activity activity = NewSubjectActivity.this;
								Intent intent = new Intent(activity, DetailActivity.class);
								intent.putExtra("showid", mSubject.get(position).showid);
								activity.startActivity(intent);
							}
						});
						title.setText(mSubject.get(i).title);
						TextView releasedate = (TextView) layout.findViewById(R.id.subject_item_releasedate);
						releasedate.setText("发行: "+ mSubject.get(i).releasedate);
						
						TextView reputation1 = (TextView) layout.findViewById(R.id.subject_item_reputation1);
						TextView reputation2 = (TextView) layout.findViewById(R.id.subject_item_reputation2);
						// The reputation is split at the dot. For "8.7" this gives "8." and "7";
						// "9" gives "9." and "0"; for "8.75" only the first fraction digit, "7",
						// is shown.
						StringTokenizer st = new StringTokenizer(""+mSubject.get(i).reputation, ".");
						if(st.hasMoreTokens()) reputation1.setText(st.nextToken()+".");
						if(st.hasMoreTokens()) reputation2.setText(st.nextToken().charAt(0)+"");
						else reputation2.setText("0");
						TextView area =(TextView) layout.findViewById(R.id.subject_item_area);
						// getStringFromList puts ", " before every entry, and replaceFirst drops
						// the leading one, so [A, B] becomes ", A, B" and then "A, B".
						if (mSubject.get(i).area != null &&
								mSubject.get(i).area.size() > 0) {
							area.setText("地区: " +  
									getStringFromList(mSubject.get(i).area).replaceFirst(", ", ""));
						} else {
							area.setText("地区：" + getString(R.string.noinfo));
						}						
						final ImageView img = (ImageView) layout.
								findViewById(R.id.new_subject_item_image);
						Youku.getImageWorker(NewSubjectActivity.this).
							loadImage(mSubject.get(i).show_vthumburl, img);
						
						PlayVideo sv = new PlayVideo();
						sv.index = i;
						sv.showid = mSubject.get(i).showid;
						sv.title = mSubject.get(i).title;
						sv.videoid = mSubject.get(i).videoid;
						sv.show_vthumburl = mSubject.get(i).show_vthumburl;
						scroll.addView(layout);
						// Focusing the first row lets D-pad navigation start inside the list.
						if(i==0) layout.requestFocus();
					}
					scroll.setVisibility(View.VISIBLE);
				} else {					
					// A reply that parses with no results is handled like a network failure.
					showNoNetworkCancelDialog();
				}
			}

			public void onFailed(String failReason) {
				showNoNetworkCancelDialog();
			}

		});
	}
	
	protected String getStringFromList(String area) {
		return null;
	}

	/**
	 * Joins the entries with a ", " before each one; a null or empty list gives the placeholder
	 * text instead of an empty string.
	 */
	String getStringFromList(ArrayList<String> list) {
		StringBuffer sb = new StringBuffer();
        if (list != null) {
            for (String str : list) {
                sb.append(", " + str);
            }
        }
        return sb.toString().equals("") ? "暂无" : sb.toString();
	}

	@Override
	public void onClickDialogRetry() {
		executeTask();
	}

	@Override
	public void onClickDialogCancel() {
		finish();
	}

}
