/*
 * Shows the play history as a paged grid of items and lets the user play an entry or clear the
 * whole history. On each resume it asks PlayHistoryService for every entry, stores them in the
 * static Youku.playHistory, and splits them into pages of mPageSize items. A list of page slots
 * goes to a HistoryViewPagerAdapter, and setData binds one page's item views by child position
 * each time a page is shown. The mReturnKeyEvent, isRightMost and mFocusView state ties focus and
 * D-pad handling together. A failed load shows the no-network dialog, whose retry reloads the
 * history and whose cancel finishes the activity.
 */
package com.eltevel.tv.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.adapter.HistoryViewPagerAdapter;
import com.eltevel.tv.widget.MarqueeTextView;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.lib.widget.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryActivity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener {
    private static final String TAG = "HistoryFragment";

    /**
     * One slot per page, indexed by page number. setData and the key handlers read the page's view
     * group from here, and a slot still holding null is skipped.
     */
    private ArrayList<ViewGroup> mViewLists = new ArrayList<ViewGroup>();
    /**
     * While true, the item key listeners swallow every key. loading() and a settling pager set it;
     * loadingFinish() and an idle pager clear it.
     */
    private boolean mReturnKeyEvent;
    private ViewPager viewPager;
    private HistoryViewPagerAdapter mViewPagerAdapter;
    private ViewGroup mFirstGroup;
    /**
     * Number of pages for the current history, computed in setFirstHistoryPageData as a ceiling
     * division of the entry count by mPageSize.
     */
    private int mPageNum;
    private int mPageSize;
    private RelativeLayout layoutBg;
    private Button btnClear;
    public final static String TEXT_COLOR_NORMAL = "#d3d3d3";
    public final static String TEXT_COLOR_SELECTED = "#ffffff";
    private LayoutInflater mLayoutInflater;
    private PlayHistoryService playHistoryService;
    private TextView tvCurrentPageNo;
    private ImageView mEmptyImage;
    /**
     * True while the focused item is the very last history entry. The item key listener returns it
     * for D-pad right, so moving right off the last entry is consumed instead of passed on.
     */
    private boolean isRightMost = false;
    private ImageView mLeftButton;
    private ImageView mRightButton;
    private RelativeLayout mLoadingLayout;
    private TextView tvTitle;
    private RelativeLayout rlLogin;
    /**
     * Index into the whole history of the item to focus after the first load. onCreate replaces it
     * with the "history_position" extra, and it is reset to 0 once that item has been focused.
     */
    private int focusPoint = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_with_pager);
        // The service must exist before onResume, which calls setFirstHistoryPageData and uses it
        // right away.
        playHistoryService = new PlayHistoryService(this);
        // init() runs before initUI() because it looks up btnClear and the background frame, which
        // the load callbacks use.
        init();
        viewPager = (ViewPager) findViewById(R.id.pager);
        initUI();
        // This is read after initUI() but before the first onResume, so the first load still sees
        // the requested position.
        focusPoint = getIntent().getIntExtra("history_position", 0);

    }

    @Override
    protected void onCreateTinyMenu(BaseActivity.TinyMenu menu) {
        super.onCreateTinyMenu(menu);
        menu.remove(2);
    }

    protected void initUI() {
        rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
        if (From.from != "youku_tv") {
        }
        tvTitle = (TextView) findViewById(R.id.left_title);
        tvTitle.setText(getString(R.string.record_play));
        tvCurrentPageNo = (TextView) findViewById(R.id.tvCurrentPageNo);

        mLoadingLayout = (RelativeLayout) findViewById(R.id.loading);
        mLeftButton = (ImageView) findViewById(R.id.leftbutton);
        mRightButton = (ImageView) findViewById(R.id.rightbutton);
        mEmptyImage = (ImageView) findViewById(R.id.emptytext);

        mLayoutInflater = LayoutInflater.from(this);
        // This item layout is inflated only to count its children, not to be shown. Each child is
        // one history slot, so a layout with six item groups gives pages of six.
        mFirstGroup = (ViewGroup) mLayoutInflater.inflate(
                R.layout.history_with_pager_item, null);
        // the number of items on one page is taken from the item layout
        mPageSize = mFirstGroup.getChildCount();
        mReturnKeyEvent = false;
        viewPager.requestFocus();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When mPageNum is 0 there is no history, so both arrows stay hidden. Otherwise
                // the left arrow is hidden on page 0, and the right arrow is hidden only when
                // position equals mPageNum.
                if (mPageNum == 0) {
                    mLeftButton.setVisibility(View.INVISIBLE);
                    mRightButton.setVisibility(View.INVISIBLE);
                } else {
                    if (mPageNum == position) {
                        mRightButton.setVisibility(View.INVISIBLE);
                    } else {
                        mRightButton.setVisibility(View.VISIBLE);
                    }

                    if (position == 0) {
                        mLeftButton.setVisibility(View.INVISIBLE);
                    } else {
                        mLeftButton.setVisibility(View.VISIBLE);
                    }

                }
                // Each newly selected page is rebound, which also updates the page counter and the
                // arrow visibility.
                setData(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // block key events while the pager is settling
                if (state == 2) {
                    mReturnKeyEvent = true;

                } else if (state == 0) {
                    mReturnKeyEvent = false;

                }

            }
        });

    }

    @Override
    public void onResume() {
        // Reloading on every resume means a visit to the player and back shows the updated
        // history.
        setFirstHistoryPageData();
        Logger.e(TAG, "OnResume");
        super.onResume();
    }

    private void loading() {
        // Blocking keys here keeps item listeners from acting on views that are about to be
        // rebuilt.
        mReturnKeyEvent = true;
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(View.VISIBLE);

    }

    private void loadingFinish() {
        mReturnKeyEvent = false;
        if (mLoadingLayout != null)
            mLoadingLayout.setVisibility(View.INVISIBLE);

    }

    private void setFirstHistoryPageData() {

        // The empty image is hidden up front so it doesn't linger while a reload is in progress.
        mEmptyImage.setVisibility(View.GONE);
        loading();
        // isRightMost is reset so a stale value can't block the right key before an item gains
        // focus again.
        isRightMost = false;
        playHistoryService
                .getAllPlayHistory(new PlayHistoryService.PlayHistoryListener() {

                    @Override
                    public void onSuccess(PlayHistory[] histroy) {
                        Youku.playHistory = histroy;
                        mViewLists.clear();
                        // An empty result removes all pages, shows 0/0 and the empty image, and
                        // hands focus to the clear button.
                        if (Youku.playHistory.length == 0) {
                            viewPager.removeAllViews();
                            if (mViewPagerAdapter != null)
                                mViewPagerAdapter.notifyDataSetChanged();
                            tvCurrentPageNo.setText("" + "0" + "/" + "0");
                            mEmptyImage.setVisibility(View.VISIBLE);
                            mLeftButton.setVisibility(View.INVISIBLE);
                            mRightButton.setVisibility(View.INVISIBLE);
                            btnClear.requestFocus();
                            // keep the focus on the clear button while the list is empty
                            btnClear.setNextFocusLeftId(R.id.btnClear);
                            btnClear.setNextFocusDownId(R.id.btnClear);

                            loadingFinish();
                        } else {
                            mEmptyImage.setVisibility(View.GONE);
                            btnClear.setNextFocusLeftId(R.id.btnRequestLogin);
                            btnClear.setNextFocusDownId(R.id.pager);
                            // Ceiling division example: 13 entries with a page size of 6 give 13/6
                            // = 2, plus 1 because 13 % 6 = 1, so 3 pages.
                            mPageNum = (Youku.playHistory.length / mPageSize)
                                    + (Youku.playHistory.length % mPageSize == 0 ? 0
                                            : 1);
                            // The slots start as null; setData skips a page until its slot holds a
                            // view group.
                            for (int i = 0; i < mPageNum; i++) {
                                mViewLists.add(null);
                            }
                            mViewPagerAdapter = new HistoryViewPagerAdapter(
                                    HistoryActivity.this, mViewLists,
                                    R.layout.history_with_pager_item);
                            viewPager.setAdapter(mViewPagerAdapter);
                            // Deferred with post so it runs after this callback returns, giving
                            // the pager a chance to build its pages first. A failure while walking
                            // the views is caught and printed.
                            viewPager.post(new Runnable() {
                                public void run() {
                                    try {
                                        loadingFinish();

                                        // This converts the global focus index to a page and a
                                        // slot. For example, focusPoint 8 with a page size of 6
                                        // gives page 1 and slot 2, the third item on the second
                                        // page.
                                        int dex = focusPoint / mPageSize;
                                        int dex2 = focusPoint % mPageSize;
                                        if (viewPager != null)
                                            viewPager.setCurrentItem(dex);
                                        if (mViewLists != null
                                                && mViewLists.size() > 0
                                                && dex < mViewLists.size()) {
                                            ViewGroup viewGroup = mViewLists
                                                    .get(dex);
                                            ViewGroup viewGroup0 = (ViewGroup) viewGroup
                                                    .getChildAt(dex2);
                                            ViewGroup viewGroup1 = (ViewGroup) viewGroup0
                                                    .getChildAt(0);
                                            // The focus goes to the first child of the item's
                                            // first child, the same image view that setData wires
                                            // up as the clickable item.
                                            viewGroup1.getChildAt(0)
                                                    .requestFocus();
                                            setData(dex);
                                            focusPoint = 0;
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                        // This runs on both branches. In the non-empty case it lifts the loading
                        // overlay before the posted focus step runs.
                        loadingFinish();
                    }

                    @Override
                    public void onFail() {
                        loadingFinish();
                        // The retry and cancel actions of this dialog lead back to
                        // onClickDialogRetry and onClickDialogCancel.
                        showNoNetworkCancelDialog();
                    }

                });
    }

    /**
     * Binds the page at currentpage from Youku.playHistory into the item views of its group. Items
     * are found only by child position: slot, then child 0 (image holder), 1 (title), 2 (episode),
     * 3 (time row) and 4 (progress).
     */
    private void setData(int currentpage) {
        if (mViewLists != null && tvCurrentPageNo != null) {

            tvCurrentPageNo.setText("" + (currentpage + 1) + "/" + mPageNum);
            // countNum is the index of the last filled slot on this page. It starts as a full page
            // and is reduced only on the last page.
            int countNum = mPageSize - 1;
            ViewGroup pageGroup = (ViewGroup) mViewLists.get(currentpage);
            if (pageGroup != null) {

                if (currentpage == 0) {

                    mLeftButton.setVisibility(View.INVISIBLE);
                }

                if (currentpage == (mPageNum - 1)) {
                    // Example with 13 entries and a page size of 6: the last page gets (13 - 1) %
                    // 6 = 0, so only slot 0 is filled. The loop below hides slots 5 down to 1.
                    countNum = (Youku.playHistory.length - 1) % mPageSize;
                    if (countNum < mPageSize - 1) {
                        for (int i = mPageSize; i > countNum + 1; i--) {
                            View v = pageGroup.getChildAt(i - 1);
                            if (v != null) {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // With a single item on the last page, that item is the last entry, so the
                    // right key is blocked at once.
                    if (countNum == 0) {
                        isRightMost = true;
                    } else {
                        isRightMost = false;
                    }
                    mRightButton.setVisibility(View.INVISIBLE);

                } else {
                    mRightButton.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i <= countNum; i++) {
                    ViewGroup node = (ViewGroup) pageGroup.getChildAt(i);
                    View node0 = node.getChildAt(0);
                    ViewGroup node00 = (ViewGroup) node0;
                    NetworkImageView picNetworkImageView = (NetworkImageView) node00
                            .getChildAt(0);
                    // The listeners are attached again on every bind. That is harmless, since each
                    // setter replaces the previous listener.
                    picNetworkImageView.setOnClickListener(this);
                    picNetworkImageView.setOnFocusChangeListener(this);
                    picNetworkImageView
                            .setOnKeyListener(new View.OnKeyListener() {

                                @Override
                                public boolean onKey(View v, int keyCode,
                                        KeyEvent event) {
                                    // While keys are not blocked, only D-pad right is examined. It
                                    // is consumed when isRightMost is true, and every other key
                                    // passes through to normal focus handling.
                                    if (!mReturnKeyEvent) {
                                        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                            Logger.e(TAG, "isRightMost = "
                                                    + isRightMost);
                                            return isRightMost;
                                        }
                                        return false;
                                    }
                                    // swallow keys while loading or paging
                                    return true;
                                }
                            });

                    MarqueeTextView titleTextView = (MarqueeTextView) ((ViewGroup) pageGroup
                            .getChildAt(i)).getChildAt(1);
                    TextView episodeTextView = (TextView) ((ViewGroup) pageGroup
                            .getChildAt(i)).getChildAt(2);
                    ViewGroup playTimeLayout = (ViewGroup) ((ViewGroup) pageGroup
                            .getChildAt(i)).getChildAt(3);
                    TextView episodeTimeTextView = (TextView) playTimeLayout
                            .getChildAt(1);
                    TextView episodeTypeTextView = (TextView) playTimeLayout
                            .getChildAt(0);
                    ProgressBar progressBar = (ProgressBar) ((ViewGroup) pageGroup
                            .getChildAt(i)).getChildAt(4);

                    // The global history index is mPageSize * currentpage + i. It is stored as the
                    // entry's id, and onFocusChange and the clear button's down key later turn it
                    // back into a page and a slot.
                    PlayHistory history = Youku.playHistory[(mPageSize
                            * currentpage + i)];
                    history.setId(mPageSize * currentpage + i);

                    picNetworkImageView.setFadIn(false);
                    picNetworkImageView.setImageUrl(history.getImg(),
                            picNetworkImageView.getWidth(),
                            picNetworkImageView.getHeight());

                    // The entry is tagged on the image so onClick and onFocusChange can get it
                    // back from the view alone.
                    picNetworkImageView.setTag(R.id.history_item_tag, history);
                    titleTextView.setText(history.getTitle().toString());
                    episodeTimeTextView.setText(" "
                            + PlayHistory.formatTime(history.getPoint()));
                    int duration = history.getDuration();
                    // The progress is a whole-number percentage. For example, a point of 30 with a
                    // duration of 120 gives 30*100/120 = 25. A duration of 0 or less shows 0 to
                    // avoid dividing by zero.
                    if (duration > 0) {
                        progressBar.setProgress(history.getPoint() * 100
                                / duration);
                    } else {
                        progressBar.setProgress(0);
                    }

                    // An entry whose point equals its duration is labelled as watched to the end.
                    // Otherwise the label is left as it is.
                    if (history.getDuration() == history.getPoint()) {
                        episodeTypeTextView.setText(Youku
                                .getStr(R.string.watch_over));
                    }

                    // A null or empty videoinfo hides the episode line but keeps its space,
                    // because INVISIBLE still takes up layout.
                    if (history.getVideoinfo() == null
                            || "".equals(history.getVideoinfo())) {
                        episodeTextView.setVisibility(View.INVISIBLE);
                    } else {
                        episodeTextView.setVisibility(View.VISIBLE);
                        episodeTextView.setText(history.getVideoinfo()
                                .toString());
                    }
                    // Once the initial focus has been consumed, so focusPoint is 0, the first
                    // item's title is shown highlighted and scrolling.
                    if (focusPoint == 0 && i == 0) {
                        titleTextView.setMarquee(true);
                        titleTextView.setTextColor(Color
                                .parseColor(TEXT_COLOR_SELECTED));

                    }

                }
                // The arrow buttons get click handlers only on this device model, and they are
                // rebound on each bind to the page just shown.
                if (Build.MODEL.equals("Philips Tudou PAD")) {

                    setLeftRightClickListener(mPageNum, currentpage);

                }
            }
        }
    }

    private void init() {
        layoutBg = (RelativeLayout) findViewById(R.id.mainframe);
        // The background drawable is cleared again in onDestroy.
        layoutBg.setBackgroundDrawable(BitmapManager
                .getBackgroundDrawable(R.drawable.bg_tudou));
        btnClear = (Button) findViewById(R.id.btnClear);

        btnClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation dialog reports the chosen button id. Only -1 starts the clear,
                // and any other id does nothing.
                DialogManager.showDialog(HistoryActivity.this, DialogManager.DIALOG_CLEAR_PLAYHISTORY,
                        new BaseDialog.ButtonCallback() {
                            @Override
                            public void callback(int id) {
                                switch (id) {
                                case -1:
                                    playHistoryService
                                            .clearPlayHistory(new PlayHistoryService.PlayHistoryListener() {
                                                @Override
                                                public void onSuccess(
                                                        PlayHistory[] obj) {
                                                    // Both outcomes send a HISTORY stats event, show a
                                                    // short toast and reload the list. Success then pins
                                                    // the clear button's left and down focus to itself,
                                                    // as the empty list does.
                                                    HashMap<String, String> map = new HashMap<String, String>();
                                                    map.put("操作", "清除历史记录成功");
                                                    Youku.umengStat(
                                                            HistoryActivity.this,
                                                            "HISTORY", map);
                                                    Toast.makeText(
                                                            HistoryActivity.this,
                                                            "清除成功",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    setFirstHistoryPageData();
                                                    btnClear.setNextFocusLeftId(R.id.btnClear);
                                                    btnClear.setNextFocusDownId(R.id.btnClear);
                                                }

                                                @Override
                                                public void onFail() {
                                                    HashMap<String, String> map = new HashMap<String, String>();
                                                    map.put("操作", "清除历史记录失败");
                                                    Youku.umengStat(
                                                            HistoryActivity.this,
                                                            "HISTORY", map);
                                                    Toast.makeText(
                                                            HistoryActivity.this,
                                                            "清除失败",
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    setFirstHistoryPageData();
                                                }
                                            });
                                    break;
                                default:
                                    break;
                                }
                            }
                        }, -1);

            }
        });
        btnClear.setOnFocusChangeListener(this);
        btnClear.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key 22 is D-pad right and is consumed, so focus stays on the clear button.
                if (keyCode == 22) {
                    btnClear.requestFocus();
                    return true;
                }
                // Key 20 is D-pad down. mFocusView.selectIndex, recorded when an item loses focus,
                // is split into a page and a slot to return to that item's image.
                if (keyCode == 20 && mViewLists != null
                        && mViewLists.size() > 0) {
                    // move down to the item that had the focus last
                    ViewGroup viewGroup = mViewLists.get(mFocusView.selectIndex
                            / mPageSize);
                    ViewGroup viewGroup0 = (ViewGroup) viewGroup
                            .getChildAt(mFocusView.selectIndex % mPageSize);
                    ViewGroup viewGroup1 = (ViewGroup) viewGroup0.getChildAt(0);
                    ImageView imageView0 = (ImageView) viewGroup1.getChildAt(0);
                    imageView0.requestFocus();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.e(TAG, "onDestroyView");

        // The background is dropped before the page list and the static history are cleared, so
        // this activity no longer holds these views or entries. The gc call is only a request to
        // the runtime.
        if (layoutBg != null) {
            layoutBg.setBackgroundDrawable(null);
            layoutBg = null;
        }
        Youku.clearList(mViewLists);
        Youku.playHistory = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Without a connection no entry is opened, and the no-network dialog is shown instead.
        if (Util.hasInternet()) {
            ViewGroup viewGroup = (ViewGroup) v.getParent();
            // The clicked image sits as child 0 of its parent, so this reads the entry tag that
            // setData put on the image itself.
            View viewGroup0 = viewGroup.getChildAt(0);
            PlayHistory history = (PlayHistory) viewGroup0
                    .getTag(R.id.history_item_tag);
            // An entry with paid equal to 1 opens the payment dialog rather than the player.
            if (history != null && history.getPaid() == 1) {
                DialogManager.showDialog(this, DialogManager.DIALOG_USER_PAY, -1);
            } else if (history != null) {
                try {
                    // The page reference and stats event are set up before going to the player.
                    // Any failure there is printed and does not stop playback.
                    TVBaseActivity.PageRef pageRef = new TVBaseActivity.PageRef();
                    pageRef.tag = "HISTORY_VV";
                    setCurPageRef(pageRef);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("点击视频", "播放视频");
                    YoukuTVBaseApplication.umengStat(this, "HISTORY", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Youku.goPlayer(this, history);
            } else {
                Logger.d(TAG, "onClick=== nullll");
            }
        } else {
            showNoNetworkCancelDialog();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only views with the item image id react. Every other view, such as the clear button,
        // falls to the default case.
        switch (v.getId()) {
        case R.id.image:
            PlayHistory playHistory = (PlayHistory) v
                    .getTag(R.id.history_item_tag);
            if (hasFocus) {

                Logger.e(TAG, "playHistory.getId()=" + playHistory.getId() + ";Youku.playHistory.length - 1 ="
                        + (Youku.playHistory.length - 1));
                // An item gains isRightMost only when its stored id equals the last index of the
                // whole history.
                isRightMost = (playHistory != null) & (playHistory.getId() == Youku.playHistory.length - 1);

                Logger.e(TAG, "set isRightMost = " + isRightMost);
                // Two levels up from the image is the item group, whose child 1 is the title that
                // gets highlighted on focus.
                ViewGroup pv = (ViewGroup) v.getParent().getParent();
                MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
                tv.setMarquee(true);
                tv.setTextColor(Color.parseColor(TEXT_COLOR_SELECTED));
            } else {
                // Losing focus records the view and its global index, which is what the clear
                // button's down key uses to return here.
                mFocusView.focusView = v;
                mFocusView.selectIndex = playHistory.getId();
                ViewGroup pv = (ViewGroup) v.getParent().getParent();
                MarqueeTextView tv = (MarqueeTextView) pv.getChildAt(1);
                tv.setMarquee(false);
                tv.setTextColor(Color.parseColor(TEXT_COLOR_NORMAL));
                isRightMost = false;
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onClickDialogRetry() {
        // Retrying after a failed load simply repeats the whole load, with its loading overlay and
        // focus handling.
        setFirstHistoryPageData();
    }

    @Override
    public void onClickDialogCancel() {
        finish();
    }

    /**
     * The handlers capture total and index when they are bound, so each setData call rebinds them
     * for the page just shown.
     */
    public void setLeftRightClickListener(final int total, final int index) {
        mLeftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.d(TAG, "click left button");
                // The left button moves back one page with animation only when the captured page
                // is not the first.
                if (index >= 1) {
                    viewPager.setCurrentItem(index - 1, true);
                }
            }
        });

        mRightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Logger.d(TAG, "click right button");
                // The right button moves forward one page with animation when the captured index
                // is below total. The resulting page change then calls setData again through the
                // page listener.
                if (index < total) {
                    viewPager.setCurrentItem(index + 1, true);
                }
            }
        });
    }
}
