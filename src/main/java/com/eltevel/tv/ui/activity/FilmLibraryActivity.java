/*
 * Hosts a two-panel film library screen driven by a channel id from the launching intent. On start
 * it fetches a sub-channel list for the left panel, and a click on a left item loads page one of
 * videos into the right panel. Further pages are appended to rightProgramData when the right list
 * asks for the next page. A filter panel can replace the left item's tags and sort while keeping
 * its channel and type ids. Boolean flags shared by all callbacks decide where focus returns after
 * each load, which parameters paging and retry reuse, and whether a failed load retries the left
 * list or the right content.
 */
package com.eltevel.tv.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.statistics.StatUtils;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.manager.FilterManager;
import com.eltevel.tv.ui.IDataCollection;
import com.eltevel.tv.ui.SimpleSubChannel;
import com.eltevel.tv.ui.SubChannelModule;
import com.eltevel.tv.ui.fragment.IFilter;
import com.eltevel.vo.FilmLibSecondList;
import com.eltevel.vo.MViewPagerList;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives filter results from FilterManager and next-page requests from the right list, and
 * coordinates them with the left sub-channel list through shared fields.
 */
public class FilmLibraryActivity extends AbsFocusActivity implements IFilter.OnFilterResultListener , SubChannelModule.shouldGoNextPageListener {
    protected static final String TAG = "ChannelActivity";
    protected static final String ID_FAKE_ALL = "ID_FAKE_ALL";
    protected static final String ID_FAKE_SHOW_FILTER = "ID_FAKE_SHOW_FILTER";

    private static final String DataIsBestSelection = "selection";
    /**
     * How many times a failed left-list load is retried automatically before the error dialog
     * appears; nothing in this class resets mRetryCount, so later intents share what is left of
     * it.
     */
    private static final int RETRY_COUNT = 3;
    private FilterManager videoFilter;
    /**
     * Set to true when a first-page or best-picked fetch comes back empty; hideFilter then sends
     * focus to the left panel because the right panel is hidden.
     */
    private boolean filterNoDataTAG = false;
    /**
     * True while the filter panel was opened from the filter button or the menu; hideFilter then
     * returns focus to leftFilterButton and clears this flag.
     */
    private boolean FormLeftFilter = false;
    /**
     * Becomes true only after a successful non-empty left-list load. Dialog retry uses it to
     * choose between reloading the left list and reloading the right content, and dialog cancel
     * uses it to choose between finishing and refocusing.
     */
    private boolean mSubChannelDataIsAvaiable = false;
    private boolean mShowAllVideo = false;
    private int mRetryCount = RETRY_COUNT;

    /**
     * The right panel's video list, cast from the layout view; it holds every loaded page and
     * calls goNextPage on this activity.
     */
    private IDataCollection<MViewPagerList, MViewPagerList.result> mSubChannelContent; // RightProgramList
    private SimpleSubChannel mSubChannel;// leftList
    private TextView mTextViewNoFilterData;
    private TextView filterNoDataTextView;
    private ViewGroup mContentContainer;
    private View mLoading;
    private View mFilterContainer;
    private View mFocusedView;
    private TextView mFilterContent, leftFilterButton;
    private boolean mFilterVisable;
    public static String sChannelId;
    private TextView mChannelTitle;
    private TextView mChannelSecondTitle;
    /**
     * Holds only the request started by executeFetchContent, so the left focus listener can cancel
     * a first-page load; paging and best-picked requests are kept in locals and cannot be
     * cancelled there.
     */
    HttpRequestManager httpTaskgetRightData;
    private TextView topDes;
    private String mFilterSortFromHomePage;
    private int[] mFilterTagsFromHomePage;
    private int mSqlIdFromHomePage;
    private int mTagtypeFromHomePage;
    private String mTagnameFromHomePage = "";
    private RelativeLayout mLeftLayout;
    private RelativeLayout mRightLayout;
    /**
     * One entry per loaded page, in page order. Each successful fetch appends and passes the whole
     * list to setData, so callers must clear it before loading page one.
     */
    List<MViewPagerList> rightProgramData = new ArrayList<MViewPagerList>();
    /**
     * True while the right content comes from the filter rather than a left item. It makes loads
     * return focus to the filter button and makes retryRightContent re-run the filtered query.
     */
    private boolean fetchDataByLeftFilter = false;
    /**
     * Selects the query goNextPage uses: the stored filter and sort when true, the last left
     * item's tags and sort when false.
     */
    private boolean goNextPageByFilter = false;
    protected int mSubChannelSize;
    private int mChannelIdFromHomePage;
    private IFilter.FilterResult currentFilterResult;
    /**
     * mSubChannelIdFromLefItem, mSubTypIdFromLefItem, mSubTagsFromLeftItem and mSubSortFromLefItem
     * hold the last clicked left item's query; filter results, paging and retry reuse the first
     * two.
     */
    private int mSubChannelIdFromLefItem;
    private int mSubTypIdFromLefItem;
    private String mSubTagsFromLeftItem;
    private String mSubSortFromLefItem;
    /**
     * Type of the last clicked left item; compared with TYPE_BEST_PICKED to turn paging off.
     */
    private int mLeftSecondListItemType;
    /**
     * Left items of this type load from the best-picked endpoint as a single list with no further
     * pages.
     */
    private static final int TYPE_BEST_PICKED = 3;
    private boolean isSubchannelCilckSimulate = false;
    /**
     * Current 1-based page of the right list. goNextPage increments it before requesting, and
     * restorePage undoes that on failure.
     */
    private int parameterInitPage = 1;
    /**
     * Items requested per page; only the left item click sets it back to PAGE_COUNT.
     */
    private int parameterPageCount = 40;
    private static final int INIT_PAGE = 1;
    private static final int PAGE_COUNT = 40;
    /**
     * Filter string and sort from the latest non-null filter result, reused by filter paging and
     * by retryRightContent.
     */
    private String tempResultFilter;
    private String tempResultSort;
    /**
     * Name of the last clicked regular left item, attached to video-click statistics.
     */
    private String leftSelectedItemName = "";
    private ImageView mChannelIcon;

