/*
 * Hosts a TV user-center screen with four radio tabs: user center, concerns, favorites and
 * uploads. Each tab shows one of two fragments or one of two paged grids and hides the others. The
 * favorites and uploads grids load lazily: the first visit fetches page 1, favorites through the
 * favorite service and uploads over HTTP with the stored cookie and fastjson parsing. As the grid
 * binds cells near the end of the loaded data, the next page is requested and appended. Loaded
 * flags, next-page counters, totals and an in-flight map are shared between the tab switchers and
 * the async callbacks, and resetAllData clears them and re-clicks the checked tab to reload. Login
 * and logout come from the user-center fragment, and checking a tab restyles its neighbours along
 * the focus chain.
 */
package com.eltevel.tv.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.fragment.UserCenterFragment;
import com.eltevel.tv.ui.fragment.UserConcernsFragment;
import com.eltevel.tv.widget.GridViewPager;
import com.eltevel.tv.widget.MergeDataDialog;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.FavoriteList;
import com.youku.lib.data.FavoriteProxy;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.UserUpload;
import com.youku.lib.data.UserUploadProxy;
import com.youku.lib.data.UserUploads;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.YoukuUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserCenterActivity extends BaseActivity implements View.OnClickListener, UserCenterFragment.OnLoginStateChangedListener, CompoundButton.OnCheckedChangeListener {
    protected static final String TAG = UserCenterActivity.class.getSimpleName();
    private static final String KEY_CONCERN = "concern";
    private static final String KEY_FAVOR = "favor";
    private static final String KEY_UPLOAD = "upload";

    private RadioButton btnMyConcerns;
    private RadioButton btnMyFavorites;
    private RadioButton btnMyUploads;
    private RadioButton btnUserCenter;
    private UserCenterFragment userCenterFragment;
    private UserConcernsFragment concernFragment;
    private GridViewPager viewpager_myFavorites;

    private UserConcernService userConcernService;
    private UserFavoriteService userFavoriteService;
    private PlayHistoryService playHistoryService;

    /**
     * In-flight guard for paged loads, keyed by the KEY_ constants. A non-null value means a
     * request for that list is running, so the grid binder will not start another. Each request
     * callback stores null to release the key.
     */
    private HashMap<String, Integer> mSyncMap = new HashMap<String, Integer>();

    /**
     * Stays null until the first favorites page arrives. The favorites binder calls size() on it,
     * so the favorites grid is given an adapter only after prepareFavoriteData has assigned this
     * list.
     */
    private List<Details> mConcernResult;
    private List<Favorite> mFavoritesResult;
    /**
     * Starts empty and is replaced wholesale by each page-1 upload response. Later pages are
     * appended to it, and the uploads binder indexes into it by dataIndex.
     */
    private ArrayList<UserUpload> mUploadsResult = new ArrayList<UserUpload>();

    private GridViewPager viewPager_myUploads;
    private RelativeLayout mLoadingLayout;
    private TextView tvUserName;

    /**
     * Set once a list's first page has been shown. Showing a tab while its flag is false triggers
     * a load; when true, the tab only refocuses the first cell. onClickDialogCancel also reads the
     * favorites and uploads flags.
     */
    private boolean flag_favorites = false;
    private boolean flag_uploads = false;
    private boolean flag_concerns = false;

    /**
     * Intent extra naming the tab to open first. It is compared with From.MYFAVORIES,
     * From.MYUPLOADS and From.MYCONCERNS; a missing or empty value falls back to the pid-based
     * default.
     */
    public static final String WHICHTAG = "whichTag";

    /**
     * Page size passed to the favorite service. A first favorites page shorter than this is taken
     * as the complete list.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Next page numbers start at 1. Page 1 means "replace the list, set a fresh adapter and show
     * the loading layout"; any higher number means "append". They advance only after an accepted
     * response.
     */
    private int mNextConcernPageNumber = 1;
    protected int mTotalConcernCount = 0;
    private int mNextFavorPageNumber = 1;
    protected int mTotalFavorCount = 0;
    private int mNextUploadPageNumber = 1;
    protected int mTotalUploadCount = 0;
    
    /**
     * With pageSize 10, 100 items loaded and a larger server total, (pageNum + 1) * 10 >= 100 - 50
     * holds from pageNum 4 onward. So binding the fifth screen already asks for the next 100
     * items.
     */
    protected static final int LOAD_THRESHOLD = 50;

    /**
     * Resets paging only, not the lists or the loaded flags. Both onCreate and resetAllData call
     * it, so the next load of each list starts again from page 1.
     */
    void initPageData() {
        mNextConcernPageNumber = 1;
        mTotalConcernCount = 0;
        mNextFavorPageNumber = 1;
        mTotalFavorCount = 0;
        mNextUploadPageNumber = 1;
        mTotalUploadCount = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. The services must exist before any load, the tab buttons and both pagers
        // must be found before the show methods touch them, and the fragments are looked up before
        // showUserConcerns calls concernFragment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        initPageData();
        initDatabase();
        initUI();
        initFavoritesViewpager();
        initUploadsViewpager();
        concernFragment = (UserConcernsFragment) getSupportFragmentManager().findFragmentById(R.id.concerns_fragment);
        userCenterFragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.usercenter_fragment);
        Intent intent = getIntent();
        // A null intent or an empty or missing WHICHTAG opens the default tab; otherwise the extra
        // picks favorites, uploads or concerns, and any other value falls back to the default.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(WHICHTAG))) {
            showConcernsOrUsercenterByPid();
        } else {
            Logger.d(TAG, "whichTag=" + intent.getStringExtra(WHICHTAG));
            if (intent.getStringExtra(WHICHTAG).equals(From.MYFAVORIES)) {
                showUserFavoriteFinal();
            } else if (intent.getStringExtra(WHICHTAG).equals(From.MYUPLOADS)) {
                showUserUploadsFinal();
            } else if (intent.getStringExtra(WHICHTAG).equals(From.MYCONCERNS)) {
                showUserConcernsFinal();
            } else {
                showConcernsOrUsercenterByPid();
            }
        }
    }

    /**
     * Picks the starting tab when none is requested. When the running pid matches
     * pid_shaonianpai_test, the user-center tab is hidden and concerns is checked and shown;
     * otherwise the user-center fragment is shown.
     */
    private void showConcernsOrUsercenterByPid() {
        // 少年派出特殊处理
        if (TVAdapter.isPid(this, R.string.pid_shaonianpai_test)) {
            btnUserCenter.setVisibility(View.GONE);
            // Checking the concerns button fires onCheckedChanged, which restyles the tab
            // backgrounds. It does not fire onClick, so showUserConcerns is called explicitly.
            btnMyConcerns.setChecked(true);
            showUserConcerns();
        } else {
            showUserCenter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * The visibility check avoids redundant calls. Only page-1 loads call this, so appending later
     * pages never shows the loading layout.
     */
    private void loading() {
        // 只显示, 因为加载完成会调用了隐藏所有.
        if (mLoadingLayout != null && mLoadingLayout.getVisibility() != View.VISIBLE) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Uses INVISIBLE rather than GONE, so the loading layout keeps its place in the layout.
     */
    private void loadingFinish() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void initUI() {
        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);
        // 用户中心 标签按钮 /////
        findViewById(R.id.rgTab).setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);

        btnMyConcerns = (RadioButton) findViewById(R.id.btnMyConcerns);
        // Every tab button gets two listeners. The click listener switches content and loads data,
        // while the checked-change listener only restyles backgrounds, so checking a button in
        // code restyles without reloading.
        btnMyConcerns.setOnClickListener(this);
        btnMyConcerns.setOnCheckedChangeListener(this);

        btnMyFavorites = (RadioButton) findViewById(R.id.btnMyFavorite);
        btnMyFavorites.setOnClickListener(this);
        btnMyFavorites.setOnCheckedChangeListener(this);

        btnMyUploads = (RadioButton) findViewById(R.id.btnMyUploads);
        btnMyUploads.setOnClickListener(this);
        btnMyUploads.setOnCheckedChangeListener(this);

        btnUserCenter = (RadioButton) findViewById(R.id.btnUserCenter);
        btnUserCenter.setOnClickListener(this);
        btnUserCenter.setOnCheckedChangeListener(this);
    }

    /**
     * Sets up the favorites grid. It has a fixed page size of 10 cells, the shared focus view, a
     * focus lock and a binder that fills one cell per setDataChanged call.
     */
    private void initFavoritesViewpager() {
        viewpager_myFavorites = (GridViewPager) findViewById(R.id.favorites_pager);
        viewpager_myFavorites.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        viewpager_myFavorites.setAlwaysShowNavigateButton(true);
        viewpager_myFavorites.setFocusView(mFocusView);
        // The four booleans are passed straight to GridViewPager.setFocusLock; their meaning lives
        // in that widget.
        viewpager_myFavorites.setFocusLock(true, true, false, false);
        viewpager_myFavorites.setPageSizeListener(new GridViewPager.PageSizeListener() {
            @Override
            public int getPageSize(ViewGroup layout) {
                // Always 10 cells per page, whatever the layout argument is. The binder below
                // relies on this when it splits cells into two rows of five.
                return 10;
            }
        });

        viewpager_myFavorites.setListener(new GridViewPager.Listener() {
            @Override
            public void setDataChanged(final ViewGroup pagerChildLayout, final int index, final int pageSize, final int pageNum) {
                Log.d(TAG, "setDataChanged. index: " + index + " pageSize: " + pageSize + " pageNum: " + pageNum);

                final int currentTotalFavor = mFavoritesResult.size();
                Log.d(TAG, "currentTotalFavor: " + currentTotalFavor + " mTotalFavorCount: " + mTotalFavorCount);
                // Load the next page once the shown pages come within LOAD_THRESHOLD items of the loaded data.
                if ((pageNum + 1) * pageSize >= currentTotalFavor - LOAD_THRESHOLD && currentTotalFavor < mTotalFavorCount
                        && mSyncMap.get(KEY_FAVOR) == null) {
                    Log.d(TAG, "try to loading next page data. mNextFavorPageNumber: " + mNextFavorPageNumber);
                    // Claims the favorites key before the request starts, so further cell bindings
                    // during the same request do not start duplicate loads.
                    mSyncMap.put(KEY_FAVOR, 0);
                    excuteGetUserFavoriteTask();
                }

                // Maps a cell to its list position. For example, page 3, cell 7 with pageSize 10
                // gives 3 * 10 + 7 = 37.
                final int dataIndex = pageNum * pageSize + index;
                Favorite tempFavorite = null;
                try {
                    // An index past the loaded data throws and leaves favorite null, so the cell
                    // is not made visible or filled.
                    tempFavorite = mFavoritesResult.get(dataIndex);
                } catch (Exception e) {
                }
                final int mPageSize = pageSize;
                final int mPageNum = pageNum;
                final Favorite favorite = tempFavorite;

                if (favorite != null) {
                    ViewGroup viewGroup;
                    // Two rows of five per page: cells 0 to 4 go to row 0 and cells 5 to 9 to row
                    // 1. The column is index % 5, so cell 7 lands in row 1, column 2.
                    if (index%pageSize<5){
                        viewGroup = (ViewGroup) pagerChildLayout.getChildAt(0);
                    }else{
                        viewGroup = (ViewGroup) pagerChildLayout.getChildAt(1);                        
                    }
                    final ViewGroup childViewGroup = (ViewGroup) viewGroup.getChildAt(index%5);
                    childViewGroup.setVisibility(View.VISIBLE);
                    
                    Logger.e("index", "viewpager_myFavorites.getFocusView().selectIndex=" + viewpager_myFavorites.getFocusView().selectIndex +",dataIndex ="+dataIndex);

                    final NetworkImageView image = (NetworkImageView) childViewGroup.findViewById(R.id.ivImage);
                    TextView tvTitle = (TextView) childViewGroup.findViewById(R.id.tvTitle);
                    TextView tvTotalFavorite = (TextView) childViewGroup.findViewById(R.id.tvTotalFavorite);
                  
                    // The click does nothing until the image tag has been set by a bind. Without
                    // network it shows the no-network dialog. With network it reuses any stored
                    // play history for the video, or builds a new one from the favorite's
                    // categories, image, title, id and view count.
                    childViewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (image.getTag(R.id.search_list4History) == null) {
                                return;
                            }
                            if (Util.hasInternet()) {
                                PlayHistory playHistory = playHistoryService.getHistoryByvideoid(favorite.videoid);
                                if (playHistory == null) {
                                    playHistory = new PlayHistory();
                                    playHistory.setCats(favorite.cats);
                                    playHistory.setImg(favorite.img_hd);
                                    playHistory.setTitle(favorite.title);
                                    playHistory.setVideoid(favorite.videoid);
                                    playHistory.setTotal_pv(favorite.total_pv);
                                }

                                try {
                                    TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                                    pageRef.tag = "MYFAV_VV";
                                    // Sets the page reference tag and sends the analytics event
                                    // before launching the player. Any exception from these calls
                                    // or from the launch is caught and only printed.
                                    setCurPageRef(pageRef);
                                    HashMap<String, String> purchase = new HashMap<String, String>();
                                    purchase.put("opt", "点击收藏视频");
                                    YoukuTVBaseApplication.umengStat(UserCenterActivity.this, "USERCENTER_OPT", purchase);
                                    Youku.goPlayer(UserCenterActivity.this, playHistory);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                showNoNetworkCancelDialog();
                            }
                        }
                    });

                    // The image tag doubles as a "bound" marker and as storage for dataIndex. The
                    // URL is set only when the tag is empty, so rebinding a cell that already has
                    // a tag keeps its first image and its first index.
                    if (image.getTag(R.id.search_list4History) == null) {
                        image.setFadIn(false);
                        // The current view width and height are passed so the image loader can
                        // size its request; fade-in is turned off first.
                        image.setImageUrl(favorite.img_hd, image.getWidth(), image.getHeight());
                        image.setTag(R.id.search_list4History, dataIndex);
                    }

                    // On gaining focus, the grid's left and right edge flags are updated from this
                    // cell's dataIndex. On losing focus, the cell and its index are saved into the
                    // focus view as the last selection.
                    childViewGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            int index;
                            // Reads the dataIndex stored when the cell was bound, not the binder's
                            // page-local index.
                            index = (Integer) image.getTag(R.id.search_list4History);
                            if(hasFocus){
                                Logger.e("index", "hasfocus;viewpager_myFavorites.getPrePageNo()=" + viewpager_myFavorites.getPrePageNo()
                                        + ",mPageNum" + mPageNum + "index=" + index);

                                if(image.getTag(R.id.search_list4History)!=null){
                                    // Marks the right edge when the index is the last loaded item
                                    // or equals (totalPage - 0.5) * pageSize - 1. For example,
                                    // with 4 pages of 10 that second value is 34.
                                    if(mFavoritesResult!=null && index != mFavoritesResult.size()-1 && index != (viewpager_myFavorites.getTotalPage()-0.5)*mPageSize-1){
                                        viewpager_myFavorites.isRightMost=false;
                                    }else{
                                       viewpager_myFavorites.isRightMost =true;
                                       Logger.e("focus", "isRightMost=true, index" + index);
                                    }
                                   // Only the very first item, index 0, marks the left edge.
                                   if (mFavoritesResult != null && index != 0) {
                                    viewpager_myFavorites.isLeftMost = false;
                                    } else {
                                    viewpager_myFavorites.isLeftMost = true;
                                    }
                                }
                            }else {
                                Logger.e("index", "nofocus;viewpager_myFavorites.getPrePageNo()=" + viewpager_myFavorites.getPrePageNo()+",mPageNum" +mPageNum+"index="+index);
                                // Saving the cell and its index here lets the focus view know
                                // where the selection was when focus left the grid.
                                viewpager_myFavorites.getFocusView().focusView=v;
                                viewpager_myFavorites.getFocusView().selectIndex=index;
                                Logger.e("index", "viewpager_myFavorites.getPrePageNo()=" + viewpager_myFavorites.getPrePageNo()+",mPageNum" +mPageNum);
                                Logger.e("index", "index=" + index + "focus=" + hasFocus
                                        + "viewpager_myFavorites.getFocusView().selectIndex=" + viewpager_myFavorites.getFocusView().selectIndex);

                            }

                        }
                    });

                    // The grid itself handles the cell's key events, paging when focus moves past
                    // a page edge.
                    childViewGroup.setOnKeyListener(viewpager_myFavorites);

                    tvTitle.setText(favorite.title);
                    // The view count is shown through the shared number formatter, under the same
                    // text view id the uploads grid uses.
                    tvTotalFavorite.setText(YoukuUtil.fromatNumber(favorite.total_pv));
                }
            }
        });
    }

    /**
     * Sets up the uploads grid like the favorites grid: fixed 10-cell pages, the same two-row cell
     * layout, and the same threshold-driven paging, this time against mUploadsResult and
     * KEY_UPLOAD.
     */
    private void initUploadsViewpager() {
        viewPager_myUploads = (GridViewPager) findViewById(R.id.uploads_pager);
        viewPager_myUploads.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        viewPager_myUploads.setAlwaysShowNavigateButton(true);
        viewPager_myUploads.setFocusView(mFocusView);
        viewPager_myUploads.setFocusLock(true, true, false, false);
        viewPager_myUploads.setPageSizeListener(new GridViewPager.PageSizeListener() {
            @Override
            public int getPageSize(ViewGroup layout) {
                return 10;
            }
        });
        viewPager_myUploads.setListener(new GridViewPager.Listener() {
            @Override
            public void setDataChanged(final ViewGroup pagerChildLayout, final int index, final int pageSize, final int pageNum) {
                Log.d(TAG, "setDataChanged. index: " + index + " pageSize: " + pageSize + " pageNum: " + pageNum);

                final int currentTotalUpload = mUploadsResult.size();
                Log.d(TAG, "currentTotalUpload: " + currentTotalUpload + " mTotalUploadCount: " + mTotalUploadCount + ",mSyncMap.get(KEY_UPLOAD):"+mSyncMap.get(KEY_UPLOAD));
                // Load the next page once the shown pages come within LOAD_THRESHOLD items of the loaded data.
                if ((pageNum + 1) * pageSize >= currentTotalUpload - LOAD_THRESHOLD && currentTotalUpload < mTotalUploadCount && mSyncMap.get(KEY_UPLOAD) == null) {
                    Log.d(TAG, "try to loading next page data. mNextUploadPageNumber: " + mNextUploadPageNumber);
                    // Claims the uploads key so the cells bound while the request runs do not
                    // issue more requests.
                    mSyncMap.put(KEY_UPLOAD, 0);
                    excuteGetUserUploadsTask();
                }
                
                final int dataIndex = pageNum * pageSize + index;
                UserUpload tempuserUpload = null;
                try {
                    tempuserUpload = mUploadsResult.get(dataIndex);
                } catch (Exception e) {
                }
                final int mPageSize = pageSize;
                final UserUpload userUpload = tempuserUpload;
                if(userUpload!=null){
                    ViewGroup viewGroup;
                    if (index%pageSize<5){
                        viewGroup = (ViewGroup) pagerChildLayout.getChildAt(0);
                    }else{
                        viewGroup = (ViewGroup) pagerChildLayout.getChildAt(1);                        
                    }
                    final ViewGroup childViewGroup = (ViewGroup) viewGroup.getChildAt(index%5);
                    childViewGroup.setVisibility(View.VISIBLE);
                    final NetworkImageView image = (NetworkImageView) childViewGroup.findViewById(R.id.ivImage);
                    TextView tvTitle = (TextView) childViewGroup.findViewById(R.id.tvTitle);
                    TextView tvTotalFavorite = (TextView) childViewGroup.findViewById(R.id.tvTotalFavorite);
                  
                    // Unlike favorites, a newly built history here does not copy the view count.
                    // The player launch also sits outside the try, so only the page-reference and
                    // analytics calls are guarded.
                    childViewGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (image.getTag(R.id.search_list4History) == null) {
                                return;
                            }
                            if (Util.hasInternet()) {
                                PlayHistory playHistory = playHistoryService.getHistoryByvideoid(userUpload.videoid);
                                if (playHistory == null) {
                                    playHistory = new PlayHistory();
                                    playHistory.setCats(userUpload.cats);
                                    playHistory.setImg(userUpload.img_hd);
                                    playHistory.setTitle(userUpload.title);
                                    playHistory.setVideoid(userUpload.videoid);
                                }

                                try {
                                    TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                                    pageRef.tag = "UPLOAD_VV";
                                    setCurPageRef(pageRef);
                                    HashMap<String, String> purchase = new HashMap<String, String>();
                                    purchase.put("opt", "点击上传视频");
                                    YoukuTVBaseApplication.umengStat(UserCenterActivity.this, "USERCENTER_OPT", purchase);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Youku.goPlayer(UserCenterActivity.this, playHistory);
                            } else {
                                showNoNetworkCancelDialog();
                            }
                        }
                    });

                    // As in the favorites grid, the tag marks a bound cell and holds its dataIndex
                    // for the focus listener below.
                    if (image.getTag(R.id.search_list4History) == null) {
                        image.setFadIn(false);
                        image.setImageUrl(userUpload.img_hd, image.getWidth(), image.getHeight());
                        image.setTag(R.id.search_list4History, dataIndex);
                    }
                    childViewGroup.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            int index;
                            index = (Integer) image.getTag(R.id.search_list4History);
                            if(hasFocus){
                                if(image.getTag(R.id.search_list4History)!=null){
                                    // Same edge rule as favorites: the last loaded upload, or
                                    // (totalPage - 0.5) * pageSize - 1, counts as rightmost, and
                                    // only index 0 counts as leftmost.
                                    if(mUploadsResult!=null && index != mUploadsResult.size()-1 && index != (viewPager_myUploads.getTotalPage()-0.5)*mPageSize-1){
                                        viewPager_myUploads.isRightMost=false;
                                    }else{
                                        viewPager_myUploads.isRightMost =true;
                                    }
                                    if (mUploadsResult != null && index != 0) {
                                        viewPager_myUploads.isLeftMost = false;
                                    } else {
                                        viewPager_myUploads.isLeftMost = true;
                                    }
                                }
                            }else {
                                    viewPager_myUploads.getFocusView().focusView=v;
                                    viewPager_myUploads.getFocusView().selectIndex=index;
                            }

                        }
                    });
                   childViewGroup.setOnKeyListener(viewPager_myUploads);

                    tvTitle.setText(userUpload.title);
                    tvTotalFavorite.setText(YoukuUtil.fromatNumber(userUpload.total_pv));
                }
                
            }
        });
    }

    /**
     * Creates the concern, favorite and play-history services bound to this activity. The click
     * handlers use playHistoryService and the favorites load uses userFavoriteService.
     */
    private void initDatabase() {
        userConcernService = new UserConcernService(this);
        userFavoriteService = new UserFavoriteService(this);
        playHistoryService = new PlayHistoryService(this);
    }
    
    /**
     * Fetches one upload page with the stored cookie, using the URL built for
     * mNextUploadPageNumber. Only a page-1 request shows the loading layout, and both callbacks
     * release KEY_UPLOAD at the end.
     */
    private void excuteGetUserUploadsTask() {
        if (1 == mNextUploadPageNumber) {
              loading();
            }
        HttpRequestManager httpTask = new HttpRequestManager<UserUploads>();
        httpTask.setCookie(Youku.COOKIE);
        HttpIntent httpIntent = new HttpIntent(URLContainer.getUserUploadUrl(mNextUploadPageNumber), true);
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {
            @Override
            public void onSuccess(HttpRequestManager request) {
                loadingFinish();
                // Any exception while parsing or applying the response shows the no-network
                // dialog. The key is still released afterwards.
                try{
                 UserUploads userUploads = JSON.parseObject(request.getDataString(), UserUploads.class);
                 Logger.d(TAG, "upload: "+request.getDataString());
                // A response counts only when it parses, its status is "success" and it has
                // results. Otherwise nothing changes and the page number stays the same, so a
                // later bind can retry the same page.
                if (userUploads != null && userUploads.status.equals("success") && userUploads.getResults() != null) {
                    if (1 == mNextUploadPageNumber) {
                        mTotalUploadCount = Integer.valueOf(userUploads.getCount());
                        // Page 1 replaces the list and installs a fresh adapter through
                        // prepareUploadsData, which also sets the loaded flag and may hide the
                        // loading layout.
                        mUploadsResult = UserUploadProxy.toUploadList(userUploads.getResults());
                        prepareUploadsData(mUploadsResult);
                    } else {
                        mTotalUploadCount = Integer.valueOf(userUploads.getCount());
                        ArrayList<UserUpload> uploads2 = UserUploadProxy.toUploadList(userUploads.getResults());
                        mUploadsResult.addAll(uploads2);
                        // Later pages extend both the activity's list and the grid's data, and
                        // pass the updated total so the grid can size its pages.
                        viewPager_myUploads.appendData(uploads2, mTotalUploadCount);                        
                    }
                    mNextUploadPageNumber ++;
                }
                }catch(Exception e){
                    showNoNetworkCancelDialog();
                }
                mSyncMap.put(KEY_UPLOAD, null);
                Logger.d(TAG, "onSuccess mSyncMap.get(KEY_UPLOAD): "+mSyncMap.get(KEY_UPLOAD));
            }

            @Override
            public void onFailed(String failReason) {
                loadingFinish();
                showNoNetworkCancelDialog();
                mSyncMap.put(KEY_UPLOAD, null);
                Logger.d(TAG, "onFail mSyncMap.get(KEY_UPLOAD): "+mSyncMap.get(KEY_UPLOAD));
            }
        });
    }

    /**
     * Loads one favorites page through the favorite service, PAGE_SIZE items at a time. Page 1
     * sets a new adapter, and later pages are appended to both mFavoritesResult and the grid.
     */
    private void excuteGetUserFavoriteTask() {
        if (1 == mNextFavorPageNumber) {
            loading();
        }
        userFavoriteService.getUserFavorite(mNextFavorPageNumber, PAGE_SIZE, new UserFavoriteService.UserFavoriteListener() {
            @Override
            public void onSuccess(FavoriteList favoriteList, List<Favorite> favorites2) {                
                loadingFinish();
                // When favoriteList is null, favorites2 is treated as the whole list and its size
                // becomes the total. The page number and KEY_FAVOR are updated only in the
                // non-null branch and in onFail.
                if (favoriteList != null) {
                    if (1 == mNextFavorPageNumber) {
                        ArrayList<FavoriteProxy> favorites = favoriteList.getResult();
                        // A first page with fewer than PAGE_SIZE items fixes the total at its
                        // size. For example, 37 results give a total of 37, so the binder's
                        // currentTotal < mTotalFavorCount check never asks for page 2.
                        if (favorites != null && favorites.size() > 0 && favorites.size() < PAGE_SIZE) {
                            favoriteList.setTotal(favorites.size());
                        }
                        mTotalFavorCount = favoriteList.getTotal();
                        prepareFavoriteData(favorites2);
                    } else {
                        mTotalFavorCount = favoriteList.getTotal();
                        mFavoritesResult.addAll(favorites2);
                        // The grid receives a copy of the new page, so it and mFavoritesResult
                        // hold separate lists.
                        viewpager_myFavorites.appendData(new ArrayList<Favorite>(favorites2), mTotalFavorCount);                        
                    }
                    mNextFavorPageNumber ++;
                    mSyncMap.put(KEY_FAVOR, null);
                } else {
                    mTotalFavorCount = favorites2.size();
                    prepareFavoriteData(favorites2);
                }
            }

            @Override
            public void onFail() {
                loadingFinish();
                showNoNetworkCancelDialog();
                mSyncMap.put(KEY_FAVOR, null);
            }
        });
    }

    /**
     * Marks favorites as loaded, keeps favorites as the list the binder reads, and gives the grid
     * a copy. Focus on the grid's first child is requested in a posted runnable, after the grid
     * has laid out its children.
     */
    private void prepareFavoriteData(List<Favorite> favorites) {
        flag_favorites = true;
        mFavoritesResult = favorites;
        viewpager_myFavorites.setAdapter(new ArrayList<Favorite>(mFavoritesResult),mTotalFavorCount, R.layout.myfavorites_item,R.layout.usercenter_pager_main);
        viewpager_myFavorites.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewpager_myFavorites.getChildCount() > 0)
                        ((ViewGroup) viewpager_myFavorites.getChildAt(0)).requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (flag_favorites) {
            loadingFinish();
        }
    }

    /**
     * Installs the uploads adapter from the given list and marks uploads as loaded. The loading
     * layout is hidden only if favorites have also been loaded, and focus on the first child is
     * posted for after layout.
     */
    private void prepareUploadsData(ArrayList<UserUpload> userUploads) {
        viewPager_myUploads.setAdapter(userUploads, mTotalUploadCount, R.layout.myfavorites_item, R.layout.usercenter_pager_main);
        flag_uploads = true;
        if (flag_uploads && flag_favorites) {
            loadingFinish();
        }
        viewPager_myUploads.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewPager_myUploads.getChildCount() > 0)
                        ((ViewGroup) viewPager_myUploads.getChildAt(0)).requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Concerns is handled inline, saving focus, showing the tab and checking its button.
        // Favorites and uploads go through their Final methods, which also load data on the first
        // visit.
        switch (v.getId()) {
        case R.id.btnUserCenter:
            showUserCenter();
            break;
        case R.id.btnMyConcerns:
            FocusUtil.saveFocus(btnMyConcerns);
            showUserConcerns();
            btnMyConcerns.setChecked(true);
            break;
        case R.id.btnMyFavorite:
            showUserFavoriteFinal();
            break;
        case R.id.btnMyUploads:
            showUserUploadsFinal();
            break;
        }
    }

    /**
     * Shows only the user-center fragment and hides the concerns fragment and both grids. The
     * user-center fragment is not reloaded here.
     */
    private void showUserCenter() {
        View centerView = findViewById(R.id.usercenter_fragment);
        View concernView = findViewById(R.id.concerns_fragment);
        centerView.setVisibility(View.VISIBLE);
        concernView.setVisibility(View.GONE);
        viewpager_myFavorites.setVisibility(View.GONE);
        viewPager_myUploads.setVisibility(View.GONE);

    }

    /**
     * Switches to the concerns fragment and hides everything else. It tells the fragment whether
     * this is its first showing, which is true only when it is shown for the first time after
     * creation or after resetAllData.
     */
    private void showUserConcerns() {
        // 少年派特殊处理
        if (TVAdapter.isPid(this, R.string.pid_shaonianpai_test)) {
            btnUserCenter.setVisibility(View.GONE);
        }
        View centerView = findViewById(R.id.usercenter_fragment);
        View concernView = findViewById(R.id.concerns_fragment);
        centerView.setVisibility(View.GONE);
        concernView.setVisibility(View.VISIBLE);
        // Must run before the flag is set below, so the fragment sees true exactly once per reset.
        concernFragment.onViewVisible(!flag_concerns);
        viewpager_myFavorites.setVisibility(View.GONE);
        viewPager_myUploads.setVisibility(View.GONE);
        if (!flag_concerns) {
            flag_concerns = true;
        }
    }

    /**
     * Used as the entry when the intent asks for concerns. It saves focus on the concerns button,
     * shows the tab, checks the button and moves focus to it.
     */
    public void showUserConcernsFinal() {
        FocusUtil.saveFocus(btnMyConcerns);
        showUserConcerns();
        btnMyConcerns.setChecked(true);
        btnMyConcerns.requestFocus();
    }

    /**
     * Shows only the favorites grid. On the pid_shaonianpai_test pid it also keeps the user-center
     * tab hidden.
     */
    private void showUserFavorite() {
        // 少年派特殊处理
        if (TVAdapter.isPid(this, R.string.pid_shaonianpai_test)) {
            btnUserCenter.setVisibility(View.GONE);
        }

        View centerView = findViewById(R.id.usercenter_fragment);
        View concernView = findViewById(R.id.concerns_fragment);
        centerView.setVisibility(View.GONE);
        concernView.setVisibility(View.GONE);
        viewPager_myUploads.setVisibility(View.GONE);
        viewpager_myFavorites.setVisibility(View.VISIBLE);

    }

    /**
     * Checks and focuses the favorites button, then shows the grid. The first time it starts the
     * page-1 load; after that it only refocuses the grid's first child once layout has run.
     */
    private void showUserFavoriteFinal() {
        FocusUtil.saveFocus(btnMyFavorites);
        btnMyFavorites.setChecked(true);
        btnMyFavorites.requestFocus();
        showUserFavorite();
        if (!flag_favorites) {
            excuteGetUserFavoriteTask();
        } else {
            viewpager_myFavorites.post(new Runnable() {
                public void run() {
                    try {
                        if (viewpager_myFavorites.getChildCount() > 0)
                            ((ViewGroup) viewpager_myFavorites.getChildAt(0)).requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows only the uploads grid. On the pid_shaonianpai_test pid it also hides the user-center
     * tab.
     */
    private void showUserUploads() {
        if (TVAdapter.isPid(this, R.string.pid_shaonianpai_test)) {
            btnUserCenter.setVisibility(View.GONE);
        }

        View centerView = findViewById(R.id.usercenter_fragment);
        View concernView = findViewById(R.id.concerns_fragment);
        centerView.setVisibility(View.GONE);
        concernView.setVisibility(View.GONE);
        viewPager_myUploads.setVisibility(View.VISIBLE);
        viewpager_myFavorites.setVisibility(View.GONE);

    }

    /**
     * Checks and focuses the uploads button, shows the grid and loads uploads on the first visit,
     * then only refocuses on later visits.
     */
    private void showUserUploadsFinal() {
        FocusUtil.saveFocus(btnMyUploads);
        btnMyUploads.setChecked(true);
        btnMyUploads.requestFocus();
        showUserUploads();
        if (!flag_uploads) {
            // When not logged in, no request is made: an empty list with total 0 is installed, so
            // the grid is shown with nothing in it.
            if (Youku.isLogined) {
                excuteGetUserUploadsTask();
            } else {
                flag_uploads = true;
                ArrayList<UserUpload> data = new ArrayList<UserUpload>();
                mTotalUploadCount = 0;
                prepareUploadsData(data);
            }
        } else {
            viewPager_myUploads.post(new Runnable() {
                public void run() {
                    try {
                        if (viewPager_myUploads.getChildCount() > 0)
                            ((ViewGroup) viewPager_myUploads.getChildAt(0)).requestFocus();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Runs after the fragment reports a login. It sends a login analytics event, then checks the
     * local play-history, concerns and favorites tables.
     */
    private void loginSuccess() {
        String userName = YoukuTVBaseApplication.userName;
        HashMap<String, String> purchase = new HashMap<String, String>();
        purchase.put("操作", "登录成功");
        Youku.umengStat(this, "LOGIN", purchase);
        List<PlayHistory> playHistories = new PlayHistoryDatabase(getApplicationContext()).queryAll("");
        List<Details> details = new MyConcernsDatabase(getApplicationContext()).queryAll("");
        List<Favorite> favorites = new MyFavoritesDatabase(getApplicationContext()).queryAll("");
        // Each null query result counts as zero rows, so a missing table result does not stop the
        // check.
        boolean hasPlayHistory = (playHistories == null ? 0 : playHistories.size()) > 0;
        boolean hasConcerns = (details == null ? 0 : details.size()) > 0;
        boolean hasFavorites = (favorites == null ? 0 : favorites.size()) > 0;
        try {
            // If any local table has rows, a merge dialog is shown first, and both OK and cancel
            // reset the lists afterwards. With no local data, the reset happens at once.
            // Exceptions and Errors raised while building or showing the dialog are only printed.
            if (hasPlayHistory || hasConcerns || hasFavorites) {
                MergeDataDialog mergeDataDialog = new MergeDataDialog(this, true, R.style.YoukuTVDialog, userName);
                mergeDataDialog.setCallback(new MergeDataDialog.CallBack() {
                    @Override
                    public void onOk() {
                        resetAllData();
                    }

                    @Override
                    public void onCancel() {
                        resetAllData();
                    }

                    @Override
                    public void onBegin() {
                    }
                });
                mergeDataDialog.show();

            } else {
                resetAllData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

    }

    /**
     * Forces a reload of every list. It clears the loaded flags and paging, then re-clicks
     * whichever of favorites, concerns or uploads is checked, so onClick runs the first-visit load
     * path again. When the user-center tab is checked, nothing is clicked.
     */
    public void resetAllData() {

        flag_concerns = false;
        flag_favorites = false;
        flag_uploads = false;
        initPageData();
        // The flags must be cleared before performClick; otherwise the Final methods would only
        // refocus instead of reloading.
        if (btnMyFavorites.isChecked()) {
            btnMyFavorites.performClick();
        } else if (btnMyConcerns.isChecked()) {
            btnMyConcerns.performClick();
        } else if (btnMyUploads.isChecked()) {
            btnMyUploads.performClick();
        }

    }

    /**
     * Shows the no-network dialog and sends a login-failed analytics event.
     */
    public void loginFailed() {
        showNoNetworkCancelDialog();
        HashMap<String, String> purchase = new HashMap<String, String>();
        purchase.put("操作", "登录失败");
        Youku.umengStat(this, "LOGIN", purchase);
    }

    @Override
    public void onClickDialogRetry() {
    }

    /**
     * If both favorites and uploads have loaded, cancelling only hides the loading layout;
     * otherwise the activity is closed.
     */
    @Override
    public void onClickDialogCancel() {
        if (flag_uploads && flag_favorites)
            loadingFinish();
        else
            finish();
    }

    /**
     * Logs out through LoginManager, then reloads the visible list so it reflects the logged-out
     * state. It also sends a broadcast with the Update_User_Logout action for other components.
     */
    private void doLogout() {
        LoginManager.getInstance().logout();

        resetAllData();

        final Intent intent_logout = new Intent();
        intent_logout.setAction("com.eltevel.broadcast.Update_User_Logout");
        UserCenterActivity.this.sendBroadcast(intent_logout);
        Logger.d(TAG, "#-----broadcast for logout");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events the base activity does not consume fall through to FocusUtil, which moves
        // focus within the window.
        boolean result = super.onKeyDown(keyCode, event);
        if (!result)
            result = FocusUtil.handleFocusKeyEvent(event, getWindow());
        return result;
    }

    @Override
    public void onLogined() {
        loginSuccess();
    }

    @Override
    public void onLogouted() {
        doLogout();
    }

    /**
     * Gives the newly checked tab the center selector background, then walks outward in both
     * directions along the focus chain, giving left-side tabs the left selector and right-side
     * tabs the right selector.
     */
    public void changeBgResouceForButton(CompoundButton buttonView) {
        if (buttonView instanceof RadioButton) {
            buttonView.setBackgroundResource(R.drawable.ucenter_tab_selector);
            change(buttonView, View.FOCUS_LEFT);
            change(buttonView, View.FOCUS_RIGHT);
        }
    }

    /**
     * Follows nextFocusLeft or nextFocusRight from the given button, restyles that neighbour and
     * recurses from it. The walk stops at a missing view, a non-RadioButton or a button whose
     * focus id points back to itself.
     */
    private void change(CompoundButton buttonView, int direction) {
        View viewByDirection = null;
        if (direction == View.FOCUS_LEFT) {
            viewByDirection = findViewById(buttonView.getNextFocusLeftId());
        } else if (direction == View.FOCUS_RIGHT) {
            viewByDirection = findViewById(buttonView.getNextFocusRightId());
        }

        if (viewByDirection != null && viewByDirection instanceof RadioButton && viewByDirection.getId() != buttonView.getId()) {
            if (direction == View.FOCUS_LEFT) {
                viewByDirection.setBackgroundResource(R.drawable.ucenter_tab_left_selector);
            } else if (direction == View.FOCUS_RIGHT) {
                viewByDirection.setBackgroundResource(R.drawable.ucenter_tab_right_selector);
            }
            change((CompoundButton) viewByDirection, direction);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only newly checked buttons trigger restyling; the unchecked event of the previous tab is
        // ignored, since the new tab's walk restyles every tab it reaches.
        if (isChecked) {
            changeBgResouceForButton(buttonView);
        }
    }
}
