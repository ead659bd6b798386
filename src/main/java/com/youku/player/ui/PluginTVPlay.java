/*
 * Drives the on-screen overlay of a TV video player. It turns player callbacks (prepared, loading,
 * position ticks, seek complete, error, timeout, completion) into changes of the visible layouts
 * and icons, and turns remote keys and taps into seeks, pauses, menus and an exit dialog. Player
 * outcomes go to the activity's handler as PLAYER_* messages, and an optional MediaListener gets
 * position, duration, volume and play-end notices for multiscreen senders. Per-video statistics
 * and end causes build up in fields that initParam resets, and onRealVideoStart must run before
 * position ticks update them. setVisibilityOfView and setIconState post the visibility changes to
 * the UI thread, and destroy nulls views, handler and helpers at the end.
 */
package com.youku.player.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.image.BitmapManager;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.KeyEventListener;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.HourlyChimeListener;
import com.youku.lib.widget.SelectDialog;
import com.youku.lib.widget.TimeView_Simple;
import com.youku.multiscreen.MediaListener;
import com.youku.player.ConfigForPlayer;
import com.youku.player.PlayerAnimationManager;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.Track;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.anim.WatermarkAnimManager;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoAdData;
import com.youku.player.plugin.MediaPlayerDelegate;
import com.youku.player.plugin.PluginOverlay;
import com.youku.player.util.DetailMessage;
import com.youku.player.utils.CommUtil;
import com.youku.player.utils.MessageID_TV;

import java.util.HashMap;

/**
 * Implements HourlyChimeListener so the clock view found in initView can call onHourlyChimeSignal
 * on the hour.
 */
public class PluginTVPlay extends PluginOverlay implements MessageID_TV, DetailMessage,HourlyChimeListener {

	/**
	 * Single click listener shared by the container and the three icon layouts; it is built in
	 * createListener and attached in setListener.
	 */
	private View.OnClickListener mClickListener;
	public BottomBar bottomBar;
	private BottomBar.Observer bottomBarObserver;
	private ImageView img_pause;//播放图标
	private ImageView watermark_iv;
	protected ViewGroup layoutRelated;
	protected RelatedFragment fragmentRelated;
	View containerView;
	
	/**
	 * The constructor casts the activity to this type, so any other activity type fails with
	 * ClassCastException at construction.
	 */
	YoukuTVPlayerActivity mActivity;
	public PlayerSettingDialog dialogSetting;
	private SelectDialog dialogExit;
	private ViewGroup layoutVideoInfo;
	private TextView txtVideoTitle;
	private TextView txtLogoTitle;
	private RelativeLayout layoutLogo;
	private RelativeLayout layoutRetry;
	private RelativeLayout layoutLoading;
	private RelativeLayout layoutPauseForwardBackward;
	public LinearLayout layoutPause;
	private LinearLayout layoutForward;
	private LinearLayout layoutBackward;
	public LinearLayout layoutOnClickPause;
	public LinearLayout layoutOnClickPlay;
	private RelativeLayout layoutBottomBar;
	private ConfigForPlayer configuration;
	/**
	 * True only while playback is paused on behalf of the exit dialog, by keyDown_BACK or by
	 * onLoadedListener; the dialog's cancel paths restart the player only when it is set, then
	 * clear it.
	 */
	private boolean doPause;
	private KeyEventListener mFocusMoveListener;
	/**
	 * The activity's play handler, taken in the constructor; every PLAYER_* message and every
	 * delayed hide or loading runnable goes through it. destroy nulls it and setMHandler can
	 * replace it.
	 */
	private Handler mHandler;
	private PopupWindow popWindow;

	/**
	 * Of these three flags at most one is true at a time; they record which watermark phase was
	 * last applied so each phase sets its drawable or animation only once, and initFlag clears all
	 * three.
	 */
	private boolean flag_watermark_anim = false;//是否在水印动画
	private boolean flag_watermark_img = false;//是否在水印图片
	private boolean flag_watermark_txt = false;//是否在水印文字	

	private ViewGroup watermark_container;
	/**
	 * Supplies show and hide animations to startAnimation, which does nothing while this is null.
	 */
	protected PlayerAnimationManager ManagerAnim;
	private String TAG = "PluginTVPlay";
	public final int maxControllerShowTime = 5000;// 如果控制条等出现无操作超过5秒就自动隐藏
	/**
	 * Zero means no interaction since the last check; bottomBarHide and relatedHide read it to
	 * postpone hiding once and then reset it to zero.
	 */
	public long lastInteractTime = 0;// 上次交互的时间
	/**
	 * Starts at -1, which matches no ICON_* value, so the first setIconState call always takes
	 * effect.
	 */
	private int iconState = -1;
	/**
	 * Values for setIconState; each one picks which of the pause, forward, backward and click
	 * icons are shown inside layoutPauseForwardBackward.
	 */
	public final int ICON_NONE = 0;
	public final int ICON_BACKWARD = 1;
	public final int ICON_PAUSE = 2;
	public final int ICON_FORWARD = 3;
	public final int ICON_CLICK_PAUSE = 4;
	public final int ICON_CLICK_PLAY = 5;
	public final int ICON_NONE_CLICK_PAUSE =6;//空闲状态的Icon_pause
	/**
	 * These one-shot tip flags are set true by initViewState and cleared when their toast is
	 * shown, so each tip appears at most once per initViewState call.
	 */
	private boolean showToastProgress;
	private boolean showToastSkipTail;
	private boolean showToastDpadUpDownSetting;
	private boolean showToastFail2Play1080P;
	/**
	 * Number of consecutive up-key presses after which checkKeycode2ShowSpeed asks the activity to
	 * show the network speed.
	 */
	private final int MAX_KEY_DPAD_TIMES_TO_SHOW_NETWORK_SPEED = 5;
	private int curKeycode = -1;
	/**
	 * Reset to zero by any key other than up, so only an unbroken run of up presses reaches the
	 * threshold.
	 */
	private int continuousTimesOnKeycodeDpadUp = 0;
	private TextView btn_setting;
    private TextView textView2;
    LayoutInflater mLayoutInflater;

    /**
     * Wall-clock start of the current stall period, used to count stalls; zero until the first
     * stall after playback has a position.
     */
    private long beginLoadingCurrentTimeMillis = 0;
    /**
     * Number of stall periods, where stalls less than 5 s after the last counted one are merged
     * into it.
     */
    private long loadingCount = 0;
    /**
     * Raised once for each user change on the seek bar; the setter lets the owner reset or adjust
     * it.
     */
    private int seekCount = 0;
    /**
     * Wall-clock time at which playback is inferred to have begun, computed on the first position
     * tick as now minus the reported position.
     */
    private long beginPlayCurrentTimeMillis = 0;
    private long atlastPlayCurrentTimeMillis = 0;
    /**
     * Seconds between beginPlayCurrentTimeMillis and the latest position tick; it is wall-clock
     * time, so pauses and stalls after the start count too.
     */
    private double playedDuration = 0;
    /**
     * Time of the last error callback; errors within 5 s of the previous one are dropped.
     */
    private long lastErrorCurrentTimeMillis = 0;
    private long lastCompleteCurrentTimeMillis = 0;
    /**
     * Rounded playback position in seconds, updated only after the real video started; zero means
     * no position yet, which keeps onLoadingListener from counting stalls and OnTimeoutListener
     * from reporting a timeout.
     */
    private int currentPositionSeconds = 0;
    /**
     * Once true, position ticks, errors and repeated completions are ignored until initParam or
     * setComplete(false) clears it.
     */
    private boolean isComplete = false;
    private boolean isFirstLoaded = false;
    /**
     * The three endPlay fields describe why playback ended; they start as a user exit and are
     * overwritten by completion, error, timeout, and initParam restores them.
     */
    public String endPlayCause = "用户主动退出";
    public String endPlayStr = "user_exit";
    public String endPlayInfo = "用户主动退出";
    /**
     * These three flags make the airplay, DLNA and history start seeks run at most once per video.
     */
    private boolean isAirplaySeeked = false;
    private boolean isDlnaSeeked = false;
    private boolean isHistorySeeked = false;
    /**
     * Fraction of the real duration played so far, for example 300000 ms into a 600 s video gives
     * 0.5.
     */
    private float played = 0;

    /**
     * Order matters: the container must be inflated and added before initView looks views up,
     * listeners need the views, and the animation manager is created last.
     */
    public PluginTVPlay(YoukuBasePlayerActivity activity, MediaPlayerDelegate mediaPlayerDelegate) {
	super(activity, mediaPlayerDelegate);
	mActivity = (YoukuTVPlayerActivity) activity;
	mHandler = mActivity.getPlayHandler();
	mLayoutInflater = LayoutInflater.from(activity);
	// 添加内容容器
	initContainerView();
	// Added before initView because initView finds several views through the plugin's own
	// findViewById rather than through containerView.
	addView(containerView);
	// 解析XML组装的UI
	initView();
	// 添加各种监听
	createListener();
	// 事件绑定
	setListener();
	ManagerAnim = new PlayerAnimationManager();
    }

    public int getCurrentPositionSeconds() {
	return currentPositionSeconds;
    }

    public boolean isComplete() {
	return isComplete;
    }

    public void setComplete(boolean isComplete) {
	this.isComplete = isComplete;
    }

    public double getPlayedDuration() {
	return playedDuration;
    }

    public void setSeekCount(int seekCount) {
	this.seekCount = seekCount;
    }

    public float getPlayed() {
	return played;
    }

    public int getSeekCount() {
	return seekCount;
    }

    public long getLoadingCount() {
	return loadingCount;
    }

    /**
     * Resets the per-video statistics, seek flags and end-cause strings; the watermark flags,
     * prevSeconds and playedSeconds are reset elsewhere by initFlag and onRealVideoStart.
     */
    public void initParam() {
	isRealVideoStart = false;
	beginLoadingCurrentTimeMillis = 0;
	loadingCount = 0;
	seekCount = 0;
	played = 0;
	beginPlayCurrentTimeMillis = 0;
	atlastPlayCurrentTimeMillis = 0;
	playedDuration = 0;
	lastErrorCurrentTimeMillis = 0;
	currentPositionSeconds = 0;
	lastCompleteCurrentTimeMillis = 0;
	isComplete = false;
	isFirstLoaded = false;
	realDuration = 0;
	endPlayCause = "用户主动退出";
	endPlayInfo = "用户主动退出";
	endPlayStr = "user_exit";
	isAirplaySeeked = false;
	isDlnaSeeked = false;
	isHistorySeeked = false;
    }

    public boolean isRealVideoStart() {
	return isRealVideoStart;
    }

    public void setRealVideoStart(boolean isRealVideoStart) {
	this.isRealVideoStart = isRealVideoStart;
    }

    @Override
    public void onPluginAdded() {
	super.onPluginAdded();
	Logger.d(TAG, "onPluginAdded");
    }


    /**
     * Overridable; any replacement must assign containerView, since the constructor adds it right
     * after this call.
     */
    protected void initContainerView() {
	containerView = mLayoutInflater.inflate(R.layout.player, null);		
    }

