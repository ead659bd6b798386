/*
 * Builds the TV home screen and reports device statistics. onCreate calls initUI, which wires the
 * search, history and setting buttons, builds the recommended-video page and then the bottom tab
 * bar; stat then sends statistics events. The recommended page is made by inflating a template,
 * laying it out offscreen, and moving every view tagged item_holder into an absolute-positioned
 * container inside hsvForHome at the same spot, shifted by fixed offsets. The tab bar comes from
 * Youku.mHomeTags plus two fixed buttons, and a flag saved in SharedPreferences hides the
 * user-center badge once that screen has been opened. Back must be released twice within five
 * seconds to exit.
 */
package com.eltevel.tv.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baseproject.image.ImageWorker;
import com.baseproject.utils.Logger;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.manager.HomeVideoItemManager;
import com.eltevel.tv.util.ViewUtil;
import com.eltevel.vo.HomeFirstTags;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.focuslayer.TvAnimatorFocusLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity {

	protected final String TAG = "HomeActivity";
	/**
	 * Marks the template views that generatePageContent moves into the real page; views without
	 * this tag stay behind in the discarded template.
	 */
	private static final String TAG_ITEM_HOLDER = "item_holder";
	
	/**
	 * Scratch rect reused by from() for every item; it is created in initUI before
	 * instantiateHomeRecommendPage, which needs it non-null.
	 */
	private Rect mTmp;
	/**
	 * Set by the first Back release and cleared by the 5-second timer or by the release of any
	 * other key; while it is set, a Back release exits the app.
	 */
	private boolean toasted;

	/**
	 * Must be found before instantiateHomeRecommendPage runs, because generatePageContentContainer
	 * adds the page container into it.
	 */
	private ViewGroup hsvForHome;
	
	/**
	 * Created only when the tab bar is built, so it stays null if the tags were missing or
	 * building failed.
	 */
	private ImageView ivUsercenterTip;
	/**
	 * Loaded from the "home" preferences at the end of initBottomeTab and set to true when the
	 * user-center button is clicked.
	 */
	private boolean hasOpenUserCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		stat();
	}
	
	/**
	 * Gives the size in pixels as width x height, for example "1920x1080", the same form used in
	 * the resource directory name that stat compares against.
	 */
	private String getScreenPixels(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels+"x"+dm.heightPixels;
	}
	
	/**
	 * Adds the density after an underscore, for example "1920x1080_320".
	 */
	private String getScreenInfo(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels+"x"+dm.heightPixels+"_"+dm.densityDpi;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ImageWorker.setInsampleSize(1);
		// The badge stays visible until the user-center screen has been opened once; the null
		// check covers the case where no tab bar was built.
		if(null != ivUsercenterTip){
			ivUsercenterTip.setVisibility(hasOpenUserCenter ? View.GONE : View.VISIBLE);
		}
		LoginManager.getInstance().refreshCookie(Youku.COOKIE,null);
	}
	
	/**
	 * Divides by 1000, rounds, then buckets the result. For example, 1,200,000 becomes 1200 and
	 * gives "1000-1500", 499,600 rounds up to 500 and gives "500-1000", and 400 rounds to 0 and
	 * gives "0".
	 */
	private String getHWRange(double val){
		String range = "";
		long lval = Math.round(val/1000);
		if(lval==0){
			range="0";
		} else {
			if(lval<500){
				range = "小于500";
			} else if(lval>=500 && lval<1000){
				range = "500-1000";
			} else if(lval>=1000 && lval<1500){
				range = "1000-1500";
			} else if(lval>=1500 && lval<2000){
				range = "1500-2000";
			} else{
				range = "2000+";
			}
		}
		return range;
	}
	
	/**
	 * Each report sits in its own try block, so an exception in one report does not stop the
	 * others from being sent.
	 */
	private void stat(){
		String deviceType;
        if (YoukuTVBaseApplication.isMobileOrPad) {
            deviceType = "手机或平板";
        } else {
            deviceType = "电视或盒子";
        }
		//设备类型,分辨率
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			map.put("设备类型", deviceType);
			map.put("屏幕", getScreenInfo());
			YoukuTVBaseApplication.umengStat(this, "DEVICE_INFO", map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// If the values_dir string from the selected resources differs from "values-nodpi-"
			// plus the exact pixel size (for example "values-nodpi-1280x720"), the screen has no
			// matching resource set, and the model and the directory actually in use are reported.
			final String adapterString = "values-nodpi-"+getScreenPixels();
			if(!getString(R.string.values_dir).equals(adapterString)){
				// 没有适配的屏幕,记录型号、屏幕信息和当前使用的资源目录
	        	HashMap<String, String> w = new HashMap<String, String>();        	
	        	w.put("没有适配", Build.MODEL+" "+getScreenInfo()+" "+getString(R.string.values_dir));
	        	YoukuTVBaseApplication.umengStat(this, "NO_ADAPTER_SCREEN", w);
			} else {
				Logger.d(TAG, "!!!--### is adapter:"+getString(R.string.values_dir));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

        try {
            //设备信息
            double maxFreq = YoukuTVBaseApplication.getCpuMaxFreq();
            double totalMem = YoukuTVBaseApplication.getTotalMemory();

            boolean isNeon = YoukuTVBaseApplication.isNeonSupported();
            
            HashMap<String, String> w = new HashMap<String, String>();
            w.put("设备型号", Build.MODEL);
            // Both values go through getHWRange, so they are reported as buckets of the value
            // divided by 1000, with a unit suffix appended.
            w.put("cpu频率", getHWRange(maxFreq)+"MHZ");
            w.put("内存", getHWRange(totalMem)+"M");
            w.put("Neon指令集", ""+isNeon);
            w.put("软解超清", ""+YoukuTVBaseApplication.isHD2Supported());
            w.put("软解播放", ""+YoukuTVBaseApplication.isUseUPlayer());
            // The detail string carries the raw rounded thousands, not the buckets, together with
            // the model, Android release and Neon flag.
            w.put("详细", Build.MODEL+"["+Build.VERSION.RELEASE+" "+(isNeon?"supportNeon":"not supportNeon")+" "+Math.round(maxFreq/1000)+" "+Math.round(totalMem/1000)+"]");
            YoukuTVBaseApplication.umengStat(this, "HARDWARE_INFO", w);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private void initUI() {
		setContentView(R.layout.home_activity);
		mTmp = new Rect();
		Youku.getImageWorker(this);
		
		ImageButton ibSearch = (ImageButton) findViewById(R.id.search);
		ibSearch.setOnClickListener(searchListener);
		ImageButton ibHistory = (ImageButton) findViewById(R.id.history);
		ibHistory.setOnClickListener(historyListener);
		ImageButton ibSetting = (ImageButton) findViewById(R.id.setting);
		ibSetting.setOnClickListener(settingListener);
		
		// hsvForHome must be assigned before instantiateHomeRecommendPage, and mTmp before that as
		// well.
		hsvForHome = (ViewGroup) findViewById(R.id.hsvForHome);
		instantiateHomeRecommendPage();
		initBottomeTab();
		
		Youku.initHomeSettingPreferencesFile();
		showToast("菜单键打开快捷面板", Toast.LENGTH_LONG);
	}

	/**
	 * Lays out one button for each home tag, followed by an all-videos button and a user-center
	 * button with a badge.
	 */
	public void initBottomeTab() {
		try {
			HomeFirstTags tabBar = Youku.mHomeTags;
			Logger.d(TAG, "tabbar="+tabBar);
			// If the tags are null or empty, or anything throws while building, the no-network
			// dialog is shown instead.
			if (tabBar != null && tabBar.homeTags != null && tabBar.homeTags.size() > 0) {
				LinearLayout menus = (LinearLayout) findViewById(R.id.menus);
				menus.setGravity(Gravity.CENTER);
				int actualSize = tabBar.homeTags.size(); // 实际个数
				// The n tags plus the two fixed buttons share the width equally. With 4 tags and
				// px1680 resolving to 1680 px, each button is 1680/6 = 280 px wide.
				int width = getResources().getDimensionPixelSize(R.dimen.px1680) / (actualSize+2);
				for (int i=0;i<actualSize;i++) {
					String name = tabBar.homeTags.get(i).name;
					Button tab = createMenuButton(width, name);
					// menuListener reads this TagItem back to choose which list to open.
					tab.setTag(tabBar.homeTags.get(i));
					tab.setOnClickListener(menuListener);
					// The first tab's left-focus target is itself, so pressing D-pad left on it
					// keeps focus in place; the user-center button does the same for right.
					if (i == 0) {
						tab.setId(R.id.menu_first);
						tab.setNextFocusLeftId(R.id.menu_first);
					}
					menus.addView(tab);
				}
				Button btnAllVideos = createMenuButton(width, R.string.homemenu_allvideos);
				btnAllVideos.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, AllUGCActivity.class);
						Youku.startActivity(HomeActivity.this, intent);
					}
				});
				menus.addView(btnAllVideos);
				
				Button btnUserCenter = createMenuButton(width, R.string.homemenu_usercenter);
				// The wrapper FrameLayout lets the badge overlay the button's top-right corner.
				// Inside it the button is child 0 of 2, so createMenuButton's right-key handler
				// does not consume right presses for it.
				FrameLayout layoutUserCenter = new FrameLayout(this);
				layoutUserCenter.addView(btnUserCenter);
				ivUsercenterTip = new ImageView(this);
				ivUsercenterTip.setImageResource(R.drawable.usercenter_new);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.px45), getResources().getDimensionPixelSize(R.dimen.px31));
				lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.px10), getResources().getDimensionPixelSize(R.dimen.px15), 0);
				lp.gravity = Gravity.TOP | Gravity.RIGHT;
				ivUsercenterTip.setLayoutParams(lp);
				ivUsercenterTip.setScaleType(ScaleType.FIT_XY);
				layoutUserCenter.addView(ivUsercenterTip);
				menus.addView(layoutUserCenter);
				btnUserCenter.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HomeActivity.this, UserCenterActivity.class);
						Youku.startActivity(HomeActivity.this, intent);
						// The flag is committed to preferences; the badge is hidden by onResume
						// when the user returns to this screen.
						hasOpenUserCenter = true;
						SharedPreferences sp = getSharedPreferences("home", MODE_PRIVATE);
						sp.edit().putBoolean("hasOpenUserCenter", hasOpenUserCenter).commit();
					}
				});
				btnUserCenter.setId(R.id.menu_last);
				btnUserCenter.setNextFocusRightId(R.id.menu_last);
			} else {
				showNoNetworkCancelDialog();
			}
		} catch(Exception e) {
			e.printStackTrace();
			showNoNetworkCancelDialog();
		}
		// This runs even when building the bar failed. It comes before onResume, which applies the
		// loaded value to the badge.
		SharedPreferences sp2 = getSharedPreferences("home", MODE_PRIVATE);
		hasOpenUserCenter = sp2.getBoolean("hasOpenUserCenter", false);
	}
	
	OnClickListener menuListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Views without a TagItem tag are ignored.
			HomeFirstTags.TagItem item = (HomeFirstTags.TagItem)v.getTag();
			if (item != null) {
				YoukuTVBaseApplication.umengStat(HomeActivity.this, "CLICK_OPT", item.name);
				VideoListActivity.launch(HomeActivity.this, item.id, item.type, item.name);
			}
		}
	};

	OnClickListener searchListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			YoukuTVBaseApplication.umengStat(HomeActivity.this, "CLICK_OPT", "首页搜索");
			Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
			Youku.startActivity(HomeActivity.this, intent);
		}
	};
	
	OnClickListener settingListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			YoukuTVBaseApplication.umengStat(HomeActivity.this, "CLICK_OPT", "首页设置");
			Intent intent = new Intent(HomeActivity.this, HomeSettingActivity.class);
			Youku.startActivity(HomeActivity.this, intent);
		}
	};
	
	OnClickListener historyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			YoukuTVBaseApplication.umengStat(HomeActivity.this, "CLICK_OPT", "首页历史");
			Intent intent = new Intent(HomeActivity.this, HistoryActivity.class);
			Youku.startActivity(HomeActivity.this, intent);
		}
	};

	/**
	 * Identical to the String overload except that the text comes from a resource id.
	 */
	private Button createMenuButton(int width, int resId) {
		Button tab = new Button(this);
		tab.setWidth(width);
		tab.setHeight(getResources().getDimensionPixelOffset(R.dimen.px104));
		tab.setText(resId);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px36));
		tab.setTextColor(getResources().getColor(R.color.home_tab_text));
		tab.setBackgroundResource(R.drawable.ic_home_tab_selector);
		tab.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		tab.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consumes D-pad right only when this button is the last child of its direct
				// parent, which keeps focus from moving off the end of a row.
				if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					ViewGroup menus = (ViewGroup)v.getParent();
					if (menus.indexOfChild(v) == (menus.getChildCount() - 1)) {
						return true;
					}
				}
				return false;
			}
		});
		return tab;
	}
	
	private Button createMenuButton(int width, String name) {
		Button tab = new Button(this);
		tab.setWidth(width);
		tab.setHeight(getResources().getDimensionPixelOffset(R.dimen.px104));
		tab.setText(name);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.px36));
		tab.setTextColor(getResources().getColor(R.color.home_tab_text));
		tab.setBackgroundResource(R.drawable.ic_home_tab_selector);
		tab.setShadowLayer(1f, 0f, 1f, Color.BLACK);
		tab.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
					ViewGroup menus = (ViewGroup)v.getParent();
					if (menus.indexOfChild(v) == (menus.getChildCount() - 1)) {
						return true;
					}
				}
				return false;
			}
		});
		return tab;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res = false;
		// Only key releases are handled here; Escape releases return false without reaching super,
		// and all key presses go straight to super.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
				return res;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (!toasted) {
					toasted = true;
					Timer timer = new Timer();
					// The timer runs on its own thread and clears the flag after 5000 ms, ending
					// the window for a second Back press.
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							Logger.d("HomeActivity", "清楚按键记录");
							toasted = false;
						}
					}, 5000);
					showToast("再次点击返回将退出土豆", Toast.LENGTH_SHORT);
					return true;
				} else {
					YoukuTVBaseApplication.exit(this);
					return true;
				}
			} else {
				// Any other key release clears the flag, so the two Back releases must come one
				// right after the other.
				toasted = false;
			}
		}
		res = super.dispatchKeyEvent(event);
		return res;
	}

	@Override
	public void onClickDialogRetry() {
	}

	@Override
	public void onClickDialogCancel() {
	}
	
	private View instantiateHomeRecommendPage() {
		// Every item is shifted right by px120 and down by px30; the same px120 is used as right
		// padding on the container.
		int itemSpaceOffset = (int) getResources().getDimension(R.dimen.px120);
		int itemTopOffset = (int) getResources().getDimension(R.dimen.px30);
		
		int templateLayoutResId =  R.layout.home_items_long;
		View v = generatePageContent(templateLayoutResId, itemSpaceOffset, itemTopOffset, true);
		// Because scroll is true, v is hsvForHome itself, and the manager fills the items that
		// were moved into it.
		new HomeVideoItemManager(HomeActivity.this, v).initUI();
		return v;
	}
	
	private View generatePageContent(int templateLayoutResId, int offsetx, int offsety, boolean scroll) {
		View templateView = View.inflate(this, templateLayoutResId, null);
		// Measuring with no constraints and then laying out at 0,0 gives every template item a
		// real position without attaching the template to the window.
		int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		templateView.measure(widthSpec, heightSpec);
		int width = templateView.getMeasuredWidth();
		int height = templateView.getMeasuredHeight();
		templateView.layout(0, 0, width, height);

		ArrayList<View> items = new ArrayList<View>();
		ViewUtil.findViewsWithTag(templateView, items, TAG_ITEM_HOLDER);
		
		View realHome = generatePageContentContainer(offsetx, scroll);
		ViewGroup container = (ViewGroup) realHome.findViewById(R.id.content);
		for (View item : items) {
			// The parameters must be computed before removeView, because the rect is mapped
			// through the item's parent chain up to templateView, and removal breaks that chain.
			ViewGroup.LayoutParams lp = from((ViewGroup) templateView, item, mTmp, offsetx, offsety);
			((ViewGroup)item.getParent()).removeView(item);
			container.addView(item, lp);
		}
		// The returned view is measured and laid out again so its size reflects the moved items.
		realHome.measure(widthSpec, heightSpec);
		realHome.layout(0, 0, realHome.getMeasuredWidth(), realHome.getMeasuredHeight());
		return realHome;
	}

	/**
	 * Maps the child's drawing rect into newParent's coordinates and shifts it. For example, a
	 * 200x100 item at (50,40) with offsets (120,30) becomes width 200, height 100, x 170, y 70.
	 */
	public AbsoluteLayout.LayoutParams from(ViewGroup newParent, View oldChild, Rect tmp, int offsetx, int offsety) {
		oldChild.getDrawingRect(tmp);
		Rect r = new Rect(tmp);
		newParent.offsetDescendantRectToMyCoords(oldChild, r);
		r.offset(offsetx, offsety);
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(r.width(), r.height(), r.left, r.top);
		return lp;
	}
	
	private ViewGroup generatePageContentContainer(int offsetx, boolean scroll) {
		ViewGroup parentContainer;
		// Below API 14 items go into a plain AbsoluteLayout; otherwise a TvAnimatorFocusLayout
		// holds them. Either way they are placed by the AbsoluteLayout parameters from from().
		if (Build.VERSION.SDK_INT < 14) {
			// add items through absolute layout
			parentContainer = new AbsoluteLayout(this);
		} else {
			// add items through tv animator focus layout
			parentContainer = new TvAnimatorFocusLayout(this);
		}
		// The content id lets generatePageContent find the container, both in the non-scroll case,
		// where the container itself is returned, and inside hsvForHome.
		parentContainer.setId(R.id.content);
		// With clipping turned off, children can draw outside the container's bounds.
		parentContainer.setClipChildren(false);
		parentContainer.setClipToPadding(false);
		if (!scroll) {
			return parentContainer;
		} else {
			// The right padding matches the left shift, so the scroll range leaves the same margin
			// after the last item; in this case the scrolling parent is returned rather than the
			// container.
			parentContainer.setPadding(0, 0, offsetx, 0);
			hsvForHome.addView(parentContainer);
			hsvForHome.setClipChildren(false);
			hsvForHome.setClipToPadding(false);
			return hsvForHome;
		}
	}
	
}
