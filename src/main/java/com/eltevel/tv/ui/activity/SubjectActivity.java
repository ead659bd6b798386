/*
 * Shows a subject page with up to six fixed text slots, using a vertical or horizontal layout
 * chosen by the Intent's "layout" extra. excuteTask fetches the subject JSON, stores it in static
 * fields and fills each slot with an entry's title, a PlayVideo tag and a click listener; unused
 * slots are hidden. onResume, through initSubjectUI, finds the root and loading views and loads
 * the background image into the root layout, and onPause swaps it for a blank drawable. Clicking a
 * slot finds or builds a PlayHistory, reports a stats event and starts the player. Retry rebuilds
 * the content view and reloads everything.
 */
package com.eltevel.tv.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.image.ImageCallback;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.SubjectItem;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;

import java.util.ArrayList;
import java.util.HashMap;

public class SubjectActivity extends BaseActivity {
    private final static String TAG = "SubjectActivity";

	private String sid;
	private String bgImg;
	/**
	 * 0, which is also the default when the extra is missing, selects the vertical layout; any
	 * other value selects the horizontal one.
	 */
	private int layout;
	/**
	 * Static, so it is shared by all instances and outlives the activity; each successful reply
	 * overwrites it.
	 */
	public static SubjectItem mSubjectItem;
	public static ArrayList<SubjectItem.Subject> mSubject;

	private RelativeLayout mLayout = null;
	private TextView mLoading;
	private TextView[] mSubjectTextViews;
	/**
	 * Slot view ids in display order; the array length, six, caps how many entries are shown.
	 */
	private int[] mSubjectItems = { R.id.subject_text1,
			R.id.subject_text2, R.id.subject_text3,
			R.id.subject_text4, R.id.subject_text5, R.id.subject_text6 };
	private PlayHistoryService playHistoryService;

	public static final int MSG_BG_LOAD_SUCCESS = 0;
	public static final int MSG_BG_LOAD_FAILED = 1;
	/**
	 * The no-argument Handler binds to the thread that builds the activity, so handleMessage runs
	 * there. It uses mLoading, which is set only in initSubjectUI.
	 */
	private Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BG_LOAD_SUCCESS:
				mLoading.setVisibility(View.INVISIBLE);
				break;
			case MSG_BG_LOAD_FAILED:
				mLoading.setText(Youku
						.getStr(R.string.bmp_loading_error));
				break;
			default:
				Logger.d(TAG, "msg.what =" + msg.what);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent mIntent = getIntent();
		sid = mIntent.getStringExtra("sid");
		bgImg = mIntent.getStringExtra("background_image");
		layout = mIntent.getIntExtra("layout", 0);
		// != compares references, so this branch runs unless From.from is the same String instance
		// as the literal.
		if (From.from != "youku_tv") {
			Youku.getImageWorker(this);
		}
		if (layout == 0) {
			setContentView(R.layout.subject_vertical);
		} else {
			setContentView(R.layout.subject_horizontal);
		}
		playHistoryService = new PlayHistoryService(this);