    /**
     * Chooses a layout by device model and wires listeners for the left list, the filter button
     * and the right list. Only then does it call fetchContentByIntent, so the callbacks of the
     * first left-list load already find every listener in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One specific Build.MODEL value gets its own layout, and it also hides the top
        // description further down.
        if (!Build.MODEL.equals("Philips Tudou PAD")) {
            setContentView(R.layout.activity_filmlibrary);
        } else {
            setContentView(R.layout.tudou_pad_activity_filmlibrary);
        }
        // 节目标题
        mChannelTitle = (TextView) findViewById(R.id.left_title);
        mChannelSecondTitle=(TextView)findViewById(R.id.left_second_title);
        // The second title stays hidden until onFilterResult fills it with the filter description.
        mChannelSecondTitle.setVisibility(View.GONE);
        // 说明
        topDes = (TextView) findViewById(R.id.filmlib_top_descrip);

        // The span covers characters 1 to 5, since end index 6 is exclusive. The description text
        // must therefore be at least six characters long, or setSpan throws
        // IndexOutOfBoundsException.
        String topDescription = (String) topDes.getText();
        SpannableStringBuilder topDescriptionToColor = new SpannableStringBuilder(topDescription);
        ForegroundColorSpan colorSpanGreen = new ForegroundColorSpan(0xFFFF6600);
        topDescriptionToColor.setSpan(colorSpanGreen, 1, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        topDes.setText(topDescriptionToColor);
        if (Build.MODEL.equals("Philips Tudou PAD")) {
            topDes.setVisibility(View.GONE);
        }

        mLeftLayout = (RelativeLayout) findViewById(R.id.left_panel);
        mRightLayout = (RelativeLayout) findViewById(R.id.right_panel);

        // When focus enters the right panel, the data is no longer treated as filter-driven. Later
        // loads then leave focus where it is instead of jumping to the filter button, and a retry
        // takes the left-item path.
        mRightLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    fetchDataByLeftFilter = false;
                }

            }
        });
        mTextViewNoFilterData = (TextView) findViewById(R.id.txt_filter_no_data);
        mLoading = findViewById(R.id.loading);
        leftFilterButton = (TextView) findViewById(R.id.left_btn_filter);
        // Marks the coming query as filter-driven and moves the selected state from the current
        // left item to the button before opening the filter panel.
        leftFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FormLeftFilter = true;
                fetchDataByLeftFilter = true;
                mSubChannel.getSelecetedView().setSelected(false);
                v.setSelected(true);
                showLeftFilter();
            }
        });

        // Focusing the filter button reveals the right panel and drops the spinner, so the content
        // already loaded stays visible beside the button.
        leftFilterButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.i("dev_leftFilterButton", "onFocusChange");
                if (hasFocus) {
                    mRightLayout.setVisibility(View.VISIBLE);

                    mLoading.setVisibility(View.GONE);
                }

            }
        });

        mContentContainer = (ViewGroup) findViewById(R.id.content_container);
        mSubChannel = (SimpleSubChannel) findViewById(R.id.sub_channel);

        // Called when the left list passes focus to the right; the right panel layout takes focus
        // as a whole.
        mSubChannel.setRightTakeFocusListener(new IDataCollection.RightTakeFocusListener() {

            @Override
            public void RightTakeFocusListener() {
                Logger.i("dev_test", "rightTakeFocusListener");
                mRightLayout.requestFocus();
            }
        });

        // Moving focus within the left list throws away the loaded pages and cancels any pending
        // first-page request, so a late response cannot append to the next item's list. The right
        // panel stays hidden behind the spinner until a click loads new data.
        mSubChannel.setOnLeftFocusChangeListener(new IDataCollection.onLeftFocusChangeListener() {

            @Override
            public void onLeftFocusChangeListener(View view) {
                if (rightProgramData != null) {
                    rightProgramData.clear();
                }

                if (httpTaskgetRightData != null) {
                    httpTaskgetRightData.cancel();
                }

                mRightLayout.setVisibility(View.GONE);
                mLoading.setVisibility(View.VISIBLE);

            }
        });
        // A left item click starts a fresh unfiltered query: it clears filter state and paging,
        // then picks an endpoint by the item's type.
        mSubChannel.setOnDataClickListener(new IDataCollection.OnDataClickListener<FilmLibSecondList.Data>() {

            @Override
            public void onDataClick(FilmLibSecondList.Data item, int position) {
                Logger.i("dev_test", "left item click");
                leftFilterButton.setSelected(false);
                mChannelSecondTitle.setText("");
                fetchDataByLeftFilter = false;
                goNextPageByFilter = false;

                // Page number, page size and the accumulated pages are reset and the list view is
                // refreshed before fetching, so the new page one does not follow the previous
                // item's pages.
                changeChannelLoading();
                parameterInitPage = INIT_PAGE;
                parameterPageCount = PAGE_COUNT;
                if (rightProgramData != null) {
                    rightProgramData.clear();
                }
                mSubChannelContent.refereshRightListView();

                mLeftSecondListItemType = item.type;
                // Best-picked items use the home channel id and tag type as the stored query ids,
                // so a filter applied afterwards queries that channel. Tags and sort keep the
                // values of the previously clicked regular item.
                if (mLeftSecondListItemType == TYPE_BEST_PICKED) {
                    Logger.i("dev_test", "start executeFetch bestpicked content");
                    mRightLayout.setVisibility(View.VISIBLE);
                    executeFetchBestPickedContent(mChannelIdFromHomePage);
                    mSubChannelIdFromLefItem = mChannelIdFromHomePage;
                    mSubTypIdFromLefItem = mTagtypeFromHomePage;

                } else {
                    sendSubChannelClickStat(item);
                    leftSelectedItemName = item.name;
                    // first_tagid and tag_type must be numeric strings; Integer.parseInt throws
                    // NumberFormatException for anything else, and nothing here catches it.
                    mSubChannelIdFromLefItem = Integer.parseInt(item.first_tagid);
                    mSubTypIdFromLefItem = Integer.parseInt(item.tag_type);
                    // The item's tag ids become a comma list; for example ["12","7"] becomes
                    // "12,7".
                    mSubTagsFromLeftItem = getStringFiltersId(item.tags);
                    mSubSortFromLefItem = item.sort;

                    Logger.i("dev_test", "executeFetch  right Content--mSubChannelId is:" + mSubChannelIdFromLefItem + ";;mSubTypeId  is:"
                            + mSubTypIdFromLefItem + ";;;mSubTags :" + mSubTagsFromLeftItem + ";;mSubSort is:" + mSubSortFromLefItem);
                    executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, mSubTagsFromLeftItem, parameterInitPage, parameterPageCount,
                            mSubSortFromLefItem);
                }

            }
        });

        // rightlist

        mSubChannelContent = (IDataCollection) findViewById(R.id.sub_channel_content);
        // Registers this activity as the next-page listener; its goNextPage appends further pages.
        mSubChannelContent.setOnShoudGoNextPageListener(this);
        mSubChannelContent.setActivity(this);
        mSubChannelContent.setOnDataClickListener(new IDataCollection.OnDataClickListener<MViewPagerList.result>() {

            @Override
            public void onDataClick(MViewPagerList.result v, int position) {
                Logger.i("dev_test", "right data onclick---position is:" + position);
                performVideoOnClick(v, position);
            }
        });

        videoFilter = new FilterManager(this);
        // Focus starts on the content container rather than on either list.
        mContentContainer.requestFocus();

        fetchContentByIntent();
        Logger.i("dev_test", "get homepage the channelID is:" + mChannelIdFromHomePage);
    }

    /**
     * setIntent must come first, because fetchContentByIntent reads its extras through getIntent.
     * The left list is reloaded and the filter panel is closed and refreshed, but the right pages
     * are not cleared here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent != null) {
            Logger.d(TAG, "intent=" + intent.toString());
            fetchContentByIntent();
            hideFilter();
            videoFilter.refreshFilter();
        }
    }

    /**
     * Reads the intent extras, sets the title and starts the left-list load behind the spinner. A
     * two-character name gets a spacer string inserted after its first character, e.g. "AB"
     * becomes "A" + spacer + "B"; any other name, including null, is set as it is.
     */
    private void fetchContentByIntent() {
        init();
        // 显示频道名称
        if (!TextUtils.isEmpty(mTagnameFromHomePage) && mTagnameFromHomePage.length() == 2) {
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append(mTagnameFromHomePage);
            mStringBuffer.insert(1, getResources().getString(R.string.filmlibrary_left_title_space));
            mChannelTitle.setText(mStringBuffer.toString());
        } else {
            mChannelTitle.setText(mTagnameFromHomePage);
        }
        Logger.i("dev_test", "mSqlIdFromHomePage is :" + mSqlIdFromHomePage);
        // The left list is told which entry to focus, using the my_sqlid extra, which is -1 when
        // missing.
        mSubChannel.setWhichOneShouldFocus(mSqlIdFromHomePage);
        showLoading();
        execFetchSubChannel(mChannelIdFromHomePage);
    }

