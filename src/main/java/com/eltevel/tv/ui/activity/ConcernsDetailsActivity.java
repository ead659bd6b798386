/*
 * Loads a followed channel in two chained requests. The channel info comes first and creates the
 * adapter and the header row; then pages of videos follow, each split into rows and appended to
 * the same list. All rows live in mList, which the adapter reads, and the static instance lets the
 * adapter call getPodCastVideos with getPg() when it wants more. Whether mAdapter exists tells the
 * dialog handlers which request failed.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.ui.adapter.ConcernsDetailsAdapter;
import com.youku.lib.data.PadcastDetailData;
import com.youku.lib.data.PadcastDetailVideoData;
import com.youku.lib.http.URLContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * One followed user channel (extras userId, type): its owner and counts in the header row, then its
 * videos in rows of ConcernsDetailsAdapter.COLUMN_NUM. The adapter asks for the next page through
 * getInstance() when focus nears the end of the rows.
 */
public class ConcernsDetailsActivity extends BaseActivity {

	private static final String TAG = ConcernsDetailsActivity.class.getSimpleName();

	/** Videos per page; the adapter asks for another page only after a full one. */
	private static final int PAGE_SIZE = 60;

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so an older screen's
	 * destroy cannot clear a newer one.
	 */
	private static ConcernsDetailsActivity instance;

	private ListView mListView;
	private View mLoading;
	private ConcernsDetailsAdapter mAdapter;
	/**
	 * Element 0 is the channel info; each later element is an array of COLUMN_NUM videos whose
	 * trailing slots may be null.
	 */
	private ArrayList<Object> mList = new ArrayList<Object>();
	private int mUserId;
	private int mType;
	/** The next page to fetch. */
	private int mPg = 1;
	/** How many videos the last page brought. */
	private int mSumOneTime;

	public static ConcernsDetailsActivity getInstance() {
		return instance;
	}

	public int getUserId() {
		return mUserId;
	}

	public int getPg() {
		return mPg;
	}

	public int getSumOneTime() {
		return mSumOneTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_concern_detail);
		instance = this;
		mUserId = getIntent().getIntExtra("userId", 0);
		mType = getIntent().getIntExtra("type", 2);
		mListView = (ListView) findViewById(R.id.concern_detail_listview);
		// The rows' subscribe button and video tiles take the focus, not the rows.
		mListView.setItemsCanFocus(true);
		mLoading = findViewById(R.id.concern_detail_loading);
		getPodCastInfo();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * The adapter is created only here, after the info arrives, and only then is the first video
	 * page requested, since getPodCastVideos needs mAdapter.
	 */
	private void getPodCastInfo() {
		mLoading.setVisibility(View.VISIBLE);
		HttpRequestManager<PadcastDetailData> httpRequestManager = new HttpRequestManager<PadcastDetailData>();
		httpRequestManager.request(new HttpIntent(URLContainer.getPodCastInfo(String.valueOf(mUserId))),
				new IHttpRequest.IHttpRequestCallBack<PadcastDetailData>() {

					@Override
					public void onSuccess(HttpRequestManager<PadcastDetailData> httpRequestManager) {
						PadcastDetailData info = httpRequestManager.getDataObject();
						if (info == null || info.data == null) {
							mLoading.setVisibility(View.GONE);
							showNetworkErrorDialog();
							return;
						}
						mList.add(info.data);
						mAdapter = new ConcernsDetailsAdapter(ConcernsDetailsActivity.this, mList, mUserId, mType);
						mListView.setAdapter(mAdapter);
						getPodCastVideos(String.valueOf(mUserId), "", String.valueOf(mPg), String.valueOf(PAGE_SIZE));
					}

					@Override
					public void onFailed(String failReason) {
						Logger.e(TAG, failReason);
						mLoading.setVisibility(View.GONE);
						showNoNetworkCancelDialog();
					}
				}, PadcastDetailData.class);
	}

	/**
	 * Fetches page pg of pz videos and appends them as rows; a short page ends the paging.
	 */
	public void getPodCastVideos(String uid, String orderby, String pg, final String pz) {
		// Raised here and lowered on both success and failure, so every path that ends the request
		// clears it.
		mAdapter.setIsRun(true);
		HttpRequestManager httpRequestManager = new HttpRequestManager();
		httpRequestManager.request(new HttpIntent(URLContainer.getPodCastVideos(uid, orderby, pg, pz)),
				new IHttpRequest.IHttpRequestCallBack() {

					@Override
					public void onSuccess(HttpRequestManager httpRequestManager) {
						String results = JSON.parseObject(httpRequestManager.getDataString()).getString("results");
						// A body without results is treated as a failed request.
						if (results == null) {
							onFailed(httpRequestManager.getDataString());
							return;
						}
						mLoading.setVisibility(View.GONE);
						List<PadcastDetailVideoData> videos = JSON.parseArray(results, PadcastDetailVideoData.class);
						mSumOneTime = videos.size();
						// Splits the page into rows: with 4 columns, 14 videos give rows 0-3, 4-7,
						// 8-11 and 12-13, the last with two null slots.
						for (int i = 0; i < videos.size(); i += ConcernsDetailsAdapter.COLUMN_NUM) {
							PadcastDetailVideoData[] row = new PadcastDetailVideoData[ConcernsDetailsAdapter.COLUMN_NUM];
							for (int j = 0; j < row.length && i + j < videos.size(); j++) {
								row[j] = videos.get(i + j);
							}
							mList.add(row);
						}
						// A page shorter than pz ends the paging: 37 of 60 sets it over. A full
						// page of 60 leaves it open even if nothing follows; the next request then
						// brings 0 and ends it.
						if (videos.size() < Integer.parseInt(pz)) {
							mAdapter.setLoadIsOver(true);
						}
						// The page number moves on only after a page is appended, so a failed load
						// retries the same page.
						mPg++;
						mAdapter.notifyDataSetChanged();
						mAdapter.setIsRun(false);
					}

					@Override
					public void onFailed(String failReason) {
						Logger.e(TAG, failReason);
						mLoading.setVisibility(View.GONE);
						mAdapter.setIsRun(false);
						showNoNetworkCancelDialog();
					}
				});
	}

	@Override
	public void onClickDialogRetry() {
		// Without an adapter the info never arrived, so a retry starts from it; otherwise it asks
		// again for page mPg.
		if (mAdapter == null) {
			getPodCastInfo();
		} else {
			getPodCastVideos(String.valueOf(mUserId), "", String.valueOf(mPg), String.valueOf(PAGE_SIZE));
		}
	}

	@Override
	public void onClickDialogCancel() {
		// Before the info arrives there is nothing to show, so the screen closes; a later cancel
		// keeps the rows already loaded.
		if (mAdapter == null) {
			finish();
		}
	}
}
