/*
 * Shows a grid of videos for a channel picked from a category list. The videos are fetched page by
 * page over HTTP and sorted by whichever order button is selected. Intent extras choose the
 * starting channel, by index or by a name matched against Youku.mHomeTags.itemTags. Choosing a
 * category or an order runs cleanVideos and then excuteFilterTask, and the adapter asks for the
 * next page as the grid nears the end. A request serial and the isRequesting flag allow one
 * request at a time and drop responses to superseded requests.
 */
package com.eltevel.tv.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.ICategoryCollection;
import com.eltevel.tv.ui.IFocusColleage;
import com.eltevel.tv.ui.SimpleCategory;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.MViewPagerList.result;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class AllUGCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Items asked for per request; onCreate sets it to 40.
     */
    private int mPageSize;
    /**
     * Page number from the last non-empty response (the server's pg), or 1 after a reset; the next
     * page requested is this plus one.
     */
    private int mPageNumber;
    /**
     * Requests for this page or later are refused. It is lowered only when a response has no
     * results, to that response's pg.
     */
    private int totalPage;
    /**
     * Previous and current channel index, compared in onRestart to decide whether the channel list
     * is rebuilt.
     */
    private int lastWhichItem;
    private int currentWhichItem;
    /**
     * True while a request is in flight, so scrolling cannot start a second one.
     */
    private boolean isRequesting;
    /**
     * Bumped by cleanVideos; each request captures the value and its callbacks return early if it
     * has changed since.
     */
    private int mRequestSerial;

    /**
     * Sort order sent in the URL, taken from the Tag of the selected order button.
     */
    private String mOrder;
 
    private static final String TAG = AllUGCActivity.class.getSimpleName();

    private GridView videoGrid;
    private ICategoryCollection mCategory;
    private View mLoading;
    private Button mNewestButton;
    private Button mPlayMostButton;
    private TextView mLabel; // 展示 全部xxx视频

    private VideoAdatper adapter;
    private ArrayList<result> videos;
    /**
     * Null until a category is clicked; excuteFilterTask reads its id and type.
     */
    private HomeFirstTags.TagItem mCurrentCategory;
    private int whichItem;
    private boolean isDebug = false;
    private String fromIntentName = "";
    private String lastName = "";
    private String currentName = "";
    /**
     * Static; set on category click and sent with the play statistics in onVideoClick.
     */
    public static String sSelectChannelTitle;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Resolves whichItem before initChannelListUI selects it, and records the values onRestart
        // later compares.
        setIndex();
        currentWhichItem = whichItem;
        currentName = fromIntentName;
        setContentView(R.layout.activity_youku_videos);
        mPlayMostButton = (Button) findViewById(R.id.play_most);
        mPlayMostButton.setOnClickListener(this);
        mNewestButton = (Button) findViewById(R.id.newest);
        mNewestButton.setOnClickListener(this);
        mCategory = (ICategoryCollection) findViewById(R.id.categories);
        videoGrid = (GridView) findViewById(R.id.video_container);
        mLoading = findViewById(R.id.loading);
        mLabel = (TextView) findViewById(R.id.label);
        // Starts unbounded so the first request passes the page check in excuteFilterTask.
        totalPage = Integer.MAX_VALUE;

        mCategory.setOnCategoryClickListener(new ICategoryCollection.OnCategoryClick() {

            @Override
            public void onCategoryClick(HomeFirstTags.TagItem tag) {
                // A null tag leaves the current list and selection unchanged.
                if (tag == null) {
                    return;
                }
                mCurrentCategory = tag;
                sSelectChannelTitle = tag.name;
                // A category change always restarts at page 1 with play-most order selected.
                cleanVideos();
                mNewestButton.setSelected(false);
                mPlayMostButton.setSelected(true);
                mOrder = mPlayMostButton.getTag().toString();
                excuteFilterTask(mPageNumber, mOrder);
                // show the label for the selected category
                updateLabelIfNecessary();
                // Keeps the focused category view so focus handling can return to it.
                IFocusColleage.Util.saveFocus(((SimpleCategory) mCategory)
                        .findFocus());
            }
        });

        mPageSize = 40;
        mPageNumber = 1;
        videos = new ArrayList<result>();
        adapter = new VideoAdatper(this);

        initChannelListUI();

        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // fillDataWith stored the row's result on the view under this key.
                result r = (result) arg1.getTag(R.id.video_result_tag);
                Log.d(TAG, "onClick(). r: " + r);
                onVideoClick(r);
            }
        });
    }
    
    /**
     * Re-reads the intent, which onNewIntent may have replaced, and rebuilds the channel list only
     * if the index or name changed.
     */
    protected void onRestart(){
    	super.onResume();
    	lastWhichItem = whichItem;
        lastName = fromIntentName;
        
        setIndex();
        currentWhichItem = whichItem;
        currentName = fromIntentName;
        
        // Null names become empty strings so the equals check below cannot fail on null.
        if(TextUtils.isEmpty(lastName)) {
        	lastName = "";
        }
        
        if(TextUtils.isEmpty(currentName)) {
        	currentName = "";
        }
        
        if(lastWhichItem != currentWhichItem || !lastName.equals(currentName)) {
        	initChannelListUI();
        }
    }
    
    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return this intent, so setIndex in onRestart sees the new extras.
		setIntent(intent);
	}

    /**
     * whichItem comes from the "whichItem" extra (default 0), but a matching "whichName" overrides
     * it. The loop does not stop at the first match, so for names [A, B, A] and name A, whichItem
     * ends as 2.
     */
    private void setIndex() {
        Intent intent = getIntent();
        if (intent != null) {
            whichItem = intent.getIntExtra("whichItem", 0);
            fromIntentName = intent.getStringExtra("whichName");
            Logger.d(TAG, "fromIntentName is:" + fromIntentName);
            if (!TextUtils.isEmpty(fromIntentName)) {
                ArrayList<HomeFirstTags.TagItem> mChannel = Youku.mHomeTags.itemTags;
                if (mChannel != null && mChannel.size() > 0) {
                    Logger.d(TAG, "itemTags is not null, and size > 0");
                    for (int i = 0; i < mChannel.size(); i++) {
                        if (mChannel.get(i).name != null
                                && mChannel.get(i).name.equals(fromIntentName)) {
                            Logger.d(TAG, "for-method find whichItem is:" + i);
                            whichItem = i;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class gets the key first; focus movement handles it only if that returns false.
        boolean res = super.onKeyDown(keyCode, event);
        if (!res) {
            res = IFocusColleage.Util.handleFocusKeyEvent(event, getWindow());
        }
        return res;
    }

    private void onVideoClick(result r) {
        // An existing history record is reused so playback keeps its saved point; otherwise a new
        // record starts at point 0.
        PlayHistory ph = new PlayHistoryService(this).getHistoryByvideoid(r.tid);
        if (ph == null) {
            ph = new PlayHistory();
            ph.setVideoid(r.tid);
            ph.setShowid(r.lid);
            ph.setTitle(r.showname);
            ph.setVideoinfo("");
            ph.setImg(r.show_thumburl);
            ph.setPoint(0);
            ph.setTotal_pv(r.pv);
        }

        // Page reference and statistics failures are caught so they never stop the player from
        // opening.
        try {
			TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
			pageRef.tag = "ALLVIDEO_VV";
			setCurPageRef(pageRef);
			HashMap<String, String> hsm = new HashMap<String, String>();
			hsm.put("视频播放", sSelectChannelTitle);
			YoukuTVBaseApplication.umengStat(this,"ALLVIDEO",hsm);
        } catch (Exception e) {
			e.printStackTrace();
		}
        Youku.goPlayer(this, ph);
    }

    /**
     * Clears the list and restores page 1 with no page limit, so a new category or order can load
     * from the start. A response to any earlier request is then ignored.
     */
    private void cleanVideos() {
        mRequestSerial++;
        isRequesting = false;
        videos.clear();
        mPageNumber = 1;
        totalPage = Integer.MAX_VALUE;
    }

    protected void excuteFilterTask(int pageNumber, String order) {
	    // Skips the call while another request runs or once the page is past the known end.
	    if (isRequesting || pageNumber >= totalPage) {
	        return;
	    }
		isRequesting = true;
		// Captured here so a reset during the request makes its result ignored.
		final int serial = mRequestSerial;
		mLoading.setVisibility(View.VISIBLE);
		HttpRequestManager httpTask = new HttpRequestManager();
		String url = URLContainer.getChannelVideo(mCurrentCategory.id, mCurrentCategory.type, null, order, pageNumber, mPageSize);
		Log.d(TAG, "pageNumber:" + pageNumber + " url: " + url);
		HttpIntent httpIntent = new HttpIntent(url);
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
			@Override
			public void onSuccess(HttpRequestManager httpTask) {
				if (serial != mRequestSerial) {
					return;
				}
				mLoading.setVisibility(View.GONE);
				try {
					MViewPagerList tvLists = JSON.parseObject(
							httpTask.getDataString(), MViewPagerList.class);
					// An empty page marks the end: its pg becomes totalPage, so later calls for
					// that page or beyond return at once.
					totalPage = Integer.MAX_VALUE;
					if (tvLists.results.size() == 0) {
						totalPage = tvLists.pg;
					} else {
						// The server's pg becomes the current page; later pages are appended to
						// videos.
						mPageNumber = tvLists.pg;
						videos.addAll(tvLists.results);

						// The adapter is set only for the first page and the grid takes focus
						// after layout; later pages just notify the adapter.
						if (mPageNumber == 1) {
							videoGrid.setAdapter(adapter);
							videoGrid.post(new Runnable() {

								@Override
								public void run() {
									videoGrid.requestFocus();
								}
							});
						} else
							adapter.notifyDataSetChanged();
					}
					// Cleared on success and on parse failure so paging can go on.
					isRequesting = false;
				} catch (Exception e) {
					isRequesting = false;
					Logger.d(TAG, "---SearchResult : null");
					Log.e(TAG, "Exception", e);

				}

			}

			@Override
			public void onFailed(String error) {
				if (serial != mRequestSerial) {
					return;
				}
				// A failure shows the retry dialog; onClickDialogRetry restarts from page 1.
				isRequesting = false;
				Logger.d(TAG, "---SearchResult : null");
				mLoading.setVisibility(View.GONE);
				showNetworkErrorDialog();
			}
		});
	}

    /**
     * Selects whichItem and shows the channel list when home tags are loaded; otherwise shows the
     * network error dialog.
     */
    private void initChannelListUI() {
        ArrayList<HomeFirstTags.TagItem> mChannel = Youku.mHomeTags.itemTags;
        if (mChannel != null && mChannel.size() > 0) {
            mCategory.setSelectedItem(whichItem);
            mCategory.setCategories(mChannel);
            findViewById(R.id.controll_container).setVisibility(View.VISIBLE);
        } else {
            showNetworkErrorDialog();
            Log.e(TAG, "network data is invalid.");
        }
    }

    @Override
    public void onClickDialogRetry() {
        // Without a category the channel list is loaded again; otherwise the list restarts from
        // the first page with the current order.
        if (mCurrentCategory == null) {
            initChannelListUI();
            return;
        }
        cleanVideos();
        excuteFilterTask(mPageNumber, mOrder);
    }

    @Override
    public void onClickDialogCancel() {
        finish();
    }

    private class VideoAdatper extends ArrayAdapter<MViewPagerList.result> {

        public VideoAdatper(Context context) {
            // The resource id is unused because getView builds every row itself.
            super(context, -1);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            Log.d(TAG, "getView(). position: " + position);
            if(view == null) {
                view = View.inflate(getContext(), R.layout.gridbox_item, null);
            }
            setData(view, position);
            // Plain tag holding the 1-based position, separate from the keyed result tag.
            view.setTag(position + 1);
            return view;
        }

        private void setData(View view, int position) {
            // Positions outside videos leave the recycled view's old content in place.
            if (position >= 0 && position < videos.size()) {
                result r = videos.get(position);
                if (r != null)
                    fillDataWith(view, position, r);
            }

            // load the next page when the grid nears the end of the list
            if (videos.size() > RELOADING_INDEX
                    && position > videos.size() - RELOADING_INDEX) {
                excuteFilterTask(mPageNumber + 1, mOrder);
            }

        }

        private static final int RELOADING_INDEX = 8;

        private void fillDataWith(View view, int position, result v) {
            String name = v.showname;

            view.setTag(R.id.video_result_tag, v);

            NetworkImageView imageView = (NetworkImageView) view
                    .findViewById(R.id.thumb);
            imageView.setFadIn(false);

            // Passes the view's current measured size as the size to load the image at.
            int imageWidth = imageView.getWidth();
            int imageHeight = imageView.getHeight();

            imageView.setImageUrl(v.show_thumburl, imageWidth, imageHeight);

            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(name);

            String playTime = v.pv.trim();

            TextView pvView = (TextView) view.findViewById(R.id.play_time);
            pvView.setText(playTime);
            
            TextView stripeView = (TextView) view.findViewById(R.id.total_time);
            stripeView.setText(v.stripe_bottom_right);

            // In debug mode the total time text is replaced by the row position.
            if (isDebug) {
                TextView total_time = (TextView) view
                        .findViewById(R.id.total_time);
                total_time.setText(position + "");
            }
        }

        @Override
        public int getCount() {
            // The count comes from videos, not the ArrayAdapter's own list, so videos is what the
            // grid shows.
            return videos.size();
        }

    }

    /**
     * Does nothing when no category or no category name is set; otherwise shows "all <name>
     * videos" in Chinese.
     */
    private void updateLabelIfNecessary() {
        if (mCurrentCategory == null || TextUtils.isEmpty(mCurrentCategory.name)) {
            return;
        }
        if (mLabel.getVisibility() != View.VISIBLE) {
            mLabel.setVisibility(View.VISIBLE);
        }

        mLabel.setText("全部" + mCurrentCategory.name + "视频");
    }

    /**
     * Handles the two order buttons: only the clicked one stays selected, and its Tag becomes the
     * order for a reload from page 1.
     */
    @Override
    public void onClick(View v) {
        mPlayMostButton.setSelected(false);
        mNewestButton.setSelected(false);
        v.setSelected(true);
        cleanVideos();
        mOrder = v.getTag().toString();
        excuteFilterTask(mPageNumber, mOrder);
        
		try {
			HashMap<String, String> hsm = new HashMap<String, String>();
			hsm.put("筛选", ((Button)v).getText().toString());
			YoukuTVBaseApplication.umengStat(this,"ALLVIDEO",hsm);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

}
