/*
 * Shows the detail page for one show: it fetches the show's metadata by show id, fills the poster,
 * text fields and favorite or concern button, then loads the episode list and a strip of related
 * titles. Network callbacks pass parsed results to the UpdateUI handler, which updates the views
 * on the main thread and starts the episode-list and related-title requests. The episode list
 * fills DramaInfo, and DramaDialog splits it into page tabs and numbered cells. Playback goes
 * through doPlayVideo, which builds a PlayHistory with a resume point from local or server history
 * before it opens the player. A bound multiscreen service can press the play button remotely while
 * the activity is resumed.
 */
package com.eltevel.tv.ui.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.widget.MarqueeTextView;
import com.eltevel.vo.DetailTV;
import com.eltevel.vo.DetailTVList;
import com.eltevel.vo.DramaVideoItem;
import com.eltevel.vo.MViewPagerList;
import com.eltevel.vo.SelectVideo;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.http.URLContainer;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.SelectDialog;
import com.youku.lib.youkumultiscreen.DetailCommandType;
import com.youku.multiscreensdk.tvserver.aidl.IModel;
import com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService;
import com.youku.player.MultisreenService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the click and focus listener for the image views in the related-title strip;
 * onCreate attaches it to each R.id.ivImage.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    private static final String TAG = "DetailActivity";
    /**
     * Category ids matched against the cid field of the detail response; source_type holds the
     * current one and each isXxx helper compares it with one of these values.
     */
    public static final int SOURCE_TYPE_MOVIE = 22;
    public static final int SOURCE_TYPE_TV = 30;
    public static final int SOURCE_TYPE_CARTOON = 9;
    public static final int SOURCE_TYPE_VARIETY = 31;
    public static final int SOURCE_TYPE_EDU = 25;
    public static final int SOURCE_TYPE_RECORD = 28;
    /**
     * Episodes per tab in the drama dialog; excuteDetailTask picks one of these once the category
     * is known.
     */
    private static final int TV_PAGE_SIZE = 20;
    private static final int VARIETY_PAGE_SIZE = 10;
    /**
     * Message codes handled by UpdateUI: one for the main detail response and one for the
     * related-title list.
     */
    private static final int UPDATE_MOVIE_UI = 0;
    private static final int UPDATE_RELATED_MOVIE_UI = 1;
    public static final int MSG_IMAGE_LOADED = 2;
    public static final int DETAIL_VARIETY_LIST_SUCCESS = 1409;
    public static final int DETAIL_VARIETY_LIST_FAIL = 1410;
    /**
     * Mirrors the label on mFavBtn. For single movies it means "in local or server favorites"; for
     * everything else it means "subscribed as a concern".
     */
    private boolean isFavorite = false;
    private String mCat = null;
    /**
     * Cleared on the first play-button press, so onDramaClick prefers the server play log over
     * local history only once per activity instance.
     */
    private boolean isFirst = true;
    /**
     * True until the first onResume, which is the only time onResume sets the drama button
     * visibility and the favorite or concern UI.
     */
    private boolean isRestart = true;
    /**
     * Set after bindService succeeds so onDestroy only unbinds a connection that was actually
     * bound.
     */
    private boolean localBindCoreService = false;
    /**
     * Guards registerModule so the callback is registered at most once between matching
     * unRegisterModule calls.
     */
    private boolean haveRegister = false;
    /**
     * One connection instance is kept so the same object can be passed to both bindService and
     * unbindService.
     */
    private final LocalMultiScreenCoreServiceConnection localCoreServiceConnection = new LocalMultiScreenCoreServiceConnection();
    private IRemoteMultiScreenService localRemoteMultiScreenService;

    /**
     * Registers localModel with the multiscreen service. It is called from both onResume and
     * onServiceConnected, so whichever runs last with a connected service does the registration.
     */
    private void registerModule() {
        Logger.d(TAG, "registerModule haveRegister : " + haveRegister
                + " ,localRemoteMultiScreenService : "
                + localRemoteMultiScreenService);
        try {
            // Skips the call while the service is not yet connected; onServiceConnected calls this
            // method again once the binder arrives.
            if (!haveRegister && null != localRemoteMultiScreenService) {
                haveRegister = true;
                localRemoteMultiScreenService.registerCallback(localModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPause, so remote commands stop reaching this page while it is not in front.
     */
    private void unRegisterModule() {
        Logger.d(TAG, "unRegisterModule haveRegister : " + haveRegister
                + " ,localRemoteMultiScreenService : "
                + localRemoteMultiScreenService);
        try {
            if (null != localRemoteMultiScreenService) {
                // The flag is reset before the remote call so the next onResume registers again
                // even if unregistering throws.
                haveRegister = false;
                localRemoteMultiScreenService.unregisterCallback(localModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback object handed to the multiscreen service. The service first asks canExcuteCommand
     * and then delivers commands through excuteCommand, with the command name under the "method"
     * key of the Bundle.
     */
    private final IModel localModel = new IModel.Stub() {
        @Override
        public void excuteCommand(Bundle bundle) throws RemoteException {
            if (null != bundle) {
                String command = bundle.getString("method");
                DetailCommandType detailCommandType = DetailCommandType
                        .parseNameToCommandType(command);
                switch (detailCommandType) {
                case ACT_PLAY_LOCAL:
                    // Binder calls may arrive off the main thread, so the click is posted to the
                    // UI thread before it touches mPlayButton.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPlayButton.performClick();
                        }
                    });
                    break;
                default:
                    break;
                }
            }
        }

        @Override
        public boolean canExcuteCommand(Bundle bundle) throws RemoteException {
            if (null != bundle) {
                String method = bundle
                        .getString("method");
                if (!TextUtils.isEmpty(method)) {
                    for (DetailCommandType commandType : DetailCommandType
                            .values()) {
                        if (method.equals(commandType.getName())) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    };

    private boolean isTv() {
        return source_type == SOURCE_TYPE_TV;
    }

    private boolean isCartoon() {
        return source_type == SOURCE_TYPE_CARTOON;
    }

    /**
     * Groups variety, education and record categories; these share the 10-item page size, the
     * variety drama layout and the title-plus-date cell text.
     */
    private boolean isVarietyGroup() {
        return isVariety() || isEducation() || isRecord();
    }

    private boolean isVariety() {
        return source_type == SOURCE_TYPE_VARIETY;
    }

    private boolean isMovie() {
        return source_type == SOURCE_TYPE_MOVIE;
    }

    private boolean isEducation() {
        return source_type == SOURCE_TYPE_EDU;
    }

    private boolean isRecord() {
        return source_type == SOURCE_TYPE_RECORD;
    }

    /**
     * True only for the movie category with an empty episode_total or a value of 1 or less. For
     * example, a movie with episode_total "3" is treated as multi-part and gets the drama button
     * and concern handling. A non-numeric episode_total makes parseInt throw.
     */
    private boolean isSingleDramaVideo() {
        if (isMovie()) {
            if (TextUtils.isEmpty(detailInfo.detail.episode_total)
                    || Integer.parseInt(detailInfo.detail.episode_total) <= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Series whose completed flag is 0 list their tabs newest page first; setDialogData, setAnchor
     * and selectNextDramaPage all flip page indexes when this is true.
     */
    private boolean isReverseOrder() {
        return detailInfo.detail.completed == 0;
    }

    private int source_type;// 9为动漫，30为电视剧，31为综艺，22为电影,25为教育,28为记录
    private RelativeLayout layoutBg;
    private ArrayList<LinearLayout> mBottomFramelists;
    private Button mPlayButton;
    private Button mShowDramaButton;
    private Button mFavBtn;
    private NetworkImageView mCenterImage;
    private TextView mTitle;
    private TextView mInfo;
    private TextView mRating;
    private TextView mVV;
    private TextView mFav;
    private String mShowId;
    private SelectDialog mDialog;
    private PlayHistoryService playHistoryService;
    private UserFavoriteService userFavoriteService;
    private Favorite mFavorite;
    private DetailTV detailInfo;
    private UserConcernService userConcernService;
    private DramaDialog dramaDlg;
    /**
     * Set while the user is navigating the tab row, so refilling the cells does not move focus
     * onto the cell marked with history.
     */
    private boolean focusOnTitle;
    /**
     * Text shown in the pop-up above the play button; setHistoryString rebuilds it, and an empty
     * value keeps the pop-up hidden.
     */
    private String historyString;
    private DramaInfo tvDramaInfo;
    /**
     * The drama item currently flagged hasHistory; setHistoryString clears the flag on it when a
     * different item becomes the match.
     */
    private DramaVideoItem lastHistory;
    /**
     * Set once the episode-list callback has filled the dialog while it was showing; otherwise the
     * drama button click fills it.
     */
    private boolean isDramaDataready;

    /**
     * Paging state for the episode list: the page size chosen from the category, the total episode
     * count and the number of tabs derived from them, plus the episode items themselves.
     */
    public class DramaInfo {
        public int totalCount;
        /**
         * Number of page tabs, computed in the episode-list callback as the total rounded up to
         * whole pages.
         */
        public int tabCount;
        public int mPageSize;
        /**
         * Page number sent with the episode-list request; only loadNextPage changes it.
         */
        public int mPageNum = 1;
        public String mOrder = "1";

        public List<DramaVideoItem> dramas = new ArrayList<DramaVideoItem>();

        /**
         * Stores the page number and starts excuteTaskForTVList. UpdateUI calls it with a page
         * size of 100 once the detail has loaded.
         */
        public void loadNextPage(int currentPage, int pageSize) {
            mPageNum = currentPage;
            Logger.d(TAG, "down load next page");
            Logger.d(TAG, "next page number is " + mPageNum);
            excuteTaskForTVList(pageSize, mPageNum, mOrder);

        }
    }

    /**
     * Builds the episode dialog once and sizes its window from the px1280 and px720 dimensions.
     * prepareLayout calls it each time, and the null check keeps the first instance.
     */
    private void createDramaDialog() {
        if (dramaDlg == null) {
            dramaDlg = new DramaDialog(this);
            WindowManager.LayoutParams lp = dramaDlg.getWindow().getAttributes();
            lp.width = (int) getResources().getDimension(R.dimen.px1280);
            lp.height = (int) getResources().getDimension(R.dimen.px720);
            dramaDlg.getWindow().setAttributes(lp);
        }
    }

    @Override
    protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
    }

    /**
     * Set when the window detaches, on back press and in onDestroy; showPopWindow checks it so a
     * delayed pop-up never appears on a closing page.
     */
    private boolean activity_going_to_shutdown = false;

    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        activity_going_to_shutdown = false;
    };

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        activity_going_to_shutdown = true;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One device model gets its own layout variant; both layouts must provide the same view
        // ids that prepareLayout looks up.
        if (android.os.Build.MODEL.equals("Philips Tudou PAD")) {
            setContentView(R.layout.detailpagemovie_for_shaonianpai);
        } else {
            setContentView(R.layout.detailpagemovie);
        }
        // Placeholder category until the detail response supplies the real cid.
        source_type = SOURCE_TYPE_VARIETY;
        if (From.from != "youku_tv") {
        }

        layoutBg = (RelativeLayout) findViewById(R.id.fullscreen);

        layoutBg.setBackgroundDrawable(BitmapManager
                .getBackgroundDrawable(R.drawable.bg_tudou));

        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Created here on the main thread, so messages sent from the network callbacks are handled
        // on the UI thread.
        mUIHandler = new UpdateUI();

        // The local history, favorite and concern stores are needed by onResume and by the
        // handler, so they are created before any request can finish.
        initDatabase();

        // prepareLayout assigns the button and image fields, so it must run before the listeners
        // below are attached to them.
        prepareLayout();
        tvDramaInfo = (DramaInfo) new DramaInfo();

        Intent intent = getIntent();
        // Without a "showid" extra the page loads a fixed default show id.
        if (intent != null && intent.getStringExtra("showid") != null) {
            mShowId = intent.getStringExtra("showid");
        } else {
            mShowId = "5d626d3ab42a11e0a046";
        }
        // Binds the multiscreen service; registration of localModel waits until onServiceConnected
        // delivers the binder.
        if (!localBindCoreService) {
            try {
                Intent serviceIntent = new Intent(this,
                        MultisreenService.class);
                bindService(serviceIntent, localCoreServiceConnection,
                        Context.BIND_AUTO_CREATE);
                localBindCoreService = true;
            } catch (Exception e) {
                e.printStackTrace();
                localBindCoreService = false;
            }
        }
        mShowDramaButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog opens only once the episode list has reported at least one episode.
                // show() has to come before setDialogData, because the Dialog runs onCreate and
                // sets its content view on the first show.
                if (tvDramaInfo.totalCount > 0) {
                    dramaDlg.show();
                    focusOnTitle = false;

                    // If the episode list arrived while the dialog was closed, its contents are
                    // built here on first open.
                    if (!isDramaDataready) {
                        dramaDlg.setDialogData();
                    }
                }
            }

        });

        // Pressing down from the play button moves focus to the first related-title frame.
        mPlayButton.setNextFocusDownId(R.id.frame1);
        mPlayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "button clicked");
                try {
                    // Plays from history or the default video; any exception is logged, so
                    // analytics below still run.
                    onDramaClick(mShowId);
                } catch (Exception e) {
                    Logger.d(TAG, "detailMovie=: " + detailInfo);
                    Logger.e(TAG, "mPlayButton.onClick=====" + e);
                    e.printStackTrace();
                }
                try {
                    HashMap<String, String> purchase = new HashMap<String, String>();
                    purchase.put("cat", mCat);
                    purchase.put("opt", "播放按钮-播放");
                    YoukuTVBaseApplication.umengStat(DetailActivity.this,
                            "DETAIL_OPT", purchase);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Single movies toggle a favorite keyed by video id; everything else toggles a concern on
        // the whole Details object.
        mFavBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSingleDramaVideo()) {
                    if (isFavorite) {
                        // remove
                        cancelFavorite(mFavorite.videoid);
                    } else {
                        addFavorite(mFavorite);
                    }
                } else {
                    if (isFavorite) {
                        // remove
                        cancelConcern(detailInfo.details);
                    } else {
                        addConcern(detailInfo.details);
                    }
                }
            }
        });
        // Uses the list built by prepareLayout; later rebuilds of that list keep the same view
        // objects, so these listeners stay attached.
        for (int i = 0; i < mBottomFramelists.size(); i++)

        {
            mBottomFramelists.get(i).findViewById(R.id.ivImage)
                    .setOnClickListener(this);
            mBottomFramelists.get(i).findViewById(R.id.ivImage)
                    .setOnFocusChangeListener(this);
        }

        excuteTask();

    }

    /**
     * When logged in, the server flag is_subed decides the state; otherwise the local concern
     * store is looked up by mShowId. Either way the button becomes visible.
     */
    private void initConcernUI() {
        if (Youku.isLogined) {
            if (detailInfo.details.is_subed == 1) {
                mFavBtn.setText(getString(R.string.cancelConcern));
                isFavorite = true;
            } else {
                mFavBtn.setText(getString(R.string.addConcern));
                isFavorite = false;
            }
        } else {
            if (userConcernService.exist(mShowId)) {
                mFavBtn.setText(getString(R.string.cancelConcern));
                isFavorite = true;
            } else {
                mFavBtn.setText(getString(R.string.addConcern));
                isFavorite = false;
            }
        }
        if (mFavBtn.getVisibility() != View.VISIBLE) {
            mFavBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes to the local concern store, flips the label and flag, then reports the action; a
     * failing analytics call is only logged.
     */
    private void addConcern(Details details) {
        userConcernService.addToMyConcerns(details);
        mFavBtn.setText(getString(R.string.cancelConcern));
        isFavorite = true;
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("cat", mCat);
            purchase.put("opt", "添加订阅");
            YoukuTVBaseApplication.umengStat(this, "DETAIL_OPT",
                    purchase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelConcern(Details detail) {
        userConcernService.remove(detail);
        mFavBtn.setText(getString(R.string.addConcern));
        isFavorite = false;
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("cat", mCat);
            purchase.put("opt", "取消订阅");
            YoukuTVBaseApplication.umengStat(this, "DETAIL_OPT",
                    purchase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the history pop-up once. Any key pressed while it shows dismisses it, and onKey
     * returns false so the key still reaches the focused view.
     */
    private void initPopWindow() {
        if (popWindow == null) {
            final View contentView = View.inflate(this,
                    R.layout.detail_pop_layout, null);
            popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The width wraps the content and the height is fixed to the px60 dimension.
            popWindow.setHeight((int) getResources()
                    .getDimension(R.dimen.px60));
            popWindow.setAnimationStyle(R.style.PopupAnimation);
            popWindow.getContentView().setOnKeyListener(
                    new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            if (popWindow.isShowing()) {
                                dimissPopWindow();
                            }
                            return false;
                        }
                    });
        }
    }

    private void initDatabase() {
        playHistoryService = new PlayHistoryService(this);
        userFavoriteService = new UserFavoriteService(this);
        userConcernService = new UserConcernService(this);
    }

    /**
     * Does nothing until the handler has built mFavorite. When logged in, is_favor from the server
     * decides the state; otherwise the local favorite store is checked by the video id.
     */
    private void initFavoriteUI() {
        if (mFavorite != null) {
            if (Youku.isLogined) {
                if (detailInfo.details.is_favor == 1) {
                    mFavBtn.setText(getString(R.string.already_favorite));
                    isFavorite = true;
                } else {
                    mFavBtn.setText(getString(R.string.favorite));
                    isFavorite = false;
                }
            } else {
                if (userFavoriteService.exist(mFavorite.videoid)) {
                    mFavBtn.setText(getString(R.string.already_favorite));
                    isFavorite = true;
                } else {
                    mFavBtn.setText(getString(R.string.favorite));
                    isFavorite = false;
                }
            }
            if (mFavBtn.getVisibility() != View.VISIBLE) {
                mFavBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mirrors addConcern for single movies, storing the Favorite built by the handler.
     */
    private void addFavorite(Favorite favorite) {
        userFavoriteService.addToMyFavorite(favorite);
        mFavBtn.setText(getString(R.string.already_favorite));
        isFavorite = true;
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("cat", mCat);
            purchase.put("opt", "添加收藏");
            YoukuTVBaseApplication.umengStat(this, "DETAIL_OPT",
                    purchase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelFavorite(String vid) {
        userFavoriteService.remove(vid);
        mFavBtn.setText(getString(R.string.favorite));
        isFavorite = false;
        try {
            HashMap<String, String> purchase = new HashMap<String, String>();
            purchase.put("cat", mCat);
            purchase.put("opt", "取消收藏");
            YoukuTVBaseApplication.umengStat(this, "DETAIL_OPT",
                    purchase);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for (re)loading the page; onCreate and the settings result both go
     * through it.
     */
    private void excuteTask() {

        excuteDetailTask();
    }

    private UpdateUI mUIHandler;
    private TextView mTopBarTitle;

    /**
     * Runs on the main thread and applies the two kinds of network results. The detail message
     * fills the page and starts the episode-list and related-title requests; the related message
     * fills the bottom strip.
     */
    class UpdateUI extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.d(TAG, "----"
                    + (msg.what == UPDATE_MOVIE_UI ? "UPDATE_MOVIE_UI"
                            : "UPDATE_RELATED_MOVIE_UI") + "----");
            // Hides the loading view and reveals the detail layout even when the response carries
            // no detail, in which case the rest is skipped.
            if (msg.what == UPDATE_MOVIE_UI) {
                findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                findViewById(R.id.detailLayout).setVisibility(View.VISIBLE);

                detailInfo = (DetailTV) msg.obj;
                if (detailInfo != null && detailInfo.detail != null) {
                    // Fade-in is switched off and the view's current size is passed as the
                    // requested decode size.
                    mCenterImage.setFadIn(false);
                    mCenterImage.setImageUrl(detailInfo.detail.img,
                            mCenterImage.getWidth(), mCenterImage.getHeight());

                    if (!TextUtils.isEmpty(detailInfo.detail.title)) {
                        mTitle.setText(detailInfo.detail.title);
                    } else {
                        mTitle.setText(Youku.getStr(R.string.no_video_name));
                    }
                    ViewGroup detailArea = (ViewGroup) findViewById(R.id.detail_area);
                    TextView publish = (TextView) detailArea
                            .findViewById(R.id.publishTime);
                    TextView area = (TextView) detailArea
                            .findViewById(R.id.area);
                    TextView type = (TextView) detailArea
                            .findViewById(R.id.type);
                    TextView lastHistory = (TextView) detailArea
                            .findViewById(R.id.lastHistory);
                    TextView director = (TextView) detailArea
                            .findViewById(R.id.director);
                    TextView actors = (TextView) detailArea
                            .findViewById(R.id.actors);
                    TextView infoContent = (TextView) detailArea
                            .findViewById(R.id.infoContent);
                    StringBuilder sb = new StringBuilder();
                    // Labels are "上映" (release date), "地区" (area), "类型" (genre) and so on, each
                    // falling back to "未知" (unknown) when the field is empty.
                    if (!TextUtils.isEmpty(detailInfo.detail.showdate)) {
                        publish.setText("上映：" + detailInfo.detail.showdate);
                    } else {
                        publish.setText("上映：" + "未知");
                    }

                    // Single movies show their duration in minutes; series show stripe_bottom,
                    // prefixed with the sets_num string when the series is completed.
                    String progress = "";
                    if (isSingleDramaVideo()) {
                        if (detailInfo.detail.duration > 0) {
                            progress = getDurationMinute();
                        }
                    } else {
                        if (detailInfo.detail.completed == 1) {
                            progress = Youku.getStr(R.string.sets_num)
                                    + detailInfo.detail.stripe_bottom;
                        } else {
                            progress = detailInfo.detail.stripe_bottom;
                        }
                    }
                    // An empty progress string becomes the duration or episode-count label with an
                    // unknown value.
                    if (TextUtils.isEmpty(progress)) {
                        if (isSingleDramaVideo()) {
                            lastHistory.setText("时长：" + "未知");
                        } else {
                            lastHistory.setText("集数：" + "未知");
                        }
                    } else {
                        if (isSingleDramaVideo()) {
                            lastHistory.setText("时长：" + progress);
                        } else {
                            lastHistory.setText(progress);
                        }
                    }

                    // Joins list entries with "/": each entry is followed by "/" and the trailing
                    // one is removed, so ["A","B"] gives "A/B". The size check keeps deleteCharAt
                    // from running on an empty builder.
                    if (detailInfo.detail.area != null
                            && detailInfo.detail.area.size() > 0) {
                        sb.setLength(0);
                        for (int i = 0; i < detailInfo.detail.area.size(); i++) {
                            sb.append(detailInfo.detail.area.get(i))
                                    .append("/");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        area.setText("地区：" + sb);
                    } else {
                        area.setText("地区：" + "未知");
                    }

                    if (detailInfo.detail.genre != null
                            && detailInfo.detail.genre.size() > 0) {
                        sb.setLength(0);
                        for (int i = 0; i < detailInfo.detail.genre.size(); i++) {
                            sb.append(detailInfo.detail.genre.get(i))
                                    .append("/");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        type.setText("类型：" + sb);
                    } else {
                        type.setText("类型：" + "未知");
                    }

                    // Both label and list depend on the category. A cartoon, for example, shows
                    // "原著" with the original list and "配音" with the voice list.
                    String directorStr = getDirectorTitle();
                    String actorStr = getActorTitle();
                    ArrayList<String> directorArray = getDirectorArray();
                    ArrayList<String> actorArray = getActorArray();
                    if (directorArray != null && directorArray.size() > 0) {
                        sb.setLength(0);
                        for (int i = 0; i < directorArray.size(); i++) {
                            sb.append(directorArray.get(i)).append("/");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        director.setText(directorStr + "：" + sb);
                    } else {
                        director.setText(directorStr + "：" + "未知");
                    }

                    if (actorArray != null && actorArray.size() > 0) {
                        sb.setLength(0);
                        for (int i = 0; i < actorArray.size(); i++) {
                            sb.append(actorArray.get(i)).append("/");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        actors.setText(actorStr + "：" + sb);
                    } else {
                        actors.setText(actorStr + "：" + "未知");
                    }
                    if (!TextUtils.isEmpty(detailInfo.detail.desc)) {
                        infoContent.setText(detailInfo.detail.desc);
                    } else {
                        infoContent.setText("未知");
                    }
                    if (!TextUtils.isEmpty(detailInfo.detail.total_vv)) {
                        mVV.setText(YoukuUtil
                                .fromatNumber(detailInfo.detail.total_vv));
                    } else {
                        mVV.setText("---");
                    }
                    if (!TextUtils.isEmpty(detailInfo.detail.total_fav)) {
                        mFav.setText(YoukuUtil
                                .fromatNumber(detailInfo.detail.total_fav));
                    } else {
                        mFav.setText("---");
                    }

                    // Built from the detail so the favorite button has a record ready for
                    // addFavorite and cancelFavorite.
                    mFavorite = new Favorite();
                    mFavorite.cats = detailInfo.detail.cats;
                    mFavorite.img_hd = detailInfo.detail.item_img_hd;
                    mFavorite.title = detailInfo.detail.title;
                    mFavorite.total_pv = detailInfo.detail.total_vv;
                    mFavorite.videoid = detailInfo.detail.itemCode;
                    // Reset first so a previous show's history cannot leak into this one when
                    // mShowId changes.
                    playHistoryVideoId = null;
                    PlayHistory tmph = playHistoryService
                            .getHistoryByShowId(mShowId);

                    if (tmph != null && !TextUtils.isEmpty(tmph.getVideoid())) {
                        playHistoryVideoId = tmph.getVideoid();
                    }

                    // without a local record, fall back to the server-side play log
                    if (Youku.isLogined && TextUtils.isEmpty(playHistoryVideoId)) {
                        if (detailInfo.detail.play_log == null) {
                            playHistoryVideoId = null;
                        } else if (!TextUtils
                                .isEmpty(detailInfo.detail.play_log.last_videoid)) {
                            playHistoryVideoId = detailInfo.detail.play_log.last_videoid;
                        } else {
                            playHistoryVideoId = null;
                        }
                    }
                    // Requests the episode list with page size 100. The button and pop-up setup
                    // continue in that request's callback.
                    tvDramaInfo.loadNextPage(tvDramaInfo.mPageNum, 100);
                    // The related request is sent right after the episode-list request, and both
                    // callbacks run independently.
                    excuteTaskForRelatedMovie();
                }
            } else if (UPDATE_RELATED_MOVIE_UI == msg.what) {
                // prepareLayout runs again so mBottomFramelists reflects the current layout and
                // every frame is visible before filling.
                MViewPagerList detailMovieRelated = (MViewPagerList) msg.obj;
                prepareLayout();
                int imgageSize = mBottomFramelists.size();
                int relatedSize = detailMovieRelated.results.size();
                int showImageSize = 0;
                // Fills at most as many frames as exist. For example, with 5 frames and 7 results,
                // 5 are filled; with 5 frames and 3 results, 3 are filled.
                for (int i = 0; i < relatedSize && showImageSize < imgageSize; i++) {
                    try {
                        SelectVideo sv = new SelectVideo();
                        NetworkImageView destView = (NetworkImageView) mBottomFramelists
                                .get(showImageSize).findViewById(R.id.ivImage);
                        MarqueeTextView title = (MarqueeTextView) mBottomFramelists
                                .get(showImageSize).findViewById(R.id.title1);
                        sv.showid = detailMovieRelated.results.get(i).lid;
                        sv.title = detailMovieRelated.results.get(i).title;
                        sv.show_thumburl = detailMovieRelated.results.get(i).picUrl;
                        sv.videoid = detailMovieRelated.results.get(i).itemCode;
                        // The SelectVideo tag is what onClick reads to open the chosen show.
                        destView.setTag(sv);
                        title.setText(sv.title);

                        destView.setFadIn(false);
                        destView.setImageUrl(sv.show_thumburl,
                                destView.getWidth(), destView.getHeight());

                        showImageSize++;
                    } catch (Exception e) {
                        // The first failing item stops the fill, and the frames not reached are
                        // hidden below.
                        break;
                    }
                }

                // Hides the unused frames from the end. With 5 frames and 3 filled, this hides
                // indexes 4 and 3.
                for (int i = 0; i < imgageSize - showImageSize; i++) {
                    mBottomFramelists.get(mBottomFramelists.size() - 1 - i)
                            .setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        registerModule();
        super.onResume();

        PlayHistory playHistory = playHistoryService.getHistoryByShowId(mShowId);
        if (playHistory != null) {
            playHistoryVideoId = playHistory.getVideoid();
        } else {
            playHistoryVideoId = null;
        }

        setHistoryString();
        // Only the first resume sets the drama button and favorite UI here; later returns are
        // handled by onRestart.
        if (isRestart) {
            isRestart = false;

            if (isSingleDramaVideo()) {
                mShowDramaButton.setVisibility(View.GONE);
                initFavoriteUI();
            } else {
                if (null != tvDramaInfo.dramas
                        && tvDramaInfo.dramas.size() > 0) {

                    mShowDramaButton.setVisibility(View.VISIBLE);
                    initConcernUI();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterModule();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (isSingleDramaVideo()) {
            mShowDramaButton.setVisibility(View.GONE);
            isExistInFavorite();
        } else {
            if (null != tvDramaInfo.dramas && tvDramaInfo.dramas.size() > 0) {

                mShowDramaButton.setVisibility(View.VISIBLE);
                isExistInConcern();
            }
        }
    }

    /**
     * Local-store check used after a restart; unlike initFavoriteUI it ignores the server flag.
     */
    private void isExistInFavorite() {
        if (userFavoriteService.exist(mFavorite.videoid)) {
            mFavBtn.setText(getString(R.string.already_favorite));
            isFavorite = true;
        } else {
            mFavBtn.setText(getString(R.string.favorite));
            isFavorite = false;
        }
    }

    /**
     * Local-store check for concerns keyed by mShowId, used after a restart.
     */
    private void isExistInConcern() {
        if (userConcernService.exist(mShowId)) {
            mFavBtn.setText(getString(R.string.cancelConcern));
            isFavorite = true;
        } else {
            mFavBtn.setText(getString(R.string.addConcern));
            isFavorite = false;
        }
    }

    private PopupWindow popWindow;
    /**
     * Video id to resume. It comes from local history by show, or, when logged in and nothing is
     * stored locally, from the server play log.
     */
    private String playHistoryVideoId;

    /**
     * Moves focus to the tab holding the history episode, or to the default video's tab when there
     * is no history. Focusing a tab triggers its focus listener, which fills the cells.
     */
    private void setAnchor() {
        setHistoryString();
        LinearLayout titleLayout = (LinearLayout) dramaDlg.getWindow()
                .getDecorView().findViewById(R.id.title_layout);
        if (titleLayout != null) {
            DramaVideoItem r;
            if (playHistoryVideoId != null) {
                r = getDramaByVideoId(playHistoryVideoId);
            } else {
                r = getDramaByVideoId(detailInfo.detail.videoid);
            }
            if (r != null) {
                // The zero-based position in dramas determines the page. For example, position 42
                // with page size 20 is page 2.
                int stg = getDramaIndex(r);
                int i = stg / tvDramaInfo.mPageSize;
                int pageIndex = stg / tvDramaInfo.mPageSize;
                // In reverse order the page is turned into a child position. Page 2 with tabCount
                // 3 becomes child 0, the first tab.
                if (isReverseOrder()) {
                    pageIndex = tvDramaInfo.tabCount - 1 - pageIndex;
                }
                // An out-of-range position leaves focus as it was.
                if (pageIndex < 0 || pageIndex >= titleLayout.getChildCount()) {

                } else {
                    titleLayout.getChildAt(pageIndex).requestFocus();
                    titleLayout.getChildAt(pageIndex).setSelected(true);
                }
            } else {
                // With no matching episode, focus goes to the tab row container instead of a
                // single tab.
                titleLayout.requestFocus();
            }
            focusOnTitle = false;
        }
    }

    /**
     * Converts the duration in seconds to whole minutes with integer division: 5400 gives "90分钟",
     * and so does 5459. Zero, a negative value or no detail keeps "未知".
     */
    private String getDurationMinute() {
        String defaultTime = "未知";
        if (detailInfo != null) {
            int seconds = detailInfo.detail.duration;
            if (seconds > 0) {
                defaultTime = seconds / 60 + "分钟";
            }
        }
        return defaultTime;
    }

    /**
     * Marks the drama item matching the history video, or the default video when there is no
     * history, with hasHistory, and builds the pop-up text for it. The text stays empty when no
     * item matches.
     */
    private void setHistoryString() {
        historyString = "";
        String vid = null;
        if (playHistoryVideoId != null) {
            vid = playHistoryVideoId;
        } else if (detailInfo != null) {
            vid = detailInfo.detail.videoid;
        }
        if (tvDramaInfo.dramas != null) {
            String prefixStr;
            // The prefix is "即将为您播放" (about to play) with no history and "上次观看到" (last watched)
            // with history; the suffix adds ",继续观看" (continue watching) only with history.
            if (playHistoryVideoId == null) {
                prefixStr = "即将为您播放";
            } else {
                prefixStr = "上次观看到";
            }

            String suffixStr;
            if (playHistoryVideoId == null) {
                suffixStr = "";
            } else {
                suffixStr = ",继续观看";
            }

            for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
                DramaVideoItem r = tvDramaInfo.dramas.get(i);

                // A null vid never matches, because equals returns false for null.
                if (r != null && r.getVideoid().equals(vid)) {
                    r.hasHistory = true;
                    // Only one item keeps hasHistory at a time; the setDialogData focus listener
                    // selects and focuses that item's cell.
                    if (lastHistory != null
                            && !lastHistory.getVideoid()
                                    .equals(r.getVideoid())) {
                        lastHistory.hasHistory = false;
                    }
                    lastHistory = r;

                    // Single movies get no pop-up text, so showPopWindow never shows for them.
                    if (isSingleDramaVideo()) {
                        historyString = "";
                    } else if (isMovie() || isVarietyGroup()) {
                        // Movies and the variety group name the item by its title, for example
                        // prefix + show title + "的" + item title + suffix.
                        historyString = prefixStr + detailInfo.detail.title
                                + "的" + r.title + suffixStr;
                    } else {
                        // Series and cartoons name the item by its episode number.
                        historyString = prefixStr + "第" + r.show_videostage
                                + Youku.getStr(R.string.lib_set) + suffixStr;
                    }
                    break;
                }

            }

        }

    }

    /**
     * Back with the episode dialog closed means the page is leaving, so the pop-up is dismissed
     * and later pop-ups are blocked.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (!dramaDlg.isShowing()) {
                    dimissPopWindow();
                    activity_going_to_shutdown = true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted on the pop-up view to close it after five seconds; showPopWindow removes any pending
     * copy before posting again.
     */
    Runnable runnableDismissPopwindow = new Runnable() {
        @Override
        public void run() {
            dimissPopWindow();
        }
    };
    /**
     * Becomes true 1300 ms after the episode list loads, and false again when a related title
     * starts a new load.
     */
    private boolean canShowPopWindow = false;

    /**
     * Shows the history text above the play button when the play button gains focus or after the
     * episode-list delay. It requires a live page, permission from canShowPopWindow, an existing
     * pop-up that is not already showing, and non-empty text.
     */
    private void showPopWindow() {
        try {
            if (activity_going_to_shutdown) {
                return;
            }
            if (canShowPopWindow && popWindow != null
                    && !popWindow.isShowing()) {
                setHistoryString();
                // Any earlier instance is dismissed before the text is recomputed and shown again.
                dimissPopWindow();
                if (!TextUtils.isEmpty(historyString)) {
                    if (popWindow != null && popWindow.getContentView() != null) {
                        popWindow.getContentView().removeCallbacks(
                                runnableDismissPopwindow);
                    }
                    TextView tv = (TextView) popWindow.getContentView()
                            .findViewById(R.id.text);
                    tv.setText(historyString);
                    // A negative y offset places the pop-up above the button: with a button height
                    // of 60 and px10 resolving to 10, the offset is -110.
                    popWindow.showAsDropDown(mPlayButton,
                            0,
                            (int) (mPlayButton.getHeight() * -2 + getResources()
                                    .getDimension(R.dimen.px10)));
                    popWindow.getContentView().postDelayed(
                            runnableDismissPopwindow, 5000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every failure is swallowed, including Errors, because this runs during teardown and from
     * delayed runnables.
     */
    private void dimissPopWindow() {
        try {
            if (popWindow != null) {
                popWindow.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch( Error E ){
            E.printStackTrace();
        }
    }

    /**
     * The shutdown flag is set and the pop-up closed first, then pending handler messages are
     * removed so no late network result touches views after destroy.
     */
    protected void onDestroy() {
        activity_going_to_shutdown = true;
        dimissPopWindow();
        popWindow = null;
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
            mUIHandler = null;
        }
        super.onDestroy();
        // Drops the background and resets images to a placeholder after super.onDestroy.
        if (null != layoutBg) {
            layoutBg.setBackgroundDrawable(null);
            layoutBg = null;
        }
        if (mCenterImage != null) {
            try {
                mCenterImage.setImageResource(R.drawable.sl_image_home);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBottomFramelists != null) {
            for (int i = 0; i < mBottomFramelists.size(); i++) {
                try {
                    ImageView iv = (ImageView) mBottomFramelists.get(i)
                            .findViewById(R.id.ivImage);
                    iv.setImageResource(R.drawable.sl_image_home);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Youku.clearList(mBottomFramelists);
        }

        // Unbinds only if onCreate bound, and ignores failures from an already dead connection.
        if (localBindCoreService) {
            try {
                unbindService(localCoreServiceConnection);
            } catch (Exception e) {
            }
            localBindCoreService = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Reads the tag from the first child of the clicked view's parent, so the image view that
        // UpdateUI tagged with SelectVideo must be that first child.
        SelectVideo sv = (SelectVideo) ((ViewGroup) v.getParent())
                .getChildAt(0).getTag();

        if (sv != null) {
            mShowId = sv.showid;
            if (mShowId != null && !"".equals(mShowId)) {
                // Clears the cached-image tag so the poster for the new show is fetched instead of
                // kept.
                mCenterImage.setTag(R.id.image_cached, null);
                excuteDetailTask();
                // Blocks the history pop-up and disables all three buttons until the new episode
                // list arrives; excuteTaskForTVList turns them back on in every outcome.
                canShowPopWindow = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dimissPopWindow();
                        historyString = null;
                        mPlayButton.requestFocus();
                        configButtonEnable(false, false, false);
                    }
                });

            }
            try {
                // Marks the page reference so the next playback is counted as coming from a
                // related recommendation.
                TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                pageRef.tag = "DETAIL_RECOMMEND_VV";
                this.setCurPageRef(pageRef);

                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("cat", mCat);
                purchase.put("opt", "点击相关推荐");
                YoukuTVBaseApplication.umengStat(
                        DetailActivity.this, "DETAIL_OPT",
                        purchase);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Looks up the page's views and rebuilds mBottomFramelists from the children of
     * R.id.bottomimages, making every frame visible. It also creates the pop-up and dialog on
     * first use.
     */
    private void prepareLayout() {
        if (mBottomFramelists != null) {
            mBottomFramelists.clear();
            mBottomFramelists = null;
        }
        findViewById(R.id.left_title).setVisibility(View.GONE);
        findViewById(R.id.left_second_title).setVisibility(View.GONE);
        findViewById(R.id.left_logo).setVisibility(View.VISIBLE);
        mBottomFramelists = new ArrayList<LinearLayout>();

        mPlayButton = (Button) findViewById(R.id.btnPlay);
        // The play button shows the history pop-up whenever it gains focus; showPopWindow decides
        // whether anything appears.
        mPlayButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showPopWindow();
                }
            }
        });
        mShowDramaButton = (Button) findViewById(R.id.btnShowDrama);
        mFavBtn = (Button) findViewById(R.id.btnFavorite);
        mCenterImage = (NetworkImageView) findViewById(R.id.centerimage);
        mTitle = (TextView) findViewById(R.id.title);
        mInfo = (TextView) findViewById(R.id.info);
        mRating = (TextView) findViewById(R.id.rating);
        mTopBarTitle = (TextView) findViewById(R.id.left_title);
        mTopBarTitle.setText(Youku.getStr(R.string.video_detail));
        mVV = (TextView) findViewById(R.id.textView_detail_movie_vv);
        mFav = (TextView) findViewById(R.id.textView_detail_movie_favorite);

        ViewGroup relatedParents = (ViewGroup) findViewById(R.id.bottomimages);
        if (relatedParents != null && relatedParents.getChildCount() > 0) {

            int count = relatedParents.getChildCount();
            for (int i = 0; i < count; i++) {
                mBottomFramelists.add((LinearLayout) relatedParents
                        .getChildAt(i));
            }
        }
        for (int i = 0; i < mBottomFramelists.size(); i++) {
            Logger.d(TAG, "mBottomFramelists.get(i).getChildAt(1)"
                    + mBottomFramelists.get(i));
            mBottomFramelists.get(i).setVisibility(View.VISIBLE);
        }

        initPopWindow();
        createDramaDialog();

    }

    /**
     * Requests the show detail for mShowId. Every failure path ends in showNetworkErrorDialog,
     * whose retry and cancel buttons map to onClickDialogRetry and onClickDialogCancel.
     */
    private void excuteDetailTask() {
        HttpRequestManager httpTask = new HttpRequestManager();
        httpTask.setCookie(Youku.COOKIE);
        HttpIntent httpIntent = new HttpIntent(URLContainer.getDetailInfo(
                mShowId), true);
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager HttpRequestManager) {
                Logger.d(TAG, "----DETAIL_MOVIE_SUCCESS----");
                // A success closes any error dialog left over from an earlier failed attempt.
                closeNetorkErrorDialog();
                try {
                    detailInfo = JSON.parseObject(HttpRequestManager.getDataString(),
                            DetailTV.class);
                    if (detailInfo != null && detailInfo.detail != null) {
                        // Must run before the fields below: it aliases details to detail and
                        // parses albumid. A non-numeric albumid throws, and the catch turns that
                        // into a null detailInfo and an error dialog.
                        transferDetailTmp2Details();

                        String category = detailInfo.detail.cats;
                        // The show id comes from albumid and the default video id from itemCode;
                        // the rest of the activity reads only showid and videoid.
                        detailInfo.detail.showid = detailInfo.detail.albumid;
                        detailInfo.detail.videoid = detailInfo.detail.itemCode;
                        mCat = category;
                        // The category id drives every category check and the page size: 10 for movies
                        // and the variety group, and 20 for TV, cartoon and any other category.
                        source_type = detailInfo.detail.cid;

                        if (isTv() || isCartoon()) {
                            tvDramaInfo.mPageSize = TV_PAGE_SIZE;
                        } else if (isVarietyGroup() || isMovie()) {
                            tvDramaInfo.mPageSize = VARIETY_PAGE_SIZE;
                        } else {
                            tvDramaInfo.mPageSize = TV_PAGE_SIZE;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    detailInfo = null;
                    showNetworkErrorDialog();
                }

                // Success requires both a parsed object and a status of "success"; a successful
                // response without detail still shows the error dialog.
                if (detailInfo == null || !"success".equals(detailInfo.status)) {
                    showNetworkErrorDialog();
                } else {
                    if (detailInfo.detail != null) {
                        Message message = Message.obtain();
                        message.obj = detailInfo;
                        message.what = DetailActivity.UPDATE_MOVIE_UI;
                        // The handler is null after onDestroy, so late responses are dropped.
                        if (null != mUIHandler) {
                            mUIHandler.sendMessage(message);
                        }
                    } else {
                        showNetworkErrorDialog();
                    }
                }

            }

            @Override
            public void onFailed(String failReason) {
                Logger.e(TAG,
                        "!!==!! detail onFailed " + " ua: "
                                + YoukuTVBaseApplication.User_Agent);
                showNetworkErrorDialog();
            }
        });
    }

    /**
     * Requests related titles for the current album. It returns without a request when the album
     * code or title is empty, and a failed request leaves the strip unchanged.
     */
    private void excuteTaskForRelatedMovie() {
        if (TextUtils.isEmpty(detailInfo.detail.album_code)
                || TextUtils.isEmpty(detailInfo.detail.title)) {
            return;
        }
        HttpRequestManager httpTask = new HttpRequestManager();

        HttpIntent httpIntent = new HttpIntent(URLContainer.getRelatedInfo(
                true, detailInfo.detail.album_code, "" + detailInfo.detail.cid,
                detailInfo.detail.title, 7));
        httpTask.setCookie(YoukuTVBaseApplication.COOKIE);
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager HttpRequestManager) {
                Logger.d(TAG, "----DETAIL_RELATED_MOVIE_SUCCESS----");
                MViewPagerList detailMovieRelated;
                closeNetorkErrorDialog();
                try {
                    detailMovieRelated = JSON.parseObject(
                            HttpRequestManager.getDataString(), MViewPagerList.class);
                    Logger.e(TAG, "!!==!! detail relate list: "
                            + HttpRequestManager.getDataString());
                } catch (Exception e) {
                    e.printStackTrace();
                    detailMovieRelated = null;
                }
                // An empty or missing result list sends no message, so the strip keeps whatever it
                // showed before.
                if (detailMovieRelated != null
                        && "success".equals(detailMovieRelated.status)) {
                    if (null != detailMovieRelated.results
                            && detailMovieRelated.results.size() > 0) {
                        Message message = Message.obtain();
                        message.obj = detailMovieRelated;
                        message.what = DetailActivity.UPDATE_RELATED_MOVIE_UI;

                        if (null != mUIHandler) {
                            mUIHandler.sendMessage(message);
                        }
                    }
                }
            }

            @Override
            public void onFailed(String failReason) {
            }
        });
    }

    /**
     * Label for the director row by category: "原著" for cartoons, "播出" for variety, "出品" for
     * education and record, "导演" otherwise.
     */
    private String getDirectorTitle() {
        return isCartoon() ? "原著" : isVariety() ? "播出"
                : (isEducation() || isRecord()) ? "出品" : "导演";
    }

    /**
     * Label for the actor row: "配音" for cartoons, "主持" for variety and record, "主讲" for education,
     * "演员" otherwise.
     */
    private String getActorTitle() {
        return isCartoon() ? "配音" : (isVariety() || isRecord()) ? "主持"
                : isEducation() ? "主讲" : "演员";
    }

    /**
     * Chooses which detail list fills the director row; the order of checks matches
     * getDirectorTitle so label and data stay paired.
     */
    private ArrayList<String> getDirectorArray() {
        return (detailInfo == null) ? null
                : isCartoon() ? detailInfo.detail.original : isVariety() ? detailInfo.detail.station
                        : isEducation() ? detailInfo.detail.production
                                : isRecord() ? detailInfo.detail.production
                                        : detailInfo.detail.director;
    }

    /**
     * Chooses which detail list fills the actor row, paired with getActorTitle.
     */
    private ArrayList<String> getActorArray() {
        return (detailInfo == null) ? null : isCartoon() ? detailInfo.detail.voice : isVariety() ? detailInfo.detail.host
                : isEducation() ? detailInfo.detail.teacher
                        : isRecord() ? detailInfo.detail.host : detailInfo.detail.performer;
    }

    private void configButtonEnable(boolean isPlayBtnEnable,
            boolean isDramalistBtnEnable, boolean isFavBtnEnable) {
        mPlayButton.setEnabled(isPlayBtnEnable);
        mShowDramaButton.setEnabled(isDramalistBtnEnable);
        mFavBtn.setEnabled(isFavBtnEnable);
    }

    /**
     * Loads the episode list for mShowId. On success it sets the counts, button state, drama
     * items, history text, a delayed pop-up and, if the dialog is open, its contents. Every
     * outcome re-enables the play and favorite buttons.
     */
    private void excuteTaskForTVList(int pz, int pg, String order) {
        HttpRequestManager httpTask = new HttpRequestManager();

        HttpIntent httpIntent = new HttpIntent(URLContainer.getDrama(mShowId,
                false));
        httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager HttpRequestManager) {
                Logger.d(TAG, "----DETAIL_TV_LIST_SUCCESS----");
                try {

                    DetailTVList list = JSON.parseObject(
                            HttpRequestManager.getDataString(), DetailTVList.class);
                    if (list != null && "success".equals(list.status)) {
                        tvDramaInfo.totalCount = list.episode_total;
                        // The tab count is the total rounded up to whole pages: 45 episodes at 20
                        // per page is 45/20 = 2 plus 1 for the remainder of 5, so 3 tabs; 40
                        // episodes gives exactly 2.
                        tvDramaInfo.tabCount = tvDramaInfo.totalCount
                                / tvDramaInfo.mPageSize
                                + (tvDramaInfo.totalCount
                                        % tvDramaInfo.mPageSize > 0 ? 1 : 0);
                        // Chooses between the favorite and concern UI once the category and
                        // episode count are known.
                        if (isSingleDramaVideo()) {
                            mShowDramaButton.setVisibility(View.GONE);
                            initFavoriteUI();
                        } else {
                            mShowDramaButton.setVisibility(View.VISIBLE);
                            initConcernUI();
                        }
                        // Fills dramas before setHistoryString runs, since the history lookup
                        // searches that list.
                        fillDramaDatas(tvDramaInfo.totalCount, list);
                        setHistoryString();
                        // The pop-up is allowed only after a 1300 ms delay, then shown if the play
                        // button conditions allow.
                        getWindow().getDecorView().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                canShowPopWindow = true;
                                showPopWindow();
                            }
                        }, 1300);

                        if (null != detailInfo.detail) {

                            // An open dialog is refilled on the next UI pass; a closed one is
                            // filled by the drama button on first open.
                            if (dramaDlg.isShowing()) {
                                getWindow().getDecorView().post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                dramaDlg.setDialogData();
                                                isDramaDataready = true;
                                            }
                                        });
                            }
                        }

                        // Only a successful list enables the drama button; a bad status, an
                        // exception or a failed request leaves it disabled.
                        configButtonEnable(true, true, true);
                    } else {
                        configButtonEnable(true, false, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    configButtonEnable(true, false, true);
                }
            }

            @Override
            public void onFailed(String failReason) {
                Logger.d(TAG, "----DETAIL_TV_LIST_FAIL----");
                configButtonEnable(true, false, true);
            }

            // Replaces dramas with the new list. Series and cartoons get one slot per episode
            // number; other categories take the items as returned.
            private void fillDramaDatas(int totalCount, DetailTVList list) {
                boolean itemsIsEmpty = true;
                if (tvDramaInfo.dramas != null
                        && tvDramaInfo.dramas.size() > 0) {
                    tvDramaInfo.dramas.clear();
                }

                if (isTv() || isCartoon()) {
                    if (list != null && list.items != null
                            && list.items.size() > 0) {
                        itemsIsEmpty = false;
                    }

                    // one slot per episode; episodes missing from the list stay null
                    if (totalCount > 0) {
                        int indexInArray = 0;
                        // Walks the episode numbers and the items together; an item is placed only
                        // when its show_videostage equals the slot's number. Items must come in
                        // ascending stage order. For example, a total of 5 with stages 1, 2, 4
                        // gives [item1, item2, null, item4, null].
                        for (int dramaIndex = 0; dramaIndex < totalCount; dramaIndex++) {

                            tvDramaInfo.dramas.add(null);
                            if (!itemsIsEmpty
                                    && list.items.size() > indexInArray) {
                                DramaVideoItem item = list.items
                                        .get(indexInArray);
                                String showVideoStage = item.show_videostage;
                                // A non-numeric show_videostage makes parseInt throw, and the
                                // callback's catch then disables the drama button.
                                if (showVideoStage != null
                                        && Integer.parseInt(showVideoStage) == dramaIndex + 1) {
                                    tvDramaInfo.dramas.set(dramaIndex,
                                            list.items.get(indexInArray));
                                    indexInArray++;
                                }
                            }
                        }

                    }
                } else {
                    // Outside series and cartoons the list size follows the response rather than
                    // totalCount.
                    tvDramaInfo.dramas.addAll(list.items);
                }

            };
        });
    }

    /**
     * Plays from the play button. It prefers local history for the show and, on the first press
     * when logged in, the server play log. Without either, it plays the default video.
     */
    private void onDramaClick(String showid) {
        PlayHistory ph = playHistoryService.getHistoryByShowId(showid);

        if (Youku.isLogined && isFirst) {
            isFirst = false;
            if (detailInfo != null && detailInfo.detail != null
                    && detailInfo.detail.play_log != null
                    && !TextUtils.isEmpty(detailInfo.detail.play_log.last_videoid)) {
                ph = new PlayHistory();
                ph.setVideoid(detailInfo.detail.play_log.last_videoid);
            }
        }

        // A history video that is not in the loaded list gives a null item, which the next
        // overload replaces with a synthesized first episode.
        if (ph != null) {
            DramaVideoItem r = getDramaByVideoId(ph.getVideoid());
            onDramaClick(r, true);
        } else {
            DramaVideoItem r = getDramaByVideoId(detailInfo.detail.videoid);
            onDramaClick(r, true);

        }
    }

    /**
     * details and detail become the same object, so later writes to either are seen through both.
     */
    private void transferDetailTmp2Details() {
        detailInfo.details = detailInfo.detail;
        detailInfo.details.id = Integer.parseInt(detailInfo.detail.albumid);
        ((Details) detailInfo.details).type = detailInfo.details.sub_type;
    }

    /**
     * A null item means "not found". Clicks from the dialog show an error toast; the play button
     * instead builds a first-episode item from the detail and plays that.
     */
    private void onDramaClick(DramaVideoItem r, boolean playIfPossible) {
        if (r == null) {
            if (!playIfPossible) {
                Toast.makeText(this, R.string.player_error_f104,
                        Toast.LENGTH_SHORT).show();
            } else {
                DetailTVList tvList = new DetailTVList();
                DramaVideoItem firstItem = new DramaVideoItem();
                firstItem.show_videostage = "1";
                firstItem.show_videoseq = 1;
                firstItem.img = detailInfo.detail.item_img_hd;
                firstItem.itemCode = detailInfo.detail.videoid;
                doPlayVideo(firstItem, false);
            }
        } else {
            doPlayVideo(r, false);

        }
    }

    /**
     * Paid content only shows the pay dialog. Otherwise it builds the PlayHistory the player
     * resumes from, closes the episode dialog and launches the player with the show's category.
     */
    private void doPlayVideo(DramaVideoItem r, boolean playUgc) {
        if (detailInfo.detail.paid == 1) {
            DialogManager.showDialog(this, DialogManager.DIALOG_USER_PAY, -1);
        } else {
            PlayHistory ph = null;
            Intent intent = new Intent();
            intent.putExtra("videoid", r.getVideoid());
            // Logged-in users get a fresh entry whose resume point comes from the server play log,
            // then local history, then zero.
            if (Youku.isLogined) {
                ph = new PlayHistory();
                ph.setShowid(detailInfo.detail.showid);
                ph.setTitle(detailInfo.detail.title);
                ph.setVideoid(r.getVideoid());
                // The server point applies only when the chosen video is the one in the server
                // play log.
                if (r != null
                        && r.getVideoid() != null
                        && detailInfo != null
                        && detailInfo.detail != null
                        && detailInfo.detail.play_log != null
                        && !TextUtils
                                .isEmpty(detailInfo.detail.play_log.last_videoid)
                        && r.getVideoid().equals(
                                detailInfo.detail.play_log.last_videoid)) {
                    ph.setPoint(detailInfo.detail.play_log.last_point);
                } else {
                    // Local history is reused whole when it is for the same video; otherwise
                    // playback starts from point 0.
                    PlayHistory tmp = playHistoryService
                            .getHistoryByShowId(mShowId);
                    if (tmp == null || r == null
                            || !r.getVideoid().equals(tmp.getVideoid())) {
                        ph.setPoint(0);
                    } else {
                        ph = tmp;
                    }
                }

                // These fields are written on top of either the new entry or the reused local one.
                ph.setStage(r.getVideoStage());
                ph.setVideoinfo(Youku.getStr(R.string.lib_the) + r.getVideoStage()
                        + Youku.getStr(R.string.lib_set));
                // The standard image is preferred, then the HD image; a missing image is only
                // logged.
                String img = r.img;
                if (TextUtils.isEmpty(img)) {
                    img = r.img_hd;
                }
                if (TextUtils.isEmpty(img)) {
                    Log.w(TAG, "no image data.");
                }
                ph.setImg(img);
                ph.setCats(detailInfo.detail.cats);
                ph.setShow_videoseq(r.show_videoseq);
                ph.setTotal_pv(detailInfo.detail.total_vv);

            } else {

                // Without login, the local history for this exact video is reused with only the
                // show id and view count refreshed; a new entry starts at point 0.
                ph = playHistoryService.getHistoryByvideoid(r.getVideoid());
                Logger.d(TAG, "vid=: " + r.getVideoid());
                if (ph == null) {
                    ph = new PlayHistory();
                    ph.setVideoid(r.getVideoid());
                    ph.setShowid(detailInfo.detail.showid);
                    ph.setTitle(detailInfo.detail.title);
                    ph.setStage(r.show_videoseq);
                    ph.setVideoinfo(Youku.getStr(R.string.lib_the) + r.show_videostage
                            + Youku.getStr(R.string.lib_set));
                    String img = r.img;
                    if (TextUtils.isEmpty(img)) {
                        img = r.img_hd;
                    }
                    if (TextUtils.isEmpty(img)) {
                        Log.w(TAG, "no image data.");
                    }
                    ph.setImg(img);
                    ph.setCats(detailInfo.detail.cats);
                    ph.setShow_videoseq(r.show_videoseq);
                    ph.setTotal_pv(detailInfo.detail.total_vv);
                    ph.setPoint(0);
                } else {
                    ph.setShowid(detailInfo.detail.showid);
                    ph.setTotal_pv(detailInfo.detail.total_vv);
                }
            }
            if (dramaDlg != null) {
                dramaDlg.dismiss();
            }
            String category = detailInfo.detail.cats;

            // For the "电影" (movie) category the history title becomes the item's own title instead
            // of the show title.
            if (category != null && category.equals("电影") && r != null
                    && !TextUtils.isEmpty(r.title)) {
                ph.setTitle(r.title);
            }

            // UGC playback clears the show id and category. Every caller in this file passes
            // false.
            if (playUgc) {
                ph.setShowid("");
                ph.setCats("");
                if (!TextUtils.isEmpty(r.title)) {
                    ph.setTitle(r.title);
                }
            }
            Youku.goPlayer(DetailActivity.this, ph, detailInfo.detail.cats);

            Logger.d(TAG, "vid: " + r.getVideoid());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        if (requestCode == Youku.REQUEST_CODE_SETTING) {
            excuteTask();
        }
    };

    private void closeNetorkErrorDialog() {
        if (null != mDialog) {
            mDialog.dismiss();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            ViewGroup pv = (ViewGroup) v.getParent().getParent();
            MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
            tv.setMarquee(true);
            tv.setTextColor(getResources().getColor(R.color.white));
        } else {
            ViewGroup pv = (ViewGroup) v.getParent().getParent();
            MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
            tv.setMarquee(false);
            tv.setTextColor(getResources().getColor(
                    R.color.text_color_normal));
        }
    }

    @Override
    public void onClickDialogRetry() {
        excuteDetailTask();
    }

    @Override
    public void onClickDialogCancel() {
        finish();
    }

    /**
     * Looks up a 1-based episode number: stg 34 reads index 33 and needs at least 34 items,
     * otherwise it returns null. For series the slot itself may be null when that episode was
     * missing from the list.
     */
    private DramaVideoItem getDramaByStg(int stg) {
        return (tvDramaInfo.dramas != null && tvDramaInfo.dramas.size() > 0 && tvDramaInfo.dramas
                .size() > stg - 1) ? tvDramaInfo.dramas.get(stg - 1) : null;
    }

    /**
     * Returns the first non-null item whose video id equals the argument, or null if none matches.
     */
    private DramaVideoItem getDramaByVideoId(String videoid) {
        DramaVideoItem r;

        for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
            r = tvDramaInfo.dramas.get(i);
            if (r != null && r.getVideoid().equals(videoid)) {
                return tvDramaInfo.dramas.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the zero-based position of the item with the same video id; a null item, a null id
     * or no match all give 0.
     */
    private int getDramaIndex(DramaVideoItem r) {
        if (r == null || r.getVideoid() == null) {
            return 0;
        }
        DramaVideoItem item = null;
        for (int i = 0; i < tvDramaInfo.dramas.size(); i++) {
            item = tvDramaInfo.dramas.get(i);
            if (item != null && r.getVideoid().equals(item.getVideoid())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Episode picker with a row of page tabs above a grid of cells. Tab focus refills the grid for
     * that page; D-pad keys move between cells, rows, pages and tabs.
     */
    public class DramaDialog extends Dialog {
        public DramaDialog(Context context) {
            super(context, R.style.drama_dialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.dlg_detail_show_drama);
        }

        /**
         * Rebuilds the dialog from tvDramaInfo, one tab per page, then calls setAnchor to focus
         * the history page, whose focus listener fills the cells. It needs the dialog's content
         * view, so it only works after the first show().
         */
        private void setDialogData() {
            // The tip text is hidden on one device model, matching the layout choice in onCreate.
            if (android.os.Build.MODEL.equals("Philips Tudou PAD")) {
                TextView tips = (TextView) findViewById(R.id.title_layout_tips);
                tips.setVisibility(View.GONE);
            }
            final LinearLayout titleLayout = (LinearLayout) findViewById(R.id.title_layout);
            titleLayout.removeAllViews();
            final LinearLayout dramaArea = (LinearLayout) findViewById(R.id.drama_area);
            dramaArea.removeAllViews();

            // Series and cartoons use the numbered grid layout, movies and the variety group use
            // the title layout, and anything else falls back to the numbered grid.
            if (isTv() || isCartoon()) {
                View.inflate(DetailActivity.this, R.layout.drama_tv_layout,
                        dramaArea);
            } else if (isMovie() || isVarietyGroup()) {
                View.inflate(DetailActivity.this,
                        R.layout.drama_variety_layout, dramaArea);
            } else {
                View.inflate(DetailActivity.this, R.layout.drama_tv_layout,
                        dramaArea);

            }

            for (int i = 0; i < tvDramaInfo.tabCount; i++) {
                TextView tv = new TextView(DetailActivity.this);

                // In reverse order the first tab shows the last page: with tabCount 3, positions
                // 0, 1, 2 map to pages 2, 1, 0.
                int pageIndex = i;
                if (isReverseOrder()) {
                    pageIndex = tvDramaInfo.tabCount - 1 - i;
                    if (i == 0) {
                        int latestDramaIndex = (pageIndex + 1)
                                * tvDramaInfo.mPageSize;
                        latestDramaIndex = Math.min(tvDramaInfo.totalCount,
                                latestDramaIndex);
                    }
                }

                // Labels a full page by its range, for example page 1 at 20 per page is "21-40".
                // The page holding the last episode is relabelled below.
                tv.setText(pageIndex * tvDramaInfo.mPageSize
                        + 1
                        + "-"
                        + (pageIndex + 1) * tvDramaInfo.mPageSize);

                // The last page is capped at totalCount. With 45 episodes, page 2 reads "41-45":
                // it is the first tab in reverse order and the last tab otherwise.
                if (isReverseOrder()) {
                    if (i == 0) {
                        int latestDramaIndex = (pageIndex + 1)
                                * tvDramaInfo.mPageSize;
                        latestDramaIndex = Math.min(tvDramaInfo.totalCount,
                                latestDramaIndex);
                        tv.setText(pageIndex * tvDramaInfo.mPageSize + 1 + "-"
                                + latestDramaIndex);
                    }
                } else {

                    if (i == tvDramaInfo.tabCount - 1) {
                        int latestDramaIndex = (pageIndex + 1)
                                * tvDramaInfo.mPageSize;
                        latestDramaIndex = Math.min(tvDramaInfo.totalCount,
                                latestDramaIndex);
                        tv.setText(pageIndex * tvDramaInfo.mPageSize + 1 + "-"
                                + latestDramaIndex);
                    }
                }
                tv.setBackgroundResource(R.drawable.detail_dlg_tab);
                tv.setFocusable(true);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                        .getDimension(R.dimen.px30));
                tv.setTextColor(getResources().getColorStateList(
                        R.color.show_drama_title));
                tv.setGravity(Gravity.CENTER);
                tv.setFocusableInTouchMode(true);
                tv.setClickable(true);

                // Focusing a tab fills every grid cell for that page, using the page number stored
                // as the tab's tag.
                tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.setSelected(true);
                            int pageIndex = Integer.parseInt(v.getTag()
                                    .toString());
                            final ViewGroup dramaArea = ((ViewGroup) ((ViewGroup) findViewById(R.id.drama_area))
                                    .getChildAt(0));

                            // Cells are numbered page-first and then row by row. For page 2, 20
                            // per page and 10 columns, row 0 column 4 is 2*20 + 0 + 4 + 1 = 45.
                            int rowCount = dramaArea.getChildCount();
                            for (int j = 0; j < rowCount; j++) {
                                final LinearLayout row = (LinearLayout) dramaArea
                                        .getChildAt(j);
                                int columnCount = row.getChildCount();
                                for (int k = 0; k < columnCount; k++) {
                                    int stg = pageIndex * tvDramaInfo.mPageSize
                                            + j * columnCount + k + 1;
                                    TextView dramaText = ((TextView) row
                                            .getChildAt(k));

                                    // Cells past the list size are hidden: with 45 episodes, cell
                                    // 46 on the last page is invisible.
                                    if (stg > tvDramaInfo.dramas.size()) {
                                        dramaText.setVisibility(View.INVISIBLE);
                                        continue;
                                    }
                                    dramaText.setVisibility(View.VISIBLE);
                                    dramaText
                                            .setOnKeyListener(new View.OnKeyListener() {
                                                @Override
                                                public boolean onKey(View v,
                                                        int keyCode,
                                                        KeyEvent event) {
                                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                        // Up from the top row returns to the tab at the
                                                        // stored position; focusOnTitle keeps the refill
                                                        // from pulling focus back into the grid.
                                                        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                                            if (FocusFinder
                                                                    .getInstance()
                                                                    .findNextFocus(
                                                                            dramaArea,
                                                                            v,
                                                                            View.FOCUS_UP) == null) {
                                                                focusOnTitle = true;
                                                                int pageIndex = Integer
                                                                        .parseInt(v
                                                                                .getTag(R.id.drama_detail_tab_index)
                                                                                .toString());
                                                                ((ViewGroup) findViewById(R.id.title_layout))
                                                                        .getChildAt(
                                                                                pageIndex)
                                                                        .requestFocus();
                                                                return true;
                                                            }
                                                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                                            if (FocusFinder
                                                                    .getInstance()
                                                                    .findNextFocus(
                                                                            dramaArea,
                                                                            v,
                                                                            View.FOCUS_LEFT) == null) {
                                                                int rowIndex = dramaArea
                                                                        .indexOfChild(row);
                                                                if (rowIndex > 0) {
                                                                    ViewGroup prevRow = (ViewGroup) dramaArea
                                                                            .getChildAt(rowIndex - 1);
                                                                    prevRow.getChildAt(
                                                                            prevRow.getChildCount() - 1)
                                                                            .requestFocus();
                                                                    return true;
                                                                } else {
                                                                    selectNextDramaPage(
                                                                            v,
                                                                            keyCode);
                                                                    return true;
                                                                }

                                                            }
                                                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                                            // The search is limited to the current row, so right
                                                            // at a row's end goes to the next row's first cell,
                                                            // and after the last row it switches to the next
                                                            // page.
                                                            if (FocusFinder
                                                                    .getInstance()
                                                                    .findNextFocus(
                                                                            row,
                                                                            v,
                                                                            View.FOCUS_RIGHT) == null) {
                                                                int rowIndex = dramaArea
                                                                        .indexOfChild(row);
                                                                if (rowIndex < dramaArea
                                                                        .getChildCount() - 1) {
                                                                    ViewGroup nextRow = (ViewGroup) dramaArea
                                                                            .getChildAt(rowIndex + 1);
                                                                    nextRow.getChildAt(0)
                                                                            .requestFocus();
                                                                    return true;
                                                                } else {
                                                                    selectNextDramaPage(
                                                                            v,
                                                                            keyCode);
                                                                    return true;
                                                                }

                                                            }

                                                        }
                                                    }
                                                    return false;
                                                }
                                            });
                                    // A cell has content only when the list holds an item for its
                                    // episode number; empty cells stay visible but show no title
                                    // in the title layouts.
                                    DramaVideoItem r = getDramaByStg(stg);
                                    boolean hasCopyRight;
                                    if (r != null) {
                                        hasCopyRight = true;
                                    } else {
                                        hasCopyRight = false;
                                    }

                                    // Stores the tab's position in the row rather than the page
                                    // number. In reverse order page 2 of 3 tabs is position 0,
                                    // which is what the key handlers use to find the tab.
                                    if (isReverseOrder()) {
                                        dramaText.setTag(
                                                R.id.drama_detail_tab_index,
                                                tvDramaInfo.tabCount
                                                        - pageIndex - 1);
                                    } else {
                                        dramaText.setTag(
                                                R.id.drama_detail_tab_index,
                                                pageIndex);
                                    }

                                    // The episode number is kept on the cell so the click handler
                                    // looks the item up again instead of holding a reference.
                                    dramaText.setTag(
                                            R.id.drama_detail_stg_expected,
                                            stg);

                                    // On the first page, numbers below 10 get a leading zero, for
                                    // example "05".
                                    if (isTv() || isCartoon()) {
                                        if (isReverseOrder()) {
                                            if (pageIndex == 0 && stg < 10) {
                                                dramaText.setText("0" + stg);
                                            } else {
                                                dramaText.setText("" + stg);
                                            }
                                        } else {
                                            if (pageIndex == 0 && stg < 10) {
                                                dramaText.setText("0" + stg);
                                            } else {
                                                dramaText.setText("" + stg);
                                            }
                                        }
                                    } else if (isVarietyGroup()) {
                                        // Variety items show "date期 title" when a date exists,
                                        // otherwise just the title.
                                        if (hasCopyRight) {
                                            if (TextUtils
                                                    .isEmpty(r.video_date)) {
                                                dramaText.setText(r.title);
                                            } else {
                                                dramaText.setText(r.video_date
                                                        + "期 " + r.title);
                                            }
                                        }

                                    } else if (isMovie()) {
                                        if (hasCopyRight) {
                                            dramaText.setText(r.title);
                                        }
                                    }

                                    // The history cell is selected and, unless the user is on the
                                    // tab row, takes focus.
                                    if (hasCopyRight) {
                                        if (r.hasHistory) {
                                            dramaText.setSelected(true);
                                            if (!focusOnTitle) {
                                                dramaText.requestFocus();
                                            }
                                        } else {
                                            dramaText.setSelected(false);
                                        }
                                    } else {

                                        dramaText.setSelected(false);
                                    }

                                    dramaText
                                            .setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    int expectedStg = Integer.parseInt(v
                                                            .getTag(R.id.drama_detail_stg_expected)
                                                            .toString());
                                                    DramaVideoItem r = getDramaByStg(expectedStg);
                                                    // Passes false so a missing episode shows a toast
                                                    // instead of playing a substitute.
                                                    onDramaClick(r, false);
                                                    try {

                                                        HashMap<String, String> purchase = new HashMap<String, String>();
                                                        purchase.put("cat",
                                                                mCat);
                                                        purchase.put("opt",
                                                                "选集面板-播放");
                                                        YoukuTVBaseApplication
                                                                .umengStat(
                                                                        DetailActivity.this,
                                                                        "DETAIL_OPT",
                                                                        purchase);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    }
                });

                // The tab's tag is its page number, so the focus listener numbers cells from the
                // right page in either order.
                tv.setTag(pageIndex);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) getResources().getDimension(R.dimen.px200),
                        (int) getResources().getDimension(R.dimen.px60));

                lp.setMargins(
                        0,
                        0,
                        (int) getResources().getDimension(
                                R.dimen.px20), 0);
                titleLayout.addView(tv, lp);

                // Touch selects this tab alone, clearing selection from its siblings, and marks
                // the tab row as the focus owner.
                tv.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            focusOnTitle = true;
                            v.requestFocus();

                            ViewGroup vg = (ViewGroup) v.getParent();
                            if (vg != null) {
                                for (int i = 0; i < vg.getChildCount(); i++) {
                                    View view = vg.getChildAt(i);
                                    if (view != null && view.isSelected()) {
                                        view.setSelected(false);
                                    }
                                }
                            }

                            v.setSelected(true);
                            return true;
                        }
                        return false;
                    }
                });

                tv.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                    || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // swallow the key at either end of the tab row
                                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                    if (FocusFinder.getInstance().findNextFocus(
                                            (ViewGroup) v.getParent(), v,
                                            View.FOCUS_RIGHT) == null) {
                                        return true;
                                    }
                                }

                                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                    if (FocusFinder.getInstance().findNextFocus(
                                            (ViewGroup) v.getParent(), v,
                                            View.FOCUS_LEFT) == null) {
                                        return true;
                                    }
                                }
                                // Moving between tabs deselects the tab being left; the newly
                                // focused tab selects itself in its focus listener.
                                focusOnTitle = true;
                                v.setSelected(false);
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                LinearLayout dramaArea = (LinearLayout) findViewById(R.id.drama_area);
                                dramaArea.requestFocus();
                                v.setSelected(true);
                                focusOnTitle = false;
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            setAnchor();
        }

        /**
         * Switches to the neighbouring page when the D-pad runs off the grid edge, reading the tab
         * position stored on the focused cell. Focusing the new tab refills the grid, and focus
         * then lands on the last cell for left or the first cell for right.
         */
        private void selectNextDramaPage(View currentFocusedView, int keyCode) {
            int pageIndex = Integer.parseInt(currentFocusedView
                    .getTag(R.id.drama_detail_tab_index).toString());
            ViewGroup titleGroup = (LinearLayout) findViewById(R.id.title_layout);
            Logger.i("pageNavDA", keyCode + "    " + tvDramaInfo.mOrder);
            switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // In normal order left means the previous position; in reverse order earlier pages
                // sit to the right, so left moves to position + 1.
                if (!isReverseOrder()) {
                    if (pageIndex > 0) {
                        titleGroup.getChildAt(pageIndex).setSelected(false);
                        titleGroup.getChildAt(pageIndex - 1).setSelected(true);
                        titleGroup.getChildAt(pageIndex - 1).requestFocus();
                        ViewGroup vg = (LinearLayout) findViewById(R.id.drama_area);
                        ViewGroup dramaGroup = (ViewGroup) vg.getChildAt(0);
                        ViewGroup rowGroup = (ViewGroup) dramaGroup
                                .getChildAt(dramaGroup.getChildCount() - 1);
                        rowGroup.getChildAt(rowGroup.getChildCount() - 1)
                                .requestFocus();
                    }
                } else {

                    if (pageIndex < titleGroup.getChildCount() - 1) {
                        titleGroup.getChildAt(pageIndex).setSelected(false);
                        titleGroup.getChildAt(pageIndex + 1).setSelected(true);
                        titleGroup.getChildAt(pageIndex + 1).requestFocus();
                        ViewGroup vg = (LinearLayout) findViewById(R.id.drama_area);
                        ViewGroup dramaGroup = (ViewGroup) vg.getChildAt(0);
                        ViewGroup rowGroup = (ViewGroup) dramaGroup
                                .getChildAt(dramaGroup.getChildCount() - 1);
                        rowGroup.getChildAt(rowGroup.getChildCount() - 1)
                                .requestFocus();
                    }
                }

                break;

            // Right goes to the next position in normal order and to position - 1 in reverse
            // order; nothing happens at either end of the tab row.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!isReverseOrder()) {

                    if (pageIndex < titleGroup.getChildCount() - 1) {
                        titleGroup.getChildAt(pageIndex).setSelected(false);
                        titleGroup.getChildAt(pageIndex + 1).setSelected(true);
                        titleGroup.getChildAt(pageIndex + 1).requestFocus();
                        ViewGroup vg = (LinearLayout) findViewById(R.id.drama_area);
                        ViewGroup dramaGroup = (ViewGroup) vg.getChildAt(0);
                        ViewGroup rowGroup = (ViewGroup) dramaGroup.getChildAt(0);
                        rowGroup.getChildAt(0).requestFocus();
                    }
                } else {
                    if (pageIndex > 0) {
                        titleGroup.getChildAt(pageIndex).setSelected(false);
                        titleGroup.getChildAt(pageIndex - 1).setSelected(true);
                        titleGroup.getChildAt(pageIndex - 1).requestFocus();
                        ViewGroup vg = (LinearLayout) findViewById(R.id.drama_area);
                        ViewGroup dramaGroup = (ViewGroup) vg.getChildAt(0);
                        ViewGroup rowGroup = (ViewGroup) dramaGroup.getChildAt(0);
                        rowGroup.getChildAt(0).requestFocus();
                    }
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Receives the multiscreen service binder and triggers callback registration once it arrives.
     */
    private class LocalMultiScreenCoreServiceConnection implements
            ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            localRemoteMultiScreenService = IRemoteMultiScreenService.Stub
                    .asInterface(service);
            registerModule();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes registerModule and unRegisterModule skip their remote
            // calls until the service reconnects.
            localRemoteMultiScreenService = null;
        }

    }
}