    /**
     * Blocking descendant focus on the content container keeps D-pad focus out of both lists while
     * the filter panel is open; hideFilter or the next hideLoading restores it.
     */
    public void showFilter() {
        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        videoFilter.showFilter();
    }

    /**
     * Returns false and changes nothing when videoFilter.hideFilter() returns false. Otherwise
     * focus goes to the filter button if the panel was opened from the left or the menu, or to the
     * left panel if the last load was empty. If neither flag is set, the container's focusability
     * is left as it was.
     */
    public boolean hideFilter() {
        Logger.i("dev_fixbug", "hideFilter");
        if (videoFilter.hideFilter()) {
            if (FormLeftFilter) {
                Logger.i("dev_fixbug", "hideFilter---FormLeftFilter");
                mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                leftFilterButton.requestFocus();
                FormLeftFilter = false;

            } else if (filterNoDataTAG) {
                mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mLeftLayout.requestFocus();

            }
            return true;
        } else {
            Logger.i("dev_fixbug", "videoFilter.hideFilter() is false");
            return false;
        }
    }

    // filterFromleft
    public void showLeftFilter() {

        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        videoFilter.showFilter();
    }

    /**
     * Acts only on key release. BACK that closes a filter is consumed and also re-enables focus
     * inside the right panel; any other BACK falls through to the superclass. MENU closes the
     * filter but is still passed on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK: {
                    if (hideFilter()) {
                        mRightLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        return true;
                    }
                    break;
                }
                case KeyEvent.KEYCODE_MENU: {
                    hideFilter();
                    break;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The ids 4 and 1 must match the cases in onTinyMenuItemClick and sendMenuClickStat.
     */
    @Override
    protected void onCreateTinyMenu(TinyMenu menu) {
        menu.addItem(4, "筛选");
        menu.addItem(1, "搜索");
    }

