/*
 * Splash screen that shows a start-up image, tells a deep-link launch apart from a normal launch,
 * checks for an app update and preloads home-screen data before opening the main screen. onResume
 * builds the view and then runs init, which ends in checkAppUpdate. Its init request hands update
 * data to the update dialog, and the dialog's state callback leads to
 * prepareDataWhetherCheckUpdate. A deep link is sent to its target screen by parseUriFromIntent.
 * Otherwise four home requests run in parallel while a handler fetches channel data one tag at a
 * time, and goHome runs only when every data flag is set and the splash countdown has ended or the
 * default image is in use.
 */
package com.eltevel.tv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.service.DownloadStartUpImageService;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.main.MainActivity;
import com.eltevel.tv.ui.activity.BaseActivity;
import com.eltevel.tv.ui.activity.FilmLibraryActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.util.ConfigSharedPreferences;
import com.eltevel.tv.util.CountDownTimer;
import com.eltevel.tv.util.RecycleBitmapInLayout;
import com.eltevel.vo.GuessULike;
import com.eltevel.vo.HomeFirstTags;
import com.eltevel.vo.OperationData;
import com.eltevel.vo.POJOChannelData;
import com.eltevel.vo.tudou.ChannelBody;
import com.eltevel.vo.tudou.ChannelRecommend;
import com.eltevel.vo.tudou.HomeRecommend;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.DeviceInfo;
import com.youku.lib.data.Initial;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.RequestResult;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.util.DialogManager;
import com.youku.lib.util.YoukuUtil;
import com.youku.lib.widget.BaseDialog;
import com.youku.player.MultisreenService;
import com.youku.tv.settings.widget.UpdateDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements UpdateDialog.UpdateStateNewListener{

	private static final String TAG = "WelcomeActivity";
	ImageView ivLogo;
	private TextView ivLogoStayTime;
	/**
	 * Only created when a saved start-up image is shown and its stay time is positive; its
	 * onFinish is the second of the two places that may go home.
	 */
	private WelCountDownTimer mCountDownTimer;
	/**
	 * Created in onCreate, dropped in onStop while showing, and recreated by checkAppUpdate when
	 * null, so it can be null between those calls.
	 */
	private UpdateDialog updateDialog;
	/**
	 * Each home flag is set only by its request's success callback; the handler and the
	 * countdown's onFinish both need all five set before going home.
	 */
	private boolean FLAG_HOME_TAGS = false;
	private boolean FLAG_HOME_GUESSULIKE = false;
	private boolean FLAG_HOME_RECOMMEND = false;
	private boolean FLAG_HOME_MODULE = false;
	/**
	 * Set as soon as the first channel message is queued, not when the channel loop ends, so going
	 * home does not wait for all channels to be stored.
	 */
	private boolean FLAG_ALL_CHANNEL_DATA = false;
	/**
	 * Index of the next channel tag to fetch; reset to 0 when tags arrive and raised once per
	 * finished channel, whatever that channel's outcome was.
	 */
	private int for_j = 0;
	private final int MSG_GET_CHANNEL_DATA = 1;
	private final int MSG_GET_HOME_DATA_SUCCEED = 2;
	/**
	 * Tell handleFailResponse which request failed, so its retry button reruns only that one; a
	 * tags failure reruns all four home requests.
	 */
	private final int TYPE_HOME_TAGS = 1;
	private final int TYPE_HOME_RECOMMEND =2;
	private final int TYPE_HOME_GUESS_ULIKE = 3;
	private final int TYPE_HOME_MODULE = 4;
	/**
	 * Count of usable channel tags; the channel loop stops when the message index reaches it.
	 */
	private int tagSize;
	/**
	 * Hold the current channel's two parsed parts between the chained recommend and body requests,
	 * which is only sound because channels are fetched strictly one after another.
	 */
	private ChannelRecommend mChannelRecommend;
	private ChannelBody mChannelBody;
	/**
	 * Channel ids taken from the home tags, in server order, with ids 1 and 9999 left out.
	 */
	private ArrayList<Integer> mChannelTags = new ArrayList<Integer>();
	/**
	 * Milliseconds elapsed since startTime for each request; they are only logged.
	 */
	private long startTime,allDataTime,channelDataTime,homeRecommendTime,moduleTime,homeGuesTime;
	/**
	 * Set by the countdown's onFinish; the handler's go-home check reads it.
	 */
	private boolean isCountDownFinish = false;  // 用于判断开机画面停留时间是否结束
	/**
	 * Set by getBitmapFromLocal when no saved image file exists; it stops the countdown from
	 * starting and lets the handler go home without waiting for it.
	 */
	private boolean isUseDefaultImage = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to come before any setContentView call, which here happens later in initView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Must run in onCreate so the debug query parameter of the launching intent is read before
		// any logging that depends on it.
		setDebug();
		LoginManager.getInstance().clearRefreshCookieTime();
		updateDialog = new UpdateDialog(this, R.style.dialog_update);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.i("lihua_resume", "onResume");
		// Runs on every resume, so the layout, logo bitmap and countdown are rebuilt each time the
		// activity returns to the front.
		initView();
		// Both branches run init; the only difference is that the retry counter goes up when the
		// application is not adapted.
		if(!YoukuTVBaseApplication.isAdapter){
			YoukuTVBaseApplication.addNotAdapterRetryCount();
			init();
		}else{
			init();
		}
	}

	private void init(){
		// Order matters: checkAppUpdate comes last because it starts the async chain that ends in
		// leaving this screen.
		initUmeng();
		checkDMRService();
		checkIconOnDesktop();
		checkAppUpdate();
	}

	private void checkIconOnDesktop() {
		// From.from is set by initView, which runs before init in onResume, so the shortcut is
		// only offered on a normal launch.
		if (!From.from.equals("youku_tv")){
			return;
		}
		try {
			// The preference works as a once-only marker; it is written before the broadcast is
			// sent, so the shortcut request goes out at most once per install of the preferences.
			String addicon = Youku.getPreferenceString("addicon");
			if (TextUtils.isEmpty(addicon)) {
				Youku.putPreferenceString("addicon", "icon");
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				// Asks the launcher not to add a second shortcut if one already exists.
				shortcut.putExtra("duplicate", false);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "土豆");
				Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				// The shortcut opens this same activity as a launcher entry point.
				Intent intent2 = new Intent(this, getClass());
				intent2.setAction(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent2);
				sendBroadcast(shortcut);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkDMRService() {
		// Starts the multi-screen service only when it is not already running and the default
		// switch allows it.
		if ((!isServiceRunning(this,MultisreenService.class.getName())) && Youku.getDefaultMultiScreenSwitch()) {
			Log.e(TAG, "======开机自动服务自动启动.....3333");
			startService(new Intent(getApplicationContext(),MultisreenService.class));
		}
	}

	private boolean isServiceRunning(Context ctx, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService("activity");
		// Integer.MAX_VALUE asks for every running service without a limit.
		List<ActivityManager.RunningServiceInfo> servicesList = activityManager.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> serviceIterator = servicesList.iterator();
		// No running services means the target cannot be running, so false is returned before
		// scanning.
		if (servicesList.size() <= 0){
			return false;
		}
		// The loop keeps scanning after a match and logs every service class name it sees.
		while (serviceIterator.hasNext()) {
			ActivityManager.RunningServiceInfo si = serviceIterator.next();
			Log.e(TAG, si.service.getClassName());
			if (si.service.getClassName().equals(className)) {
				isRunning = true;
			}
		}
		Log.e(TAG, "!!==!! " + MultisreenService.class.getName() + " running:" + isRunning);
		return isRunning;
	}

	public void initView() {
		Youku.initScreenWidth(this);
		Logger.d(TAG, "initView");
		// The partner layout needs both the custom scheme and a scheme-specific part listed in the
		// intent_ssp array; anything else falls back to the normal layout.
		if(isStartFromOther() && isDataValid()){
			Logger.d(TAG, "from corperation");
			// From.from is a shared routing value; checkIconOnDesktop and
			// prepareDataWhetherCheckUpdate read it later to pick their path.
			From.from = "youku_corperation";
			setContentView(R.layout.welcome_ykew);
			ivLogo = (ImageView)findViewById(R.id.ivLogo);
			ivLogoStayTime = (TextView)findViewById(R.id.ivlogo_stay_time);
		}else{
			Logger.d(TAG, "from tv");
			From.from ="youku_tv";
			setContentView(R.layout.welcome);
			ivLogo = (ImageView)findViewById(R.id.ivLogo);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			TextView txtVersion = (TextView) findViewById(R.id.txt_version);
			ivLogoStayTime = (TextView) findViewById(R.id.ivlogo_stay_time);
			String version = "V " + Youku.versionName;
			try{
				// A beta name replaces the plain version only when it contains "beta", compared in
				// lower case; any error keeps the plain "V " text.
				if(Youku.betaVersionName != null && YoukuTVBaseApplication.betaVersionName.toLowerCase().indexOf("beta")!=-1){
					version = "V " + Youku.betaVersionName;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			// In debuggable builds the screen data is appended, for example "V 1.0\r\n 1920px
			// 1080px 1.0 160" followed by the values_dir string.
			if(TVAdapter.sDebuggable){
				version = version + "\r\n " + metrics.widthPixels + "px " + metrics.heightPixels + "px " +  metrics.density + " "+metrics.densityDpi + " " + getString(R.string.values_dir);
			}
			txtVersion.setText(version);
		}

		// The bitmap must be loaded before the countdown check, because getBitmapFromLocal sets
		// isUseDefaultImage and countDownStart reads it.
		ivLogo.setImageBitmap(getBitmapFromLocal(ConfigSharedPreferences.getStartUpImageSavePath(this),R.drawable.logo));
		// 开机画面停留时间长度
		if(ConfigSharedPreferences.getStartUpImageStayTime(this)>0){
			countDownStart(ConfigSharedPreferences.getStartUpImageStayTime(this)*1000,1000L);
		}
	}


  /* **
   * 输入停留时间和单位时间开启 CountDown
   * @param totalTime 停留时间 ms 为单位
   * @param unitTime 时间间隔 ms 为单位
   *
   * */
	private void countDownStart(long totalTime,long unitTime){
		// With the default image no countdown runs, and the handler may go home as soon as the
		// data is in.
		if(!isUseDefaultImage && totalTime>0){
			mCountDownTimer = new WelCountDownTimer(totalTime, unitTime);
			mCountDownTimer.onStart();
		}
	}

	private void initUmeng() {
		try{
			// The online-config listener is registered only when the application is adapted, not
			// in debug mode and statistics are on; it only logs the data it receives.
			if(YoukuTVBaseApplication.isAdapter&&!YoukuTVBaseApplication.isDebug&&YoukuTVBaseApplication.isUseUmengStat()){
				MobclickAgent.updateOnlineConfig( this );
				MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
					@Override
					public void onDataReceived(JSONObject data) {
						String str = "";
						if(data!=null){
							str = data.toString();
						}
						Log.e(TAG, "#### OnlineConfigureListener: " + str);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkAppUpdate() {
		// One device model skips the network and update check entirely and goes straight to data
		// loading.
		if(!Build.MODEL.equals("Philips Tudou PAD")){
			if (!Util.hasInternet()) {
				// Without a network only the dialog is shown; its retry button calls this method
				// again through onClickDialogRetry.
				showNoNetworkCancelDialog();
			} else{
				recordActiveTimeAndVersion();
				checkVersionName();
				// onStop may have set the dialog to null, so it is rebuilt before the listener is
				// attached.
				if (updateDialog == null) {
					updateDialog = new UpdateDialog(this, R.style.dialog_update);
				}
				updateDialog.setUpdateStateListener(this);
				// Asynchronous; the rest of start-up continues from this request's callbacks
				// through updateStateChanged.
				executeInitial(URLContainer.getInitURL());
			}
		}else{
			prepareDataWhetherCheckUpdate();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The dialog is dismissed and dropped on stop; the next onResume path recreates it in
		// checkAppUpdate.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.dismiss();
			updateDialog = null;
		}
	}

	private void setDebug() {
		try {
			String scheme = getIntent().getScheme();
			Logger.d(TAG, "setDebug");
			Logger.d(TAG, "##scheme=" + scheme);
			// A plain launch has no scheme, so there is nothing to check.
			if(TextUtils.isEmpty(scheme)){
				return;
			}
			String data = getIntent().getDataString();
			Logger.d(TAG, "##data=" + data);
			String debug = "";
			if (scheme.equals("tudoutv")) {
				// A missing debug parameter becomes "", so the equals check below cannot fail on
				// null.
				debug = getIntent().getData().getQueryParameter("debug") == null ? "" : getIntent().getData().getQueryParameter("debug");
				Log.d(TAG, "!!==!! debug: " + debug);
			}
			// Debug logging is turned on only by the custom scheme together with debug=true in the
			// query.
			if (scheme.equals("tudoutv") && debug.equals("true")) {
				Logger.setDebugMode(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private boolean isStartFromOther(){
		boolean flag = false;
		String scheme = getIntent().getScheme();
		Logger.d(TAG, "isStartFromOther");
		Logger.d(TAG, "##scheme=" + scheme);
		if(!TextUtils.isEmpty(scheme) && scheme.equals("tudoutv")){
			flag = true;
		}
		return flag;
	}

	private boolean isDataValid(){
		boolean flag = false;
		Logger.d(TAG, "isDataValid");
		String ssp = getSchemeSpecialPart();
		// Besides being non-empty, the part must appear in the intent_ssp string array.
		if(!TextUtils.isEmpty(ssp) && YoukuUtil.isContains(ssp, getResources().getStringArray(R.array.intent_ssp))){
			flag = true;
		}
		return flag;
	}

	private String getSchemeSpecialPart(){
		String ssp = "";
		String data = getIntent().getDataString();
		try {
			int queryStart = data.indexOf("?");
			ssp = data.substring(data.indexOf("://") + 3, queryStart < 0 ? data.length() : queryStart);
		} catch (Exception e) {
			// A null data string throws here; the catch shows a toast and the method returns "".
			e.printStackTrace();
			Logger.e(TAG, "invalid uri");
			Toast.makeText(this, "invalid URI", Toast.LENGTH_LONG).show();
		}
		Logger.e(TAG, "ssp=" + ssp);
		return ssp;
	}

	public void launchFilmLibrary(Context context,int tagid, int tagtype, int mySqlId, String tagname, ArrayList<String> tags, String sort) {
		Logger.i("lihua_test", "launchFilmLibrary---first_tagid is:" + tagid);
		Logger.i("lihua_test", "launchFilmLibrary---tagtype is:"+ tagtype);
		Logger.i("lihua_test", "launchFilmLibrary----first_tag_name :"+ tagname);
		Logger.i("lihua_test", "launchFilmLibrary-----mySqlId is:" + mySqlId);
		// Tag id 1 is replaced with 2000 before the screen is opened; every other id passes
		// through unchanged.
		if(tagid == 1){
			tagid = 2000;
			Logger.i("lihua_test", "after modify, launchFilmLibrary---first_tagid is:" + tagid);
		}
		Intent intent = new Intent(context, FilmLibraryActivity.class);
		intent.putExtra("tag_id",tagid);
		intent.putExtra("tag_type",tagtype);
		intent.putExtra("my_sqlid", mySqlId);
		intent.putExtra("tag_name", tagname);
		int[] filterid = null;
		// Each tag string goes through Integer.valueOf, so a non-numeric entry throws
		// NumberFormatException; a null list puts a null array into the intent.
		if (tags != null) {
			filterid = new int[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				filterid[i] = Integer.valueOf(tags.get(i));
			}
		}
		intent.putExtra("filter_tags", filterid);
		intent.putExtra("filter_sort", sort);
		Youku.startActivity(context, intent);
	}

	private boolean parseUriFromIntent(String ssp, Uri uriFromIntent ){
		boolean flag = true;
		Logger.d(TAG, "ssp:" + ssp);
		// The detail and UGC targets both open the film library using the tag values read from the
		// query.
		if(ssp.equals(From.DETAIL) || ssp.equals(From.UGC)){
			int tagId = 0;
			try{
				// Missing or empty query values keep their defaults (0 or ""); a non-numeric value
				// throws, which sets the result to false.
				tagId = TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagId")) ? tagId : Integer.valueOf(uriFromIntent.getQueryParameter("tagId"));
				int tagType = 0;
				tagType = TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagType")) ? tagType : Integer.valueOf(uriFromIntent.getQueryParameter("tagType"));
				String tagName = "";
				tagName = TextUtils.isEmpty(uriFromIntent.getQueryParameter("tagName"))? tagName : uriFromIntent.getQueryParameter("tagName");
				ArrayList<String> filterTags = new ArrayList<String>();
				filterTags = TextUtils.isEmpty(uriFromIntent.getQueryParameter("filterTags")) ? filterTags : new ArrayList<String>(uriFromIntent.getQueryParameters("filterTags"));
				String filterSort = "";
				filterSort = TextUtils.isEmpty(uriFromIntent.getQueryParameter("filterSort"))? filterSort : uriFromIntent.getQueryParameter("filterSort");
				Logger.d(TAG, "from launcher to " + ssp + ", tagId=" + tagId + ", tagType=" + tagType + ", tagName=" + tagName + ", filterTags=" + filterTags + ", filterSort=" + filterSort);
				// The library is started with -1 as the SQL id and null tags and sort.
				launchFilmLibrary(this, tagId, tagType, -1, tagName, null, null);
			} catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			// The activity closes whether or not the launch succeeded.
			finish();
		}else if(ssp.equals(From.MYCONCERNS)){
			Logger.d(TAG, "from launcher to " + From.MYCONCERNS);
			Intent in_concerns = new Intent(this, UserCenterActivity.class);
			in_concerns.putExtra("whichTag", From.MYCONCERNS);
			startActivity(in_concerns);
			finish();
		}else if(ssp.equals(From.MYFAVORIES)){
			Logger.d(TAG, "from launcher to " + From.MYFAVORIES);
			Intent in_favories = new Intent(this, UserCenterActivity.class);
			in_favories.putExtra("whichTag", From.MYFAVORIES);
			startActivity(in_favories);
			finish();
		}else if(ssp.equals(From.MYUPLOADS)){
			Logger.d(TAG, "from launcher to " + From.MYUPLOADS);
			Intent in_uploads = new Intent(this, UserCenterActivity.class);
			in_uploads.putExtra("whichTag", From.MYUPLOADS);
			startActivity(in_uploads);
			finish();
		}else if(ssp.equals(From.VIP_FREE)){
			Logger.d(TAG, "from launcher to " + From.VIP_FREE);
			Intent in_vipfree = new Intent(this, UserCenterActivity.class);
			in_vipfree.putExtra("whichTag", From.VIP_FREE);
			int loginMode = 1;
			// loginMode defaults to 1 when the parameter is missing or empty.
			loginMode = TextUtils.isEmpty(uriFromIntent.getQueryParameter("loginMode")) ? loginMode : Integer.valueOf(uriFromIntent.getQueryParameter("loginMode"));
			in_vipfree.putExtra("loginMode", loginMode);
			startActivity(in_vipfree);
			finish();
		}else if(ssp.equals(From.PLAYHISTORY)){
			Logger.d(TAG, "from launcher to " + From.PLAYHISTORY);
			Intent in_history = new Intent(this, HistoryActivity.class);
			startActivity(in_history);
			finish();
		}else if(ssp.equals(From.PLAY)){
			try{
				String videoId = uriFromIntent.getQueryParameter("videoId");
				String title = uriFromIntent.getQueryParameter("title");
				Logger.d(TAG, "from launcher to " + From.PLAY + ", videoId=" + videoId + ", title=" + title);
				// Without a videoId nothing is played and the activity just closes.
				if(videoId != null){
					PlayHistoryService phs = new PlayHistoryService(this);
					PlayHistory sh = phs.getHistoryByvideoid(videoId);
					// A video with no saved history gets a new entry at point 0, so playback
					// starts from the beginning.
					if(sh==null){
						sh = new PlayHistory();
						sh.setVideoid(videoId);
						sh.setTitle(title);
						sh.setPoint(0);
					}
					Youku.goPlayer(this, sh);
				}else{
					finish();
				}
			}catch (Exception e) {
				e.printStackTrace();
				flag = false;
			}
			// Runs after the try as well, so the activity closes whether playback started or an
			// exception was caught.
			finish();
		}else if(ssp.equals(From.SEARCH)){
			Logger.d(TAG, "from launcher to " + From.SEARCH);
			Intent in_search = new Intent(this, SearchActivity.class);
			startActivity(in_search);
			finish();
		}else if(ssp.equals(From.USERCENTER)){
			Logger.d(TAG, "from launcher to " + From.USERCENTER);
			// For that one pid a toast is shown instead of opening the user center; the activity
			// closes in both cases.
			if(TVAdapter.isPid(this, R.string.pid_shaonianpai_test)){
				Toast.makeText(this, "稍后呈现", Toast.LENGTH_LONG).show();
			}else{
				Intent in_usercenter = new Intent(this, UserCenterActivity.class);
				in_usercenter.putExtra("whichTag", From.USERCENTER);
				startActivity(in_usercenter);
			}
			finish();
		}else{
			// An unlisted part returns false and neither opens a screen nor closes this one.
			flag = false;
		}
		return flag;
	}

	private void recordActiveTimeAndVersion(){
		String tmpGuid = Youku.getPreferenceString("guid");
		// An empty stored guid marks a first run; only then are the guid, activation time and
		// version written.
		if(TextUtils.isEmpty(tmpGuid)){
			Youku.putPreferenceString("guid", URLContainer.GUID);
			DeviceInfo.ACTIVE_TIME = String.valueOf(System.currentTimeMillis());
			Youku.putPreferenceString("active_time", DeviceInfo.ACTIVE_TIME);
			Youku.putPreferenceString("version", Youku.versionName);
		}
	}

	/**
	 * 版本号不同时初始化tab的状态
	 */
	private void checkVersionName(){
		String versionName = Youku.getPreferenceString("version");
		// When the stored version differs from the running one and a tab value exists, the tab is
		// reset to "0".
		if(!versionName.equals(Youku.versionName) && Youku.getPreferenceString("tab") != null){
			Youku.putPreferenceString("tab", "0");
		}
	}

	@Override
	public void updateStateChanged(int updateState, File file) {
		// A non-null file hands the package to the system installer in a new task, then closes
		// this activity and exits the app.
		if(file != null){
			//shutdown app and install
			Logger.d(TAG, "shutdown app, install");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			setIsPrepareNextIntent(false);
			startActivity(intent);
			finish();
			Youku.exit(this);
		}else{
			// States 1, 2 and 4 go on to data loading, 3 exits the app, 5 shows the update dialog,
			// and any other value does nothing.
			switch (updateState) {
			case 1:
			case 2:
			case 4:
				prepareDataWhetherCheckUpdate();
				break;
			case 3:
				finish();
				Youku.exit(this);
				break;
			case 5:
				Logger.d(TAG, "show updateDialog");
				if(updateDialog != null && !updateDialog.isShowing()){
					updateDialog.show();
				}
				break;
			}
		}

	}

	private void prepareDataWhetherCheckUpdate() {
		if(From.from.equals("youku_corperation")){
			// A deep-link launch clears the activity stack before opening its target screen.
			Youku.mActivityManager.popAllActivity();
			Logger.d(TAG, "from corperation");
			Youku.isInitOK = "ok";
			String ssp = getSchemeSpecialPart();
			Uri uriFromIntent = null;
			try {
				// If the data string cannot be parsed the URI stays null and parseUriFromIntent
				// gets null.
				String data = getIntent().getDataString();
				uriFromIntent = Uri.parse(data);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.e(TAG, "invalid uri");
				Toast.makeText(this, "invalid URI", Toast.LENGTH_LONG).show();
			}
			parseUriFromIntent(ssp, uriFromIntent);
			// No transition animation is played when the target screen opens.
			overridePendingTransition(R.anim.none, R.anim.none);
		}else{
			excuteHomeInfoTask();
		}
	}

	private void goHome() {
		Logger.d(TAG, "---------goHome-----------");
		Youku.isInitOK = "ok";
		Intent homeIntent = new Intent(WelcomeActivity.this, MainActivity.class);
		Youku.startActivity(WelcomeActivity.this, homeIntent);
		finish();
	}

	private void excuteHomeInfoTask(){
		// Base time for every elapsed-time value logged by the home requests and the handler.
		startTime = System.currentTimeMillis();
		Logger.i("lihuatime", "excuteHomeInfoTask" );
		// The four requests are sent without waiting for each other, so their callbacks can arrive
		// in any order.
		excuteHomeTagsTask();
		excuteHomeRecommend();
		excuteGetULike();
		excuteOperationDataTask();
	}

	private void excuteHomeTagsTask(){
		//homeTags
		HttpRequestManager<HomeFirstTags> httpRequestTask = new HttpRequestManager<HomeFirstTags>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getHomeFirstTags());
		Logger.d(TAG, "homeTags url=" + URLContainer.getHomeFirstTags());
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<HomeFirstTags>() {
			@Override
			public void onSuccess(HttpRequestManager<HomeFirstTags> httpRequestManager) {
				try {
					// A parse failure or a null tag list throws inside this try and is handled
					// like a failed request.
					Youku.mHomeTags = JSON.parseObject(httpRequestManager.getDataString(), HomeFirstTags.class);
					FLAG_HOME_TAGS = true;
					// Cleared so that a retry does not append tags a second time.
					if(mChannelTags!=null){
						mChannelTags.clear();
					}
					for(int i=0;i<Youku.mHomeTags.homeTags.size();i++){
						if((Youku.mHomeTags.homeTags.get(i).id!=1)&&(Youku.mHomeTags.homeTags.get(i).id!=9999)){
							mChannelTags.add(Youku.mHomeTags.homeTags.get(i).id);
						}
					}
					// For ids [1, 5, 9999, 7] the list becomes [5, 7] and tagSize is 2.
					tagSize = mChannelTags.size();
					Message mMessage = new Message();
					for_j = 0;
					mMessage.arg1 = 0;
					mMessage.what = MSG_GET_CHANNEL_DATA;
					// Drops any channel message still queued from an earlier tags load, so only
					// one loop runs from index 0.
					handler.removeMessages(MSG_GET_CHANNEL_DATA);
					handler.sendMessage(mMessage);
					// The go-home message is posted right away; the channel loop keeps running in
					// the background.
					FLAG_ALL_CHANNEL_DATA = true;
					handler.removeMessages(MSG_GET_HOME_DATA_SUCCEED);
					handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
				}catch (Exception e){
					handleFailResponse("",TYPE_HOME_TAGS);
				}
			}

			@Override
			public void onFailed(String s) {
				Logger.i("lihuatime", "excuteHomeTagsTask is Failed" );
				handleFailResponse(s, TYPE_HOME_TAGS);
			}
		});

	}

	private void excuteHomeRecommend(){
		HttpRequestManager<HomeRecommend> httpRequestTask = new HttpRequestManager<HomeRecommend>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getHomeData());
		Logger.d(TAG, "mRecommend url=" + URLContainer.getHomeData());
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<HomeRecommend>() {

			@Override
			public void onSuccess(HttpRequestManager<HomeRecommend> httpRequestManager) {
				Logger.d(TAG, "----RECOMMEND_SHOW_SUCCESS----");
				try {
					Youku.mRecommend = JSON.parseObject(httpRequestManager.getDataString(), HomeRecommend.class);
					FLAG_HOME_RECOMMEND = true;
					homeRecommendTime = System.currentTimeMillis()-startTime;
					Logger.i("lihuatime", "homeRecommendTime :"+homeRecommendTime );
					// Each success posts the same message; the handler goes home only once every
					// flag is set.
					handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
				}catch (Exception e){
					handleFailResponse("",TYPE_HOME_RECOMMEND);
				}

			}

			@Override
			public void onFailed(String reason) {
				//type 2 for recommendData
				handleFailResponse(reason, TYPE_HOME_RECOMMEND);

			}
		});
	}

	private void excuteOperationDataTask(){
		HttpRequestManager<OperationData> httpRequestTask = new HttpRequestManager<OperationData>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getOperationData());
		Logger.d("lihua_module", "mRecommend url=" + URLContainer.getOperationData());
		httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<OperationData>() {

			@Override
			public void onSuccess(HttpRequestManager<OperationData> httpRequestManager) {
				Logger.d("lihua_module", "----module_SHOW_SUCCESS----");
				try {
					Youku.mOperationData = JSON.parseObject(httpRequestManager.getDataString(), OperationData.class);
					FLAG_HOME_MODULE = true;
					moduleTime = System.currentTimeMillis()-startTime;
					Logger.i("lihuatime", "moduleTime :"+moduleTime );
					handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
				}catch (Exception e){
					handleFailResponse("",TYPE_HOME_MODULE);
				}

			}

			@Override
			public void onFailed(String reason) {
				handleFailResponse(reason, TYPE_HOME_MODULE);

			}
		});
	}

	private void excuteGetULike(){
		HttpRequestManager<GuessULike> httpRequestManager = new HttpRequestManager<GuessULike>();
		HttpIntent httpIntent;
		// A logged-in user is sent with the cookie to the login URL; otherwise the URL is built
		// from the local play history.
		if (Youku.isLogined) {
			httpRequestManager.setCookie(Youku.COOKIE);
			httpIntent = new HttpIntent(URLContainer.getGuessULikeForLogin(),true);
		} else {
			List<PlayHistory> playHistories = new ArrayList<PlayHistory>();
			// All local play history rows are read, with an empty argument passed to queryAll.
			playHistories = new PlayHistoryDatabase(this).queryAll("");
			httpIntent = new HttpIntent(URLContainer.getGuessULikeForUnlogin(playHistories));
		}

		httpRequestManager.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<GuessULike>() {

			@Override
			public void onSuccess(HttpRequestManager<GuessULike> httpRequestManager) {
				try {
					Youku.mGuessULike = JSON.parseObject(httpRequestManager.getDataString(), GuessULike.class);
					FLAG_HOME_GUESSULIKE = true;
					handler.sendEmptyMessage(MSG_GET_HOME_DATA_SUCCEED);
					homeGuesTime = System.currentTimeMillis()-startTime;
					Logger.i("lihuatime", "homeGuesTime :"+homeGuesTime );
				} catch (Exception e) {
					handleFailResponse("",TYPE_HOME_GUESS_ULIKE);
				}
			}

			@Override
			public void onFailed(String reason) {
				handleFailResponse(reason, TYPE_HOME_GUESS_ULIKE);
			}
		});

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_GET_CHANNEL_DATA:
					// Messages that arrive before the tags load are ignored.
					if(FLAG_HOME_TAGS)
					{
						int channel_tag_index = msg.arg1;
						// The loop ends when the index reaches tagSize; with tagSize 2, indexes 0
						// and 1 fetch channels and index 2 stops.
						if (channel_tag_index < tagSize) {
							Logger.i("lihua_welcom", "for_j is:"
									+ for_j + ";channel_tag_index:"
									+ channel_tag_index);
							Logger.i("lihua_welcom", "id:----------------:"
									+ mChannelTags.get(channel_tag_index));
							// Fetches one channel; the next message is posted only after that
							// channel's body request ends, which keeps the fetches sequential.
							executeChannelRecommend(mChannelTags.get(channel_tag_index));
						}
					}
					break;
				case MSG_GET_HOME_DATA_SUCCEED:
					Logger.i("lihua_welcom" , "handle message 2");
					// Answers that arrive together queue one message each; only the first goes home.
					if(!isFinishing() && FLAG_ALL_CHANNEL_DATA && FLAG_HOME_GUESSULIKE && FLAG_HOME_RECOMMEND && FLAG_HOME_MODULE){
						allDataTime = System.currentTimeMillis()-startTime;
						Logger.i("lihuatime", "allallDataTime is:" + allDataTime );
						Logger.i("lihua_welcom", "gohome");
						Logger.i("lihua_welcom" , "Youku.mChanneldataMap size is:"+Youku.mChanneldataMap.size());
						// With all data in but the countdown still running, nothing happens here
						// and the countdown's onFinish goes home instead.
						if (isUseDefaultImage || isCountDownFinish ) {
							goHome();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The logo bitmap is recycled and the view reference dropped to release the splash image
		// memory.
		RecycleBitmapInLayout.recycleImageView(ivLogo);
		// 释放开机图片资源
		ivLogo = null;
		System.gc();
	}

	private void showServerTimeOutDialog(final BaseDialog.ButtonCallback buttonCallback) {
		DialogManager.showDialog(WelcomeActivity.this,
				DialogManager.DIALOG_SERVER_TIMEOUT, buttonCallback,-1);
	}

	private void handleFailResponse(String s,final int failType){
		Logger.i("lihua_welcom", "failType is:" + failType);
		try{
			// All three paths show the same timeout dialog; parsing the reason only decides which
			// branch builds it.
			final RequestResult requestResult = JSON.parseObject(s, RequestResult.class);
			if(requestResult!=null){
				showServerTimeOutDialog(new BaseDialog.ButtonCallback() {
					@Override
					public void callback(int which) {
						switch (which) {
							// -1 retries the failed request type and -2 closes the activity; any
							// other value does nothing.
							case -1:
								if (failType == TYPE_HOME_TAGS) {
									excuteHomeInfoTask();
								} else if (failType == TYPE_HOME_GUESS_ULIKE) {
									excuteGetULike();
								} else if (failType == TYPE_HOME_RECOMMEND) {
									excuteHomeRecommend();
								} else if (failType == TYPE_HOME_MODULE) {
									excuteOperationDataTask();
								}
								break;
							case -2:
								finish();
								break;
						}
					}
				});
			}else{
				showServerTimeOutDialog(new BaseDialog.ButtonCallback() {
					@Override
					public void callback(int which) {
						switch (which) {
							case -1:
								if (failType == TYPE_HOME_TAGS) {
									excuteHomeInfoTask();
								} else if (failType == TYPE_HOME_GUESS_ULIKE) {
									excuteGetULike();
								} else if (failType == TYPE_HOME_RECOMMEND) {
									excuteHomeRecommend();
								} else if (failType == TYPE_HOME_MODULE) {
									excuteOperationDataTask();
								}
								break;
							case -2:
								finish();
								break;
						}
					}
				});
			}
		}catch (Exception e){
			e.printStackTrace();
			showServerTimeOutDialog(new BaseDialog.ButtonCallback() {
				@Override
				public void callback(int which) {
					switch (which) {
						case -1:
							if (failType == TYPE_HOME_TAGS) {
								excuteHomeInfoTask();
							} else if (failType == TYPE_HOME_GUESS_ULIKE) {
								excuteGetULike();
							} else if (failType == TYPE_HOME_RECOMMEND) {
								excuteHomeRecommend();
							} else if (failType == TYPE_HOME_MODULE) {
								excuteOperationDataTask();
							}
							break;
						case -2:
							finish();
							break;
					}
				}
			});
		}
	}

	@Override
	public void onClickDialogRetry() {
		// Retry of the no-network dialog: checks the network again and goes on from there.
		checkAppUpdate();
	}

	@Override
	public void onClickDialogCancel() {
		YoukuTVBaseApplication.exit(WelcomeActivity.this);
	}

	private void executeChannelRecommend(final int channel_id){
		Logger.i("lihua_welcom", "executeChannelRecommend :"+channel_id);
		// Reset before the request so a failed recommend call stores null instead of the previous
		// channel's data.
		mChannelRecommend = null;
		HttpRequestManager<ChannelRecommend> httpRequestTaskRecommend = new HttpRequestManager<ChannelRecommend>();
		HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelRecommendData(channel_id));
		Logger.i("lihua_welcom" , "URLContainer.getChannelRecommendData() :" +URLContainer.getChannelRecommendData(channel_id));
		httpRequestTaskRecommend.request(httpIntent,new IHttpRequest.IHttpRequestCallBack<ChannelRecommend>() {
			@Override
			public void onSuccess(HttpRequestManager<ChannelRecommend> httpRequestManager) {
				Logger.i("lihua_welcom", "onsuccess");
				try{
					mChannelRecommend = JSON.parseObject(httpRequestManager.getDataString(), ChannelRecommend.class);
					Logger.i("lihua_welcom" , "after jason ----mChannelRecommend is:"+mChannelRecommend.videos.size());
					// The body request follows whether the recommend call succeeded, failed to
					// parse or failed outright, so the loop never stalls on it.
					executeChannelBody(channel_id);
				}catch (Exception e){
					Logger.i("lihua_welcom" , "catch executeChannelRecommend exception"+e);
					executeChannelBody(channel_id);
				}

			}

			@Override
			public void onFailed(String reason) {
				Logger.i("lihua_welcom", "onFailed:" + channel_id);
				executeChannelBody(channel_id);
			}
		});

	}

	/**
	 * 获取频道正文数据，完成后继续请求下一个频道
	 * @param channel_id 频道id
	 */
	private void executeChannelBody(final int channel_id){
		HttpRequestManager<ChannelBody> httpRequestTaskBody = new HttpRequestManager<ChannelBody>();
		// Reset for the same reason as mChannelRecommend: a failed body stores null for this
		// channel.
		mChannelBody = null;
		HttpIntent httpIntent = new HttpIntent(URLContainer.getChannelBodyData(channel_id));
		httpRequestTaskBody.cancel();
		httpRequestTaskBody.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<ChannelBody>() {
			@Override
			public void onSuccess(HttpRequestManager<ChannelBody> httpRequestManager) {
				try{
					mChannelBody = JSON.parseObject(httpRequestManager.getDataString(), ChannelBody.class);
					Logger.i("lihua_welcom" , "step new -executeChannelBody---ID" + channel_id);
					// The pair is stored under the channel id; a repeated id overwrites the
					// earlier entry.
					POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
					Youku.mChanneldataMap.put(channel_id,mPojoChannelData);
					// Success, parse failure and request failure all store an entry and advance
					// the index, so one bad channel never stops the loop.
					for_j++;
					Message mMessage = new Message();
					mMessage.arg1 = for_j;
					mMessage.what = MSG_GET_CHANNEL_DATA;
					handler.sendMessage(mMessage);
				}catch (Exception e){
					Logger.i("lihua_welcom","catch channel body json exception:"+e);
					POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
					Youku.mChanneldataMap.put(channel_id,mPojoChannelData);
					for_j++;
					Message mMessage = new Message();
					mMessage.arg1 = for_j;
					mMessage.what = MSG_GET_CHANNEL_DATA;
					handler.sendMessage(mMessage);
				}
			}

			@Override
			public void onFailed(String reason) {
				Logger.i("lihua_welcom", " body onFailed:" + reason);
				POJOChannelData mPojoChannelData = new POJOChannelData(mChannelRecommend, mChannelBody);
				Youku.mChanneldataMap.put(channel_id,mPojoChannelData);
				for_j++;
				Message mMessage = new Message();
				mMessage.arg1 = for_j;
				mMessage.what = MSG_GET_CHANNEL_DATA;
				handler.sendMessage(mMessage);
			}
		});
	}

	/**
	 * 网络请求更新服务器数据，获取开机画面展示信息及链接(包括停留时间)
	 *
	 * @param initialUrl : 初始化服务器请求地址(包括开机画面下载链接和停留时间)
	 */
	private void executeInitial(String initialUrl) {
		final HttpRequestManager<Initial> httpRequestTask = new HttpRequestManager<Initial>();
		HttpIntent httpIntent = new HttpIntent(initialUrl);
		httpRequestTask.request(httpIntent,
				new IHttpRequest.IHttpRequestCallBack<Initial>() {
					@Override
					public void onSuccess(HttpRequestManager<Initial> httpRequestManager) {
						try {
							Initial initial = JSON.parseObject(httpRequestTask.getDataString(), Initial.class);
							// The multi-screen switch and the whole init result are kept globally
							// for later use.
							Youku.MULTISCREEN_SWITCH = initial.helper_switch;
							YoukuTVBaseApplication.mInitial = initial;
							Initial.StartImageInfo  startImageInfoBean = initial.init_img_info;
							if(startImageInfoBean!=null){
								String startUpImageDownloadUrl = startImageInfoBean.image;
								// 开机画面下载任务
								if(!TextUtils.isEmpty(startUpImageDownloadUrl)&&!startUpImageDownloadUrl.equals(ConfigSharedPreferences.getStartUpImageDownloadUrl(WelcomeActivity.this))){
									Intent intent = new Intent(WelcomeActivity.this, DownloadStartUpImageService.class);
									intent.setAction("com.eltevel.tv.service.startup_image_DOWNLOAD");
									intent.putExtra("start_up_image_download_url",startUpImageDownloadUrl);
									intent.putExtra("start_up_image_stay_time",startImageInfoBean.stay_time);
									startService(intent);
								}
								// 开机画面停留时间长度
								if(!TextUtils.isEmpty(startUpImageDownloadUrl)&&startImageInfoBean.stay_time>0&&startImageInfoBean.stay_time!=ConfigSharedPreferences.getStartUpImageStayTime(WelcomeActivity.this)){
									ConfigSharedPreferences.setStartUpImageStayTime(WelcomeActivity.this,startImageInfoBean.stay_time);
								}
							}

							// The update section goes to the dialog, whose listener is this
							// activity, so start-up continues through updateStateChanged.
							updateDialog.parseUpdate(initial.update);
						} catch (Exception ex) {
							// Any parse error, for example a null init result, is treated as state
							// 1 so start-up still goes on to data loading.
							updateStateChanged(1, null);
							Logger.e(TAG, "parseUpdate Exception =", ex);
						}
					}

					@Override
					public void onFailed(String s) {
						updateStateChanged(1, null);
					}
				});
	}

	private Bitmap getBitmapFromLocal(String path, int resId){
		Bitmap bitmap = null ;
		InputStream is;
		BitmapFactory.Options option = new BitmapFactory.Options();
		// Full-color decoding; the purgeable and input-shareable flags let the system reclaim the
		// pixels under memory pressure.
		option.inPreferredConfig = Bitmap.Config.ARGB_8888;
		option.inPurgeable = true;
		option.inInputShareable = true;
		try {
			File tFile = new File(path);
			// An empty path or a file that does not exist falls back to the bundled resource and
			// marks the default image as in use.
			if(!TextUtils.isEmpty(path)&& tFile.exists()) {
				is = new FileInputStream(path);
			}else{
				is = getResources().openRawResource(resId);
				isUseDefaultImage = true;
			}
			// If decoding fails the bitmap is null; a missing file is caught and also gives null.
			bitmap = BitmapFactory.decodeStream(is, null, option);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Counts down the splash stay time; onTick only logs, and onFinish is the countdown side of
	 * the go-home check.
	 */
	private class WelCountDownTimer extends CountDownTimer{

		public WelCountDownTimer(long millisInFuture, long intervalTime) {
			super(millisInFuture, intervalTime);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Logger.d(TAG,"millisUntilFinished="+millisUntilFinished);
		}

		@Override
		public void onFinish() {
			Logger.d(TAG,"Count down finish...");
			// Set before the check so that a handler message arriving later can still go home.
			isCountDownFinish = true;
			// Uses the same conditions as the handler, apart from the countdown flag, so whichever
			// of the two finishes last goes home.
			if(!WelcomeActivity.this.isFinishing() && FLAG_ALL_CHANNEL_DATA && FLAG_HOME_GUESSULIKE && FLAG_HOME_RECOMMEND && FLAG_HOME_MODULE){
				goHome();
			}
		}
	}

}