		// The request is started before onResume calls initSubjectUI, so the data fetch and the
		// background load run at the same time.
		excuteTask(sid);
	}

	private void excuteTask(String sid) {
		HttpRequestManager httpTask = new HttpRequestManager();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getSubjectURL(sid));
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager httpRequestManager) {
				mSubjectItem = JSON.parseObject(
						httpRequestManager.getDataString(), SubjectItem.class);
				mSubject = mSubjectItem.results;
				mSubjectTextViews = new TextView[mSubjectItems.length];
				// With 4 results, slots 0 to 3 are filled and slots 4 and 5 are hidden by the loop
				// below; with 9 results only six are filled.
				for (int i = 0, subjectRealSize = Math.min(mSubject.size(),
						mSubjectTextViews.length); i < subjectRealSize; i++) {
					mSubjectTextViews[i] = (TextView) findViewById(mSubjectItems[i]);
					PlayVideo sv = new PlayVideo();
					sv.index = i;
					sv.showid = mSubject.get(i).showid;
					sv.title = mSubject.get(i).title;
					sv.videoid = mSubject.get(i).videoid;
					sv.cat = mSubject.get(i).category;
					sv.show_vthumburl = mSubject.get(i).show_vthumburl;
					// Tagging under the R.id.subject key lets SubjectSelectListener get the entry
					// back from the clicked view.
					mSubjectTextViews[i].setTag(R.id.subject, sv);
					mSubjectTextViews[i].setText(mSubject.get(i).title
							.toString());
					mSubjectTextViews[i].setFocusable(true);
					mSubjectTextViews[i]
							.setOnClickListener(new SubjectSelectListener());
				}
				// empty result: no text view was filled in
				if (mSubjectTextViews[0] != null) {
					mSubjectTextViews[0].requestFocus();
				}
				// Hides the slots that have no entry so that they cannot take focus or clicks.
				if (mSubject.size() < mSubjectTextViews.length) {
					for (int i = mSubject.size(); i < mSubjectTextViews.length; i++) {
						mSubjectTextViews[i] = (TextView) findViewById(mSubjectItems[i]);
						mSubjectTextViews[i].setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onFailed(String failReason) {
				showNetworkErrorDialog();
			}
		});
	}
	
	private class SubjectSelectListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PlayVideo sv = (PlayVideo) v.getTag(R.id.subject);
			// A stored history is reused with its saved point; otherwise a new one is built that
			// starts at point 0.
			PlayHistory ph = playHistoryService.getHistoryByvideoid(sv.videoid);
			if (ph == null) {
				ph = new PlayHistory();
				ph.setVideoid(sv.videoid);
				ph.setShowid(sv.showid);
				ph.setCats(sv.cat);
				ph.setTitle(sv.title);
				ph.setVideoinfo("");
				ph.setImg(sv.show_vthumburl);
				ph.setPoint(0);
			}
			// mLayout is set in initSubjectUI, which runs on every resume before a click can
			// arrive.
			mLayout.setBackgroundColor(Color.BLACK);

			HashMap<String, String> purchase = new HashMap<String, String>();
			purchase.put("from", "专题");
			purchase.put("title", "专题" + "(专题)");
			purchase.put("vid", null);
			// The showid key gets one of two fixed labels, and a null or empty show id selects
			// "ugc".
			purchase.put("showid", sv.showid == null || sv.showid.equals("") ? "ugc" : "专题");
			Youku.umengStat(SubjectActivity.this, "PLAY", purchase);
			
			Youku.goPlayer(SubjectActivity.this, ph, "专题");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is reloaded on every resume because onPause replaces it with a blank
		// drawable.
		initSubjectUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLayout != null) {
			try {
				// Swapping in a blank drawable means the layout stops holding the background
				// BitmapDrawable while paused.
				mLayout.setBackgroundResource(R.drawable.bg_null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private void initSubjectUI() {
		mLayout = (RelativeLayout) findViewById(R.id.mRelativelayout);
		mLoading = (TextView) findViewById(R.id.loading_img);
		mLoading.setVisibility(View.VISIBLE);
		String uniqueCancheName = sid;
		String s = uniqueCancheName + "_recommend_subject_background";

		final RelativeLayout dest = mLayout;
		// A RelativeLayout is not an ImageView, so the image worker loads into this temporary view
		// and the callback copies the bitmap onto the layout background.
		ImageView tempImageView = new ImageView(this);
		Youku.getImageWorker(this).loadImage(bgImg, tempImageView,
				new ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// A recycled bitmap cannot be drawn, so it is skipped and the loading view
						// stays visible.
						if (bitmap != null && !bitmap.isRecycled()) {
							mLoading.setVisibility(View.GONE);
							dest.setBackgroundDrawable(new BitmapDrawable(
									bitmap));
						}
					}
				});
	}

	@Override
	public void onClickDialogRetry() {
		// The extras are read again and the content view is set again, so the next two calls bind
		// to fresh views.
		Intent mIntent = getIntent();
		sid = mIntent.getStringExtra("sid");
		bgImg = mIntent.getStringExtra("background_image");
		layout = mIntent.getIntExtra("layout", 0);
		if (From.from != "youku_tv") {
			Youku.getImageWorker(this);
		}
		if (layout == 0) {
			setContentView(R.layout.subject_vertical);
		} else {
			setContentView(R.layout.subject_horizontal);
		}
		initSubjectUI();
		excuteTask(sid);
	}

	@Override
	public void onClickDialogCancel() {
		finish();
	}

	/**
	 * This member class shadows the package-level PlayVideo inside SubjectActivity and adds cat,
	 * so sv.cat above resolves to this class.
	 */
	class PlayVideo {

		public int index;

		public String showid;

		public String title;

		public String videoid;

		public String cat;

		public String show_vthumburl;
	}

}
