/*
 * Runs the home screen of a TV app: a vertical pager of channel pages with a tab indicator on its
 * left, and a top bar of four buttons whose text labels expand when one of them gets focus. Focus
 * moves between the three areas through focus listeners and dispatchKeyEvent. In dispatchKeyEvent,
 * pressing center on a tab injects a right key, Back inside the pager returns to the tabs, and
 * Back elsewhere exits only on a second press within five seconds. Channel data loads as a chain:
 * a recommend request, then a body request, then a handler message that requests the next tag,
 * with for_j and tagSize as the shared counters. onResume binds a multi-screen service, and
 * globalModel carries out the remote commands that service sends.
 */
package com.eltevel.tv.main;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalFocusChangeListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest.IHttpRequestCallBack;
import com.baseproject.utils.Logger;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.main.PagerHelper.PageListenerDispatcher;
import com.eltevel.tv.main.PagerHelper.PagerSelectListener;
import com.eltevel.tv.stubs.impl.CallLoginDialogStubImpl;
import com.eltevel.tv.stubs.impl.SwitchMultiScreenStubImpl;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.activity.MultiScreenActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.util.YoukuMSGlobalUtil;
import com.eltevel.vo.HomeFirstTags.TagItem;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.focuslayer.FocusUtil;
import com.youku.lib.http.URLContainer;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.youkumultiscreen.GlobalCommandType;
import com.youku.lib.youkumultiscreen.TVActivityHelper;
import com.youku.multiscreensdk.tvserver.aidl.IModel;
import com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService;
import com.youku.player.MultisreenService;
import com.youku.tv.settings.SettingsActivity;
import com.youku.tv.settings.fragment.OptionsFragment;
import com.youku.tv.settings.fragment.PropertiesFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements PageListenerDispatcher {
    private static final String TAG = "MainActivity";

    public static final String APP_GET_CHANNEL_DATA_PREF = "com.eltevel.tv.update_channel_preferences";
    public static final String KEY_UPDATE_CHANNEL_DATA_TIME = "get_channel_data_time";

    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
     */
    public final long TIME_BLANK = 2 * 60 * 60 * 1000L;

    private View mTitleBar;

    private VerticalViewPager mViewPager;

    private ViewPageIndicator mIndicator;

    private TextView mTextViewSearch;

    private TextView mTextViewHistory;

    private TextView mTextViewSettings;

    private TextView mTextViewMulti;

    View multiScreenLayout;

    private LinearLayout mSearchParent;

    private LinearLayout mHistroyParent;

    private LinearLayout mSettingsParent;

    private LinearLayout mMultiParent;

    private TextView mLineSearch;

    private TextView mLineHistory;

    private TextView mLineSetting;

    private TextView mLineMulti;

    private boolean blockingKeyEvent = false;

    private ArrayList<PagerSelectListener> pagerLisenterList = new ArrayList<PagerHelper.PagerSelectListener>();

    private HomePagerIndicatorAdapter mPagerAdapter;

    private ChannelRecommend mChannelRecommend;

    private ChannelBody mChannelBody;

    private int for_j = 1;

    private int tagSize;

    private Context mContext;

    private final int MSG_GET_HOME_TAGS_SUCCEED = 1;

    private final int MSG_GET_CHANNEL_DATA = 2;

    private final int MSG_INDICATOR_FOCUSECHANGE = 3;

    private final int REFRESH_INDICATOR = 4;

    /**
     * Created in a field initializer while the activity is constructed on the main thread, so
     * messages from the network callbacks are handled on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GET_HOME_TAGS_SUCCEED:
                    // tagSize is fixed when this first message arrives, and arg1 chooses the tag
                    // the loading chain starts from.
                    tagSize = Youku.mHomeTags.homeTags.size();
                    excuteChannelRecommend(Youku.mHomeTags.homeTags.get(msg.arg1).id);
                    break;
                case MSG_GET_CHANNEL_DATA:
                    int homeTags_index = msg.arg1;
                    Logger.i("devlog_resume", "homeTags_index :" + homeTags_index);
                    // for_j starts at 1 and each finished channel raises it before sending, so the
                    // requested indices run 2, 3, 4 and so on; with 5 tags the chain requests 2, 3
                    // and 4, then index 5 fails this test and loading stops.
                    if (homeTags_index < tagSize) {
                        Logger.i("devlog_resume", "for_j is:" + for_j);
                        Logger.i("devlog_resume", "id:----------------:"
                                + Youku.mHomeTags.homeTags.get(homeTags_index).id);
                        excuteChannelRecommend(Youku.mHomeTags.homeTags.get(homeTags_index).id);
                    }
                    break;
                case REFRESH_INDICATOR:
                    // Clearing the pager's focus first lets the indicator take focus away from a
                    // page.
                    mViewPager.clearFocus();
                    mIndicator.requestFocus();
                break;
            }
        };
    };

    /**
     * Static, so getTopBar returns the top bar of the most recently created MainActivity.
     */
    private static View titlebar;

    /**
     * True whenever the pager's scroll state is anything other than idle; set in
     * onPageScrollStateChanged.
     */
    private boolean isPageScrolling = false;

    /**
     * Starts true and nothing here sets it back to false, so every return to idle pushes the
     * indicator's focus state to the adapter.
     */
    private boolean needCheckIndicatorFocusLater = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置界面
        setContentView(R.layout.activity_home_viewpager);
        // Kept for topBarItemIndention, which reads the expanded label width from these resources.
        mContext = this;

        init();
    }

    private void init() {
        mTitleBar = findViewById(R.id.top_bar);
        // Looked up here because showMultiscreenByState in onResume and showTip both use it, and
        // onResume runs after onCreate.
        tvMultiscreeen_tips = (TextView)findViewById(R.id.tv_multiscreeen_tips);

        titlebar = mTitleBar;

        mTextViewSearch = (TextView) mTitleBar.findViewById(R.id.textview_search);// 搜索
        mTextViewHistory = (TextView) mTitleBar.findViewById(R.id.textview_history);// 历史记录
        mTextViewSettings = (TextView) mTitleBar.findViewById(R.id.textview_setting);// 设置
        mTextViewMulti = (TextView)mTitleBar.findViewById(R.id.textview_multi);// 多屏
        multiScreenLayout = mTitleBar.findViewById(R.id.multi_pp);

        mLineSearch = (TextView) mTitleBar.findViewById(R.id.line_search);
        mLineHistory = (TextView) mTitleBar.findViewById(R.id.line_history);
        mLineSetting = (TextView) mTitleBar.findViewById(R.id.line_setting);
        mLineMulti = (TextView) mTitleBar.findViewById(R.id.line_multi);

        mSearchParent = (LinearLayout) mTitleBar.findViewById(R.id.search_parent);
        mHistroyParent = (LinearLayout) mTitleBar.findViewById(R.id.history_parent);
        mSettingsParent = (LinearLayout) mTitleBar.findViewById(R.id.setting_parent);
        mMultiParent = (LinearLayout) mTitleBar.findViewById(R.id.multi_parent);

        ImageButton search = (ImageButton) mTitleBar.findViewById(R.id.search);
        // Each of the four top bar buttons gets the same listener. Focus switches its label colour
        // and shows its underline, and if the labels are collapsed it expands all of them
        // together.
        search.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewSearch
                        .setTextColor(hasFocus ? getResources().getColor(
                                R.color.top_bar_item_focus_color) : getResources().getColor(
                                R.color.top_bar_item_normal_color));

                mLineSearch
                        .setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                // Only expands. Collapsing happens in the global focus listener when focus leaves
                // the top bar items.
                if (mTextViewSearch.getVisibility() != View.VISIBLE && hasFocus) {
                    topBarItemIndention(true);
                }
            }
        });
        search.setOnClickListener(searchListener);

        multiscreen = (ImageButton)mTitleBar.findViewById(R.id.multiscreen);
        multiscreen.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewMulti
                        .setTextColor(hasFocus ? getResources().getColor(
                                R.color.top_bar_item_focus_color) : getResources().getColor(
                                R.color.top_bar_item_normal_color));

                mLineMulti
                        .setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                if (mTextViewMulti.getVisibility() != View.VISIBLE && hasFocus) {
                    topBarItemIndention(true);
                }
            }
        });
        multiscreen.setOnClickListener(multiClickListener);

        history = (ImageButton) mTitleBar.findViewById(R.id.history);
        history.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewHistory
                        .setTextColor(hasFocus ? getResources().getColor(
                                R.color.top_bar_item_focus_color) : getResources().getColor(
                                R.color.top_bar_item_normal_color));
                mLineHistory
                        .setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                if (mTextViewHistory.getVisibility() != View.VISIBLE && hasFocus) {
                    topBarItemIndention(true);
                }
            }
        });
        history.setOnClickListener(historyListener);

        setting = (ImageButton) mTitleBar.findViewById(R.id.setting);
        setting.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mTextViewSettings
                        .setTextColor(hasFocus ? getResources().getColor(
                                R.color.top_bar_item_focus_color) : getResources().getColor(
                                R.color.top_bar_item_normal_color));
                mLineSetting
                        .setVisibility(hasFocus ? View.VISIBLE : View.GONE);

                if (mTextViewSettings.getVisibility() != View.VISIBLE && hasFocus) {
                    topBarItemIndention(true);
                }
            }
        });
        setting.setOnClickListener(settingListener);

        mViewPager = (VerticalViewPager) findViewById(R.id.vp_homepager);
        mIndicator = (ViewPageIndicator) findViewById(R.id.vpi_indicator);

        mPagerAdapter = new HomePagerIndicatorAdapter(getSupportFragmentManager(), this);

        mTitleBar.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        // Left from the top bar goes to the tab indicator.
        mTitleBar.setNextFocusLeftId(R.id.vpi_indicator);

        mViewPager.setAdapter(mPagerAdapter);

        // 设置缓存数目，左右两边各保留1个页面的缓存
        mViewPager.setOffscreenPageLimit(1);
        // 设置page与page之间的间隔
        mViewPager.setPageMargin(this.getResources().getDimensionPixelSize(R.dimen.px50));

        mIndicator.setViewPager(mViewPager);

        mIndicator.setTag(FocusUtil.VIEW_ID_MARK_FOCUS_COLLEAGE, 0);
        mIndicator.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
        mIndicator.setNextFocusUpId(R.id.top_bar);
        mIndicator.setNextFocusRightId(R.id.vp_homepager);

        // Runs on every focus change in the window, not only changes inside the indicator, and
        // does two jobs: it collapses the top bar labels and keeps the adapter's indicator focus
        // flag in step.
        mIndicator.getViewTreeObserver().addOnGlobalFocusChangeListener(
                new OnGlobalFocusChangeListener() {

                    @Override
                    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                        boolean focused = mIndicator.hasFocus();
                        Logger.d(TAG, "oldFocus?" + oldFocus + "newFocus?" + newFocus
                                + " mIndicator:" + focused);
                        // Only views that carry a tag count here. A focused view with no tag
                        // leaves the labels as they are, while a tagged view other than
                        // "top_bar_item" collapses them if they are showing.
                        if (newFocus != null && newFocus.getTag() != null) {
                            if (!newFocus.getTag().equals("top_bar_item")
                                    && mTextViewSearch.getVisibility() == View.VISIBLE) {
                                topBarItemIndention(false);
                            }
                        }
                        // Updates the adapter only when its flag differs from real focus. During a
                        // scroll or a pending tab selection the update waits until
                        // onPageScrollStateChanged reaches idle.
                        if (focused != mPagerAdapter.isIndicatorFocused()) {
                            if (isPageScrolling || mIndicator.waitingSelected()) {
                                needCheckIndicatorFocusLater = true;
                            } else {
                                mPagerAdapter.setIndicatorFocused(MainActivity.this,
                                        mIndicator.hasFocus());
                            }
                        }

                    }
                });
        mViewPager.setNextFocusDownId(FocusUtil.VIEW_ID_MY_SELF);
        mViewPager.setNextFocusUpId(R.id.top_bar);
        mViewPager.setNextFocusLeftId(R.id.vpi_indicator);

        // The pager itself takes focus only when none of its page views will.
        mViewPager.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                Logger.d(TAG, "onPageSelected:" + arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Every state other than SCROLL_STATE_IDLE counts as scrolling, so registered page
                // listeners hear of a page change only once movement has settled.
                isPageScrolling = (arg0 != ViewPager.SCROLL_STATE_IDLE);
                if (!isPageScrolling) {
                    dispatchPageSelected(mViewPager.getCurrentItem());
                }
                if (!isPageScrolling && needCheckIndicatorFocusLater) {
                    // Catches up the adapter on the focus state left pending by the global focus
                    // listener.
                    mPagerAdapter.setIndicatorFocused(MainActivity.this, mIndicator.hasFocus());
                }
            }
        });

        // The indicator may have no children yet. In that case no tab receives focus here and the
        // current item isn't set.
        View firstTagChild = mIndicator.getChildAt(0);
        if (firstTagChild != null) {
            firstTagChild.requestFocus();
            mIndicator.setCurrentItem(0);
            // setCurrentItem(0) leaves the first tab unsaved; left from its page comes back to it.
            FocusUtil.saveFocus(firstTagChild);
        }

        // The preference defaults to true, so the multi-screen tip shows on first use. Nothing
        // here writes it back to false.
        isNeedShowMultiscreenTips = Youku.getPreferenceBoolean("is_first_use_multiscreen", true);
        if(isNeedShowMultiscreenTips){
            showTip(getString(R.string.multiscreen_tips));
        }
        // Assigned on every create, so the most recent MainActivity's stubs are the ones in use.
        PropertiesFragment.switchMultiscreen = new SwitchMultiScreenStubImpl();
        OptionsFragment.callLoginDialog = new CallLoginDialogStubImpl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the multi-screen button follows TVAdapter's current answer.
        showMultiscreenByState();
        // Guarded by bindCoreService, so repeated resumes bind only once until
        // unbindYoukuCoreService resets the flag.
        binderYoukuCoreService();

        LoginManager.getInstance().refreshCookie(Youku.COOKIE, null, false);
    }

    /**
     * When the multi-screen button is hidden, right from the settings button points at itself, so
     * focus can't move onto a hidden view; the tip is hidden with it.
     */
    private void showMultiscreenByState() {
        if(TVAdapter.shouldShowMultiscreenSwitch()){
            multiScreenLayout.setVisibility(View.VISIBLE);
            setting.setNextFocusRightId(multiscreen.getId());
        }else{
            multiScreenLayout.setVisibility(View.GONE);
            setting.setNextFocusRightId(setting.getId());
            tvMultiscreeen_tips.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);

        if (!handled) {
            // Only keys the superclass leaves unhandled reach FocusUtil for moving focus within
            // the window.
            handled = FocusUtil.handleFocusKeyEvent(event, this.getWindow());
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private boolean toasted;

    private boolean isNeedShowMultiscreenTips;

    TextView tvMultiscreeen_tips;

    ImageButton setting;

    ImageButton history;

    ImageButton multiscreen;
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Starts true, so every event is consumed while keys are blocked or the indicator is
        // waiting on a top selection.
        boolean result = true;
        if (!blockingKeyEvent && !mIndicator.waitingSelectedTop()) {
            // Center or Enter pressed on a tab becomes a right key press, which moves focus from
            // the tab into its page. Instrumentation's synchronous key sending refuses to run on
            // the main thread, hence the new thread. The original event is consumed and never
            // reaches super.
            if (mIndicator.hasFocus() && event.getAction() == KeyEvent.ACTION_DOWN
                    && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                            || event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                new Thread() {
                    public void run() {
                        Instrumentation inst = new Instrumentation();
                        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DPAD_RIGHT);
                    }
                }.start();
            } else {
                // Back and Escape are acted on at key-up. Key-down events and other key-ups pass
                // on to the superclass.
                if(event.getAction()==KeyEvent.ACTION_UP){
                    if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE){
                        // Escape key-up is reported unhandled and isn't passed to the superclass.
                        return false;
                    }
                    if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                        // Back inside the pager saves the focused page view and returns focus to
                        // the tabs, where a later right move can restore it.
                        if(mViewPager.hasFocus()){
                            FocusUtil.saveFocus(getWindow().getDecorView().findFocus());
                            mIndicator.requestFocus();
                            return true;
                        }else{
                            // The first Back press sets toasted and shows a toast, and a new Timer
                            // clears the flag 5000 ms later on its own thread. A second Back
                            // within those five seconds exits the app and unbinds the service.
                            if(!toasted){
                                toasted = true;
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask(){

                                    @Override
                                    public void run() {
                                        Logger.d(TAG,"清楚按键记录");
                                        toasted = false;
                                    }
                                }, 5000);
                                showToast("再次点击返回将退出土豆", Toast.LENGTH_SHORT);
                                return true;
                            }else{
                                YoukuTVBaseApplication.exit(this);
                                unbindYoukuCoreService();
                                return true;
                            }
                        }
                    }else{
                        // Any other key-up resets the flag, so two Back presses separated by
                        // another key need two more presses to exit.
                        toasted = false;//不是 退出类的按键，取消标记。
                    }
                }
                result = super.dispatchKeyEvent(event);
            }
        } else {
            Logger.d("devlog_why", "blockingKeyEvent:" + blockingKeyEvent
                    + ",mIndicator.waitingSelected()?" + mIndicator.waitingSelectedTop());
        }

        return result;
    }

    @Override
    public void onClickDialogRetry() {
    }

    @Override
    public void onClickDialogCancel() {
    }

    /**
     * First step for one channel: fetch and parse the recommend data, then request the body. On a
     * failed request or an exception no message is sent, so the loading chain stops at this
     * channel.
     */
    private void excuteChannelRecommend(final int channelId) {

        Logger.i("devlog_test", "excuteChannelRecommend");
        HttpRequestManager httpRequestTaskRecommend = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelRecommendData(channelId));
        Logger.i("devlog_test", "URLContainer.getChannelRecommendData() :"
                + URLContainer.getChannelRecommendData(channelId));
        httpRequestTaskRecommend.request(httpIntent, new IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager source) {
                try {
                    Logger.i("devlog_test", "JSON.parseObject");
                    // Held in a field because the body callback pairs it with the body. Requesting
                    // the body only from here keeps the two in order.
                    mChannelRecommend = JSON.parseObject(source.getDataString(),
                            ChannelRecommend.class);
                    excuteChannelBody(channelId);

                } catch (Exception e) {
                    Logger.i("devlog_test", "catch exception");
                }

            }

            @Override
            public void onFailed(String errorMsg) {
                Logger.i("devlog_test", "onFailed");
            }
        });
    }

    private void excuteChannelBody(final int channelId) {
        Logger.i("devlog_test", "excuteChannelBody");
        HttpRequestManager httpRequestTaskBody = new HttpRequestManager();
        HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelBodyData(channelId));
        Logger.i("devlog_test", "URLContainer.getChannelBodyData() :"
                + URLContainer.getChannelBodyData(channelId));
        httpRequestTaskBody.cancel();
        httpRequestTaskBody.request(httpIntent, new IHttpRequestCallBack() {

            @Override
            public void onSuccess(HttpRequestManager source) {
                Logger.i("devlog_test", "excuteChannelBody--onSuccess");
                try {
                    Logger.i("devlog", "channel body json.pares :" + source.getDataString());
                    mChannelBody = JSON.parseObject(source.getDataString(), ChannelBody.class);
                    Logger.i("devlog_test", "step new PojochannelData----ID" + channelId);
                    // Pairs the body with the recommend parsed just before. Keyed by channel id,
                    // so loading a channel again replaces its entry.
                    POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
                    Youku.mChanneldataMap.put(channelId, mPojoChannelData);
                    for_j++;
                    // 直到 把所有分类的数据拉取完毕

                    android.os.Message mMessage = new android.os.Message();
                    // The next tag index, read by the MSG_GET_CHANNEL_DATA branch of the handler
                    // on the main thread.
                    mMessage.arg1 = for_j;
                    mMessage.what = MSG_GET_CHANNEL_DATA;
                    handler.sendMessage(mMessage);

                } catch (Exception e) {
                    Logger.i("devlog_test", "catch channel body json exception:" + e);
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                Logger.i("devlog_test", "onfailed");
            }
        });
    }

    /**
     * Sets the label's final visibility at once and attaches a fade, 0→1 when expanding or 1→0
     * when collapsing. The same animation is returned so the caller can add it to its set.
     */
    private Animation getExpendAnimator(TextView child, int duration, boolean expend) {
        child.clearAnimation();
        AlphaAnimation alpha;
        if (expend) {
            alpha = new AlphaAnimation(0, 1);
        } else {
            alpha = new AlphaAnimation(1, 0);
        }
        alpha.setDuration(duration);
        child.setVisibility(expend ? View.VISIBLE : View.GONE);
        child.setAnimation(alpha);
        return alpha;
    }

    /**
     * Animates the width of all four button parents between 0 and the px80 dimension, with
     * ease-in-out timing. One LayoutParams object, taken from the search parent, is set on each of
     * the four parents so they always share the same width.
     */
    private void doParentAnimation(Context ctx, int duration, boolean expend) {
        ValueAnimator value;
        if (expend) {
            value = ValueAnimator.ofInt(0, ctx.getResources().getDimensionPixelSize(R.dimen.px80));

        } else {
            value = ValueAnimator.ofInt(ctx.getResources().getDimensionPixelSize(R.dimen.px80), 0);
        }
        final LinearLayout.LayoutParams mlp = (android.widget.LinearLayout.LayoutParams) mSearchParent
                .getLayoutParams();

        value.setInterpolator(new AccelerateDecelerateInterpolator());
        value.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mlp.width = (Integer) animation.getAnimatedValue();
                mSearchParent.setLayoutParams(mlp);
                mHistroyParent.setLayoutParams(mlp);
                mSettingsParent.setLayoutParams(mlp);
                mMultiParent.setLayoutParams(mlp);
            }
        });
        value.setDuration(duration);
        value.start();
    }

    // true 展开
    // false 收起
    private void topBarItemIndention(boolean hasFocus) {
        // Fades all four labels over 500 ms while their parents change width over 400 ms. Called
        // with true from the button focus listeners and with false from the global focus listener.
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());

        set.addAnimation(getExpendAnimator(mTextViewSearch, 500, hasFocus));
        set.addAnimation(getExpendAnimator(mTextViewHistory, 500, hasFocus));
        set.addAnimation(getExpendAnimator(mTextViewSettings, 500, hasFocus));
        set.addAnimation(getExpendAnimator(mTextViewMulti, 500, hasFocus));
        doParentAnimation(mContext, 400, hasFocus);
        set.startNow();
    }

    @Override
    public void addPagerListener(PagerSelectListener listener) {
        // Null and duplicate listeners are ignored, so a listener registered twice is still told
        // only once.
        if (listener != null && !pagerLisenterList.contains(listener)) {
            pagerLisenterList.add(listener);
        }
        Logger.d(TAG, "addPagerListener size:" + pagerLisenterList.size());
    }

    @Override
    public void removePagerListener(PagerSelectListener listener) {
        pagerLisenterList.remove(listener);
    }

    @Override
    public void dispatchPageSelected(int selectedPage) {
        // Listeners are called in registration order with the page index the pager shows once
        // scrolling is idle.
        for (PagerSelectListener listener : pagerLisenterList) {
            listener.onPageChanged(selectedPage);
        }
    }

    public static View getTopBar() {
        return titlebar;
    }

    /**
     * Null until the service connects, and null again after it disconnects.
     */
    private IRemoteMultiScreenService remoteMultiScreenService;

    /**
     * Records that a bind was requested, not that the connection is live.
     */
    private boolean bindCoreService = false;

    /**
     * Written when a device connects, with the same text the tip shows.
     */
    private String mConnectDeviceName = null;
    /**
     * 连接协议Service回调
     * 
     */
    private class MultiScreenCoreServiceConnection implements ServiceConnection {


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the command callback first, then sends the home tag list as JSON and the
            // app info. The tag list must already be loaded, or channelsToJson gets whatever
            // Youku.mHomeTags holds.
            remoteMultiScreenService = IRemoteMultiScreenService.Stub.asInterface(service);
            try {
                remoteMultiScreenService
                        .registerGlobalCallback(globalModel);
                List<TagItem> channels = Youku.mHomeTags.homeTags ;
                remoteMultiScreenService.initVideoChannelInfo(YoukuMSGlobalUtil.channelsToJson(channels));
                remoteMultiScreenService.initAppInfo(YoukuMSGlobalUtil.genAppInfo(MainActivity.this.getApplicationContext()));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            try {
                // The service process may already be gone by now; such a RemoteException is only
                // printed and the reference is still cleared.
                remoteMultiScreenService
                        .unregisterGlobalCallback(globalModel);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            remoteMultiScreenService = null;
        }
    }

    private final MultiScreenCoreServiceConnection coreServiceConnection = new MultiScreenCoreServiceConnection();

    private void binderYoukuCoreService() {
        // Binds with BIND_AUTO_CREATE, which starts MultisreenService if it isn't running.
        if (!bindCoreService) {
            Intent service = new Intent(this, MultisreenService.class);
            bindService(service, coreServiceConnection, BIND_AUTO_CREATE);
            bindCoreService = true;
        }
    }

    public void unbindYoukuCoreService() {
        if (bindCoreService) {
            // Any exception from unbinding is swallowed and the flag is cleared anyway, so a later
            // resume binds again.
            try {
                unbindService(coreServiceConnection);
            } catch (Exception e) {
            }
            bindCoreService = false;
        }
    }

    /**
     * 提供GLOBAL命令的执行回调方法
     */
    private final IModel globalModel = new IModel.Stub() {

        // Answers true only when the bundle's "method" string equals the name of one of the
        // GlobalCommandType values; a null bundle or empty method gives false.
        @Override
        public boolean canExcuteCommand(Bundle bundle) throws RemoteException {
            if (bundle != null) {
                String method = bundle.getString("method");
                if (!TextUtils.isEmpty(method)) {
                    GlobalCommandType[] list = GlobalCommandType.values();
                    for (GlobalCommandType name : list) {
                        if (method.equals(name.getName())) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        // An AIDL stub, so calls from another process arrive on a binder thread. That is why
        // handleDeviceNotify posts its UI work with runOnUiThread.
        @Override
        public void excuteCommand(Bundle bundle) throws RemoteException {
            if (bundle != null) {
                String command = bundle.getString("method");
                GlobalCommandType commandType = GlobalCommandType.parseNameToCommandType(command);
                switch (commandType) {
                    case ACT_DEVICE_NOTIFY: {
                        handleDeviceNotify(bundle);
                        break;
                    }
                    case ACT_EXIT_YOUKU: {
                        // Unbinds, closes the activities TVActivityHelper tracks, then kills this
                        // process; nothing after killProcess runs.
                        unbindYoukuCoreService();
                        TVActivityHelper.exitAll();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        break;
                    }
                    case ACT_VOL_DECRE: {
                        YoukuMSGlobalUtil.volumeDown();
                        break;
                    }
                    case ACT_VOL_INCRE: {
                        YoukuMSGlobalUtil.volumeUp();
                        break;
                    }
                    case ACT_VOL_MUTE: {
                        YoukuMSGlobalUtil.volumeMute(true);
                        break;
                    }
                    case ACT_VOL_OPEN: {
                        YoukuMSGlobalUtil.volumeMute(false);
                        break;
                    }
                    // Opens the film library once, if some home tag's type, as a string, equals
                    // mtype; for example, tag type 3 matches mtype "3". cid must parse as an
                    // integer, otherwise Integer.valueOf throws out of this call.
                    case ACT_SWITCH: {
                        String channdleId = bundle.getString("cid");// 切换的频道id
                        String mtype = bundle.getString("mtype");// 切换播放类型
                        String channelName = bundle.getString("cname");// 频道名称
                        Logger.d(TAG,"channdleId="+channdleId+";mtype="+mtype+";channelName="+channelName);
                        List<TagItem> channels = Youku.mHomeTags.homeTags;
                        if(!TextUtils.isEmpty(mtype)){
                            for(TagItem channel : channels){
                                if(channel!=null && String.valueOf(channel.type).equals(mtype)){
                                    // Launches only when the current context is still available.
                                    // The break below leaves the tag loop whether or not an
                                    // activity was started.
                                    if(YoukuUtil.gCurrentContext.get()!=null){
                                    Intent intent = new Intent(YoukuUtil.gCurrentContext.get(),FilmLibraryActivity.class);
                                    intent.putExtra("tag_id", Integer.valueOf(channdleId));
                                    intent.putExtra("tag_type", Integer.valueOf(mtype));
                                    intent.putExtra("my_sqlid", 0);
                                    intent.putExtra("tag_name", channelName);
                                    Youku.startActivity(YoukuUtil.gCurrentContext.get(), intent);
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case ACT_SEARCH: {
                        String keywords = bundle.getString("keyword");
                        // An empty keyword or a missing current context starts nothing. The search
                        // activity is marked as started from voice.
                        if (!TextUtils.isEmpty(keywords) && YoukuUtil.gCurrentContext.get() != null) {
                            Intent intent = new Intent(YoukuUtil.gCurrentContext.get(), SearchActivity.class);
                            intent.putExtra("from", "voice");
                            intent.putExtra("keyword", keywords);
                            Youku.startActivity(YoukuUtil.gCurrentContext.get(), intent);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Turns a device notification into a toast and, for UPDATE, a tip. It runs on the UI thread
     * because binder calls arrive off it.
     */
    private void handleDeviceNotify(Bundle bundle) {
        if (bundle != null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    String notifyType = bundle.getString("notify_type");
                    if (!TextUtils.isEmpty(notifyType)) {
                        if (notifyType.equals("UPDATE")) {
                            // 连接成功
                            String deviceInfo = bundle.getString("device_info");
                            // With no device_info the tip falls back to the generic connected
                            // text; otherwise a device named TV gives 已连接 "TV". The toast shows
                            // the generic text in both cases.
                            if (TextUtils.isEmpty(deviceInfo)) {
                                deviceInfo = getString(R.string.txt_voice_control_tips_connected);
                            } else {
                                deviceInfo = "已连接 \"" + deviceInfo + "\"";
                            }
                            mConnectDeviceName = deviceInfo;
                            showToast(getString(R.string.txt_voice_control_tips_connected), Toast.LENGTH_SHORT);
                            showTip(deviceInfo);
                        } else if (notifyType.equals("CLOSE")) {
                            // 断开连接
                            showToast(getString(R.string.txt_voice_control_tips_disconnected),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the tip for five seconds. An empty string keeps the previous text. Each call posts its
     * own hide, so a hide still pending from an earlier call can cut a newer tip short.
     */
    private void showTip(String strContent){
        tvMultiscreeen_tips.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(strContent)){
           tvMultiscreeen_tips.setText(strContent);
        }
        tvMultiscreeen_tips.postDelayed(new Runnable() {

            @Override
            public void run() {
                tvMultiscreeen_tips.setVisibility(View.GONE);
            }
        }, 5*1000);
    }

    /**
     * Each top bar click listener records a statistics event, then opens its screen through
     * Youku.startActivity.
     */
    OnClickListener settingListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            YoukuTVBaseApplication.umengStat(MainActivity.this,"CLICK_OPT","首页设置");
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            // Fragment index 0 is the one SettingsActivity is asked to show first.
            intent.putExtra("show_fragment_id", 0);
            Youku.startActivity(MainActivity.this, intent);
        }
    };

    OnClickListener historyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            YoukuTVBaseApplication.umengStat(MainActivity.this,"CLICK_OPT","首页个人中心");
            Intent intent = new Intent(MainActivity.this, UserCenterActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }
    };

    OnClickListener searchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            YoukuTVBaseApplication.umengStat(MainActivity.this,"CLICK_OPT","首页搜索");
            Intent intent = new Intent(MainActivity.this, SearchActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }
    };

    OnClickListener multiClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            YoukuTVBaseApplication.umengStat(MainActivity.this,"CLICK_OPT","多屏点击");
            Intent intent = new Intent(MainActivity.this,MultiScreenActivity.class);
            Youku.startActivity(MainActivity.this, intent);
        }
    };
}