    /**
     * The statistic is sent first for every key. Id 4 opens the filter with the same flags the
     * filter button sets, and every other id goes to the superclass.
     */
    @Override
    protected void onTinyMenuItemClick(int keyCode) {
        sendMenuClickStat(keyCode);
        switch (keyCode) {
            case 4:
                FormLeftFilter = true;
                fetchDataByLeftFilter = true;
                showFilter();
                break;
            case 1:
            default:
                super.onTinyMenuItemClick(keyCode);
                break;
        }
    }

    /**
     * An item whose type is "album" opens DetailActivity with its tid as showid. Any other item,
     * including one with a null type, starts playback: from its saved play history if there is
     * one, otherwise from a new record that starts at point 0.
     */
    protected void performVideoOnClick(MViewPagerList.result v, int postion) {
        sendVideoClickStat();
        Logger.i("dev_test", "v.getVideoType() is:" + (v.getVideoType() == null ? -1 : v.getVideoType()));
        if (v.getType()!=null && v.getType().equals("album")) {
            // goto DetailActivity;
            Logger.i("dev_test", "no best play album");
            // Statistic failures are caught and printed so that navigation still happens.
            try {
                TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                pageRef.tag = StatUtils.tranVideoListTagId2VVFrom(mChannelIdFromHomePage);
                setCurPageRef(pageRef);

                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("操作", "进入详情");

                YoukuTVBaseApplication.umengStat(this, "VIDEO_LIST_OPT", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Intent detail = new Intent(this, DetailActivity.class);

            detail.putExtra("showid", v.tid);
            startActivity(detail);
        } else {
            Logger.i("dev_test", "no best play item");
            try {
                TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                pageRef.tag = "ALLVIDEO_VV";
                setCurPageRef(pageRef);

                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("视频播放", leftSelectedItemName);

                YoukuTVBaseApplication.umengStat(this, "ALLVIDEO", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }

            PlayHistoryService playHistoryService = new PlayHistoryService(this);

            // A saved history is passed on as it is, so playback can continue from its stored
            // point.
            PlayHistory ph = playHistoryService.getHistoryByvideoid(v.tid);
            if (ph == null) {
                ph = new PlayHistory();
                ph.setVideoid(v.tid);
                ph.setTitle(v.showname);
                ph.setVideoinfo("");
                ph.setImg(v.show_thumburl);
                ph.setPoint(0);
            }
            Youku.goPlayer(this, ph);

        }

    }

    /**
     * Missing integer extras become -1, and missing string or array extras become null.
     */
    private void init() {
        Intent intent = getIntent();
        mChannelIdFromHomePage = intent.getIntExtra("tag_id", -1);
        mTagtypeFromHomePage = intent.getIntExtra("tag_type", -1);
        mSqlIdFromHomePage = intent.getIntExtra("my_sqlid", -1);
        mTagnameFromHomePage = intent.getStringExtra("tag_name");
        mFilterTagsFromHomePage = intent.getIntArrayExtra("filter_tags");
        mFilterSortFromHomePage = intent.getStringExtra("filter_sort");
        Logger.d("dev_test", "init --------mChannelIdFromHomePage=" + mChannelIdFromHomePage + ";mTagtypeFromHomePage=" + mTagtypeFromHomePage
                + ";mTagnameFromHomePage=" + mTagnameFromHomePage);

    }

    private void hideModuleOnly() {
        ((View) mSubChannelContent).setVisibility(View.INVISIBLE);
    }

    /**
     * Loads page one of the right list for the given query and stores the request so it can be
     * cancelled. A non-"success" status or an empty result list takes the no-data path: the right
     * panel is hidden, the no-data text shown and focus moved. A parse error or failed request
     * hides the spinner and shows the network error dialog, whose retry leads to
     * retryRightContent.
     */
    protected void executeFetchContent(int cid, int typeId, String tags, int initPage, int pageCount, String sort) {

        Logger.i("dev_test", "normal -- cid :" + cid + "; typeid :" + typeId + "; tags is:" + tags + ";  sort is:" + sort);

        // When offline, the no-network dialog is shown and no request is made; the spinner stays
        // up.
        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
        } else {
            httpTaskgetRightData = new HttpRequestManager();
            String url = URLContainer.getChannelVideo(cid, typeId, tags, sort, initPage, pageCount);
            HttpIntent httpIntent = new HttpIntent(url);
            httpTaskgetRightData.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
                @Override
                public void onSuccess(HttpRequestManager httpRequestManager) {
                    try {
                        Logger.i("dev_test", "fetch right channel viedos onSuccess");
                        MViewPagerList tvLists = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);
                        // A null status or null results list does not count as empty, so such a
                        // response is appended like a normal page.
                        if ((tvLists.status != null && !tvLists.status.equals("success")) || (tvLists.results != null && tvLists.results.size() == 0)) {
                            filterNoDataTAG = true;
                            Logger.i("dev_test", "hideLoadingFilterNoData");
                            // On filter-driven loads the left item loses its selected state,
                            // leaving only the filter button marked.
                            if (fetchDataByLeftFilter) {
                                if (mSubChannel.getSelecetedView() != null) {
                                    mSubChannel.getSelecetedView().setSelected(false);
                                }
                            }
                            hideLoadingFilterNoData();
                            mRightLayout.setVisibility(View.GONE);
                            mTextViewNoFilterData.setVisibility(View.VISIBLE);
                        } else {
                            filterNoDataTAG = false;
                            mTextViewNoFilterData.setVisibility(View.GONE);
                            if (fetchDataByLeftFilter) {
                                if (mSubChannel.getSelecetedView() != null) {
                                    mSubChannel.getSelecetedView().setSelected(false);
                                }
                            }
                            // Appends rather than replaces; callers cleared the list before asking
                            // for page one.
                            rightProgramData.add(tvLists);
                            Logger.i("ChannelActivity", "rightProgramData is:" + rightProgramData.size());
                            hideLoading();

                            Logger.i("dev_test_test", "setdata");
                            mSubChannelContent.setData(rightProgramData);
                        }
                    } catch (Exception e) {
                        Logger.i("dev_test", "catch fetch channel videos exception---" + e);
                        mLoading.setVisibility(View.GONE);
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailed(String failReason) {
                    Logger.d(TAG, "---fetch right failed Result : null");
                    mLoading.setVisibility(View.GONE);
                    showNetworkErrorDialog();
                }
            });
        }

    }

    /**
     * Loads one further page and appends it. An empty or non-"success" page is taken as the end of
     * the list: nothing is appended, focus returns to the filter button or the right panel, and
     * parameterInitPage stays advanced. Offline, parse errors and failures roll the page number
     * back through restorePage.
     */
    protected void executeFetchContentForMore(int cid, int typeId, String tags, int initPage, int pageCount, String sort) {

        Logger.i("dev_test", "more method cid :" + cid + "; typeid :" + typeId + "; tags is:" + tags + ";  sort is:" + sort);

        if (!Util.hasInternet()) {
            restorePage(initPage);
            showNoNetworkCancelDialog();
        } else {
            HttpRequestManager httpTask = new HttpRequestManager();
            String url = URLContainer.getChannelVideo(cid, typeId, tags, sort, initPage, pageCount);
            HttpIntent httpIntent = new HttpIntent(url);
            httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
                @Override
                public void onSuccess(HttpRequestManager httpRequestManager) {
                    try {
                        Logger.i("dev_test", "fetch right channel viedos onSuccess");
                        MViewPagerList tvLists = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);
                        Logger.i("dev_test", "tvLists results size is:" + tvLists.results.size());

                        if ((tvLists.status != null && !tvLists.status.equals("success")) || ((tvLists.results != null && tvLists.results.size() == 0))) {
                            // Focus is released again because loadMoreShowLoading blocked it
                            // before the request.
                            mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                            if (goNextPageByFilter) {
                                leftFilterButton.requestFocus();

                            } else {
                                mRightLayout.requestFocus();
                            }
                            mLoading.setVisibility(View.GONE);

                        } else {

                            filterNoDataTAG = false;
                            mTextViewNoFilterData.setVisibility(View.GONE);
                            if (fetchDataByLeftFilter) {
                                if (mSubChannel.getSelecetedView() != null) {
                                    mSubChannel.getSelecetedView().setSelected(false);
                                }
                            }
                            rightProgramData.add(tvLists);
                            Logger.i("ChannelActivity", "rightProgramData is:" + rightProgramData.size());
                            hideLoading();

                            mSubChannelContent.setData(rightProgramData);
                        }

                    } catch (Exception e) {
                        Logger.i("ChannelActivity", "catch fetch channel videos exception");
                        mLoading.setVisibility(View.GONE);
                        // For example, after goNextPage moved the page from 2 to 3, a failed
                        // request for page 3 sets it back to 2, so the next attempt asks for page
                        // 3 again.
                        restorePage(initPage);
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailed(String failReason) {
                    Logger.d(TAG, "---fetch right failed Result : null");
                    mLoading.setVisibility(View.GONE);
                    restorePage(initPage);
                    showNetworkErrorDialog();
                }
            });
        }

    }

