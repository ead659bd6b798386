/*
 * Loads one channel's rows for a TV home screen and shows them in a fragment. After the host
 * activity is created, the fragment registers with the activity's pager dispatcher. It then shows
 * a no-network view, or looks up the channel in the shared Youku.mChanneldataMap cache, or falls
 * back to two chained HTTP requests (recommend data, then body data) parsed with fastjson. Every
 * outcome is posted as a message code to one Handler, which builds a list of POJOData rows, binds
 * it to a VerticaChannelAdapter on the AmazonListView, and shows an empty or no-network view on
 * failure. setTagItem must run before the view is created, because the channel id it sets is both
 * the cache key and the request parameter.
 */
package com.eltevel.tv.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.adapter.ActionType;
import com.eltevel.tv.ui.adapter.TypeConfig;
import com.eltevel.tv.ui.adapter.VerticaChannelAdapter;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.POJOData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.youku.lib.data.RequestResult;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * channel fragment
 *
 * one tag stands for one fragment;
 * it gets the http data (ChannelRecommend, ChannelBody) by tag
 * and caches them in Youku.mChanneldataMap
 */

public class SimpleChannelFragment_ym extends Fragment implements PagerHelper.PagerSelectListener {


    /**
     * Taken from MainActivity's top bar in onCreateView and left null when there is no bar. The
     * handler makes them focusable once rows are bound, and the retry and cancel buttons make them
     * unfocusable again.
     */
    ImageButton search;
    ImageButton history;
    ImageButton setting;

    /**
     * Set only through setChannel. channelId is the key into Youku.mChanneldataMap and the
     * argument to both URLContainer request URLs.
     */
    private int channelType;
    private int channelId;

    /** on create the view 's view*/
    //        AmazonListView
    private AmazonListView mChannel_listView;
    /**
     * Rows handed to the adapter: an optional header row followed by one row per usable body
     * result. It is cleared and nulled in onDestroyView, and the handler recreates it if it finds
     * it null.
     */
    private List<POJOData> mVerticalList;

    //    use to get http data object
    HomeFirstTags.TagItem mTagItem;
    /**
     * Filled either from a cache entry in getChannelDataById or by the HTTP callbacks; the handler
     * reads both to build rows. The recommend object is parsed before the body request starts, so
     * it is already set when the body arrives.
     */
    private ChannelRecommend mChannelRecommend;
    private ChannelBody mChannelBody;

    //    no_channel_loading
    private RelativeLayout mLoadingLayout;

    //    ---------- anim_view: empty/ no_network --------------
    RelativeLayout mEmptyView;
    /**
     * Inflated from their stubs the first time NO_DATA or NO_NETWORK is handled, then reused by
     * toggling visibility. A ViewStub can only be inflated once, which is why the inflated view is
     * kept.
     */
    RelativeLayout mNoNetWorkView;

    ViewStub mEmptyViewStub;
    ViewStub mNoNetWorkViewStub;
    TextView mChannelEmptyTextView;
    TextView mChannelNoNetWorkTextView;
    Button mCancelButton;
    Button mRetryButton;

    //    show each channel's data
    private VerticaChannelAdapter verticalAdapter;

    private View mTitleBar;

    /** fragment 's highest view*/
    private View mRoot;

    /**
     * Message codes for the handler. A cache hit with data posts ALL_CACHE_DATA_SUCCEED; a miss
     * posts GET_DATA_AGAIN, which after both requests succeed ends in ALL_GET_DATA_AGAIN_SUCCEED.
     * Any request or parse failure posts NO_DATA, and having no connection posts NO_NETWORK.
     */
    private final int ALL_CACHE_DATA_SUCCEED = 3;
    private final int ALL_GET_DATA_AGAIN_SUCCEED = 1;
    private final int GET_DATA_AGAIN = 2;
    private final int NO_DATA = 4;
    private final int NO_NETWORK = 5;

    /**
     * Never reassigned in this class, so the adapter always receives true through setActive.
     */
    private boolean isActive = true;
    /**
     * Milliseconds that both success messages wait before being handled. Each send is preceded by
     * removeMessages of the same code, so at most one such message is pending at a time.
     */
    private long TIME_DELAY = 800;



    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; channel
     * data is supplied afterwards through setTagItem.
     */
    public SimpleChannelFragment_ym() {
    }

