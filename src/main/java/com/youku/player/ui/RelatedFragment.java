/*
 * Builds the related row in code and fills it from a related-videos request for the video in
 * PlayData. A click on an item is handed to the player activity as a new PlayHistory. The request
 * runs once the activity is created and again whenever getRelated is called, and each run cancels
 * the one before it. The player forwards keys to OnKeyEvent and acts on its return code.
 * createItemView is the hook subclasses override to change how an item looks.
 */
package com.youku.player.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.KeyEventListener;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;

/**
 * The player's row of videos related to the playing one. DPAD_DOWN shows it, DPAD_UP hides it;
 * while it shows, left/right move along it and OK plays the focused video.
 */
public class RelatedFragment extends Fragment implements KeyEventListener {

	private static final String TAG = "RelatedFragment";
	private static final int RELATED_COUNT = 10;

	private LinearLayout listView;
	private HttpRequestManager<String> relatedRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		HorizontalScrollView scrollView = new HorizontalScrollView(getActivity());
		scrollView.setHorizontalScrollBarEnabled(false);
		listView = new LinearLayout(getActivity());
		listView.setGravity(Gravity.CENTER_VERTICAL);
		// Pixel padding keeps the first and last items off the screen edges.
		listView.setPadding(40, 0, 40, 0);
		// Wrap-content width lets the row grow past the screen, so the scroll view has something
		// to scroll.
		scrollView.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return scrollView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view exists by now; getRelated does nothing while listView is null.
		getRelated();
	}

	/** Loads the videos related to the playing one. */
	public void getRelated() {
		// Any earlier request is cancelled first, so only one is in flight.
		cancelRelatedRequest();
		if (listView == null || PlayData.videoUrl == null) {
			return;
		}
		relatedRequest = new HttpRequestManager<String>();
		relatedRequest.request(new HttpIntent(URLContainer.getRelatedInfo(true, PlayData.videoUrl.showid,
				"" + PlayData.videoUrl.cid, PlayData.getTitle(), RELATED_COUNT)),
				new IHttpRequest.IHttpRequestCallBack<String>() {
					public void onSuccess(HttpRequestManager<String> request) {
						showRelated(request.getDataString());
					}

					public void onFailed(String failReason) {
						// On failure the row keeps whatever it showed before.
						Logger.d(TAG, "getRelated failed: " + failReason);
					}
				});
	}

	private void showRelated(String data) {
		JSONArray results;
		try {
			results = JSON.parseObject(data).getJSONArray("results");
		} catch (Exception e) {
			Logger.e(TAG, "showRelated", e);
			// Data that can't be parsed leaves the row as it was.
			return;
		}
		if (listView == null || results == null) {
			return;
		}
		// A successful answer replaces the whole row, even when its list is empty.
		listView.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < results.size(); i++) {
			final JSONObject item = results.getJSONObject(i);
			View itemView = createItemView(inflater, listView, item.getString("title"), item.getString("picUrl"));
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The categories come from PlayData's history at click time, not from when the
					// row was built.
					PlayHistory history = new PlayHistory(item.getString("itemCode"), item.getString("lid"),
							item.getString("title"), item.getString("picUrl"), PlayData.getPlayHistory().getCats());
					((YoukuTVPlayerActivity) getActivity()).playRelatedVideo(history);
				}
			});
			listView.addView(itemView);
		}
	}

	/** The view of one related video, added to parent by the caller. */
	protected View createItemView(LayoutInflater inflater, ViewGroup parent, String title, String picUrl) {
		// attachToRoot is false because the caller adds the view to the row.
		TextView itemView = (TextView) inflater.inflate(R.layout.related_item, parent, false);
		itemView.setText(title);
		return itemView;
	}

	/** Focuses the first video of the row. */
	public void setFocus() {
		if (listView != null && listView.getChildCount() > 0) {
			listView.getChildAt(0).requestFocus();
		}
	}

	public void cancelRelatedRequest() {
		if (relatedRequest != null) {
			relatedRequest.cancel();
			relatedRequest = null;
		}
	}

	/**
	 * 5: show the row, 6: hide it, 0xF0: the key is for the row's views, 0: the player's key.
	 */
	public int OnKeyEvent(int keyCode, KeyEvent event) {
		// With an empty row every key goes to the player, so the row can't be opened.
		if (listView == null || listView.getChildCount() == 0) {
			return 0;
		}
		if (!getView().isShown()) {
			// While the row is hidden, only DPAD_DOWN asks for it to be shown.
			return keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 5 : 0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return 6;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return 0xF0;
		default:
			return 0;
		}
	}
}