    /**
     * Loads the best-picked list for a channel in one request. Its result handling matches
     * executeFetchContent, but the request is not stored in httpTaskgetRightData, so moving
     * through the left list does not cancel it.
     */
    protected void executeFetchBestPickedContent(int cid) {
        Logger.i(TAG, "executeFetch--best-picked--content");
        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
        } else {
            HttpRequestManager httpTask = new HttpRequestManager();
            String url = URLContainer.getFilmLibraryBestPicked(cid);
            HttpIntent httpIntent = new HttpIntent(url);
            httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
                @Override
                public void onSuccess(HttpRequestManager httpRequestManager) {
                    // The spinner is hidden before parsing, so it is already gone on the error
                    // path too.
                    mLoading.setVisibility(View.GONE);

                    try {
                        Logger.i("dev_test", "fetch best-picked onSuccess");
                        MViewPagerList tvLists = JSON.parseObject(httpRequestManager.getDataString(), MViewPagerList.class);

                        if ((tvLists.status != null && !tvLists.status.equals("success")) || (tvLists.results != null && tvLists.results.size() == 0)) {
                            filterNoDataTAG = true;
                            Logger.i("dev_test", "hideLoadingFilterNoData");
                            if (fetchDataByLeftFilter) {
                                if (mSubChannel.getSelecetedView() != null) {
                                    mSubChannel.getSelecetedView().setSelected(false);
                                }
                            }
                            hideLoadingFilterNoData();
                            mRightLayout.setVisibility(View.GONE);
                            mTextViewNoFilterData.setVisibility(View.VISIBLE);
                        } else {
                            filterNoDataTAG = false;
                            mTextViewNoFilterData.setVisibility(View.GONE);
                            if (fetchDataByLeftFilter) {
                                if (mSubChannel.getSelecetedView() != null) {
                                    mSubChannel.getSelecetedView().setSelected(false);
                                }
                            }
                            rightProgramData.add(tvLists);
                            Logger.i("ChannelActivity", "rightProgramData is:" + rightProgramData.size());
                            hideLoading();

                            mSubChannelContent.setData(rightProgramData);
                        }

                    } catch (Exception e) {
                        Logger.i("dev_test", "catch fetch best picked videos exception");
                        mLoading.setVisibility(View.GONE);
                        showNetworkErrorDialog();
                    }
                }

                @Override
                public void onFailed(String failReason) {
                    Logger.d("dev_test", "---fetch best picked failed Result : null" + failReason);
                    mLoading.setVisibility(View.GONE);
                    showNetworkErrorDialog();
                }
            });
        }
    }

    /**
     * Only shows the spinner; focus and the right panel are left untouched.
     */
    private void showLoading() {
        Logger.i(TAG, "showLoading");
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Used while a filtered page one loads: focus is blocked and the right panel hidden until
     * hideLoading or hideLoadingFilterNoData puts them back.
     */
    private void filterLeadToshowLoading() {
        Logger.i(TAG, "filterLeadToshowLoading");

        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mRightLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

      }

    /**
     * Unlike the filter variant, focus is not blocked here, so the left list stays navigable while
     * the clicked item loads.
     */
    private void changeChannelLoading() {
        Logger.i("dev_fixbug", "let the rightlayout gone");
        mRightLayout.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);

    }

    /**
     * Blocks focus and clears it from the right panel so no further scrolling can start another
     * page request while this one is pending.
     */
    private void loadMoreShowLoading() {
        Logger.i(TAG, "loadMoreShowLoading");
        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mRightLayout.clearFocus();
        mLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Re-enables focus in the content container and picks a target: the filter button for
     * filter-driven loads, otherwise the selected left item, otherwise the left panel.
     */
    void hideLoadingFilterNoData() {
        Logger.i("dev_test", "hideLoadingFilterNoData()");
        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if (fetchDataByLeftFilter) {
            leftFilterButton.requestFocus();
        } else {
            if (mSubChannel.getSelecetedView() != null) {
                mRightLayout.clearFocus();
                mSubChannel.getSelecetedView().requestFocus();
            } else {
                mRightLayout.clearFocus();
                mLeftLayout.requestFocus();
            }
        }

        mLoading.setVisibility(View.GONE);
    }

    /**
     * Re-enables focus in the content container and reveals the right panel if it was hidden. For
     * filter-driven loads the panel is shown without focus and focus goes to the filter button, so
     * the user can adjust the filter again at once.
     */
    void hideLoading() {
        Logger.i("dev_fixbug", "hideLoading");
        mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        if (fetchDataByLeftFilter) {
            Logger.i("dev_fixbug", "hideLoading----the right data is by filter fetch ,so let the leftfilter-btn has requesetd");
            if(mRightLayout.getVisibility()==View.GONE){
                mRightLayout.setVisibility(View.VISIBLE);
                mRightLayout.clearFocus();
            }
                leftFilterButton.requestFocus();

        } else {
            if(mRightLayout.getVisibility()==View.GONE){
            mRightLayout.setVisibility(View.VISIBLE); }
        }
       
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Each call either refetches the left list (only while it is unavailable) or shows the error
     * dialog once the counter reaches zero. With RETRY_COUNT 3, the first three failures each
     * trigger a refetch (count 3 to 0) and the fourth shows the dialog. The counter drops even
     * when no refetch is needed.
     */
    protected void retryIfNecessary() {
        if (mRetryCount > 0) {
            if (mSubChannelDataIsAvaiable == false) {
                execFetchSubChannel(mChannelIdFromHomePage);
            }
            mRetryCount--;
        } else {
            Logger.i("dev_test", "showNetworkErrorDialog ");
            showNetworkErrorDialog();
        }

    }

    /**
     * Without the filter, it re-focuses the selected left item, and on one device model also
     * performs a click on it to reload its content. With the filter, it repeats the filtered
     * first-page query using the current parameterInitPage and page size.
     */
    protected void retryRightContent() {
        Logger.i("dev_test", "retryRightContent");
        if (!fetchDataByLeftFilter) {
            if (mSubChannel.getSelecetedView() != null) {
                Logger.i("dev_test", "performClick");
                // The two calls back to back leave the container at FOCUS_BEFORE_DESCENDANTS, so
                // the selected item can take focus.
                mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                mContentContainer.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                mSubChannel.getSelecetedView().clearFocus();
                mSubChannel.getSelecetedView().requestFocus();
                mSubChannel.getSelecetedView().setFocusable(true);

                if (Build.MODEL.equals("Philips Tudou PAD")) {
                    mSubChannel.getSelecetedView().performClick();
                }
            }
        } else {

            Logger.i("dev_test", "retryRightContent()--executeFetchContent");

            executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, tempResultFilter, parameterInitPage, parameterPageCount, tempResultSort);
        }
    }

    // 获取频道完全列表
    private void execFetchSubChannel(int cid) {

        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
        } else {
            String url = URLContainer.getFilmLibrarySecondList(cid);
            Logger.i(TAG, "get left-list url is:" + url);
            HttpRequestManager httpTask = new HttpRequestManager();
            HttpIntent httpIntent = new HttpIntent(url);
            httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
                @Override
                public void onSuccess(HttpRequestManager httpRequestManager) {
                    try {
                        FilmLibSecondList subChannel = JSON.parseObject(httpRequestManager.getDataString(), FilmLibSecondList.class);

                        if (subChannel != null && subChannel.status != null && subChannel.status.equals("success") && subChannel.data != null
                                && subChannel.data.size() != 0) {
                            Logger.i("dev_test", "onSuccess --is avaiable");
                            mSubChannelDataIsAvaiable = true;
                            mSubChannel.setData(subChannel.data);
                            mLeftLayout.setVisibility(View.VISIBLE);

                        } else if (subChannel != null && subChannel.status != null && subChannel.status.equals("success") && subChannel.data != null
                                && subChannel.data.size() == 0) {
                            Logger.i("dev_test", "onSuccess --bu no data");
                            showNoDataCancelDialog();
                        } else {
                            Logger.i("dev_test", "onSuccess --is not avaiable");
                            mSubChannelDataIsAvaiable = false;
                            retryIfNecessary();
                        }
                    } catch (Exception e) {
                        Logger.i("dev_test", "getException :" + e);
                        e.printStackTrace();
                        // Both Exception and Error thrown while parsing or filling the list go to
                        // the retry counter instead of ending the callback.
                        retryIfNecessary();
                    } catch (Error e) {
                        Logger.i("dev_test", "error :" + e);
                        e.printStackTrace();
                        retryIfNecessary();
                    }
                }

                @Override
                public void onFailed(String failReason) {
                    Logger.i("dev_test", "onFailed");
                    mSubChannelDataIsAvaiable = false;
                    retryIfNecessary();
                }
            });
        }
    }

    /**
     * A manual retry bypasses the retry counter. It reloads the left list if it never loaded,
     * otherwise the right content.
     */
    @Override
    public void onClickDialogRetry() {
        Logger.i("dev_test", "onClickDialogRetry");
        if (!mSubChannelDataIsAvaiable) {
            execFetchSubChannel(mChannelIdFromHomePage);
        } else {
            retryRightContent();
        }

    }

    /**
     * hideLoading runs first so the spinner goes and focus is re-enabled. Without left-list data
     * the screen cannot work, so it finishes; otherwise focus returns to the left list.
     */
    @Override
    public void onClickDialogCancel() {
        hideLoading();
        if (!mSubChannelDataIsAvaiable) {
            finish();
        } else {
            mSubChannel.requestFocus();
        }
    }

    /**
     * Maps the menu id to the same label the menu shows; an unknown id sends an empty label. Any
     * exception is printed and ignored.
     */
    private void sendMenuClickStat(int keyCode) {
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            String oper = "";
            switch (keyCode) {
                case 4:
                    oper = "筛选";
                    break;
                case 1:
                    oper = "搜索";
                    break;
                default:
                    break;
            }

            purchase.put("操作", oper);
            purchase.put("频道", mTagnameFromHomePage);

            YoukuTVBaseApplication.umengStat(this, "QUICK_MENU_OPT", purchase);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Nothing is sent for a null item.
     */
    private void sendSubChannelClickStat(FilmLibSecondList.Data item) {
        if (item != null) {
            Logger.i("dev_umeng", "subChannel click----channel name is:" + mTagnameFromHomePage + "subChannelName is:" + item.name);
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("频道", mTagnameFromHomePage);
                purchase.put("子频道", item.name);
                YoukuTVBaseApplication.umengStat(this, "SUB_CHANNEL_CLICK1", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the name of the last regular left item, which stays empty until one has been clicked.
     */
    private void sendVideoClickStat() {
        Logger.i("dev_umeng", "videoClick------channel name is:" + mTagnameFromHomePage + "subChannelName is:" + leftSelectedItemName);
            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("频道", mTagnameFromHomePage);
                purchase.put("子频道", leftSelectedItemName);
                YoukuTVBaseApplication.umengStat(this, "CHANNEL_VIDEO_CLICK1", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * A non-null result sets the second title, closes the filter, hides the right panel and
     * queries page one with the filter and sort under the last left item's channel and type ids.
     * It also stores them for paging and retry and switches paging to the filter. A null result
     * re-queries with empty tags and sort but leaves goNextPageByFilter and the stored filter
     * unchanged.
     */
    @Override
    public void onFilterResult(IFilter.FilterResult result) {
        if (result != null) {
            Logger.i("dev_test", "onFilterResult----");
            Logger.i("dev_test", "FilterResult --filterDesc--" + result.getFilterDesc() );
            Logger.i("dev_test", "FilterResultt---filter-:" + result.getFilter());
            Logger.i("dev_test", "FilterResultt---sort-:" + result.getSort());
            String mStringFromXml = getResources().getString(R.string.filmlibrary_top_second_title);
            // The resource string acts as a format pattern whose placeholder receives the filter
            // description.
            String secondTitle = String.format(mStringFromXml, result.getFilterDesc());
            mChannelSecondTitle.setText(secondTitle);
            mChannelSecondTitle.setVisibility(View.VISIBLE);
            hideFilter();
            // hideFilter runs first, and filterLeadToshowLoading then blocks focus again until the
            // load finishes.
            filterLeadToshowLoading();
            if (rightProgramData != null) {
                rightProgramData.clear();
            }
            parameterInitPage = INIT_PAGE;
            tempResultFilter = result.getFilter();
            tempResultSort = result.getSort();
            goNextPageByFilter = true;
            mSubChannelContent.refereshRightListView();
            executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, result.getFilter(), parameterInitPage, parameterPageCount,
                    result.getSort());

        } else {
            hideFilter();
            mChannelSecondTitle.setText("");

            if (rightProgramData != null) {
                rightProgramData.clear();
            }

            parameterInitPage = INIT_PAGE;
            executeFetchContent(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, "", parameterInitPage, parameterPageCount, "");
        }
    }

    /**
     * Best-picked content has no paging unless a filter is active. Otherwise the page number
     * advances before the request; for example, from page 1 it asks for page 2 with 40 items.
     */
    @Override
    public void goNextPage() {
        if (!goNextPageByFilter && mLeftSecondListItemType == TYPE_BEST_PICKED) {
            return;
        }
        // Focus is blocked before the request so repeated scroll events cannot request the same
        // page twice.
        loadMoreShowLoading();
        parameterInitPage++;
        if (goNextPageByFilter) {
            Logger.i("dev_test", "goNextPage-----byFilter");
            executeFetchContentForMore(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, tempResultFilter, parameterInitPage, parameterPageCount,
                    tempResultSort);
        } else {
            Logger.i("dev_test", "goNextPage----normal");
            executeFetchContentForMore(mSubChannelIdFromLefItem, mSubTypIdFromLefItem, mSubTagsFromLeftItem, parameterInitPage, parameterPageCount,
                    mSubSortFromLefItem);
        }

    }

    /**
     * Rolls back only if no later goNextPage has moved the page past the failed one; for example,
     * a failure for page 3 after the counter reached 4 changes nothing.
     */
    private void restorePage(int page) {
        if (parameterInitPage == page) {
            parameterInitPage--;
        }
    }

    /**
     * 将标签 id 列表用逗号拼接为字符串
     */
    private String getStringFiltersId(ArrayList<String> tags) {
        // Each tag goes through Integer.valueOf, so "007" becomes "7" and a non-numeric tag throws
        // NumberFormatException. A null or empty list gives "". For example, ["3","15"] gives
        // "3,15".
        StringBuilder StringTags = new StringBuilder();
        if (tags != null && tags.size() != 0) {
            for (int i = 0; i < tags.size(); i++) {
                StringTags.append(Integer.valueOf(tags.get(i)));
                if (i != tags.size() - 1) {
                    StringTags.append(",");
                }
            }
        }

        Logger.i("dev_test", " StringTags.toString() :"+StringTags.toString());
        return StringTags.toString();
    }

}