    /**
     * Runs after onCreateView, so mLoadingLayout and the list view already exist when loading
     * starts here. The host activity must implement PageListenerDispatcher, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.i("zhoulin_oncreate", "onActivityCreated");
        dispatcher = (PagerHelper.PageListenerDispatcher) getActivity();
        dispatcher.addPagerListener(this);
//        cahce data for every fragment;  to back to the fragment with ram cache data;
        excuteCacheData();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        Logger.d("fragment", "onAttach " + index);
        super.onAttach(activity);
    }

    /**
     * Undoes the addPagerListener done in onActivityCreated, so the dispatcher no longer calls a
     * detached fragment.
     */
    @Override
    public void onDetach() {
        Logger.d("fragment", "onDetach " + index);
        dispatcher.removePagerListener(this);
        super.onDetach();
    }

    protected void setChannel(int chnType, int chnId) {
        channelType = chnType;
        channelId = chnId;
    }

    /**
     * item must be non-null. Its type and id become channelType and channelId, and it is also
     * passed to every adapter built later.
     */
    public void setTagItem(HomeFirstTags.TagItem item) {
        mTagItem = item;
        setChannel(mTagItem.type, mTagItem.id);
    }

    private PagerHelper.PageListenerDispatcher dispatcher;
    private int index;

    /**
     * Page changes are ignored; the stored index appears only in lifecycle log messages.
     */
    @Override
    public void onPageChanged(int index) {
    }

    @Override
    public void setPageIndex(int index) {
        this.index = index;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i("zhoulin_oncreate", "oncreateView : channelId:" + channelId) ;
        // The root and the two stubs are tagged under FocusUtil's key, the root with 0 and the
        // stubs with the string "view_stub", for FocusUtil's own lookups.
        mRoot = inflater.inflate(R.layout.fragment_channel, container, false);
        mRoot.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        //        AmazonListView
        mChannel_listView = (AmazonListView) mRoot.findViewById(R.id.channel_data_list);
        mVerticalList = new ArrayList<POJOData>();

//        no_channel_loading
        mLoadingLayout = (RelativeLayout) mRoot.findViewById(R.id.loadingCircle);

//        init no_empty view/ no_network view
        mEmptyViewStub = (ViewStub) mRoot.findViewById(R.id.channel_empty_stub);
        mEmptyViewStub.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, "view_stub");

        mNoNetWorkViewStub =  (ViewStub) mRoot.findViewById(R.id.channel_no_network_stub);
        mNoNetWorkViewStub.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, "view_stub");

        // Read from a static accessor on MainActivity; if it returns null, the three button fields
        // stay null.
        mTitleBar= MainActivity.getTopBar();
        if (mTitleBar != null) {
            search = (ImageButton) mTitleBar.findViewById(R.id.search);
            history =(ImageButton) mTitleBar.findViewById(R.id.history);
            setting =(ImageButton) mTitleBar.findViewById(R.id.setting);
        }
        return mRoot;

    }

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that
     * constructs the fragment. Every UI change after loading goes through its switch, and
     * onDestroyView drops all of its pending messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cache path: rebuilds rows from the cached objects and always creates a fresh
                // adapter. Unlike the network path, it does not store anything back into the
                // cache, and it does not call setListView or setActive.
                case ALL_CACHE_DATA_SUCCEED:
                    Logger.i("zhoulin", "get catch all data");
                    if (mVerticalList != null)
                        mVerticalList.clear();
                    else
                        mVerticalList = new ArrayList<POJOData>();

                    // A header row is added only when the recommend object exists and has at least
                    // one video; adjustChannelRecommendData relies on videos being non-null here.
                    if (mChannelRecommend != null && mChannelRecommend.videos.size() !=0) {
//                    get recommend_header data and parse
                    mVerticalList.add(new POJOData(adjustChannelRecommendData(),
                            TypeConfig.TYPE_HEAD, 0, 0));
                    }