    /**
     * Wraps all lookups in one try block, so a missing view stops setup at that point and leaves
     * later fields null; setListener and setVisibilityOfView skip null views.
     */
    private void initView() {		
	try{		
			// On one device model matched by Build.MODEL the tips view is a clickable button that
			// opens the settings dialog; keyDown_MENU does not read its event, so null is passed.
			if (Build.MODEL.equals("Philips Tudou PAD")) {
				btn_setting = (TextView) findViewById(R.id.player_tips_for_pad);
				btn_setting.setVisibility(View.VISIBLE);
				btn_setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						keyDown_MENU(null);
					}
				});
		    } else {
				btn_setting = (TextView) findViewById(R.id.player_tips);
				btn_setting.setVisibility(View.VISIBLE);
		    }
			
			watermark_iv = (ImageView) findViewById(R.id.tudou_watermark);// 水印
			watermark_container = (ViewGroup) findViewById(R.id.tudou_watermark_fl);// 水印
			
			txtLogoTitle = (TextView) containerView.findViewById(R.id.txtLogoTitle);
					
			txtVideoTitle = (TextView) containerView.findViewById(R.id.txtVideoTitle);
			layoutVideoInfo = (ViewGroup) containerView.findViewById(R.id.layout_video_info);
			layoutLogo = (RelativeLayout) containerView.findViewById(R.id.layout_logo);
			layoutLogo.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(R.drawable.bg_tudou));
			layoutRetry = (RelativeLayout) containerView.findViewById(R.id.layout_retry);			
			layoutLoading = (RelativeLayout) containerView.findViewById(R.id.layout_loading);
			layoutPauseForwardBackward = (RelativeLayout) containerView.findViewById(R.id.layout_backward_pause_forward);
			layoutPause = (LinearLayout) containerView.findViewById(R.id.layout_pause);
			layoutForward = (LinearLayout) containerView.findViewById(R.id.layout_forward);
			layoutBackward = (LinearLayout) containerView.findViewById(R.id.layout_backward);
			layoutBottomBar = (RelativeLayout) containerView.findViewById(R.id.layout_bottom_bar);
			// The bottom bar works on layoutBottomBar and posts through the same handler; its
			// observer is attached later in setListener.
			bottomBar = new BottomBar(mActivity, mHandler, layoutBottomBar);
			layoutOnClickPause = (LinearLayout) findViewById(R.id.layout_click_pause);
			layoutOnClickPlay = (LinearLayout) findViewById(R.id.layout_click_play);
			TimeView_Simple timeView = (TimeView_Simple)findViewById(R.id.clock);
			//添加整点鸣叫监听
			timeView.setHourlyChimeListener(this);	
			textView2 = (TextView)findViewById(R.id.textView2);
			img_pause = (ImageView)findViewById(R.id.img_pause);
			// The same device model gets a tap-to-resume label and a play icon on the pause
			// layout, since it is driven by touch instead of a remote.
			if (Build.MODEL.equals("Philips Tudou PAD")) {//为土豆板添加说明
				textView2.setText("已暂停 点击继续播放");
				img_pause.setBackgroundResource(R.drawable.play_play_icon);
	    	}
		}catch(Exception e){
			Logger.e(TAG,"initView e="+e);
		}	
    }
    
    //整点报时提示
    private void showHourlyChimeToast(){
	    LayoutInflater inflater = LayoutInflater.from(getContext());  
	    View toastRoot = inflater.inflate(R.layout.hourly_toast,(ViewGroup)findViewById(R.id.hourlytoast));  
	    TextView toastText = (TextView) toastRoot.findViewById(R.id.toastText);
	    String time_text = YoukuUtil.formatToShortTime(System.currentTimeMillis());
	    toastText.setText(time_text);
	    Toast toastStart = new Toast(getContext());
	    toastStart.setDuration(Toast.LENGTH_LONG);  
	    toastStart.setView(toastRoot);
	    toastStart.setGravity(Gravity.TOP | Gravity.RIGHT, (int) getContext().getResources()  
	            .getDimension(R.dimen.px40),  
	            (int) getContext().getResources().getDimension(R.dimen.px24));  
	    toastStart.show();  
    }

    /**
     * Swallows both Exception and Error raised by dismiss so a failing popup cannot break the
     * caller.
     */
    private void dimissPopWindow() {
	try {
	    if (popWindow != null) {
		popWindow.dismiss();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} catch (Error e) {
	    e.printStackTrace();
	}
    }

    /**
     * Must run before setListener, which attaches the two listeners built here.
     */
    public void createListener() {
	bottomBarObserver = new BottomBar.Observer() {

	    @Override
	    public void onChange(SeekBar seekbar, int progress, boolean fromuser) {
		if (fromuser) {
		    seekCount++;
		    // 快进的时间
		    Logger.d(TAG, "onChange progress:" + seekbar.getProgress()
			+ " " + progress + " " + fromuser);
		    Logger.d(TAG, "onChange duration:" + PlayData.getDuration());
		    int position = seekbar.getProgress();
		    //快进和回退时要考虑广告的时间
		    if(YoukuTVPlayerActivity.switch_Confluence && VideoAdData.isHasPreAD()){
			// Example: progress 60000 with a pre-roll of 15000 ms gives a target of 75000, because
			// in this mode the player's timeline includes the ad time.
			position += VideoAdData.preAD.totalAL_MilliSeconds ;
		    }
		    // A target at or past the total duration is pulled back 10 ms. PLAYER_SEEK_TO carries the
		    // target in arg1.
		    if (position >= PlayData.getDuration()) {
			position = position - 10;
		    }
		    Message msg = Message.obtain();
		    msg.what = PLAYER_SEEK_TO;
		    msg.arg1 = position;
		    mHandler.sendMessage(msg);
		    // Counts as an interaction, so the pending bottomBarHide run postpones hiding by a
		    // full timeout.
		    lastInteractTime = System.currentTimeMillis();
		}
	    }

	    @Override
	    public void onStopTouch(SeekBar seekbar) {
		Logger.d(TAG, "bottomBarObserver onStopTouch");
	    }
	};
	// Dispatches by view identity; both layoutOnClickPlay and layoutPause resume playback through
	// clickIconPlay.
	mClickListener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Logger.d(TAG, "mClickListener onClick v=" + v);
		if (v.equals(containerView)) {
		    Logger.d(TAG, "mClickListener onClick containerView");
		    clickScreen();

		} else if (v.equals(layoutOnClickPause)) {
		    Logger.d(TAG, "mClickListener onClick clickIconPause");
		    clickIconPause();

		} else if (v.equals(layoutOnClickPlay)) {
		    Logger.d(TAG, "mClickListener onClick layoutOnClickPlay");
		    clickIconPlay();

		} else if (v.equals(layoutPause)) {
		    Log.i(TAG,"layoutPause click");
		    clickIconPlay();
		}
	    }
	};
    }

    /**
     * Each view is checked for null because initView may have stopped early after an exception.
     */
    private void setListener() {
	if (bottomBar != null) {
	    bottomBar.addObserver(bottomBarObserver);
	}
	if (containerView != null) {
	    containerView.setOnClickListener(mClickListener);
	}
	if (layoutOnClickPause != null) {
	    layoutOnClickPause.setOnClickListener(mClickListener);
	}
	if (layoutOnClickPlay != null) {
	    layoutOnClickPlay.setOnClickListener(mClickListener);
	}
	if (layoutPause != null) {
	    layoutPause.setOnClickListener(mClickListener);
	}
    }

    // 初始化相关窗口
    public void initRelatedFragment() {
	Logger.d(TAG, "initRelatedFragment fragmentRelated="+fragmentRelated);
	if (null != fragmentRelated) {
	    fragmentRelated.getRelated(); // 重新获取相关视频
	} else if (mActivity != null) {
	    layoutRelated = (ViewGroup) containerView.findViewById(R.id.layout_related);
	    // Only proceeds when the related area exists in the layout, so layouts without it get no
	    // fragment and no focus listener.
	    if (findViewById(R.id.layout_related) != null) {
		if (mActivity.isNotSeriesVideo()) {
		    fragmentRelated = new RelatedFragment_With_Image();
		    layoutRelated.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.px274);
		} else {
		    fragmentRelated = new RelatedFragment();
		    layoutRelated.getLayoutParams().height = mActivity.getResources().getDimensionPixelSize(R.dimen.px120);
		}
		// The transaction is committed asynchronously, so the fragment is attached some time after
		// this method returns.
		mActivity.getSupportFragmentManager().beginTransaction().add(R.id.layout_related, fragmentRelated).commit();
		setFocusMoveListener(fragmentRelated);
	    }
	}
    }

    /**
     * The fragment must implement KeyEventListener; a failed cast is rethrown as
     * ClassCastException with its own message.
     */
    protected void setFocusMoveListener(Fragment fragment) {
	try {
	    mFocusMoveListener = (KeyEventListener) fragment;
	    Logger.d(TAG, "" + mFocusMoveListener);
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new ClassCastException("TabBarFragment must implement FocusMoveListener");
	}
    }

    // ================================播放器回调===================================
    @Override
    public void onBufferingUpdateListener(int percent) {
	Logger.d(TAG, "onBufferingUpdateListener");

    }

    /**
     * Acts on a completion only when the previous one was at least 5 s earlier and isComplete is
     * still false; the timestamp is refreshed even when the call is dropped, so completions
     * arriving less than 5 s apart keep being dropped.
     */
    @Override
    public void onCompletionListener() {
    String errCode = "!!==!! ---###--- onCompletionListener";
    errCode += "  vid: " + (PlayData.getVid() == null ? "" : PlayData.getVid());
    errCode += "   isRealVideoStart:" + isRealVideoStart+" realDuration:"+realDuration+" currentPositionSeconds:"+currentPositionSeconds;
    long currentTimeMillis = System.currentTimeMillis();
    if(isComplete == false && currentTimeMillis - lastCompleteCurrentTimeMillis >= 5000){
	Log.d(TAG, errCode);
	// Set before checking isRealVideoStart, so a completion during an ad still blocks later
	// position ticks and errors until initParam runs.
	isComplete = true;
	  lastCompleteCurrentTimeMillis = System.currentTimeMillis();
	if (isRealVideoStart) {
	     setStateExit();
	    if (mediaListener != null) {
		mediaListener.onPlayEnd();
	    }
	    if (mHandler != null) {
		endPlayCause = "onCompletion";
		endPlayInfo = "播放完成";
		endPlayStr = endPlayCause;
		// Removing before sending leaves at most one PLAYER_COMPLETION in the queue.
		mHandler.removeMessages(PLAYER_COMPLETION);
		mHandler.sendEmptyMessage(PLAYER_COMPLETION);
	    }
	}
    }else{
	lastCompleteCurrentTimeMillis = System.currentTimeMillis();
	Log.e(TAG, errCode+" is canceled");
    }
    }

    /**
     * Runs on the UI thread and does nothing while the related list is visible; otherwise it shows
     * the title strip (except for multiscreen playback) and the bar, then schedules bottomBarHide
     * 5 s later.
     */
    public void showBottomBar() {
	mActivity.runOnUiThread(new Runnable() {
	    public void run() {
		if(isViewVisible(layoutRelated)){
		    return;
		}
		try{
			if (!isBottomBar()) {
			    if (!mActivity.isFromMultiscreenInteractive()) {
				setVisibilityOfView(layoutVideoInfo, View.VISIBLE);				
			    }
			    setVisibilityOfView(layoutBottomBar, View.VISIBLE);
			    showNavigation();
			    // Removing first restarts the 5 s timer instead of stacking several hide runs.
			    mHandler.removeCallbacks(bottomBarHide);
			    mHandler.postDelayed(bottomBarHide, 5000L);
			    Logger.d(TAG, "showBottomBar");
			}
		}catch(Exception e){
			Logger.d(TAG,"showBottomBar e="+e);
		}
	    }
	});
    }

    /**
     * Hides both the title strip and the bar together, and only when the bar is currently visible.
     */
    public void hideBottomBar() {
	mActivity.runOnUiThread(new Runnable() {
	    public void run() {
		try{
			
			if (isBottomBar()) {
			    setVisibilityOfView(layoutVideoInfo, View.GONE);
			    setVisibilityOfView(layoutBottomBar, View.GONE);
			}
		}catch(Exception e){
			Logger.e(TAG,"hideBottomBar",e);
		}
	    }
	});
    }

    /**
     * Hides the bar and title strip when no interaction happened during the timeout; if one did,
     * it reposts itself for the rest of the timeout, measured from that interaction.
     */
    public Runnable bottomBarHide = new Runnable() {
	@Override
	public void run() {
		try{
	    if (lastInteractTime != 0) {
		// Example: an interaction 2000 ms ago reposts with a delay of 5000 - 2000 = 3000 ms;
		// lastInteractTime is then zeroed, so the next run hides unless another key arrives.
		mHandler.postDelayed(this, maxControllerShowTime - (System.currentTimeMillis() - lastInteractTime));
		lastInteractTime = 0;
	    } else {
		hideBottomBar();
		hideNavigation();
		// Removes only the click-to-pause icon, leaving other icon layouts as they are.
		setIconState(ICON_NONE_CLICK_PAUSE);
	    }
		}catch(Exception e){
			Logger.e(TAG,"Runnable bottomBarHide e="+e);
		}
	}
    };

    /**
     * Same postpone-then-hide scheme as bottomBarHide, applied to the related list and title
     * strip.
     */
    private Runnable relatedHide = new Runnable() {
	@Override
	public void run() {
	    try{
		 if (lastInteractTime != 0) {
		     mHandler.postDelayed(this, maxControllerShowTime - (System.currentTimeMillis() - lastInteractTime));
		     lastInteractTime = 0;
		 } else {
		     hideRelated();
		 }
	     }catch(Exception e){
	    	 Logger.e(TAG,"Runnable relatedHide",e);
	     }
	}
    };
    
    /**
     * Starts the related list's auto-hide timer and moves focus into the fragment so remote keys
     * reach it.
     */
    protected void showRelated() {
    	Logger.d(TAG, "showRelated mHandler="+mHandler);
    	if(mHandler!=null){
	    mHandler.removeCallbacks(relatedHide);
	    mHandler.postDelayed(relatedHide, maxControllerShowTime);
    	}
	setVisibilityOfView(layoutRelated, View.VISIBLE);
	setVisibilityOfView(layoutVideoInfo, View.VISIBLE);	
	Logger.d(TAG, "showRelated mRelatedFragment="+fragmentRelated);
	if (fragmentRelated != null){
	    fragmentRelated.setFocus();
	}

    }
    

    protected void hideRelated() {
    	setVisibilityOfView(layoutRelated, View.GONE);
	setVisibilityOfView(layoutVideoInfo, View.GONE);
    }

    /**
     * True only when the bar exists and is VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isBottomBar() {
    	return layoutBottomBar != null && isViewVisible(layoutBottomBar);
    }

    /**
     * Returns the played percentage, or -1 when either the position or the real duration is still
     * zero; example: 588 s of 600 s gives 98.0.
     */
    private float getPlayProgressPer(){
    	long currentTime = currentPositionSeconds;
    	long totalTime = realDuration;
    	float lRet = -1.0f;
    	if( totalTime > 0 && currentTime > 0 )
    	{
    	    lRet = currentTime*100.0f/totalTime;
    	}    	
    	Log.e(TAG, "!!==!! getPlayProgressPer: " + lRet);
    	return lRet;
    }
    /**
     * Filters errors in order: a 5 s debounce, an already completed video, an invalid stream
     * playlist, and a near-end position treated as completion; only errors passing all four are
     * reported and sent as PLAYER_ERROR.
     */
    @Override
    public boolean onErrorListener(int what, int extra) {
    	String errCode ="!!==!! ---###--- onErrorListener "; 
    	errCode += "Duration-CurrentPosition :" +( realDuration - currentPositionSeconds );
    	errCode += " Duration: " + realDuration + " CurrentPosition: "+ currentPositionSeconds;
    	errCode += " vid: " + (PlayData.getVid() == null ? "" : PlayData.getVid());
    	errCode += " what=" + what + " extra=" + extra;
    	long currentTimeMillis = System.currentTimeMillis();
    	// The timestamp is refreshed on dropped errors too, so a steady stream of errors less than
    	// 5 s apart is dropped entirely after the first.
    	if(currentTimeMillis - lastErrorCurrentTimeMillis < 5000){
    		lastErrorCurrentTimeMillis = System.currentTimeMillis();
    		Log.e(TAG, errCode+" is canceled");
    		return true;
    	}else{
    		lastErrorCurrentTimeMillis = System.currentTimeMillis();
    	}
    	if(isComplete ){
    		Log.e(TAG, errCode+" is canceled isComplete : " + isComplete);
    		return true;    	
    	}
    	// When the activity reports an invalid stream playlist the error is dropped here without a
    	// report or message.
    	if (mActivity!=null && !mActivity.isVaildateM3u8()) {
    		Log.e(TAG, errCode+" is canceled isVaildateM3u8 : " + mActivity.isVaildateM3u8());
    		return true;    	
    	}
    	
    	try{
	    	//如果播放进度大于98%或剩余进度小于30s，按正常结束处理，播放下一个
	    	if( getPlayProgressPer() >= 98.0f || (realDuration >0 && currentPositionSeconds >0 && realDuration - currentPositionSeconds <= 30)){		
				Log.e(TAG, errCode+" nearly end so is canceled.");	
				onCompletionListener();
				return true;
	    	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
		Log.d(TAG, errCode);
	
		try {
		    // Reports the error code, a played-time bucket, device model, video id, player type
		    // and quality as a statistics event; a failure here does not stop the error message
		    // below.
		    String playtime_range = getPlayedDurationRange(this.playedDuration);
		    HashMap<String, String> purchase = new HashMap<String, String>();
		    purchase.put("code", what + " " + extra);
		    purchase.put("vv_duration", playtime_range);
		    purchase.put("model", android.os.Build.MODEL);
		    purchase.put("vid", TextUtils.isEmpty(PlayData.getVid()) ? "null":PlayData.getVid());
		    purchase.put("code_duration", what + " " + extra +" " + playtime_range);
		    purchase.put("player_type", Profile_TVPlayer.getPlayerType());
		    purchase.put("code_player", what + " " + extra + " "+ Profile_TVPlayer.getPlayerType());
		    purchase.put("video_quality", PlayData.finalVideoQuality);
		    YoukuTVBaseApplication.umengStat(mActivity, "PLAY_ON_ERROR_INFO3", purchase);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
		if (mHandler != null) {
		    try {
				if (null != mActivity) {
				    // The activity keeps a running error count; it is raised only when a handler
				    // is present to deliver PLAYER_ERROR.
				    mActivity.setOnErrorCount(mActivity.getOnErrorCount() + 1);
				}
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
		    endPlayCause = "onError";
		    endPlayInfo = what + " " + extra;
		    endPlayStr = endPlayCause;
		    mHandler.removeMessages(PLAYER_ERROR);
		    mHandler.sendEmptyMessage(PLAYER_ERROR);
		}
		// Every path of this method returns true.
		return true;
    }

    @Override
    public void OnPreparedListener() {
    Logger.d(TAG, "OnPreparedListener");
    setStatePlay();
    }

    
    /**
     * Re-arms the one-shot tips and shows the logo screen; intended for the start of each video.
     */
    public void initViewState() {
	try {
	    showToastProgress = true;
	    showToastSkipTail = true;
	    showToastDpadUpDownSetting = true;
	    showToastFail2Play1080P = true;
	    initLogoUI();
	} catch (Exception e) {
		Logger.e(TAG,"initViewState::e=="+e);
	}
    }

    /**
     * Shows the logo screen with the title rendered from HTML in grey; multiscreen playback
     * switches to white text and another guide image, and one device model hides the guide.
     */
    public void initLogoUI() {
    mActivity.runOnUiThread(new Runnable() {
	@Override
	public void run() {
	    setVisibilityOfView(layoutLogo, View.VISIBLE);
	    Logger.d(TAG, "initLogoUI title=" + PlayData.getTitle());
	    txtLogoTitle.setText(Html.fromHtml(PlayData.getTitle()));
	    txtLogoTitle.setTextColor(mActivity.getResources().getColor(R.color.color_999999));
	    setVisibilityOfView(txtLogoTitle, View.VISIBLE);
	    if (mActivity != null && mActivity.isFromMultiscreenInteractive()) {
		txtLogoTitle.setTextColor(mActivity.getResources().getColor(R.color.white));
		containerView.findViewById(R.id.imageGuide).setBackgroundResource(R.drawable.play_diagram_dlna);
	    }
		if (Build.MODEL.equals("Philips Tudou PAD")) {
			containerView.findViewById(R.id.imageGuide).setVisibility(View.INVISIBLE);
		}
	}
    });
}
    /**
     * For airplay starts, seeks once to the start position given by the activity, read here as a
     * fraction of the duration.
     */
    private void airplayStartPlaySeek() {
		if (mActivity != null && mActivity.isFromAirplay()) {
			int duration = 0;
			try {
				if (mMediaPlayerDelegate != null) {
					duration = Math.round(mMediaPlayerDelegate.getDuration() / 1000.0f);
				}
			} catch (Exception e) {
				duration = 0;
				e.printStackTrace();
			}
			if (duration <= 0) {
				return;
			}
			try {
				// Example: a 600 s duration and start position 0.25 give 150000 ms, which is past
				// the 10000 ms minimum, so the seek happens; starts within the first 10 s are
				// skipped.
				int seekTo = (int)(duration * mActivity.getStartPosition() * 1000.0f);
				Logger.d(TAG, "isAirplaySeeked, mActivity.getStartPosition() = " + mActivity.getStartPosition() + ", duration = " + duration + ", seekTo = " + seekTo);
				if (seekTo > 10 * 1000) {
					mMediaPlayerDelegate.seekTo(seekTo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * For DLNA starts, seeks to the position the media listener reports in seconds, converted to
     * milliseconds.
     */
    private void dlnaStartPlaySeek() {
		if (mActivity != null && mActivity.isFromDmc()) {
			try {
				int seekTo = 0;
				if (mediaListener != null) {
					seekTo = mediaListener.getStartedPosition()* 1000;  
				}
				Logger.d(TAG, "OnCurrentPositionChangeListener dlnaStartPlaySeek seek to = " + seekTo);
				// The threshold here is 1000 ms, so a started position of 2 s (2000 ms) seeks
				// while 1 s (1000 ms) does not.
				if (seekTo > 10 * 100) {
					mMediaPlayerDelegate.seekTo(seekTo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Called once a seek lands; clears retry and loading and sets ICON_NONE, since 0 equals that
     * constant.
     */
    public void setStateSeekComplete() {
    Logger.d(TAG, "setStateSeekComplete");
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
    setIconState(0);
}
   
    
    @Override
    public void OnSeekCompleteListener() {
    Logger.d(TAG, "OnSeekCompleteListener");
    setStateSeekComplete();
    // The player is restarted after a seek only when a media listener is attached.
    if (mediaListener != null) {
	mMediaPlayerDelegate.start();
    }
    if (mediaListener != null) {
    	mediaListener.onPlay();
    }
    
    if( mActivity != null ){
    	// Any pause-time ad is dismissed, since playback resumes after a seek.
    	mActivity.dismissPauseAD();
    }
    
    }

    @Override
    public void OnVideoSizeChangedListener(int width, int height) {
    Logger.d(TAG, "OnVideoSizeChangedListener");
}

    @Override
    public void OnTimeoutListener() {
    Log.d("player_trace","PluginTVPlay - !!==!! OnTimeoutListener - start");
    Log.d(TAG, "!!==!! OnTimeoutListener");
	// A timeout counts only after playback has a position. Before that, that device model shows a
	// message and leaves the player, through PLAYER_EXIT or finish() if there is no handler.
	if (mMediaPlayerDelegate != null && mHandler != null && currentPositionSeconds > 0) {
	    
	    try {
			if (null != mActivity) {
			    // The activity keeps a running timeout count, raised only for timeouts that occur
			    // once playback has a position.
			    mActivity.setOnTimeoutCount(mActivity.getOnTimeoutCount() + 1);
			}
	    } catch (Exception e1) {
	    	e1.printStackTrace();
	    }

		// Marks the end cause as a playback stall timeout before PLAYER_TIMEOUT is queued.
		endPlayCause = "onTimeout";
		endPlayInfo = "画面卡顿超时";
		endPlayStr = endPlayCause;
		// Removing first leaves at most one PLAYER_TIMEOUT pending.
		mHandler.removeMessages(PLAYER_TIMEOUT);
		mHandler.sendEmptyMessage(PLAYER_TIMEOUT);
	    
	    try {
		// Reports the timeout with a played-time bucket, device model, brand, video id, player
		// type and quality as a statistics event.
		String playtime_range = getPlayedDurationRange(this.playedDuration);
		HashMap<String, String> purchase = new HashMap<String, String>();
		purchase.put("vv_duration", playtime_range);
		purchase.put("model", android.os.Build.MODEL);
		purchase.put("brand", android.os.Build.BRAND);
		purchase.put("vid", TextUtils.isEmpty(PlayData.getVid()) ? "null":PlayData.getVid());
		purchase.put("player_type",  Profile_TVPlayer.getPlayerType());
		purchase.put("video_quality",PlayData.finalVideoQuality);
		YoukuTVBaseApplication.umengStat(mActivity, "PLAY_TIMEOUT_INFO1", purchase);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	} else if(Build.MODEL.equals("Philips Tudou PAD")) {
		//土豆板上提示超时并退出播放
		if (mActivity != null) {
			Log.d("player_trace","mActivity != null --- finish YoukuTVPlayerActivity");
			showToast("土豆君，获取视频数据超时了，网速是个问题呀");
			if (mHandler != null){
				Log.d("player_trace","mActivity != null --- mHandler != null --- finish YoukuTVPlayerActivity");
				mHandler.sendEmptyMessage(PLAYER_EXIT);
			} else {
				Log.d("player_trace","mActivity != null --- mHandler == null --- finish YoukuTVPlayerActivity");
				mActivity.finish();
			}
		} else {
			Log.d("player_trace","mActivity = null");
		}
	}
    
    Log.d("player_trace","PluginTVPlay - !!==!! OnTimeoutListener - end");
    }   
    
    

    @Override
    public void OnCurrentPositionChangeListener(int currentPosition) {
	Logger.d(TAG, "OnCurrentPositionChangeListener currentPosition=" + currentPosition + " seconds=" + currentPosition / 1000 + " isRealVideoStart: " + isRealVideoStart + " isFirstLoaded: " + isFirstLoaded + ", isAirplaySeeked = " + isAirplaySeeked + " isComplete: "+isComplete);
	if(isComplete){
		// While a pre-roll ad is playing for local playback the whole overlay is hidden and the
		// tick is otherwise ignored.
		return;
	}else if(mActivity != null && !mActivity.isFromMultiscreenInteractive() && VideoAdData.isHasPreAD() && mActivity != null && !mActivity.isAdPlayed){
	    //播放前广告时的特殊处理
	    setVisible(false);
	    Logger.e(TAG, "preAd is playing and return!!");
	}else{
	    // The airplay start seek is attempted on the first positive tick only; the flag is set
	    // even when the seek is skipped.
	    if(currentPosition > 0 && !isAirplaySeeked ){
	    	//处理airplay播放start的指令，这里只在start播放时执行一次就够了
			airplayStartPlaySeek();
			isAirplaySeeked = true;
	    }
	    // Same one-shot pattern for DLNA starts.
	    if(currentPosition > 0 && !isDlnaSeeked ){//dlna需要，和airplay投屏播放时的处理方式保持一致
	    	dlnaStartPlaySeek();
	    	isDlnaSeeked = true;
	    }
	    
	    if(currentPosition > 0 && isRealVideoStart){
			// The first positive tick of the real video hides the logo and decides on the
			// watermark through setStateFirstLoaded.
			if (!isFirstLoaded) {
			    isFirstLoaded = true;
			    // 首次加载完成界面设置 方法
			    setStateFirstLoaded();
			}
			if(realDuration > 0){
				// realDuration is in seconds, hence the division of the millisecond position by
				// 1000.
				played = currentPosition/1000.0f / realDuration;
			}
			/**
			 * 在10s左右给出水印 
			 * */
			if (currentPosition / 1000  == 10) {
				if (!flag_watermark_anim) {
				    Logger.d("player_trace","currentPosition = 10s, start watermark animation");
				    WatermarkAnimManager wmam = new WatermarkAnimManager(watermark_container, watermark_iv);
				    wmam.applyRotation(0,
					    0, 90);
				
				    flag_watermark_anim = true;
				    flag_watermark_img = false;
				    flag_watermark_txt = false;
				}
			} 	else if (currentPosition / 1000 < 10) {
				// Before 10 s the image watermark is applied once; after 11 s the text watermark
				// is applied once.
				if (!flag_watermark_img) {
				    Logger.d("player_trace","currentPosition < 10s, show image watermark");
				    watermark_iv.setImageResource(R.drawable.watermark_img);
				    flag_watermark_anim = false;
				    flag_watermark_img = true;
				    flag_watermark_txt = false;
				}
			} else {
				if (!flag_watermark_txt) {
				    Logger.d("player_trace","currentPosition > 10s, show text watermark");
				    watermark_iv.setImageResource(R.drawable.watermark_txt);
				    flag_watermark_anim = false;
				    flag_watermark_img = false;
				    flag_watermark_txt = true;
				}
			}
	    }
	    // Positions of 0 ms are skipped here, so nothing below runs until the player reports real
	    // progress.
	    if (currentPosition >= 1) {
			if (isRealVideoStart) {
			    // Rounded, so 2499 ms gives 2 s and 2500 ms gives 3 s.
			    currentPositionSeconds = Math.round(currentPosition / 1000.0f);
			    // Only effective until a positive duration has been stored.
			    updateRealDuration();			
			    if (mHandler != null) {
			    	// Removing the pending message first keeps only the latest position in the
			    	// handler queue.
			    	mHandler.removeMessages(PLAYER_CURRENT_POSITION);				
					Message msg = Message.obtain();
					msg.what = PLAYER_CURRENT_POSITION;
					msg.arg1 = currentPosition;
					mHandler.sendMessage(msg);
			    }
				// When the ad is part of the player's timeline, the history seek runs once here,
				// on the first real tick.
				if(YoukuTVPlayerActivity.switch_Confluence && VideoAdData.isHasPreAD() && !isHistorySeeked){
				    isHistorySeeked = true;
				    seekToPlayHistory();
				}
			    // toast进度条
			    if (!mActivity.isFromMultiscreenInteractive()) {
					// Both tips are one-shot and skipped for multiscreen playback.
					toastProgress();					
					toastDpadUpDownSetting();
			    }
			    // 计算播放时间范围
			    long current = System.currentTimeMillis();
			    // The first tick fixes the inferred start; example: position 3000 ms seen at time
			    // T gives a start of T - 3000.
			    if (currentPosition > 0 && beginPlayCurrentTimeMillis == 0) {
				beginPlayCurrentTimeMillis = current - currentPosition;
			    }
			    if (beginPlayCurrentTimeMillis > 0) {
				atlastPlayCurrentTimeMillis = current;
			    }
			    if (beginPlayCurrentTimeMillis > 0 && atlastPlayCurrentTimeMillis > 0) {
				// Continuing the example, a tick at T + 60000 gives playedDuration = 63000 / 1000
				// = 63 s.
				playedDuration = (atlastPlayCurrentTimeMillis - beginPlayCurrentTimeMillis)/1000.0f;
			    }		
			}
		if (mediaListener != null && isRealVideoStart) {
	
		    int current = Math.round(currentPosition / 1000.0f);
		    // The listener is told about each new whole second only once, even though ticks arrive
		    // more often.
		    if (current != prevSeconds) {
			if (current % 1 == 0) {
			    // 发送播放时间改变事件
			    mediaListener.onPositionChange(current);
			}
			// playedSeconds cycles through 1 to 29 and back to 0, so onPlayStart fires on the 1st
			// and 3rd second change of every 30.
			playedSeconds++;
			if (playedSeconds == 30) {
			    playedSeconds = 0;
			}
			if (playedSeconds == 1 || playedSeconds == 3) {
			    mediaListener.onPlayStart();
			}
		    }
		    prevSeconds = current;
		}
      }
    }
    }
    /**
     * 	1、专门用于初始化和切换视频时时重新设置状态
     */
    private void initFlag(){
    	Logger.d("player_trace","init flag and watermark when switch vedio");
		// Clearing all three makes the next position tick reapply the drawable for the current
		// watermark phase.
		flag_watermark_anim = false;
		flag_watermark_img = false;
		flag_watermark_txt = false;
    }
	/**
	 * Ignored while a remote-key seek is in progress, so the key-driven bar position is not
	 * overwritten by player progress.
	 */
	public void updatePosition(int pos) {
	if (!seekState.isSeeking()) {
	    PlayData.setProgress(pos);
	    try{
		bottomBar.setPlayProgress(pos);
	    }catch(Exception e){
	    	Logger.e(TAG,"updatePosition:::"+e);
	    }
	}
    }

    @Override
    public void onLoadedListener() {
    if (mHandler != null) {
	mHandler.removeCallbacks(showStateLoading);
    }

    Logger.d(TAG, "### onLoadedListener :   isRealVideoStart:" + isRealVideoStart);
    setStateLoaded();

    // If the exit dialog is open when loading completes, playback is paused again and doPause lets
    // cancel resume it.
    if (dialogExit != null && dialogExit.isShowing()) {

	doPause = true;
	mMediaPlayerDelegate.pause();
	Logger.d(TAG, "播放器加载完成时如果退出对话框出现，则暂停播放");
    }

	}

    /**
     * 2秒后仍在加载时才显示加载进度动画。
     * */
    Runnable showStateLoading = new Runnable() {

	@Override
	public void run() {
	    setStateLoading();
	}
    };

    @Override
	public void onLoadingListener() {
		Logger.d(TAG, "onLoadingListener");
	    if (currentPositionSeconds != 0) {//currentPositionSeconds 不为0时才开始loading，buffer 
			if (mHandler != null) {
				// Every stall posts another instance; removeCallbacks in setStateLoaded removes
				// all pending instances at once.
				mHandler.postDelayed(showStateLoading, 2000);
			}
			// Example: stalls at 0 s, 3 s and 7 s count twice, because the stall at 3 s is within
			// 5 s of the counted one at 0 s.
			if (beginLoadingCurrentTimeMillis == 0) {
				beginLoadingCurrentTimeMillis = System.currentTimeMillis();
				loadingCount++;
			} else {
				if (System.currentTimeMillis() - beginLoadingCurrentTimeMillis > 5000) {
					beginLoadingCurrentTimeMillis = System.currentTimeMillis();
					loadingCount++;
				}
			}
			Logger.d(TAG,"!!!--### loadingCount:"+loadingCount);
	    }
	}
    
    /**
     * Shows only the loading layout and clears the icons.
     */
    public void setStateLoading() {
    Logger.d(TAG, "setStateLoading");
    setIconState(ICON_NONE);
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.VISIBLE);
}

    /**
     * Cancels the delayed loading indicator and hides loading and retry.
     */
    public void setStateLoaded() {
    Logger.d(TAG, "setStateLoaded");
    if(mHandler!=null && showStateLoading != null){
	mHandler.removeCallbacks(showStateLoading);
    }
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
}

    /**
     * 界面处理
     * */
    public void setStateFirstLoaded() {

    if (mActivity != null) {
	mActivity.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		try {
		    isFirstLoaded = true;
		    Logger.d("player_trace","show watermark? " + mActivity.needShowWatermark());
		    if(mActivity != null && mActivity.needShowWatermark()){
			showWatermark();
		    }else{
			hideWatermark();
		    }
		    setVisibilityOfView(layoutLogo, View.GONE);
		    Logger.d(TAG, "!!==!! setStateFirstLoaded");
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});
    }
    }    
    /**
     * Fades the watermark layout in over 500 ms, holding it INVISIBLE when the animation starts
     * and setting VISIBLE when it ends.
     */
    public void showWatermark() {
    Animation alphaAnim = new AlphaAnimation(0, 1);
    alphaAnim.setDuration(500);
    alphaAnim.setAnimationListener(new Animation.AnimationListener() {
	@Override
	public void onAnimationStart(Animation animation) {
	    setVisibilityOfView(findViewById(R.id.layout_watermark), View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    setVisibilityOfView(findViewById(R.id.layout_watermark), View.VISIBLE);
	}
    });
    final View view = findViewById(R.id.layout_watermark);
    view.startAnimation(alphaAnim);
}

    /**
     * INVISIBLE keeps the layout's space, while goneWatermarkWhenExit below uses GONE.
     */
    public void hideWatermark() {
    setVisibilityOfView(findViewById(R.id.layout_watermark), View.INVISIBLE);
}


    /**
     * 退出播放界面时隐藏水印
     */
    public void goneWatermarkWhenExit() {
    setVisibilityOfView(findViewById(R.id.layout_watermark), View.GONE);
}
    
    /**
     * Shows only the retry layout, hiding logo and loading and clearing the icons.
     */
    public void setStateRetry() {
    Logger.d(TAG, "setStateRetry");
    setVisibilityOfView(layoutRetry, View.VISIBLE);
    setIconState(ICON_NONE);
    setVisibilityOfView(layoutLogo, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
}

    /**
     * Leaves a clean picture: pause, retry, loading and logo are hidden and no icon shows.
     */
    public void setStatePlay() {
    Logger.d(TAG, "setStatePlay");
    setVisibilityOfView(layoutPause, View.GONE);
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
    setVisibilityOfView(layoutLogo, View.GONE);
    setIconState(ICON_NONE);
}

    /**
     * 	@param isShowBottomBar是否显示底部状态条
     */
    public void setStatePause(boolean isShowBottomBar) {
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
    setVisibilityOfView(layoutLogo, View.GONE);
    Logger.d(TAG, "setStatePause  ICON_PAUSE="+ICON_PAUSE);
    setIconState(ICON_PAUSE);
    if(isShowBottomBar){
	showBottomBar();
    }
}
    
    public void setStatePause() {
	setStatePause(true);
    }

    /**
     * Seek-back look: backward icon plus bottom bar, with retry, loading and logo hidden.
     */
    public void setStateBack() {
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
    setVisibilityOfView(layoutLogo, View.GONE);

    setIconState(ICON_BACKWARD);
   
    showBottomBar();
}

    /**
     * Seek-forward look: forward icon plus bottom bar.
     */
    public void setStateForward() {
    Logger.d(TAG, "setStateForward");
    setVisibilityOfView(layoutRetry, View.GONE);
    setVisibilityOfView(layoutLoading, View.GONE);
    setVisibilityOfView(layoutLogo, View.GONE);

    setIconState(ICON_FORWARD);
    
    showBottomBar();
}

    @Override
    public void onUp() {
    Logger.d(TAG, "onUp");
}

    @Override
    public void onDown() {
    Logger.d(TAG, "onDown");
}

    @Override
    public void onFavor() {
    Logger.d(TAG, "onFavor");
}

    @Override
    public void onUnFavor() {
    Logger.d(TAG, "onUnFavor");
    
}

    @Override
    public void newVideo() {
    Logger.d(TAG, "newVideo");
}

    @Override
    public void onVideoChange() {
    Logger.d(TAG, "onVideoChange");
}

    @Override
    public void onVideoInfoGetting() {
    Logger.d(TAG, "onVideoInfoGetting");
}

    @Override
    public void onVideoInfoGetted() {
    Logger.d(TAG, "onVideoInfoGetted");
}

    @Override
    public void onVideoInfoGetFail(boolean isNetworkError) {
    Logger.d(TAG, "onVideoInfoGetFail");
}

    @Override
    public void setVisible(final boolean visible) {
    mActivity.runOnUiThread(new Runnable() {
	@Override
	public void run() {
	    if (visible) {
		containerView.setVisibility(View.VISIBLE);
	    } else {
		containerView.setVisibility(View.GONE);
	    }
	}
    });
}

    @Override
    public void back() {
	
    }
    
    /**
     * Full idle state that always removes the pause icon, used on completion and on confirmed
     * exit.
     */
    public void setStateExit() {
		setStateIdle(true);
	}
	
    /**
     * Hides related list, bar and status layouts, restores the watermark drawable for the current
     * position and clears the watermark flags.
     */
    private void setStateIdle(boolean hide) {
		hideRelated();
		hideBottomBar();		
		// With hide false (back key) a paused player keeps its pause icon, so the user still sees
		// playback is paused.
		if(hide || !mMediaPlayerDelegate.isPause){
			setVisibilityOfView(layoutPause, View.GONE);
		}	
		setVisibilityOfView(layoutRetry, View.GONE);
		setVisibilityOfView(layoutLoading, View.GONE);
		setVisibilityOfView(layoutLogo, View.GONE);	
		// Icons are cleared only while playing, so a paused state keeps whatever icon it has.
		if( mMediaPlayerDelegate.isPlaying() ){
			setIconState(ICON_NONE);			
		}				
		// 在UI线程中按播放进度恢复水印图片
		watermark_iv.post(new Runnable() {			
			@Override
			public void run() {		
				if(watermark_iv!=null){
					if(currentPositionSeconds < 10){
						watermark_iv.setImageResource(R.drawable.watermark_img);
					}else{
						watermark_iv.setImageResource(R.drawable.watermark_txt);
					}			}
			}
		});
		initFlag();
	}

	/**
	 * 
	 * @param targetState
	 */
	private void setIconState(int targetState) {
		Logger.i("player_test","setIconState :"+targetState);
		final int state = targetState;
		mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// iconState is read and written only inside this UI-thread runnable, so the
				// comparison sees the state of earlier posted changes.
				if(state == iconState || layoutPauseForwardBackward == null){
					return;
				}
				
				iconState = state;
				switch (iconState) {
				case ICON_NONE:
					setVisibilityOfView(layoutPauseForwardBackward, View.GONE);
					break;
				case ICON_FORWARD:
					setVisibilityOfView(layoutOnClickPlay, View.GONE);
					setVisibilityOfView(layoutOnClickPause, View.GONE);
					setVisibilityOfView(layoutPause, View.GONE);
					setVisibilityOfView(layoutForward, View.VISIBLE);
					setVisibilityOfView(layoutBackward, View.GONE);
					setVisibilityOfView(layoutPauseForwardBackward, View.VISIBLE);
					break;
				case ICON_BACKWARD:
					setVisibilityOfView(layoutOnClickPlay, View.GONE);
					setVisibilityOfView(layoutOnClickPause, View.GONE);
					setVisibilityOfView(layoutPause, View.GONE);
					setVisibilityOfView(layoutForward, View.GONE);
					setVisibilityOfView(layoutBackward, View.VISIBLE);
					setVisibilityOfView(layoutPauseForwardBackward, View.VISIBLE);
					break;
				case ICON_CLICK_PAUSE:
					setVisibilityOfView(layoutPause, View.GONE);
					setVisibilityOfView(layoutForward, View.GONE);
					setVisibilityOfView(layoutBackward, View.GONE);
					setVisibilityOfView(layoutOnClickPlay, View.GONE);
					setVisibilityOfView(layoutOnClickPause, View.VISIBLE);
					setVisibilityOfView(layoutPauseForwardBackward, View.VISIBLE);
					break;
				case ICON_CLICK_PLAY:
					setVisibilityOfView(layoutPause, View.GONE);
					setVisibilityOfView(layoutForward, View.GONE);
					setVisibilityOfView(layoutBackward, View.GONE);
					setVisibilityOfView(layoutOnClickPlay, View.VISIBLE);
					setVisibilityOfView(layoutOnClickPause, View.GONE);
					setVisibilityOfView(layoutPauseForwardBackward, View.VISIBLE);
					break;
				case ICON_PAUSE:
					setVisibilityOfView(layoutOnClickPlay, View.GONE);
					setVisibilityOfView(layoutOnClickPause, View.GONE);
					setVisibilityOfView(layoutPause, View.VISIBLE);
					setVisibilityOfView(layoutForward, View.GONE);
					setVisibilityOfView(layoutBackward, View.GONE);
					setVisibilityOfView(layoutPauseForwardBackward, View.VISIBLE);
					break;
				// Unlike the other states, this hides only the click-pause icon and leaves the
				// container and other icons as they were.
				case ICON_NONE_CLICK_PAUSE:
					setVisibilityOfView(layoutOnClickPause, View.GONE);
					break;
				
				}
			}
		});
		
	}

	/**
	 * Returns true when a change is scheduled; the current visibility is checked on the calling
	 * thread, while the change and its animation run on the UI thread.
	 */
	protected boolean setVisibilityOfView(final View view, final int visibility) {
		boolean returnValue = false;
		if (view != null && view.getVisibility() != visibility) {
			returnValue = true;
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(visibility);	    
					startAnimation(view, visibility);				
				}
			});
		}					
		return returnValue;
	}
	
	/**
	 * Only the title strip, loading, related and bottom-bar layouts animate; other views change
	 * visibility without animation.
	 */
	protected void startAnimation(View view ,int visibility){
		if( view == null || ManagerAnim == null  )  return;
		switch (visibility) {
		case View.VISIBLE:
			if (view == layoutVideoInfo) {
				view.startAnimation(ManagerAnim.getAnimShowTitleBar());
			}
			else if( view == layoutLoading ){
		    	view.startAnimation(ManagerAnim.getAnimShowLoading());
			}
			else if( view == layoutRelated ){
		    	view.startAnimation(ManagerAnim.getAnimShowRelated());
			}else if( view == layoutBottomBar ){
		    	view.startAnimation(ManagerAnim.getAnimShowRelated());
			}
			break;
		case View.GONE:
		case View.INVISIBLE:
			if (view == layoutVideoInfo) {
				view.startAnimation(ManagerAnim.getAnimHideTitleBar());
			}
			else if( view == layoutLoading ){
		    	view.startAnimation(ManagerAnim.getAnimHideLoading());
			}
			else if( view == layoutRelated ){
		    	view.startAnimation(ManagerAnim.getAnimHideRelated());
			}else if( view == layoutBottomBar ){
		    	view.startAnimation(ManagerAnim.getAnimHideRelated());
			}
			break;
		default:
			break;
		}
}

    /**
     * Hides the logo screen; it only ever sets GONE.
     */
    public void setLogoVisibility() {
	mActivity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    setVisibilityOfView(layoutLogo, View.GONE);
		}
	    });
	}

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    private boolean isViewVisible(View view) {
    return view != null && view.getVisibility() == View.VISIBLE;
}    
    
    /**
     * @param showToastProgress the showToastProgress to set
     */
    public void setShowToastProgress(boolean showToastProgress) {
	this.showToastProgress = showToastProgress;
    }

    /**
     * Shows the menu-key tip 8 s after playback starts, at most once per initViewState and at most
     * twice overall, counted in a stored preference.
     */
    private void toastDpadUpDownSetting(){
    	try{
			if(showToastDpadUpDownSetting){
			    showToastDpadUpDownSetting = false;
			    // The stored count stops at 2, so after two shows the tip is never scheduled
			    // again.
			    int showCount = YoukuTVBaseApplication.getPreferenceInt("ShowDpadUpDownSettingCount", 0);
			    if(showCount<2){
					showCount++;
					YoukuTVBaseApplication.putPreferenceInt("ShowDpadUpDownSettingCount", showCount);
					try {
					    if(mHandler != null){
						mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							try {
								if (!Build.MODEL.equals("Philips Tudou PAD")) {
									showToast("按“菜单键”可以设置“上下按键”调节音量或开启控制面板");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						    } 
						}, 8000);
					    }
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
	}catch(Exception e){
		e.printStackTrace();
	}
	
    }

    /**
     * Chooses one start-of-play tip: continue from history, play again, first play for one product
     * id, or skip intro; an empty choice shows nothing.
     */
    public void toastProgress() {
	if (showToastProgress) {
	    Logger.d(TAG, "toastProgress");
	    showToastProgress = false;
		
		Logger.d(TAG, "PlayData.getProgress()"+PlayData.getProgress());
		Logger.d(TAG, "PlayHistory().getPoint()"+PlayData.getPlayHistory().getPoint());
		Logger.d(TAG, "PlayData.getHeadPoint()"+PlayData.getHeadPoint());
		Logger.d(TAG, "PlayData.getDuration()"+PlayData.getDuration());
		int pointSeconds = PlayData.getPlayHistory().getPoint();
		
		int durationSeconds = PlayData.getDuration() / 1000;
		if(durationSeconds > 0 && pointSeconds > 0 && Math.abs(durationSeconds - pointSeconds) <= 30){//点播播放记录的时长和视频时长差小于30秒就从头播
		    // Example: duration 2700000 ms gives 2700 s, and a history point of 2680 s is within
		    // 30 s, so playback is treated as starting over.
		    pointSeconds = 0;
		    PlayData.setPlayAgain(true);	
		}
		else
		{
			PlayData.setPlayAgain(false);
		}
	
		String toastMsg = "";
		
		if (pointSeconds == 0) {
		    if (!PlayData.isPlayAgain()) {
			// With no history and no restart, only builds matching this pid resource get a
			// first-play tip.
			if(TVAdapter.isPid(mActivity, R.string.pid_lenovo)){
			    toastMsg = mActivity.getString(R.string.player_tip_play_first);
			} else {
			    toastMsg = "";
			}
		    } else {
			    toastMsg = mActivity.getString(R.string.player_tip_play_again);
			
		    }
		} else {
		    toastMsg = mActivity.getString(R.string.player_tip_lasttime) + YoukuUtil.formatDuration(pointSeconds) + mActivity.getString(R.string.player_tip_continue_to_play);
		}
		//自动跳过片头
		if(Profile_TVPlayer.isSkipHeadAndTail() && pointSeconds < PlayData.getHeadPoint()){
		    toastMsg = mActivity.getString(R.string.player_tip_skip_head);   
		}
		Logger.d(TAG, "toastProgress tips=" + toastMsg);
		if(!TextUtils.isEmpty(toastMsg)){
		    showToast(toastMsg);
		}
	}
    }

    /**
     * One-shot per initViewState.
     */
    public void toastSkipTail() {
	if (showToastSkipTail) {
	    showToast(YoukuTVBaseApplication.getStr(R.string.player_tip_skip_tail));
	    showToastSkipTail = false;
	    Logger.d(TAG, "toastSkipTail");
	}
    }

    /**
     * 提示切换设置为1080，但却不能播放1080P。
     */
    public void toastFail2Play1080P() {
	if (showToastFail2Play1080P) {
	    showToastFail2Play1080P = false;
	    // Names the quality level actually chosen in the tip, after the 1080P attempt failed.
	    int finalVideoLevel = PlayData.finalFormatAndUrl.videoFormat.videoLevel;
	    showToast(YoukuTVBaseApplication.getStr(R.string.player_tip_fail_to_play_1080P) + Utils_TVPlayer.levelToQualityCh(finalVideoLevel)+"播放");
	    Logger.d(TAG, "toastFail2Play1080P");
	}
    }
    
    /**
     * Long toast from the player_toast layout, centred horizontally and offset 300 px vertically.
     */
    public void showToast(String message){
    	LayoutInflater inflater = mActivity.getLayoutInflater();
		View toastRoot = inflater.inflate(R.layout.player_toast, null);
		TextView toastText = (TextView) toastRoot.findViewById(R.id.toastText);
		toastText.setText(message);
		Toast toastStart = new Toast(mActivity);
		toastStart.setDuration(Toast.LENGTH_LONG);
		toastStart.setView(toastRoot);
		toastStart.setGravity(Gravity.CENTER_HORIZONTAL, 0,300);
		toastStart.show();
    }

    /**
     * 键盘事件分配
     * 
     * @param event
     * @return true表示已经处理过事件，不执行super处理
     * */
    public boolean ownDispatchKeyEvent(KeyEvent event) {
    	Logger.d("player_test","dispatch event.getKeyCode():"+event.getKeyCode());
    	// While loading is shown without the related list, key codes 66 and 23 are swallowed
    	// before any other handling.
    	if(isViewVisible(layoutLoading) && !isViewVisible(layoutRelated) && (event.getKeyCode() == 66 || event.getKeyCode() == 23)){
    		return true;
    	}
	Logger.d(TAG, "dispatch event.getAction()  " + event.getAction());

	int showWindow = 0;
	boolean isOwnKey = true;

	if (isViewVisible(layoutRelated)) {
	    // 相关推荐时，停留时间复位
	    lastInteractTime = System.currentTimeMillis();
	}

	// A non-repeat event during a seek ends it, for example the key release, so icons clear and
	// the bar finishes its seek.
	if (seekState!=null && seekState.stopSeeking(event)) {
	    Logger.d(TAG, "stopSeeking内");
	    setIconState(ICON_NONE);
	    if (bottomBar != null) {
		bottomBar.onKeyUp();
	    }
	}
	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    if (mActivity.isFromMultiscreenInteractive()) {
		// 多屏互动时禁用遥控器
		Logger.d(TAG, "FromMultiscreenInteractive");
		isOwnKey = false;
		
	    }else{
		curKeycode = event.getKeyCode();
		Logger.d(TAG, "showSpeed ownDispatchKeyEvent curKeycode=" + curKeycode);		
		checkKeycode2ShowSpeed();
		if (mFocusMoveListener != null) {// 焦点移动
		    // The focus listener returns a code: its low nibble selects an action, and a high
		    // nibble of 0xF0 releases the key to normal dispatch.
		    showWindow = mFocusMoveListener.OnKeyEvent(event.getKeyCode(), event);
		}
		Logger.d(TAG, "dispatchKeyEvent showWindow=" + showWindow);
		 // 加低位的原因是因为区分需要屏蔽的问题，和需要响应的问题
		switch (showWindow & 0x000f) {
		    // Low nibble 5 swaps the bottom bar for the related list; 6 hides the related list.
		    case 5:
			// 显示相关窗口
			YoukuTVBaseApplication.umengStat(mActivity, "SHOW_RELATED", event.getKeyCode() + "");
			hideBottomBar();
			showRelated();
			break;
		    case 6:
			YoukuTVBaseApplication.umengStat(mActivity, "HIDE_RELATED", event.getKeyCode() + "");
			// 隐藏相关窗口
			hideRelated();
			break;
		    default:
			// Only applies when the low nibble matched neither 5 nor 6.
			if ((showWindow & 0x00f0) == 240) {
				Logger.d("dispatchKeyEvent","====dispatchKeyEvent====");
			  isOwnKey = false;
			}
			break;
		}
	    }	   	    	    
	} else {
	    // Key releases and other actions are never claimed here.
	    isOwnKey = false;
	}
	return isOwnKey;
    }

    /**
     * 返回为true自己处理该键，false不处理
     * */
    public boolean ownKeyDown(int keyCode, KeyEvent event) {
    Logger.d(TAG, "onKeyDown keyCode:" + keyCode);
    if (isViewVisible(layoutRelated)) {
	// While the related list is open, left and right are consumed without seeking so the list can
	// use them.
	if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
	    return true;
	}
    }
    try {
	switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	keyDown_BACK(event);
		return true;
	    case KeyEvent.KEYCODE_MENU:
	    	keyDown_MENU(event);
		return true;
	    case KeyEvent.KEYCODE_DPAD_CENTER:
	    case KeyEvent.KEYCODE_ENTER:
		return false;
	    case KeyEvent.KEYCODE_DPAD_LEFT:
	    	keyDown_DPAD_LEFT(event);
		return true;
	    case KeyEvent.KEYCODE_DPAD_RIGHT:
	    	keyDown_DPAD_RIGHT(event);
		return true;
	    case KeyEvent.KEYCODE_DPAD_UP:
	    	keyDown_DPAD_UP(event);
		return true;
	    default:
		break;

	}
    } catch (Exception e) {
    	Logger.e(TAG, "onKeyDown e="+e);
    }
    return false;
}

    /**
     * Key releases are claimed only while the related list is visible.
     */
    public boolean ownKeyUp(int keyCode, KeyEvent event) {
	return isViewVisible(layoutRelated);
    }
  
    
	/**
	 * Toggles the bottom bar; showing it first hides the related list, and the statistics event is
	 * skipped when called without an event.
	 */
	private void keyDown_DPAD_UP(KeyEvent event) {
		if (!isBottomBar()) {
		    hideRelated();
		    showBottomBar();
		    if(event!=null)
		    try {
				YoukuTVBaseApplication.umengStat(mActivity, "SHOW_PLAYCONTROL", event.getKeyCode() + "");				
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		} else {
		    hideBottomBar();
		    if(event!=null)
		    try {
		    	YoukuTVBaseApplication.umengStat(mActivity, "HIDE_PLAYCONTROL", event.getKeyCode() + "");
		    	}catch(Exception e){
		    		e.printStackTrace();
		    	}
		}
	}
	
	
	/**
	 * curKeycode用于记录按键键值
	 * continuousTimesOnKeycodeDpadUp用于记录连续按上键的次数
	 */
	private void checkKeycode2ShowSpeed(){
		Logger.d(TAG, "checkKeycode2ShowSpeed isShowSpeed=" + mActivity.isShowSpeed());
		if(!mActivity.isShowSpeed()){
			Logger.d(TAG, "checkKeycode2ShowSpeed curKeycode=" + curKeycode);		
			// Counts only presses of the up key; every ACTION_DOWN, including auto-repeats, passes
			// through here from ownDispatchKeyEvent.
			if(KeyEvent.KEYCODE_DPAD_UP==curKeycode){
				++continuousTimesOnKeycodeDpadUp;
			}else{
				continuousTimesOnKeycodeDpadUp = 0;
			}
			Logger.d(TAG, "checkKeycode2ShowSpeed continuousTimesOnKeycodeDpadUp=" + continuousTimesOnKeycodeDpadUp);
			if(MAX_KEY_DPAD_TIMES_TO_SHOW_NETWORK_SPEED==continuousTimesOnKeycodeDpadUp  && mActivity !=null){
				mActivity.setShowSpeed(true);
			}
		}
	}

	/**
	 * Shows the speed text, dividing the value by 8 with integer division, so 800 shows 100KB/S.
	 */
	public void showSpeed(int currentSpeed) {
		Logger.d(TAG, "showSpeed 可以显示网速了~~~ currentSpeed="+currentSpeed);
		try {
		    TextView txv_show_speed = (TextView) containerView.findViewById(R.id.txv_show_speed);
		    setVisibilityOfView(txv_show_speed, View.VISIBLE);
		    txv_show_speed.setText(currentSpeed/8 + "KB/S");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(TAG, "showSpeed e="+e);
		}
	}
	
	
	/**
	 * A tap shows the click-to-pause icon while playing, then toggles the bar; hiding it also
	 * hides the navigation bar and removes the click-to-pause icon.
	 */
	private void clickScreen() {
		Logger.i("player_test","clickScreen");
	try {
	    if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isPlaying()) {
		setIconState(ICON_CLICK_PAUSE);
	    }
	} catch (Exception e) {
		e.printStackTrace();
	}
	if (!isBottomBar()) {
	    this.hideRelated();
	    showBottomBar();
	} else {
	    hideBottomBar();							
	    hideNavigation();
	    setIconState(ICON_NONE_CLICK_PAUSE);
	}

    }
	
	/**
	 * Pauses, shows the bar and the click-to-play icon, and asks the activity for a pause-time ad.
	 */
	private void clickIconPause() {
		Logger.i("player_test","clickIconPause");
	try {
	    if (mMediaPlayerDelegate != null) {
		mMediaPlayerDelegate.pause();
	    }
	} catch (Exception e) {
		e.printStackTrace();
	}
	showBottomBar();
	setIconState(ICON_CLICK_PLAY);
	if( mActivity != null ){
		mActivity.getPauseAD();
	}
    }

    /**
     * Resumes, shows the bar and the click-to-pause icon, and dismisses any pause-time ad.
     */
    private void clickIconPlay() {
    	//当点击“播放”时，发送一条广播，以停止投屏设备的扫描
    	Intent intent_For_Launcher = new Intent();
		intent_For_Launcher.setAction("com.eltevel.broadcast.Start_User_Play");
		mActivity.sendBroadcast(intent_For_Launcher);
		Logger.d("player_trace","#-----broadcast for launch to stop Miracast device scan");	
		try {
			if (mMediaPlayerDelegate != null) {
			    mMediaPlayerDelegate.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		showBottomBar();
		setIconState(ICON_CLICK_PAUSE);
			
		if( mActivity != null ){
			mActivity.dismissPauseAD();
		}
	}

	/**
	 * Only the first key of a seek sets the seek state; the player pauses while seeking and
	 * lastInteractTime keeps the bar up.
	 */
	private void keyDown_DPAD_LEFT(KeyEvent event) {
		seekState.setState(KeyEvent.KEYCODE_DPAD_LEFT);
		setStateBack();
		bottomBar.onPressDPadLeft();
		if (mMediaPlayerDelegate.isPlaying()) {
			    mMediaPlayerDelegate.pause();
			    Logger.d(TAG, "KEYCODE_DPAD_RIGHT --------------PLAYER_PAUSE");
			    
		}
		lastInteractTime = System.currentTimeMillis();
	}
	/**
	 * Mirror of the left-key handler for seeking forward.
	 */
	private void keyDown_DPAD_RIGHT(KeyEvent event) {
		seekState.setState(KeyEvent.KEYCODE_DPAD_RIGHT);
		setStateForward();
		bottomBar.onPressDPadRight();

		if (mMediaPlayerDelegate.isPlaying()) {
			    mMediaPlayerDelegate.pause();
			    Logger.d(TAG, "KEYCODE_DPAD_RIGHT --------------PLAYER_PAUSE");
			    
		}

		lastInteractTime = System.currentTimeMillis();
	}
	/**
	 * With the title strip visible, back only returns to idle; otherwise it pauses a playing video
	 * and shows the exit dialog.
	 */
	private void keyDown_BACK(KeyEvent event) {
		if (isViewVisible(layoutVideoInfo)) {
		    setStateIdle(false);
		} else {
			Logger.d(TAG, "KeyEvent.KEYCODE_BACK:::play.isPlaying()==="+mMediaPlayerDelegate.isPlaying());
		    if (mMediaPlayerDelegate.isPlaying()) {
			mMediaPlayerDelegate.pause();
			doPause = true;
		    }
		    // 退出对话框
		    showExit();
		    
		    if(event != null){
		    	YoukuTVBaseApplication.umengStat(mActivity, "SHOW_EXIT_PLAY_DIALOG", event.getKeyCode() + "");
		    }						
		}
	}
    
    /**
     * The settings dialog is built once with the configuration held at that moment; a later
     * setConfiguration call does not reach a dialog already built.
     */
    private void keyDown_MENU(KeyEvent event){
    	if (dialogSetting == null) {
			dialogSetting = new PlayerSettingDialog(mActivity, R.style.dialog_update, mHandler, configuration);		
			dialogSetting.setOwnerActivity(mActivity);
		}
		hideBottomBar();
		hideRelated();
		dialogSetting.show();
		try{
			HashMap<String, String> purchase = new HashMap<String, String>();
			purchase.put("类型", "开启设置面板");
			YoukuTVBaseApplication.umengStat(mActivity, "PLAY_SETTING",
				purchase);
	    } catch (Exception e) {
		    e.printStackTrace();
		}
    }

    /**
     * Call only at the end: afterwards the layouts, handler, seek state, hide runnables and
     * helpers are null.
     */
    public void destroy() {
    Logger.d(TAG, "destroy()");
    clearViews();
    clearListener();
    clearObject();
}

    /**
     * 清除界面内容
     * */
    private void clearViews() {
    layoutVideoInfo = null;
    layoutLogo = null;

    layoutRetry = null;
    layoutLoading = null;

    layoutPauseForwardBackward = null;
    layoutPause = null;
    layoutForward = null;
    layoutBackward = null;
    layoutBottomBar = null;
}

    private void clearListener() {
    bottomBarObserver = null;
    mFocusMoveListener = null;
    mHandler = null;
}

    /**
     * Dismisses both dialogs, cancels a pending related request and clears the animation and
     * configuration helpers before dropping them.
     */
    private void clearObject() {
    if (bottomBar != null) {
	bottomBar.clear();
	bottomBar = null;
    }

    if (dialogExit != null) {
	dialogExit.dismiss();
	dialogExit = null;
    }

    if (dialogSetting != null) {
	dialogSetting.dismiss();
	dialogSetting = null;
    }

    mHandler = null;
    seekState = null;
    bottomBarHide = null;
    relatedHide = null;

    if (fragmentRelated != null) {
	if(fragmentRelated instanceof RelatedFragment){
	    fragmentRelated.cancelRelatedRequest();
	}
	fragmentRelated = null;
    }
    if( ManagerAnim!=null ){
        ManagerAnim.clear();
        ManagerAnim = null;
    }
    if (configuration != null) {
	configuration.clear();
	configuration = null;
    }
}
    /**
     * Must be called before the first menu key press for the settings dialog to receive it.
     */
    public void setConfiguration(ConfigForPlayer config) {
	this.configuration = config;
    }

    public void cancelExitDialog() {
    if (dialogExit != null) {
	dialogExit.cancel();
    }
}
 
    public void dismissExitDialog() {
    if (dialogExit != null) {
	dialogExit.dismiss();
    }
}

    /**
     * Builds a new exit dialog on each call; cancelling it resumes playback only if doPause is
     * set, and confirming marks the video complete and queues PLAYER_EXIT.
     */
    public void showExit() {
   
    setVisibilityOfView(layoutLoading, View.GONE);

    Logger.d(TAG, "退出对话框");	
    
    dialogExit = DialogManager.showDialog(mActivity, DialogManager.DIALOG_EXIT_PLAYER, new BaseDialog.ButtonCallback(){
		@Override
		public void callback(int which) {

			switch (which) {
				// The -2 button resumes a player that this overlay paused and logs a cancel
				// choice.
				case -2:
					if (doPause) {
					    doPause = false;
					    mMediaPlayerDelegate.start();
					}
					YoukuTVBaseApplication.umengStat(mActivity, "EXIT_PLAY_DIALOG", "选择取消");
					break;
				// The -1 button confirms the exit; doPause is cleared before cancel so the cancel
				// path does not restart playback.
				case -1:
					isComplete = true;
					Logger.d(TAG, "退出对话框");
					YoukuTVBaseApplication.umengStat(mActivity, "EXIT_PLAY_DIALOG", "选择确认");
					doPause = false;
					dialogExit.cancel();
					
					setStateExit();
					
					// Clearing the whole queue drops pending hide runs, loading indicators and
					// position messages so that PLAYER_EXIT is the only thing left.
					mHandler.removeCallbacksAndMessages(null);	
					mHandler.sendEmptyMessage(PLAYER_EXIT);	
					break;
				default:
					break;
			}		
		}
	},-1);
    dialogExit.setCancelable(true);
    dialogExit.setOnCancelListener(new DialogInterface.OnCancelListener() {

	@Override
	public void onCancel(DialogInterface dialog) {
	    if (doPause) {
		doPause = false;
		mMediaPlayerDelegate.start();
	    }
	    YoukuTVBaseApplication.umengStat(mActivity, "EXIT_PLAY_DIALOG", "按返回键");
	}
    });
    dialogExit.requestFocus(-1);
    dialogExit.show();
    Logger.d(TAG, "退出无响应111");
}

   

    /**
     * Replaces the handler used for all PLAYER_* messages and delayed runnables.
     */
    public void setMHandler(Handler mHandler) {
    this.mHandler = mHandler;
}

    @Override
    public void onNotifyChangeVideoQuality() {
    Logger.d(TAG, "onNotifyChangeVideoQuality");
}

    /**
     * Tracks which key started a remote seek: setState accepts only the first key, stopSeeking
     * clears it on a non-repeat event, and zero means no seek.
     */
    class SEEK {
	private int seekKeyCode;

	public void clearState(){
	    seekKeyCode = 0;
	}
	
	/**
	 * Returns false and keeps the first key when a seek is already running, so holding left then
	 * pressing right stays a backward seek.
	 */
	public boolean setState(int keyCode) {
	    Logger.d(TAG, "setState keyCode=" + keyCode);
	    Logger.d(TAG, "setState seekKeyCode=" + seekKeyCode);
	    if (seekKeyCode == 0) {
		seekKeyCode = keyCode;
		return true;
	    } else {
		return false;
	    }
	}
	/**
	 * Auto-repeat events have a repeat count above zero and keep the seek running; the release or
	 * a fresh press ends it.
	 */
	public boolean stopSeeking(KeyEvent event){
	    if(isSeeking() && event.getRepeatCount() ==0){
		clearState();
		return true;
	    }
	    return false;
	}
	public boolean isSeeking() {
	    return seekKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT || seekKeyCode == KeyEvent.KEYCODE_DPAD_LEFT;
	}
    }

    private SEEK seekState = new SEEK();

    @Override
    public void onRealVideoStarted() {
    Logger.d(TAG, "onRealVideoStarted");

}

    @Override
    public void onStart() {
    Logger.d(TAG, "onStart");
}

    private boolean isRealVideoStart;
   
    /**
     * Real duration in seconds, excluding a merged pre-roll ad; zero until the player reports a
     * duration.
     */
    int realDuration = 0;
    /**
     * Stores the duration once: it rounds the player's milliseconds to seconds, subtracts a merged
     * pre-roll ad, and pushes the result to PlayData and the bar; example: 630400 ms with a 30 s
     * ad gives 600 s.
     */
    public void updateRealDuration() {
	if (realDuration == 0) {
	    int duration = 0;
	    try {
		if( mMediaPlayerDelegate != null && !isComplete ) duration = Math.round(mMediaPlayerDelegate.getDuration() / 1000.0f);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    Log.e(TAG, "!!==!! updateRealDuration duration:"+duration);
	    if (duration > 0) {
		if(YoukuTVPlayerActivity.switch_Confluence && VideoAdData.isHasPreAD()){
		   duration = duration - VideoAdData.preAD.totalAL_Seconds; 
		}
		realDuration = duration;
		PlayData.setTotalseconds(duration);
		if (bottomBar != null) {
		    bottomBar.setPlayDuration(duration * 1000);
		}
	    }
	}
    }

    /**
     * Seeks to the saved history position only when it is past 1 s, before the end and more than
     * 30 s from it, shifting it past a merged pre-roll ad.
     */
    private void seekToPlayHistory() {
	Logger.d(TAG, "seekToPlayHistory");
	if (mActivity.getMediaPlayerDelegate() != null) {			
	    mActivity.getMediaPlayerDelegate().lastPosition = 0;
	    int totalDuration = PlayData.getDuration();
	    int progress = getProgressOfMediaDelegate();
	    Logger.d(TAG, "seekToPlayHistory duration=" + totalDuration + " progress=" + progress);
	    // Example: total 600000 ms and progress 580000 ms leave only 20000 ms, so no seek happens
	    // and playback starts from the beginning.
	    if (totalDuration > 0 && progress > 1000 && progress < totalDuration && Math.abs(totalDuration - progress) > 30000) {
		if(YoukuTVPlayerActivity.switch_Confluence && VideoAdData.isHasPreAD()){
		    progress = progress + VideoAdData.preAD.totalAL_MilliSeconds; //把播放时间移到广告时长之后，把广告的时间算到整个视频里
		}
		mActivity.getMediaPlayerDelegate().seekTo(progress);	
		Log.e(TAG, "!!==!! SEEK TO "+progress);			
	    }

	}
    }

    private int getProgressOfMediaDelegate() {
	int progress = 0;
	if (mActivity != null && mActivity.getMediaPlayerDelegate() != null && mActivity.getMediaPlayerDelegate().videoInfo != null) {
	    progress = mActivity.getMediaPlayerDelegate().videoInfo.getProgress();
	}
	return progress;
    }

    @Override
    public void onRealVideoStart() {
    Logger.d(TAG, "onRealVideoStart");
    isRealVideoStart = true;

    playedSeconds = 0;
    prevSeconds = 0;

    int duration = PlayData.getDuration() / 1000;
   
	   if (duration > 0 && mediaListener != null) {
			mediaListener.onDurationChanged(duration);
	   }
	 Log.e(TAG, "!!==!! onRealVideoStart duration="+duration);
    if (mActivity.isFromMultiscreenInteractive()) {
	// 重新更新控制条的视频时长
    	initDmcPlayUI(duration);
    }

    try {
		if (duration > 0 && bottomBar != null) {
		    bottomBar.setPlayDuration(duration * 1000);
		}
    } catch (Exception e) {
	e.printStackTrace();
    }

    txtVideoTitle.setText(CommUtil.createVideoTitle(TVAdapter.sDebuggable));
    // Language or quality switches and skipped ads also seek to history; together with the check
    // below this may call seekToPlayHistory twice.
    if (mActivity != null && (mActivity.isChangingLanguage || mActivity.isChangingQuality || mActivity.skipPreAD)) {
	seekToPlayHistory();
    }

	// Tracking and the history seek start only when there is no pre-roll ad or it has already
	// played, so an ad start is not counted as a view.
	if(!VideoAdData.isHasPreAD() || (VideoAdData.isHasPreAD() && mActivity != null && mActivity.isAdPlayed )){			
	    seekToPlayHistory();
	    
	    
	    mActivity.sentonVVBegin();
	    Track.onLoadingToPlayEnd();
	    Track.setVideoDuration(PlayData.getDuration());
	    mActivity.playCode = "200";
	}

	// These one-shot activity flags are cleared so the next start does not repeat their history
	// seek.
	if (mActivity != null) {
		mActivity.isChangingLanguage = false;
		mActivity.isChangingQuality = false;
		mActivity.skipPreAD = false;
	}
    
    Track.onChangVideoQualityEnd();
}

   

    @Override
    public void onADplaying() {
    Logger.d(TAG, "onADplaying");
}

    @Override
    public void onClearUpDownFav() {
    Logger.d(TAG, "onClearUpDownFav");
}

    @Override
    public void onPause() {
    Logger.d(TAG, "onPause");
}

    /**
     * Sets the total from a multiscreen sender and refreshes the bar's duration from PlayData.
     */
    public void initDmcPlayUI(int totalSeconds) {
    	Logger.d(TAG, "initDmcPlayUI duration="+totalSeconds);
	   	PlayData.setTotalseconds(totalSeconds);
	   	bottomBar.setPlayDuration(PlayData.getDuration());
    }
    

    @Override
    public void onMute(boolean isMute) {
	if (mediaListener != null) {
	    mediaListener.onMute(isMute);
	}
    }

    /**
     * Reports the volume to the media listener as a percentage from getVolume.
     */
    @Override
    public void onVolumnUp() {
	if (mActivity != null) {
	    Logger.d(TAG, "onVolumnUp getVolume()=" + getVolume());
	    if (mediaListener != null) {
		mediaListener.onVolumeChange(getVolume());
	    }
	}
    }

    @Override
    public void onVolumnDown() {
	if (mActivity != null) {
	    Logger.d(TAG, "onVolumnDown getVolume()=" + getVolume());
	    if (mediaListener != null) {
		mediaListener.onVolumeChange(getVolume());
	    }
	}
    }

    public void setMediaListener(MediaListener mediaListener) {
	this.mediaListener = mediaListener;
    }

    public MediaListener getMediaListener() {
	return mediaListener;
    }

    private int prevSeconds;
    private int playedSeconds;
    private MediaListener mediaListener;

    /**
     * Raises the music stream by one step up to its maximum, shows the system volume UI and
     * notifies the listener; errors are swallowed.
     */
    public void volumeUp() {
	AudioManager mAudioManager;
	try {
	    mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
	    int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
	    int mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    if (mCurrentVolume < mMaxVolume) {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ++mCurrentVolume, AudioManager.FLAG_SHOW_UI);
	    }
	    onVolumnUp();
	} catch (Exception e) {
		e.printStackTrace();
	}

    }

    /**
     * Lowers the music stream by one step, never below 0.
     */
    public void volumeDown() {
	AudioManager mAudioManager;
	try{
		mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
		int mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mCurrentVolume > 0) {
		    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, --mCurrentVolume, AudioManager.FLAG_SHOW_UI);
		}
		onVolumnDown();
	}catch(Exception e){
		e.printStackTrace();
	}
	
    }

    /**
     * 设置系统音量
     * */
    public void setVolume(int percent) {
	AudioManager mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
	int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (percent / 100.0 * mMaxVolume), AudioManager.FLAG_SHOW_UI);
	if (mediaListener != null) {
	    mediaListener.onVolumeChange(percent);
	}
    }

    /**
     * 获得系统音量值
     * */
    public int getVolume() {
	int percent = 50;
	try {
	    AudioManager mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext.getSystemService(Context.AUDIO_SERVICE);
	    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取最大音乐音量
	    int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    Log.e(TAG, "----### getVolume() current:" + current + " max:" + max);
	    percent = (int) (current * 1.0 / max * 100.0);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return percent;
    }

    /**
     * 播放时间统计的的范围
     * @param vv_duration 秒 < 1 则播放的时间 不足1秒 < 60 则不足1分钟 
     * @return
     */
    public static String getPlayedDurationRange(double vv_duration) {
	String playtime = "未开始播放";
	if (vv_duration == 0) {
	    playtime = "未开始播放";
	} else if (vv_duration > 0 && vv_duration < 1) {
	    playtime = "不足1秒";
	    return playtime;
	} else if (vv_duration >= 1 && vv_duration < 60) {
	    playtime = "不足1分钟";
	} else if (vv_duration >= 60 && vv_duration < 60 * 5) {
	    playtime = "1-5分钟";
	} else if (vv_duration >= 60 * 5 && vv_duration < 60 * 10) {
	    playtime = "5-10分钟";
	} else if (vv_duration >= 60 * 10 && vv_duration < 60 * 30) {
	    playtime = "10-30分钟";
	} else if (vv_duration >= 60 * 30 && vv_duration < 60 * 60) {
	    playtime = "30-60分钟";
	} else if (vv_duration >= 60 * 60 && vv_duration < 60 * 90) {
	    playtime = "60-90分钟";
	} else if (vv_duration >= 60 * 90 && vv_duration < 60 * 120) {
	    playtime = "90-120分钟";
	} else {
	    playtime = "120分钟以上";
	}
	return playtime;
    }
    
	public BottomBar getBottomBar() {
		return bottomBar;
	}

	@Override
	public void onHourlyChimeSignal() {
		//首先判断isRealVideoStart真正视频播放才设置整点播报
		//其次判断视图，当视图显示时不显示播报
		if(isRealVideoStart && !isViewVisible(layoutVideoInfo)){
		    	showHourlyChimeToast();
		}
	}
	
	 /**
	     * 土豆板上隐藏底部虚拟按键
	     */
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void hideNavigation() {
			if (Build.MODEL.equals("Philips Tudou PAD")) {
		    	int uiOptions = containerView.getSystemUiVisibility();
			    // On that device model the navigation bar is hidden only when no other UI flags
			    // are set.
			    if (uiOptions == 0) {
		    		containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			    }
		    	}
		}

	   

		 @SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void showNavigation(){
			if (Build.MODEL.equals("Philips Tudou PAD")) {
			    int uiOptions2 = containerView.getSystemUiVisibility();
			    // Restores the navigation bar only when exactly the hide flag is set.
			    if (uiOptions2 == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
				containerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			    }
			}
		}
	   
	   /**
	    *  播放或者暂停状态时显示播放或者暂停按钮
	    */
	   public void showPlayOrPauseIcon() {	    
	       try {
		   if (mMediaPlayerDelegate != null && mMediaPlayerDelegate.isPlaying()) {
		       setIconState(ICON_CLICK_PAUSE);
		   }
	    } catch (Exception e) {
		    e.printStackTrace();
	    }
		   
	   }
	
   
}
