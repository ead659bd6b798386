/*
 * Runs a TV settings screen of radio-button groups, one per playback or device option, that shows
 * the stored choices and saves new ones. Four parallel structures share one index order: the
 * preference keys, the default options, the choice table and the radio groups. onCreate reads
 * stored preferences over the static defaults, then checks the matching buttons and fills
 * homeSettings. Each click updates homeSettings and the preference at once. Switching multi-screen
 * also starts or stops a service and blocks focus on that group for a delay. BACK or MENU writes
 * every selection again and closes, and the update button runs an update-check dialog whose
 * callback can install an APK or exit.
 */
package com.eltevel.tv.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Settings;
import com.youku.lib.data.Settings.SettingOption;
import com.youku.lib.http.URLContainer;
import com.youku.lib.image.BitmapManager;
import com.youku.player.MultisreenService;
import com.youku.tv.settings.widget.UpdateDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 《首页》设置
 *
 */
@Deprecated
public class HomeSettingActivity extends BaseActivity implements UpdateDialog.UpdateStateNewListener {

    private static final String TAG = "HomeSettingActivity";

    /**
     * Current selection per preference key; static and replaced with a fresh instance in each
     * onCreate, so it holds only what the latest screen has shown or been clicked.
     */
    public static Settings homeSettings;

    /**
     * Preference keys in the fixed order also used by defaultSettingValue, selectionDatas and
     * parentGroups; index 3 is the player type and index 6 is multi-screen.
     */
    public static String defaultSettingKey[] = {
            "setting_quality",
            "setting_language",
            "setting_skip_head_and_tail",
            "setting_player_type",
            "setting_aspect_ratio",
            "setting_dlna_name",
            "setting_multi_screen",
            "setting_dpad_key_up_down"
    };

    /**
     * Default option per key, index-aligned with defaultSettingKey; the static helpers and
     * readPreferencesFile overwrite its elements in place.
     */
    public static SettingOption defaultSettingValue[] = {
            SettingOption.FORMAT_HD, // HD
            SettingOption.LANGUAGE_CH,
            SettingOption.SKIP_HEAD_AND_TAIL_ON,
            SettingOption.PLAYER_TYPE_COMPATIBLE,
            SettingOption.ASPECT_RATIO_ORIGINAL,  //default original
            SettingOption.DLNA_NAME_LARGESCREEN, // default largescreen
            SettingOption.MULTI_SCREEN_ON, // default on
            SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR
    };

    /**
     * Same defaults except HD2 quality; onCreate points defaultSettingValue at this array on one
     * device model.
     */
    public static SettingOption defaultSettingValueForShaonianpai[] = {
            SettingOption.FORMAT_HD2, // HD2
            SettingOption.LANGUAGE_CH,
            SettingOption.SKIP_HEAD_AND_TAIL_ON,
            SettingOption.PLAYER_TYPE_COMPATIBLE,
            SettingOption.ASPECT_RATIO_ORIGINAL,  //default original
            SettingOption.DLNA_NAME_LARGESCREEN, // default largescreen
            SettingOption.MULTI_SCREEN_ON, // default on
            SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR
    };

    /**
     * Starts as the same array object defaultSettingValue referenced at class load, so element
     * writes through either name are shared until defaultSettingValue is reassigned.
     */
    public static SettingOption defaultSV[] = defaultSettingValue;

    /**
     * One row of choices per settings group, same order as defaultSettingKey; setChild pairs row
     * entries with radio buttons by child position, so a group's layout must not hold more buttons
     * than its row.
     */
    private SettingOption selectionDatas[][] = {
            {
                    SettingOption.FORMAT_HD2, SettingOption.FORMAT_HD, SettingOption.FORMAT_SD
            },
            {
                    SettingOption.LANGUAGE_CH, SettingOption.LANGUAGE_EG, SettingOption.LANGUAGE_YUE
            },
            {
                    SettingOption.SKIP_HEAD_AND_TAIL_ON, SettingOption.SKIP_HEAD_AND_TAIL_OFF
            },
            {
                    SettingOption.PLAYER_TYPE_COMPATIBLE, SettingOption.PLAYER_TYPE_HARDWARE, SettingOption.PLAYER_TYPE_SOFTWARE
            },
            {
                    SettingOption.ASPECT_RATIO_ORIGINAL, SettingOption.ASPECT_RATIO_FULLSCREEN
            },
            {
                    SettingOption.DLNA_NAME_LARGESCREEN, SettingOption.DLNA_NAME_LIVINGROOM, SettingOption.DLNA_NAME_BEDROOM
            },
            {
                    SettingOption.MULTI_SCREEN_ON, SettingOption.MULTI_SCREEN_OFF
            },
            {
                    SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR, SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME
            }
    };