//                get all channel_body data and parse
                    if (mChannelBody != null && mChannelBody.results.size() !=0) {
                        // Each body result becomes a row based on info.layout_type. For example,
                        // results of type album, item, and one with a null type give a vertical
                        // row, then a horizontal row; the third is skipped.
                        int rowCount = mChannelBody.results.size();
                        for(int i=0; i < rowCount; i++) {
                            if (mChannelBody.results.get(i).info.layout_type != null
                                    && mChannelBody.results.get(i).info.layout_type.equals("album")) {

                                mVerticalList.add(new POJOData(adjustChannelBodyData(i),
                                        TypeConfig.TYPE_BODY_VERTICAL, 0, 0));
                            } else if (mChannelBody.results.get(i).info.layout_type != null
                                    && mChannelBody.results.get(i).info.layout_type.equals("item")){

                                mVerticalList.add(new POJOData(adjustChannelBodyData(i),
                                        TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
                            }
                        }
                    }

                    // NO_DATA is raised only when both objects are non-null and both are empty.
                    // Any other combination goes on to bind the adapter, even if that leaves zero
                    // rows.
                    if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
                    && mChannelBody != null && mChannelBody.results.size() == 0) {
                        handler.removeMessages(NO_DATA);
                        handler.sendEmptyMessage(NO_DATA);
                        break;
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                    // If the fragment is no longer attached, getActivity() returns null, so the
                    // application-wide Youku.mContext is used instead.
                    if (getActivity() != null){
                        verticalAdapter = new VerticaChannelAdapter(getActivity(), mVerticalList, mTagItem);
                    } else {
                        verticalAdapter = new VerticaChannelAdapter(Youku.mContext, mVerticalList, mTagItem);
                    }

                    // Registers the three row layouts in a fixed order: header, horizontal body,
                    // vertical body.
                    verticalAdapter.AddType(R.layout.channel_top_recommend);
                    verticalAdapter.AddType(R.layout.horizontal_row_horizontal);
                    verticalAdapter.AddType(R.layout.horizontal_row_vertical);
                    // On each selection the adapter is told which row is selected, and FocusUtil
                    // saves the focused view so focus can return to that row.
                    mChannel_listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VerticaChannelAdapter adapter = (VerticaChannelAdapter) parent.getAdapter();
                            adapter.setListSelection(view, position);
//                        Save Focus postion of ListView
                            FocusUtil.saveFocus(view);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    mChannel_listView.setItemMargin(20);
                    mChannel_listView.setAdapter(verticalAdapter);
                    mChannel_listView.setItemsCanFocus(true);
                    // Focus on the title-bar buttons is enabled only once rows exist; the retry
                    // and cancel handlers disable it again.
                    search.setFocusable(true);
                    history.setFocusable(true);
                    setting.setFocusable(true);

                    break;


                // Network path. It builds rows the same way as the cache path, but also caches the
                // result and reuses an existing adapter.
                case ALL_GET_DATA_AGAIN_SUCCEED:
                    Logger.i("zhoulin_oncreate", "fragment id:" + channelId + " ;; get fragment new request data");
                   // The list is refilled in place when it exists, so the object given to an
                   // earlier adapter is the one that gets updated.
                   if (mVerticalList != null)
                    mVerticalList.clear();
                   else
                    mVerticalList = new ArrayList<POJOData>();

                    if (mChannelRecommend != null && mChannelRecommend.videos.size() !=0) {
//                    get recommend_header data and parse
                        mVerticalList.add(new POJOData(adjustChannelRecommendData(),
                                TypeConfig.TYPE_HEAD, 0, 0));
                    }
//                get all channel_body data and parse
                    if (mChannelBody != null && mChannelBody.results.size() !=0) {
                        int rowCount = mChannelBody.results.size();
                        Logger.i("zhoulin", "rowCount is:" + rowCount);
                        for(int i=0; i < rowCount; i++) {
                            if (mChannelBody.results.get(i).info.layout_type != null
                                    && mChannelBody.results.get(i).info.layout_type.equals("album")) {

                                mVerticalList.add(new POJOData(adjustChannelBodyData(i),
                                        TypeConfig.TYPE_BODY_VERTICAL, 0, 0));
                            } else if (mChannelBody.results.get(i).info.layout_type != null
                                    && mChannelBody.results.get(i).info.layout_type.equals("item")){

                                mVerticalList.add(new POJOData(adjustChannelBodyData(i),
                                        TypeConfig.TYPE_BODY_HORIZONTAL, 0, 0));
                            }
                        }
                    }

                    // Unlike the cache path, this branch hides the loading circle itself before
                    // posting NO_DATA; the NO_DATA case also hides it.
                    if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
                            && mChannelBody != null && mChannelBody.results.size() == 0) {
                        mLoadingLayout.setVisibility(View.GONE);
                        handler.removeMessages(NO_DATA);
                        handler.sendEmptyMessage(NO_DATA);
                        break;
                    }
                    Logger.i("zhoulin", "get new mPOJOChannelData so put it into Youku.mChanneldataMap");
                    // Only results that passed the both-empty check reach the cache. A later visit
                    // to the same channel can therefore take the cache path without any request.
                    POJOChannelData mPOJOChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
                    Youku.mChanneldataMap.put(channelId, mPOJOChannelData);
                    mLoadingLayout.setVisibility(View.GONE);
//                    init adapter at first time
                    if ( verticalAdapter == null) {
                        // The adapter is created, linked to the list view, and given its layouts
                        // only once per fragment instance; later refreshes reuse it with the
                        // rebuilt list.
                        if (getActivity() != null) {
                            verticalAdapter = new VerticaChannelAdapter(getActivity(), mVerticalList, mTagItem);
                        } else {
                            verticalAdapter = new VerticaChannelAdapter(Youku.mContext, mVerticalList, mTagItem);
                        }
                    verticalAdapter.setListView(mChannel_listView);

                    verticalAdapter.AddType(R.layout.channel_top_recommend);
                    verticalAdapter.AddType(R.layout.horizontal_row_horizontal);
                    verticalAdapter.AddType(R.layout.horizontal_row_vertical);
                }
                    verticalAdapter.setActive(isActive);
                    mChannel_listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            VerticaChannelAdapter adapter = (VerticaChannelAdapter) parent.getAdapter();
                            adapter.setListSelection(view, position);
//                        Save Focus postion of ListView
                            FocusUtil.saveFocus(view);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    mChannel_listView.setItemMargin(20);
                    mChannel_listView.setAdapter(verticalAdapter);
                    mChannel_listView.setItemsCanFocus(true);
                    search.setFocusable(true);
                    history.setFocusable(true);
                    setting.setFocusable(true);
                    break;

                // Cache miss, or a cache entry that is null or empty: starts the two-request
                // chain.
                case GET_DATA_AGAIN:
//                    if that catche has some problem. reset anther data.
                    Logger.i("zhoulin_cache", "no cache da ta ,so get new data");
                    excuteChannelDataAgain();

                    break;
                // Shows the empty view with retry and cancel buttons. Focus is moved to retry so
                // it can be reached by remote-control navigation.
                case NO_DATA:
                    Logger.i("zhoulin", "show no message");
                    mLoadingLayout.setVisibility(View.GONE);

                        if (mEmptyView != null) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView = (RelativeLayout) mEmptyViewStub.inflate();
                            mEmptyView.setVisibility(View.VISIBLE);

                        }
                    mChannelEmptyTextView = (TextView) mEmptyView
                            .findViewById(R.id.message);
                    mChannelEmptyTextView.setText(R.string.channel_get_data_fail);

                    mRetryButton = (Button) mEmptyView.findViewById(R.id.channel_retry);
                    mRetryButton.requestFocus();
                    mRetryButton.setText(R.string.channel_empty_retry_btn);
                    // Retry turns off title-bar focus, hides the empty view, and restarts both
                    // requests with the loading circle shown.
                    mRetryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search.setFocusable(false);
                            history.setFocusable(false);
                            setting.setFocusable(false);
                            mEmptyView.setVisibility(View.GONE);
                            excuteChannelDataAgain();

                        }
                    });

                    mCancelButton = (Button) mEmptyView.findViewById(R.id.channel_cancel);
                    mCancelButton.setText(R.string.channel_empty_cancel_btn);
                    // Cancel only hides the view and turns off title-bar focus; the list stays as
                    // it was.
                    mCancelButton.setOnClickListener(new Button.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search.setFocusable(false);
                            history.setFocusable(false);
                            setting.setFocusable(false);
                            mEmptyView.setVisibility(View.GONE);

                        }
                    });

                    break;
                // Shows the no-network view. Its message and button label come from the no-network
                // strings, but it uses the same ids as the empty view.
                case NO_NETWORK:


                    Logger.i("zhoulin_no", "show no-network");
                    mLoadingLayout.setVisibility(View.GONE);

                    if (mNoNetWorkView != null) {
                        mNoNetWorkView.setVisibility(View.VISIBLE);
                    } else {
                        mNoNetWorkView = (RelativeLayout) mNoNetWorkViewStub.inflate();
                        mNoNetWorkView.setVisibility(View.VISIBLE);

                    }

                    mChannelNoNetWorkTextView = (TextView) mNoNetWorkView
                            .findViewById(R.id.message);
                    mChannelNoNetWorkTextView.setText(R.string.channel_no_network_fail);

                    mRetryButton = (Button) mNoNetWorkView.findViewById(R.id.channel_retry);
                    mRetryButton.requestFocus();
                    mRetryButton.setText(R.string.channel_no_network_retry_btn);
                    // This retry only hides the view and turns off title-bar focus; unlike the
                    // empty view's retry, it starts no request.
                    mRetryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            search.setFocusable(false);
                            history.setFocusable(false);
                            setting.setFocusable(false);
                            mNoNetWorkView.setVisibility(View.GONE);

                        }
                    });

                    break;

                default:
                    break;
            }
        }
    };

    //    shows the no-network view when offline, otherwise loads the cached or new channel data
    public void excuteCacheData() {
        // Called from onActivityCreated, so mLoadingLayout must already be inflated. The loading
        // circle stays visible until a handler case or a failure callback hides it.
        mLoadingLayout.setVisibility(View.VISIBLE);
        Logger.i("zhoulin_fixbug", "Util.hasInternet() is:" + Util.hasInternet());
         if(!Util.hasInternet()) {
            handler.sendEmptyMessage(NO_NETWORK);
        } else {
            getChannelDataById(channelId);
        }

    }

    private void excuteChannelDataAgain() {
        // Restarts from the recommend request; excuteChannelRecommend starts the body request only
        // after the recommend response parses.
        mLoadingLayout.setVisibility(View.VISIBLE);
        excuteChannelRecommend();
    }


    /**
    get ChannelRecommend data */
    private void excuteChannelRecommend() {

        // A new HttpRequestManager is used for each call, so separate calls do not share request
        // state.
        HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelRecommendData(channelId));
        httpRequestTaskRecommend.cancel();
        httpRequestTaskRecommend.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {

//                parse ChannelReommend object
                try {
                    // The body request is chained inside the success path, so a recommend parse
                    // exception skips it and goes straight to NO_DATA.
                    mChannelRecommend = JSON.parseObject(httpRequestManager.getDataString(), ChannelRecommend.class);
                    excuteChannelBody();
                } catch (Exception e) {
                    Logger.i("zhoulin_fragment", "catch exception");
                    mLoadingLayout.setVisibility(View.GONE);
                    // Removing any queued NO_DATA before sending keeps the empty view from being
                    // handled twice for one failure.
                    handler.removeMessages(NO_DATA);
                    handler.sendEmptyMessage(NO_DATA);
                }
            }

            @Override
            public void onFailed(String failReason) {
                Logger.i("zhoulin_fragment", "onFailed");
                mLoadingLayout.setVisibility(View.GONE);
                handler.removeMessages(NO_DATA);
                handler.sendEmptyMessage(NO_DATA);

            }
        });
    }


    //    get Channel body's json string and parser it
    private void excuteChannelBody() {
        // A second, separate manager, created only after the recommend response has parsed.
        HttpRequestManager httpRequestTaskBody = new HttpRequestManager();
        httpRequestTaskBody.cancel();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelBodyData(channelId));
        httpRequestTaskBody.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager httpRequestManager) {
//                parse Channel Body object and show data
                try {
                    mChannelBody = JSON.parseObject(httpRequestManager.getDataString(), ChannelBody.class);

                    // If the fragment is no longer added to an activity, the parsed body is kept
                    // but nothing is posted, so no view work is scheduled for a detached fragment.
                    if (!isAdded()) {
                        Logger.i("zhoulin_oncreate", "is not added");
                        httpRequestTaskBody.cancel();
                        handler.removeMessages(ALL_GET_DATA_AGAIN_SUCCEED);
                    } else {
                        handler.removeMessages(ALL_GET_DATA_AGAIN_SUCCEED);
                        // Both results are now in the fields; the delayed message builds the rows
                        // and updates the cache.
                        handler.sendEmptyMessageDelayed(ALL_GET_DATA_AGAIN_SUCCEED, TIME_DELAY);
                    }
                } catch (Exception e) {
                    Logger.i("zhoulin_fragment", "catch channel body json exception:" + e);
                    mLoadingLayout.setVisibility(View.GONE);
                    handler.removeMessages(NO_DATA);
                    handler.sendEmptyMessage(NO_DATA);
                }


            }
            @Override
            public void onFailed(String failReason) {
                Logger.i("zhoulin_fragment", "excuteChannelBody onfailed");
                mLoadingLayout.setVisibility(View.GONE);
                handler.removeMessages(NO_DATA);
                handler.sendEmptyMessage(NO_DATA);
            }
        });
    }


    /*
    adjust recommend videos to the header row data
    */

    private HorizonalDataChannel adjustChannelRecommendData(){
        // Converts every recommend video into one header item with image, show id, video id and
        // display name; the list starts with an empty title and passes 3 to the
        // HorizonalDataChannel constructor.
        ChannelRecommend.Video video;
        ArrayList<ChannelRecommend.Video> videos;
        HorizonalDataChannel.Item itemRecommend;

        videos = mChannelRecommend.videos;
        Logger.i("zhoulin_header", "adjustChannelRecommendData ---- Video :" + (videos == null ? 0 : videos.size()));
        List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
        HorizonalDataChannel horizonalData = new HorizonalDataChannel("", items, 3);

        for(int i=0, len=videos.size(); i < len; i++) {
            video = videos.get(i);
            itemRecommend = horizonalData.new Item();
            itemRecommend.itemImageUrl = video.large_horizontal_image;
            Logger.i("zhoulin_header", "show_id is:" + video.show_id);
            itemRecommend.itemShowid = video.show_id;
            itemRecommend.itemVideoid = video.video_id;
            // A non-empty current_update is put before the title with two spaces between. For
            // example, "Ep 12" and "Show" give "Ep 12  Show"; otherwise the title alone is used.
            if (video.current_update != null && !TextUtils.isEmpty(video.current_update)) {
                itemRecommend.itemName = video.current_update + "  " + video.title;
            } else {
                itemRecommend.itemName = video.title;
            }
            items.add(itemRecommend);
        }

        return horizonalData;
    }


    /*
    adjust header_data's json to ;channel_body data */
    private HorizonalDataChannel adjustChannelBodyData(int row){
        // Builds one body row from results.get(row). The album and item branches differ only in
        // the constructor argument (1 vs 3), the layoutType values, which item field receives tid,
        // and the label of the trailing item.
        Logger.i("zhoulin", "adjustChannelBodyData");
        ChannelBody.Results.Data body;
        ArrayList<ChannelBody.Results> results;
        HorizonalDataChannel.Item itemBody;

        results = mChannelBody.results;
        Logger.i("zhoulin", "adjustChannelBodyData ---- results size:" + (results == null ? 0 : results.size()));
        List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
        HorizonalDataChannel horizonalDataBody = null;

        String item_layout_type = mChannelBody.results.get(row).info.layout_type;
        // info.type decides the filter entries: when it equals 2, a leading firstItem and a
        // trailing item are added around the data items.
        int item_can_go_filter_view = mChannelBody.results.get(row).info.type;
        if (item_layout_type != null) {

            // Album example: with info.type 2 and 4 data entries, the row holds firstItem, 4 data
            // items, and the trailing item, for 6 in total. With 0 data entries, only the trailing
            // item is added, because firstItem requires at least one entry. With any other type,
            // the row holds just the 4 data items.
            if (item_layout_type.equals("album")) {
                // The same items list is passed to the constructor and filled afterwards, so later
                // adds appear in the returned row.
                horizonalDataBody = new HorizonalDataChannel(mChannelBody.results.get(row).info.name, items, 1);
                //        add item Gallery to horizonalData
                HorizonalDataChannel.Item firstItem  = horizonalDataBody.new Item();
                firstItem.itemImageUrl = mChannelBody.results.get(row).info.image;
                firstItem.itemName = mChannelBody.results.get(row).info.name;
                firstItem.layoutType = 0;
//                gofilter view need ;
                firstItem.sort = mChannelBody.results.get(row).info.sort;
                firstItem.count = mChannelBody.results.get(row).info.count;
                firstItem.first_tagid = mChannelBody.results.get(row).info.first_tagid;
                firstItem.tags = mChannelBody.results.get(row).info.tags;
                firstItem.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
                firstItem.mysql_id = mChannelBody.results.get(row).info.mysql_id;
                firstItem.type = mChannelBody.results.get(row).info.type;
                firstItem.tag_type = mChannelBody.results.get(row).info.tag_type;
                firstItem.stripe_bottom = mChannelBody.results.get(row).info.stripe_bottom;
//                gofilter view true/false
                firstItem.actionType = ActionType.GOFILTER;
                if (item_can_go_filter_view == 2) {
                    if (results.get(row).data.size() != 0) {
                        items.add(firstItem);
                    }
                }

                for(int j=0; j < results.get(row).data.size(); j++) {
                    body = results.get(row).data.get(j);
                    itemBody = horizonalDataBody.new Item();
                    // Album data items carry tid as itemShowid, unlike the item branch, which
                    // stores it as itemVideoid.
                    itemBody.itemImageUrl = body.show_thumburl;
                    itemBody.itemName = body.showname;
                    itemBody.itemShowid = body.tid;
                    itemBody.layoutType = 1;
                    items.add(itemBody);

                }
                if (item_can_go_filter_view == 2) {
                    itemBody = horizonalDataBody.new Item();
                    // The trailing entry sets the literal marker "gofilter" in the image field
                    // instead of a URL. It carries the row's tag and sort fields with
                    // ActionType.GOFILTER, and its name here is a fixed literal rather than a
                    // string resource.
                    itemBody.itemImageUrl = "gofilter";
                    itemBody.itemName = "更多";
                    itemBody.itemShowid = "";
                    itemBody.layoutType = 1;
                    itemBody.actionType = ActionType.GOFILTER;
                    itemBody.tags = mChannelBody.results.get(row).info.tags;
                    itemBody.sort = mChannelBody.results.get(row).info.sort;
                    itemBody.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
                    itemBody.first_tagid = mChannelBody.results.get(row).info.first_tagid;
                    itemBody.mysql_id = mChannelBody.results.get(row).info.mysql_id;
                    itemBody.tag_type = mChannelBody.results.get(row).info.tag_type;
                    items.add(itemBody);
                }

            } else if (item_layout_type.equals("item")) {
                /** harizontal case*/
                horizonalDataBody = new HorizonalDataChannel(mChannelBody.results.get(row).info.name, items, 3);
                /** add item Gallery to horizonalData*/
                HorizonalDataChannel.Item firstItem  = horizonalDataBody.new Item();
                // Item branch: firstItem uses layoutType 2 and its data items use 3. Unlike the
                // album branch, it does not copy stripe_bottom.
                firstItem.itemImageUrl = mChannelBody.results.get(row).info.image;
                firstItem.itemName = mChannelBody.results.get(row).info.name;
                firstItem.layoutType = 2;
//                gofilter view need ;
                firstItem.sort = mChannelBody.results.get(row).info.sort;
                firstItem.count = mChannelBody.results.get(row).info.count;
                firstItem.first_tagid = mChannelBody.results.get(row).info.first_tagid;
                firstItem.tags = mChannelBody.results.get(row).info.tags;
                firstItem.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
                firstItem.mysql_id = mChannelBody.results.get(row).info.mysql_id;
                firstItem.type = mChannelBody.results.get(row).info.type;
                firstItem.tag_type = mChannelBody.results.get(row).info.tag_type;
//                gofilter view true/false
                firstItem.actionType = ActionType.GOFILTER;
                if (item_can_go_filter_view == 2) {
                    if (results.get(row).data.size() != 0) {
                        items.add(firstItem);
                    }
                }

                /** add itemGalleryhorizontal to horizonalData*/
                for(int j=0; j < results.get(row).data.size(); j++) {
                    body = results.get(row).data.get(j);
                    itemBody = horizonalDataBody.new Item();
                    itemBody.itemImageUrl = body.show_thumburl;
                    itemBody.itemName = body.showname;
                    // Here tid is stored as the video id, and the show id is left unset.
                    itemBody.itemVideoid = body.tid;
                    itemBody.layoutType = 3;
                    items.add(itemBody);

                }
                if (item_can_go_filter_view == 2) {
                    itemBody = horizonalDataBody.new Item();
                    itemBody.itemImageUrl = "gofilter";
                    // This trailing item's label comes from a string resource; getString needs the
                    // fragment to be attached.
                    itemBody.itemName = getString(R.string.channel_go_filter_view);
                    itemBody.itemShowid = "";
                    itemBody.layoutType = 3;
                    itemBody.actionType = ActionType.GOFILTER;
                    itemBody.tags = mChannelBody.results.get(row).info.tags;
                    itemBody.sort = mChannelBody.results.get(row).info.sort;
                    itemBody.first_tag_name = mChannelBody.results.get(row).info.first_tag_name;
                    itemBody.first_tagid = mChannelBody.results.get(row).info.first_tagid;
                    itemBody.mysql_id = mChannelBody.results.get(row).info.mysql_id;
                    itemBody.tag_type = mChannelBody.results.get(row).info.tag_type;
                    items.add(itemBody);
                }

            }
                    }

        // Returns null when layout_type is null or matches neither branch; the handler only calls
        // this for "album" and "item" rows.
        return horizonalDataBody;
    }


    /**
     * Parses a failure body as RequestResult. Code 400 shows the timeout dialog, a null result
     * shows error dialog 999, a parse exception shows 998, and any other code does nothing.
     */
    private void handleFailResponse(String response) {
        try {
            RequestResult result = com.alibaba.fastjson.JSON.parseObject(
                    response, RequestResult.class);
            if (null != result) {
                if (result.code == 400) {
                    showServerTimeOutDialog(new BaseDialog.ButtonCallback() {
                        @Override
                        public void callback(int buttonid) {
                            // Button id -1 from the timeout dialog restarts both requests; every
                            // other id is ignored.
                            switch (buttonid) {
                                case -1:
                                    excuteChannelDataAgain();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                }
            } else {
                mLoadingLayout.setVisibility(View.GONE);
                showErrorMessage(R.string.dialog_msg_api_failed_999);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mLoadingLayout.setVisibility(View.GONE);
            showErrorMessage(R.string.dialog_msg_api_failed_998);
        }
    }


    /**
     * shows the server time-out dialog (response code 400)
     *
     * @param callback
     */
    private void showServerTimeOutDialog(BaseDialog.ButtonCallback callback) {
        // Passes the caller's callback to DialogManager's server-timeout dialog, with -1 as the
        // last argument.
        DialogManager.showDialog(getActivity(), DialogManager.DIALOG_SERVER_TIMEOUT,
                callback, -1);
    }

    /**
     * Shows a one-button confirmation dialog for the given message resource; its callback ignores
     * the button pressed.
     */
    private void showErrorMessage(int msgid){
        SelectDialog.ShowDialog(getActivity(), msgid,
                R.string.lib_ensure, 0, 0, new BaseDialog.ButtonCallback() {
            @Override
            public void callback(int buttonid) {
            }
        }, -1);

    }

    /**
     * Offers retry and cancel buttons, but the callback's switch only has a default branch, so
     * neither button triggers any action here.
     */
    public void showNetworkErrorDialog(){
        SelectDialog.ShowDialog(getActivity(),
                R.string.dialog_msg_network_exception,
                R.string.lib_retry, R.string.lib_cancel, 0,
                new BaseDialog.ButtonCallback() {
                    @Override
                    public void callback(int buttonid) {
                        switch (buttonid) {

                            default:
                                break;
                        }
                    }
                }, -1);

    }

    public void showNoNetworkCancelDialog(){
        SelectDialog.ShowDialog(getActivity(),
                R.string.dialog_msg_no_network,
                R.string.lib_ensure, 0, 0, new BaseDialog.ButtonCallback() {
                    @Override
                    public void callback(int buttonid) {
                    }
                }, -1);

    }

    /**
     * Clears and nulls the row list, then removes every pending message and callback. This stops a
     * delayed success message from rebuilding rows after the view is gone.
     */
    @Override
    public void onDestroyView() {
        mVerticalList.clear();
        mVerticalList = null;
        handler.removeCallbacksAndMessages(null);
        Logger.d("fragment", "onDestroyView channel:(index)" +index);
        super.onDestroyView();
    }

    /**
     * Decides between cache and network. A missing entry, an entry holding two nulls, or an entry
     * where both objects are empty posts GET_DATA_AGAIN. For example, an entry with 2 recommend
     * videos and a null body posts ALL_CACHE_DATA_SUCCEED after 800 ms, which builds only a header
     * row.
     */
    private void getChannelDataById(int id) {
        POJOChannelData mPojoChannelData = Youku.mChanneldataMap.get(id);

        if (mPojoChannelData != null) {
            mChannelRecommend = mPojoChannelData.getChannelRecommend();
            mChannelBody = mPojoChannelData.getChannelBody();

            if(mChannelRecommend == null && mChannelBody == null) {
                handler.removeMessages(GET_DATA_AGAIN);
                handler.sendEmptyMessage(GET_DATA_AGAIN);
            } else if (mChannelRecommend != null && mChannelRecommend.videos.size() == 0
                    && mChannelBody != null && mChannelBody.results.size() == 0) {
                // Same rule as the handler's: only both present and both empty counts as empty; a
                // single null or a single empty side still goes to the cache path.
                handler.removeMessages(GET_DATA_AGAIN);
                handler.sendEmptyMessage(GET_DATA_AGAIN);
            } else {
                handler.removeMessages(ALL_CACHE_DATA_SUCCEED);
                handler.sendEmptyMessageDelayed(ALL_CACHE_DATA_SUCCEED, TIME_DELAY);
            }

        } else {
            handler.removeMessages(GET_DATA_AGAIN);
            handler.sendEmptyMessage(GET_DATA_AGAIN);
        }
    }
}