    private RelativeLayout layoutBg;
    private TextView tv_right;
    private Handler handler;
    /**
     * Milliseconds the multi-screen group stays unfocusable after a switch before the success
     * toast.
     */
    private final int DELAY_TIME_ENABLE_MULTISCREEN = 6000;  //开启或关闭多屏互动后的等待时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model check picks the default array before initView reads it, so stored preferences
        // and the HD2 default are applied to the chosen array.
        if (android.os.Build.MODEL.equals("Philips Tudou PAD"))
            defaultSettingValue = defaultSettingValueForShaonianpai;
        else
            defaultSettingValue = defaultSettingValue;


        setContentView(R.layout.home_setting_activity);
        tv_right = (TextView) findViewById(R.id.settings_update);

        layoutBg = (RelativeLayout) findViewById(R.id.home_setting_full_screen);
        layoutBg.setBackgroundDrawable(BitmapManager.getBackgroundDrawable(R.drawable.bg_tudou));

        ((TextView)(findViewById(R.id.left_title))).setText(R.string.setting);

        // Created before initView because setChild records the initially checked option of each
        // group here.
        homeSettings = new Settings();
        initView();
        initHandler();
    }

    @Override
    protected void onResume(){
        super.onResume();
        Logger.d(TAG, "curFocus=" + getCurrentFocus());
        // handler is null only after onStop, and that also cancels any pending delayed step that
        // would re-enable multi-screen focus, so focus is restored here instead.
        if (handler == null) {
            initHandler();
            setRadioGroupFocusable(R.id.parent_multi_screen, true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // After this, handler stays null until onResume recreates it and makes the multi-screen
        // group focusable again, since any pending delayed step is cancelled here.
        clearObject();
    }

    /**
     * Dropping pending callbacks stops the delayed multi-screen toast and focus change from
     * running after the screen is stopped.
     */
    private void clearObject(){
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * The handler handles no messages of its own; it only runs the delayed Runnable posted by the
     * multi-screen click.
     */
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Order matters: the groups must exist and stored values must be read into the defaults before
     * setItem checks buttons, and setCurFocus needs a checked button. Any exception in this block
     * is only logged, so later steps in it are skipped.
     */
    private void initView() {
        try {
            initParentGroups();
            readPreferencesFile();
            setItem();

            findViewById(R.id.settings_feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YoukuTVBaseApplication.umengStat(HomeSettingActivity.this, "FEEDBACK_CLICK", "反馈页面点击");
                    startActivity(new Intent(HomeSettingActivity.this, FeedbackActivity.class));
                }
            });

            findViewById(R.id.settings_update).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Logger.d(TAG, "check app update");
                    // On the one device model the update button only shows a toast and is
                    // relabelled as version info further down.
                    if (!android.os.Build.MODEL.equals("Philips Tudou PAD"))
                        checkAppUpdate();
                    else{
                        showToast("TudouXL",Toast.LENGTH_LONG);
                    }
                }
            });

            setCurFocus();
        } catch (Exception e) {
            Log.e(TAG, "initView e" + e);
        }

        //按设备配置隐藏DPAD_UP_DOWN_KEY设置
        try {
            // Device configuration can hide the D-pad up/down row; the row stays hidden only from
            // view, since its group and value are still set up.
            if (TVAdapter.isDpadUpDownSetVolumeSwitchOff(HomeSettingActivity.this)) {
                findViewById(R.id.layout_dpad_key_up_down).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (android.os.Build.MODEL.equals("Philips Tudou PAD")) {
            findViewById(R.id.layout_dpad_key_up_down).setVisibility(View.GONE);
            tv_right.setText("版本信息");
        }

    }

    /**
     * Focuses the checked button of the first group (quality); this needs setItem to have checked
     * one of its buttons.
     */
    private void setCurFocus() {
        RadioGroup parent = parentGroups.get(0);
        if (parent != null)
            findViewById(parent.getCheckedRadioButtonId()).requestFocus();
    }

    /**
     * Radio groups in the same index order as defaultSettingKey, so a group's list index selects
     * its key, default and choice row.
     */
    private ArrayList<RadioGroup> parentGroups;

    private void initParentGroups() {
        parentGroups = new ArrayList<RadioGroup>();
        parentGroups.add((RadioGroup) findViewById(R.id.parent_quality));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_language));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_skip_head_tail));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_decode));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_aspect_ratio));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_dlna_name));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_multi_screen));
        parentGroups.add((RadioGroup) findViewById(R.id.parent_dpad_key_up_down));
    }

    /**
     * 默认播放模式是否为软解码
     */
    public static boolean isDefaultSofewareDecode(){
        // Finds the player-type index by key name and reports whether its current default is
        // software decoding; with the array order that is index 3.
        for(int i=0; i<defaultSettingKey.length; i++){
            if(defaultSettingKey[i].equals("setting_player_type") && defaultSettingValue[i].equals(SettingOption.PLAYER_TYPE_SOFTWARE))
              return true;
        }
        return false;
    }


    /**
     * 设置默认播放模式
     */
    public static void setDefaultPlayerType(){
        // Overwrites the player-type default in whichever array defaultSettingValue references at
        // call time. The checks run in order: software if the library player is in use, else
        // compatible if the player proxy is on, else hardware.
        for(int i=0; i<defaultSettingKey.length; i++){
            if(!defaultSettingKey[i].equals("setting_player_type"))
               continue;

            if(YoukuTVBaseApplication.isUseUPlayer()){
              defaultSettingValue[i] = SettingOption.PLAYER_TYPE_SOFTWARE;
              Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_SOFTWAR");
            }else if(Youku.isUsePlayerProxy()){
                defaultSettingValue[i] = SettingOption.PLAYER_TYPE_COMPATIBLE;
                Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_COMPATIBLE");
            }else{
                defaultSettingValue[i] = SettingOption.PLAYER_TYPE_HARDWARE;
                Logger.d(TAG, "setDefaultPlayerType SettingOption.PLAYER_TYPE_HARDWARE");
            }
            Logger.d(TAG, "setDefaultPlayerType finalPlayerType"+defaultSettingValue[i]);
            break;
        }
    }

    /**
     * 按设备配置将默认多屏互动设为关闭
     */
    public static void setDefaultMultiScreenSwitch(){
        try {
            // Only the multi-screen default changes, to off, and only when the device
            // configuration asks; any exception is printed and the defaults stay as they were.
            if (TVAdapter.isDefaultMultiScreenSwitchOff(Youku.mContext)) {
                for (int i = 0; i < defaultSettingKey.length; i++) {
                    if (defaultSettingKey[i].equals("setting_multi_screen")) {
                        defaultSettingValue[i] = SettingOption.MULTI_SCREEN_OFF;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setItem() {
        // Fills every group from its choice row and checks the button whose title matches that
        // group's default.
        for (int i = 0; i < parentGroups.size(); i++) {
            setChild(i);
        }

        // The software-decode button is always hidden, but it can still be the checked default if
        // preferences or setDefaultPlayerType select it.
        setChildItemVisibility(R.id.parent_decode, SettingOption.PLAYER_TYPE_SOFTWARE, View.GONE);  //隐藏软解码

        // HD2 is hidden only when the device lacks HD2 support and the default player is software;
        // with hardware or compatible defaults it stays visible.
        if(!YoukuTVBaseApplication.isHD2Supported() && isDefaultSofewareDecode()){
            setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.GONE);
        }
        logSelection();
    }

    /**
     * Stores the child count in the group's tag for later background updates and the option in
     * each button's tag. If no title matches the default, no button is checked and homeSettings
     * gets no entry for that key.
     */
    private void setChild(int parentIndex) {
        RadioGroup parent = parentGroups.get(parentIndex);
        int childCount = parent.getChildCount();
        parent.setTag(childCount);
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            RadioButton childButton = (RadioButton) parent.getChildAt(childIndex);
            SettingOption item = selectionDatas[parentIndex][childIndex];
            String title = item.getTitle();
            childButton.setText(title);
            childButton.setFocusable(true);
            childButton.setClickable(true);
            childButton.setOnClickListener(mClickListener);
            childButton.setTag(item);

            // Matching is by title text, not by option identity; a value read from preferences
            // that matched no choice leaves the built-in default, whose title then decides.
            if (defaultSettingValue[parentIndex].getTitle().equals(title)) {
                parent.check(parent.getChildAt(childIndex).getId());
                setChildItemCheckedBg(parent, childIndex, ((Integer) parent.getTag()).intValue());
                Logger.d(TAG, "item.title:" + item.getTitle() + " item.value:" + item.getValue() + " parentIndex:" + parentIndex);
                homeSettings.put(defaultSettingKey[parentIndex], item);
            }
        }
    }

    /**
     * 设置view选中的背景
     */
    private void setChildItemCheckedBg(RadioGroup radioGroup, int checkedIndex, int childCount) {
        // Out-of-range indexes change nothing, which covers a button not found in the group.
        if (checkedIndex < 0 || checkedIndex >= childCount)
            return;
        radioGroup.getChildAt(checkedIndex).setBackgroundResource(R.drawable.player_setting_item_selector);
        if (checkedIndex > 0 && checkedIndex < childCount - 1) {
            for (int j = 0; j < childCount; j++) {
                if (j < checkedIndex) {
                    setRadioButtonBackground(radioGroup.getChildAt(j), true);
                } else if (j > checkedIndex) {
                    setRadioButtonBackground(radioGroup.getChildAt(j), false);
                }
            }
        } else if (checkedIndex == 0) {
            for (int j = checkedIndex + 1; j < childCount; j++) {
                setRadioButtonBackground(radioGroup.getChildAt(j), false);
            }
        } else {
            // Reached only when the checked button is the last one, so every button before it gets
            // the left background.
            for (int j = childCount - 2; j >= 0; j--) {
                setRadioButtonBackground(radioGroup.getChildAt(j), true);
            }
        }
    }

    /**
     * 设置选项按钮的左侧或右侧背景
     */
    private void setRadioButtonBackground(View v, boolean isShowLeftBg) {
        if (isShowLeftBg)
            v.setBackgroundResource(R.drawable.player_setting_item_left_selector);
        else
            v.setBackgroundResource(R.drawable.player_setting_item_right_selector);
    }

    /**
     * Shared by every settings button; the parent group's id picks the key, and each case updates
     * homeSettings and writes the preference right away, so a value persists even if the screen is
     * left without BACK or MENU.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof RadioButton) {
                SettingOption item = (SettingOption) v.getTag();
                RadioGroup parent = (RadioGroup) v.getParent();
                int childIndex = parent.indexOfChild(v);
                // The group tag is the child count set in setChild.
                setChildItemCheckedBg(parent, childIndex, ((Integer) parent.getTag()).intValue());
                switch (((View) v.getParent()).getId()) {
                    case R.id.parent_quality:
                        Logger.d(TAG, "mClickListener parent_quality");
                        homeSettings.put("setting_quality", item);
                        Youku.putPreferenceString("setting_quality", item.getValue());
                        break;
                    case R.id.parent_language:
                        Logger.d(TAG, "mClickListener parent_language");
                        homeSettings.put("setting_language", item);
                        Youku.putPreferenceString("setting_language", item.getValue());
                        break;
                    case R.id.parent_skip_head_tail:
                        Logger.d(TAG, "mClickListener parent_skip_head_tail");
                        homeSettings.put("setting_skip_head_and_tail", item);
                        Youku.putPreferenceString("setting_skip_head_and_tail", item.getValue());
                        break;
                    case R.id.parent_decode:
                        Logger.d(TAG, "mClickListener parent_decode");
                        homeSettings.put("setting_player_type", item);
                        Youku.putPreferenceString("setting_player_type", item.getValue());

                        // Choosing software decoding on a device without HD2 support hides HD2 and
                        // forces quality to HD in the view, homeSettings and the preference;
                        // choosing any other player type shows HD2 again but leaves the quality
                        // choice as it is.
                        if (item != null && item.getValue().equals(SettingOption.PLAYER_TYPE_SOFTWARE.getValue())) {  //当前选中"软解码"
                            if (!YoukuTVBaseApplication.isHD2Supported()) {
                                setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.GONE);  //超清
                                checkChildItem(R.id.parent_quality, SettingOption.FORMAT_HD, true);  //自动选择"高清"
                                homeSettings.put("setting_quality", SettingOption.FORMAT_HD);
                                Youku.putPreferenceString("setting_quality", SettingOption.FORMAT_HD.getValue());
                            }
                        } else {  //当前选中"兼容模式 or 硬解码"
                            setChildItemVisibility(R.id.parent_quality, SettingOption.FORMAT_HD2, View.VISIBLE);  //超清
                        }
                        break;
                    case R.id.parent_aspect_ratio:
                        Logger.d(TAG, "mClickListener parent_aspect_ratio");
                        homeSettings.put("setting_aspect_ratio", item);
                        Youku.putPreferenceString("setting_aspect_ratio", item.getValue());
                        break;
                    case R.id.parent_dlna_name:
                        Logger.d(TAG, "mClickListener parent_dlna_name");
                        // Compared against the previous selection before it is replaced below, so
                        // the restart toast appears only when the name actually changes.
                        if (item != null && !item.equals(homeSettings.get("setting_dlna_name"))) {  //当前项与之前项不同时
                            String toast = Youku.getStr((R.string.home_setting_dlna_name)) + "将在重启设备后更新";
                            showToast(toast, Toast.LENGTH_SHORT);
                        }
                        homeSettings.put("setting_dlna_name", item);
                        Youku.putPreferenceString("setting_dlna_name", item.getValue());
                        break;
                    case R.id.parent_multi_screen:
                        Logger.d(TAG, "mClickListener parent_multi_screen");
                        homeSettings.put("setting_multi_screen", item);
                        Youku.putPreferenceString("setting_multi_screen", item.getValue());

                        //开启or关闭多屏互动service
                        if (item != null) {
                            // Off stops the multi-screen service; on starts it only if it is not
                            // already running. Either failure is only printed, and the toasts and
                            // focus lock below still run.
                            if (item.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())) {  //关闭
                                try {
                                    stopService(new Intent(HomeSettingActivity.this.getApplicationContext(), MultisreenService.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {  //开启
                                try {
                                    checkDMRService();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        //Toast
                        toastForSwitchMultiScreen(item);

                        //禁止聚焦
                        setRadioGroupFocusable(R.id.parent_multi_screen, false);

                        //6秒后Toast切换情况，并允许聚焦
                        final SettingOption curOption = item;
                        // After onStop the handler is null and nothing is posted, so the group
                        // stays unfocusable until onResume re-enables it.
                        if(handler != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    toastForSwitchMultiScreenOnSuccess(curOption);
                                    setRadioGroupFocusable(R.id.parent_multi_screen, true);
                                }
                            }, DELAY_TIME_ENABLE_MULTISCREEN);
                        }
                        break;
                    case R.id.parent_dpad_key_up_down:
                        Logger.d(TAG, "mClickListener parent_dpad_key_up_down");
                        homeSettings.put("setting_dpad_key_up_down", item);
                        Youku.putPreferenceString("setting_dpad_key_up_down", item.getValue());
                        break;
                    default:
                        break;
                }
            }
            logSelection();
        }
    };

    /**
     * Logs each non-null key/option pair in homeSettings; it changes nothing.
     */
    private void logSelection() {
        for (Map.Entry<String, SettingOption> entry : homeSettings.getSelection().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null)
                Logger.d(TAG, entry.getKey() + "：" + entry.getValue().getTitle() + "：" + entry.getValue().getValue());
        }
    }


    /**
     * Toast切换多屏互动中处理
     */
    private void toastForSwitchMultiScreen(SettingOption item){
        // Builds the in-progress message from the option value; a value that is neither on nor off
        // just omits the verb.
        if(item != null) {
            StringBuffer tips = new StringBuffer(Youku.getStr((R.string.home_setting_multi_screen)))
                                                           .append("正在");
            if (item.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())) {  //关闭
                tips.append("关闭");
            } else if(item.getValue().equals(SettingOption.MULTI_SCREEN_ON.getValue())) {
                tips.append("开启");
            }
            tips.append("，请稍后……");
            showToast(tips.toString(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Toast多屏互动切换结果
     */
    private void toastForSwitchMultiScreenOnSuccess(SettingOption item){
        // Runs from the delayed Runnable after DELAY_TIME_ENABLE_MULTISCREEN; it reports success
        // from the chosen option without checking the service state.
        if(item != null) {
            StringBuffer tips = new StringBuffer(Youku.getStr((R.string.home_setting_multi_screen)))
                             .append("已成功");
            if (item.getValue().equals(SettingOption.MULTI_SCREEN_OFF.getValue())) {  //关闭
                tips.append("关闭");
            } else if(item.getValue().equals(SettingOption.MULTI_SCREEN_ON.getValue())) {
                tips.append("开启");
            }
            showToast(tips.toString(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设置RadioGroup及所有子Button是否可聚焦
     *
     */
    private void setRadioGroupFocusable(int id, boolean isFocusable){
        // Changes focusability of the group and each child; checked state and click listeners are
        // unchanged.
        RadioGroup parent =  (RadioGroup) findViewById(id);
        int childCount = parent.getChildCount();
        for(int index = 0; index<childCount; index++) {
            RadioButton childButton = (RadioButton) parent.getChildAt(index);
            childButton.setFocusable(isFocusable);
        }
        parent.setFocusable(isFocusable);
    }

    /**
     * 多屏互动service
     */
    private void checkDMRService() {
        // Starts the service only when no running service has its class name, so repeated
        // on-clicks do not issue another start.
        if(!isServiceRunning(HomeSettingActivity.this, MultisreenService.class.getName())){
            Intent intent = new Intent(this.getApplicationContext(), MultisreenService.class);
            startService(intent);
        }
    }

    /**
     * Scans all running services reported by the system and logs each class name; the loop goes on
     * after a match, and the result is true if any name equals className.
     */
    private boolean isServiceRunning(Context context,String className) {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size()<= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            Log.e(TAG, serviceList.get(i).service.getClassName());
            if (serviceList.get(i).service.getClassName().equals(className)) {
                isRunning = true;
            }
        }
        Log.e(TAG, "!!==!! "+MultisreenService.class.getName() + " running:"+isRunning);
        return isRunning;
    }

    /**
     * 设置ChildItem是否可见
     */
    private void setChildItemVisibility(int parentId, SettingOption childTag, int visibility){
        // Changes only the first child whose tag equals childTag; a group with no such child is
        // left as is.
        final RadioGroup parent = (RadioGroup)findViewById(parentId);
        for(int i=0; i<parent.getChildCount(); i++){
            RadioButton childButton = (RadioButton) parent.getChildAt(i);
            if(childButton != null && childButton.getTag() != null && childButton.getTag().equals(childTag)){
                childButton.setVisibility(visibility);
                break;
            }
        }
    }

    /**
     * Check ChildItem
     */
    private void checkChildItem(int parentId, SettingOption childTag, boolean checkEnable){
        // Sets the checked state of the first child whose tag equals childTag; backgrounds are not
        // updated here.
        final RadioGroup parent = (RadioGroup)findViewById(parentId);
        for(int i=0; i<parent.getChildCount(); i++){
            RadioButton childButton = (RadioButton) parent.getChildAt(i);
            if(childButton != null && childButton.getTag() != null && childButton.getTag().equals(childTag)){
                childButton.setChecked(checkEnable);
                break;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isFinish = false;
        // Only the key release of MENU or BACK is handled, by saving and closing; the event is
        // consumed then, while every other event, including the key press, goes on to the default
        // dispatch.
        if(event.getAction() == KeyEvent.ACTION_UP){
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    savePreferencesFile();
                    this.finish();
                    isFinish = true;
                    break;
                default:
                    break;
            }
        }
        return isFinish ? isFinish : super.dispatchKeyEvent(event);
    }

    private void savePreferencesFile() {
        // Writes every current selection, including defaults that were never clicked, so after the
        // first exit each shown key exists in preferences.
        for (Map.Entry<String, SettingOption> entry : homeSettings.getSelection().entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                Logger.d(TAG, "savePreferencesFile " + entry.getKey() + "：" + entry.getValue().getTitle() + "：" + entry.getValue().getValue());
                Youku.putPreferenceString(entry.getKey(), entry.getValue().getValue());
            }
        }
    }

    private void readPreferencesFile() {
        // For each key that exists with a non-empty stored value that differs from the default,
        // the stored value is looked up in that key's choice row and the matching option replaces
        // the default in the static array. Example: a stored value equal to the HD choice's value
        // replaces an HD2 default with HD; a value matching no choice leaves the default.
        for (int i = 0; i < defaultSettingKey.length; i++) {
            String key = defaultSettingKey[i];
            if (!Youku.preferenceContains(key)) {  // 第1次
                continue;
            } else {
                if (TextUtils.isEmpty(Youku.getPreferenceString(key))) {
                } else {
                    String value = Youku.getPreferenceString(defaultSettingKey[i], defaultSettingValue[i].getValue());
                    if (!value.equals(defaultSettingValue[i].getValue())) {
                        for (int j = 0; j < selectionDatas[i].length; j++) {
                            if (value.equals(selectionDatas[i][j].getValue())) {
                                defaultSettingValue[i] = selectionDatas[i][j];
                            }
                        }
                        Logger.d(TAG, "readPreferencesFile " + defaultSettingKey[i] + "："
                                + defaultSettingValue[i]);
                    }
                }
            }
        }
    }



    /**
     * Created on the first update check and kept so a state-5 callback can show it.
     */
    private UpdateDialog updateDialog;


    @Override
    public void onClickDialogRetry() {

    }

    @Override
    public void onClickDialogCancel() {
    }

    /**
     * Guards against starting a second update task while one is running; cleared to false when a
     * task starts and reset on every updateStateChanged callback.
     */
    private boolean isCheckUpdate = true;

    private void checkAppUpdate() {
        // Without network a no-network dialog is shown and the check flag stays unchanged.
        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
            return;
        }
        if (isCheckUpdate) {
            updateDialog = new UpdateDialog(this, R.style.dialog_update);
            updateDialog.setUpdateStateListener(this);
            updateDialog.excuteUpdateTask(URLContainer.getUpdateURL());
            isCheckUpdate = false;
        } else {
            showToast("正在检查升级信息", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void updateStateChanged(int state, File apk) {
        // A non-null APK launches the package installer in a new task, regardless of the state
        // code handled below.
        if (apk != null) {
            // install
            Logger.d(TAG, "shutdown app, install");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setIsPrepareNextIntent(false);
            startActivity(intent);
        }

        // Reset before the switch so any finished callback allows a new check.
        isCheckUpdate = true;
        switch (state) {
            case 1:
            case 2:
                // 下载APK 没有完成, 或者取消了
                Logger.d(TAG, "download apk is not finished, or be canceled");
                break;
            case 4:
                // show already newest
            	Logger.d(TAG, "app is new, no update, show toast");
            	
            	showToast(getString(R.string.update_is_newest), Toast.LENGTH_SHORT);
                break;
            // Per its log, state 3 is a forced update: the screen finishes and the app exits.
            case 3:
                // show force
            	Logger.d(TAG, "force update, no update no beforeground");
            	finish();
                Youku.exit(HomeSettingActivity.this);
            	break;
            case 5:
            	// State 5 shows the update dialog unless it is already showing.
            	if (updateDialog != null && !updateDialog.isShowing()) {
            		Logger.d(TAG, "show updateDialog");
                    updateDialog.show();
            	}
                break;
            default:
                break;
        }
    }
}
