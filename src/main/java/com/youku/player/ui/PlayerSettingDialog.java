/*
 * Builds and runs the player's settings dialog, where the user picks video quality, aspect ratio,
 * audio language and what the D-pad up/down keys do, and toggles whether the video is a favourite.
 * On creation, the rows' RadioGroups are collected into parentGroups, and a matching list of
 * option sets and current values is built from PlayData, preferences and Profile_TVPlayer. The two
 * lists are paired by index to fill and check the radio buttons. One shared click listener routes
 * each click to a per-setting handler by the id of the button's RadioGroup. Each handler saves the
 * new value, records a stat, posts a message to baseHandler where one applies, and dismisses the
 * dialog.
 */
package com.youku.player.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Settings;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.player.ConfigForPlayer;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoUrl;
import com.youku.player.utils.CommUtil;
import com.youku.player.utils.MessageID_TV;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerSettingDialog extends Dialog implements MessageID_TV {

    private final static String TAG = "PlayerSetting";

    /**
     * Describes one settings row: the options to show as radio buttons, and the value whose button
     * starts out checked.
     */
    public class PlayerSettingOptionItem {
        public Settings.SettingOption[] options = null;
        public String defaultValue = "";
    }

    private Context context;
    private Handler baseHandler;
    private ConfigForPlayer configuration;
    private CheckBox cbCollectVideo;
    /**
     * The rows' RadioGroups in the fixed order quality, aspect ratio, language, then D-pad up/down
     * when present; each index pairs with the same index in OptionsAndDefaultValues.
     */
    private ArrayList<RadioGroup> parentGroups;
    /**
     * Always receives four items in the same order as parentGroups, so it can hold one more item
     * than parentGroups; setChildItem only reads as many as there are groups.
     */
    private ArrayList<PlayerSettingOptionItem> OptionsAndDefaultValues;
    private ArrayList<Settings.SettingOption>  allQuality; 
    private ArrayList<Settings.SettingOption>  allLanguage;
    /**
     * Holds references to the LANGUAGE1..3 constants themselves, so setting a title or value
     * through this array changes those shared objects.
     */
    private Settings.SettingOption languageOptions[]={Settings.SettingOption.LANGUAGE1,  
            Settings.SettingOption.LANGUAGE2, Settings.SettingOption.LANGUAGE3};
    
    private Settings.SettingOption aspectRatioOptions[]={Settings.SettingOption.ASPECT_RATIO_ORIGINAL,
            Settings.SettingOption.ASPECT_RATIO_FULLSCREEN};
    
    private Settings.SettingOption dpadKeyUpDownOptions[]={Settings.SettingOption.DPAD_KEY_UP_DOWN_SHOW_INFO_BAR,
            Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME};

    // 当前收藏状态
    private boolean curCollected;
    // 当前清晰度
    private String curQuality;
    // 当前选择的语言
    private String curLanguage;
    
    private String curAspectRatio;
    
    private String curDpadKeyUpDownFunction;
    
    /**
     * With this constructor baseHandler stays null, so the change* methods save settings but post
     * no message to the player.
     */
    public PlayerSettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public PlayerSettingDialog(Context context, int theme, Handler baseHandler) {
        super(context, theme);
        this.context = context;
        this.baseHandler = baseHandler;
    }
    
    public PlayerSettingDialog(Context context, int theme, Handler baseHandler,ConfigForPlayer configuration) {
        super(context, theme);
        this.context = context;
        this.baseHandler = baseHandler;
        this.configuration = configuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_setting);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        initSettingView();
        setCurFocus();
        
        // The cast throws if the context is not a YoukuTVPlayerActivity, and the catch below then
        // leaves every row visible.
        try {
            if(((YoukuTVPlayerActivity)context).isFromMultiscreenInteractive()) {
                findViewById(R.id.layout_player_select_quality).setVisibility(View.GONE);
                findViewById(R.id.layout_player_select_language).setVisibility(View.GONE);
                findViewById(R.id.layout_player_collect_video).setVisibility(View.GONE);
                findViewById(R.id.layout_player_select_dpad_key_up_down).setVisibility(View.GONE);
                
                RadioGroup parent_player_select_aspect_ratio = (RadioGroup) findViewById(R.id.parent_player_select_aspect_ratio);
                // In the multiscreen case only the aspect-ratio row stays visible, so focus moves
                // to its checked button and not to quality.
                findViewById(parent_player_select_aspect_ratio.getCheckedRadioButtonId()).requestFocus();
            }
        } catch (Exception e) {
           Logger.d(TAG,"isFromDmc goneView e="+e);
        }
    }
    
    public void show() {
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            dismiss();
            break;
        default:
            break;

        }
        return super.onKeyDown(keyCode, event);        
    }

    private void setCurFocus() {
        // Focuses the checked button of the first group, which is quality. If nothing is checked,
        // getCheckedRadioButtonId gives -1, findViewById returns null, and the catch absorbs the
        // resulting exception.
        try {
            findViewById(parentGroups.get(0).getCheckedRadioButtonId()).requestFocus();
        } catch (Exception e) {
            Logger.d(TAG, "setCurFocus e=" + e);
        }
    } 
    

    /**
     * The steps depend on their order: groups first, then option items, then binding by index. The
     * collect row is hidden when the configuration turns it off; otherwise, or when there is no
     * configuration, it is set up.
     */
    private void initSettingView() {

        initParentGroups();
        
        initOptionsAndDefaultValues();
        
        setChildItem();
        if(configuration != null){
            if(!configuration.isShowCollect()){
                findViewById(R.id.layout_player_collect_video).setVisibility(View.GONE);
            } else{
                initCollect();
            }
        } else{
            initCollect();
        }

        logSelection();
       
    }
    
    private void initParentGroups() {
        parentGroups = new ArrayList<RadioGroup>();
        parentGroups.add((RadioGroup)findViewById(R.id.parent_player_select_quality));
        parentGroups.add((RadioGroup)findViewById(R.id.parent_player_select_aspect_ratio));
        parentGroups.add((RadioGroup)findViewById(R.id.parent_player_select_language));
        
        // On this one device model the D-pad row is hidden and its group is left out, so
        // parentGroups has three entries and the fourth option item is never bound.
        if(!Build.MODEL.equals("Philips Tudou PAD")){
            parentGroups.add((RadioGroup)findViewById(R.id.parent_player_select_dpad_key_up_down));
        }else {
            findViewById(R.id.layout_player_select_dpad_key_up_down).setVisibility(View.GONE);
        }
    }
    
    private void initOptionsAndDefaultValues() {
        if(parentGroups != null && parentGroups.size() > 0) {
            // The initial capacity is only a sizing hint; four items are added whatever the number
            // of groups.
            OptionsAndDefaultValues = new ArrayList<PlayerSettingOptionItem>(parentGroups.size());
            OptionsAndDefaultValues.add(initQualityOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initAspectOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initLanguageOptionsAndDefaultValue());
            OptionsAndDefaultValues.add(initDpadKeyUpDownOptionsAndDefaultValue());
            
            try {
                for(int j = 0; j < OptionsAndDefaultValues.size(); j++) {
                    if(OptionsAndDefaultValues.get(j) != null && OptionsAndDefaultValues.get(j).options != null) {
                        for(int k = 0; k < OptionsAndDefaultValues.get(j).options.length; k++) {
                            Logger.d(TAG, "allOptions: " + j + "="+ k + " option=" + OptionsAndDefaultValues.get(j).options[k].getValue());
                        }
                    }
                    // This reads defaultValue without a null check, so a null item would throw
                    // here; the catch below absorbs that and only logs it.
                    Logger.d(TAG, "defaultValue: " + "j="+ j + " defaultValue=" + OptionsAndDefaultValues.get(j).defaultValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG, "log options e=" + e);
            }
            
        } else{
            Logger.d(TAG, "parentGroups is empty what initialize OptionsAndDefaultValues ");
        }
    }
    
    private PlayerSettingOptionItem initQualityOptionsAndDefaultValue() {
       
        // With no stream results available, a fixed list of three qualities (HD2, HD, SD) is
        // offered, and the current quality comes from the requested video format's level.
        if(PlayData.videoUrl == null || PlayData.videoUrl.results == null) {
            allQuality = new ArrayList<Settings.SettingOption>();
            allQuality.add(Settings.SettingOption.FORMAT_HD2);
            allQuality.add(Settings.SettingOption.FORMAT_HD);
            allQuality.add(Settings.SettingOption.FORMAT_SD);
            
            setCurQuality(PlayData.getVideoFormat().videoLevel);
        } else{
            // When results exist, the options come from PlayData for the current format.
            // curQuality is only updated when a final format has been chosen; otherwise it keeps
            // its previous value, which is null on first use.
            allQuality = PlayData.getAllQuality(PlayData.getVideoFormat());
            
            if(PlayData.finalFormatAndUrl != null) {
                setCurQuality(PlayData.finalFormatAndUrl.videoFormat.videoLevel);
            }
        }
        
        PlayerSettingOptionItem item = new PlayerSettingOptionItem();
        if(allQuality != null) {
            item.options = allQuality.toArray(new Settings.SettingOption[0]);
        }
        item.defaultValue = curQuality;
        
        return item;
        
    }
    

    private PlayerSettingOptionItem initAspectOptionsAndDefaultValue() {
        PlayerSettingOptionItem item = new PlayerSettingOptionItem();
        item.options = aspectRatioOptions;
        // The saved aspect ratio becomes the checked value, and ASPECT_RATIO_ORIGINAL is used when
        // nothing has been saved.
        curAspectRatio =  YoukuTVBaseApplication.getPreferenceString("setting_aspect_ratio", 
                Settings.SettingOption.ASPECT_RATIO_ORIGINAL.getValue());
        item.defaultValue = curAspectRatio;
        return item;
        
    }

    private PlayerSettingOptionItem initLanguageOptionsAndDefaultValue() {
        
        ArrayList<VideoUrl.LanguageBean> language = null;
        if(PlayData.videoUrl != null) {
            language = PlayData.videoUrl.audiolang;
        }
        
        // A language row is built only when the video has at least two audio tracks. With zero or
        // one track, allLanguage stays null, the options stay null, and setItem hides the row.
        if(language != null && language.size() > 1) {
            allLanguage = new ArrayList<Settings.SettingOption>();
            // The list is capped at three because languageOptions holds only three slots. For
            // example, five tracks fill LANGUAGE1..3 with the first three track names.
            int len = Math.min(3,language.size());
            for(int i=0;i<len;i++){
                Logger.d(TAG,"全部语言" + i + ":" + language.get(i).lang);
                // Each track's lang string becomes both the title and the value. The value has to
                // match Profile_TVPlayer.getLanguage() for that button to start checked.
                languageOptions[i].setTitle(language.get(i).lang);
                languageOptions[i].setValue(language.get(i).lang);
                allLanguage.add(languageOptions[i]);
            }
        }
        
        curLanguage = Profile_TVPlayer.getLanguage();
        PlayerSettingOptionItem item = new PlayerSettingOptionItem();
        if(allLanguage != null) {
            item.options = allLanguage.toArray(new Settings.SettingOption[0]);
        }
        item.defaultValue = curLanguage;
           
        return item;
    }
    
    private PlayerSettingOptionItem initDpadKeyUpDownOptionsAndDefaultValue() {
        PlayerSettingOptionItem item = new PlayerSettingOptionItem();
        item.options = dpadKeyUpDownOptions;
        curDpadKeyUpDownFunction = Profile_TVPlayer.getDpadKeyUpDownFunction();
        item.defaultValue = curDpadKeyUpDownFunction;
        return item;
        
    }

    /**
     * Pairs each group with the option item at the same index; any exception stops the loop,
     * leaving later rows unbound.
     */
    private void setChildItem() {

        try {
        for(int i = 0; i < parentGroups.size(); i++) {
            setItem(parentGroups.get(i), OptionsAndDefaultValues.get(i).options,
                    OptionsAndDefaultValues.get(i).defaultValue, mClickListener);
        }
        }catch(Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "setChildItem e=" + e);
        }
    }

    /**
     * Fills one RadioGroup from data. Buttons beyond the data are hidden and extra data beyond the
     * buttons is dropped, so the shown count is the smaller of the two. A null parent is ignored.
     */
    private void setItem(RadioGroup parent, Settings.SettingOption[] data,
            String defaultValue, View.OnClickListener mClickListener) {
        if (null == parent) {
            return;
        }

        // With no options, the row that holds the group (its parent view) is hidden completely.
        if (null == data || 0 == data.length) {
            View parentGroup = (View) parent.getParent();
            parentGroup.setVisibility(View.GONE);
            return;
        }

        int dataCount = data.length;
        int viewCount = parent.getChildCount();
        if (dataCount > viewCount) {
            dataCount = viewCount;
        }

        // set tag of parent
        parent.setTag(Integer.valueOf(dataCount));

        // set visiblity of view
        if (dataCount < viewCount) {
            // Walks down from the last child to index dataCount. For example, 4 buttons and 2
            // options hide children 3 and 2.
            for (int i = viewCount - 1; i > dataCount - 1; i--) {
                RadioButton child = (RadioButton) parent.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }

        for (int i = 0; i < dataCount; i++) {
            Settings.SettingOption item = data[i];
            String value = item.getValue();
            RadioButton child = (RadioButton) parent.getChildAt(i);
            child.setText(item.getTitle());

            child.setOnClickListener(mClickListener);

            // set tag of child
            Settings.SettingOption itemValue = data[i];
            // The option object is stored on the button so the click listener can read its title
            // and value without going back to the data array.
            child.setTag(itemValue);

            // set if current item is checked
            if (value.equals(defaultValue)) {
                child.setChecked(true);
                setChildItemCheckedBg(parent, i, dataCount);
            }

        }

    }

    private void initCollect() {
        // When implCollectVideo is null, curCollected is left as it was, for example as set
        // through setCollected.
        boolean isCollected = false;
        if(CommUtil.implCollectVideo != null) {
            if(YoukuTVBaseApplication.isLogined) {
                // A logged-in user's state comes from the server's is_favor flag on the stream
                // data (1 means favourite); otherwise the local collection is checked by video id.
                isCollected = PlayData.videoUrl != null && PlayData.videoUrl.is_favor == 1;
            } else{
                isCollected = CommUtil.implCollectVideo.checkCollection(PlayData.getVid());
            }  
            curCollected = isCollected;
        }
        cbCollectVideo = (CheckBox) findViewById(R.id.cbCollectVideo);
        setCollectVideoButton(curCollected, cbCollectVideo);
        cbCollectVideo.setOnClickListener(mClickListener);
    }

    /**
     * The tag is also the guard in the click listener: it must be a SettingOption with a title, or
     * the click is ignored.
     */
    private void setCollectVideoButton(boolean isCollected, CheckBox child) {
        if (isCollected) {
            child.setTag(Settings.SettingOption.COLLECTED);
            child.setText(Settings.SettingOption.COLLECTED.getTitle());
        } else {
            child.setTag(Settings.SettingOption.TO_COLLECT);
            child.setText(Settings.SettingOption.TO_COLLECT.getTitle());
        }
        child.setChecked(isCollected);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            
            // Both CheckBox and RadioButton are Buttons, so this one listener serves the favourite
            // checkbox and every radio button.
            if(v instanceof Button){
                Settings.SettingOption curOption = (Settings.SettingOption) v.getTag();
                if(curOption == null || curOption.getTitle() == null){
                    Logger.d(TAG, "view tag 为 null");
                    return;
                }
                
                if (v.equals(cbCollectVideo)) {
                    Logger.d(TAG, "mClickListener parent_decode");
                    // When this runs, the CheckBox has already toggled its own checked state, so
                    // isChecked gives the new favourite state and not the old one.
                    curCollected = ((CheckBox) v).isChecked();
                    setCollectVideoButton(curCollected, (CheckBox) v);
                    clickFav(curCollected);
                }else {
                    
                    RadioGroup parent = (RadioGroup)v.getParent();
                    // The background is updated on every click, even when the chosen value equals
                    // the current one and the handler below does nothing.
                    setChildItemCheckedBg(parent, parent.indexOfChild(v), (Integer) parent.getTag());
                    int id = parent.getId();
                    if(id == R.id.parent_player_select_quality) {
                        clickQuality(curOption);
                        
                    } else if(id == R.id.parent_player_select_aspect_ratio) {
                        clickAspectRatio(curOption);
                    } else if(id == R.id.parent_player_select_language) {
                        clickLanguage(curOption);
                    } else if(id == R.id.parent_player_select_dpad_key_up_down) {
                        clickDpadKeyUpDown(curOption);
                    }
                }
            }
           
        }

    };

    /**
     * Gives the checked button the centre background, buttons before it the left background, and
     * buttons after it the right background. An index outside 0 to childCount-1 changes nothing.
     */
    private void setChildItemCheckedBg(RadioGroup parent,int checkedChildIndex,int childCount) {
        int checkedChildId = checkedChildIndex;
        if(checkedChildId < 0 || checkedChildId >= childCount) {
            return;
        }
        View childItem = parent.getChildAt(checkedChildId);
        childItem.setBackgroundResource(R.drawable.player_setting_item_selector);
        // Middle case. For example, with 3 buttons and index 1, button 0 gets the left background
        // and button 2 the right one.
        if(checkedChildId > 0 && checkedChildId < childCount-1) {
            for(int i =0; i < childCount; i++) {
                if(i < checkedChildIndex) {
                    setRadioButtonBackground(parent.getChildAt(i),true);
                } else if(i > checkedChildIndex) {
                    setRadioButtonBackground(parent.getChildAt(i),false);
                }
            }
        } else if(checkedChildId == 0) {
            for(int i =checkedChildId+1; i < childCount; i++) {
                setRadioButtonBackground(parent.getChildAt(i),false);
            }
        }else {
            // Last button checked: every earlier button, from childCount-2 down to 0, gets the
            // left background.
            for(int i =childCount-2; i >=0; i--) {
                setRadioButtonBackground(parent.getChildAt(i),true);
            }
        }
   }
    
    private void setRadioButtonBackground(View button,boolean setLeftBackgound) {
        if(setLeftBackgound){
            button.setBackgroundResource(R.drawable.player_setting_item_left_selector);
        } else{
            button.setBackgroundResource(R.drawable.player_setting_item_right_selector);
        }
    }

    /**
     * Adding uses a favourite built by CommUtil, and removing uses the current video id. Nothing
     * happens, including the stat, when no collection implementation is set.
     */
    private void clickFav(boolean isCollected) {
        if(CommUtil.implCollectVideo != null) {
            if(isCollected) {
                CommUtil.implCollectVideo.addCollection(CommUtil.createFavorite());
            }else {
                CommUtil.implCollectVideo.removeCollection(PlayData.getVid());
            }
                 
                try{
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "收藏视频");
                purchase.put("收藏视频",isCollected ? "添加收藏" :"取消收藏");
                // The stat is wrapped in try/catch so that a failure such as a missing owner
                // activity cannot undo a change that has already been made.
                YoukuTVBaseApplication.umengStat(this.getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch(Exception e){
                e.printStackTrace();
            }
       
        }
    }
    
    private void clickQuality(Settings.SettingOption curOption) {
        Logger.d(TAG, "curQuality:" + curQuality + " item:" + curOption.getTitle());
        // Picking the quality already in use does nothing and leaves the dialog open; only a
        // different value is saved, applied and followed by a dismiss.
        if (!curOption.getValue().equals(curQuality)) {

            curQuality = curOption.getValue();
            YoukuTVBaseApplication.putPreferenceString("setting_quality", curQuality);

            try {
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "清晰度");
                purchase.put("清晰度", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(this.getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The stat is recorded before the format changes and the dialog closes.
            changeQuality();
            dismiss();
        }
    }
    
    private void clickLanguage(Settings.SettingOption curOption) {
        Logger.d(TAG, "curLanguage:" + curLanguage + " curOption:" + curOption.getTitle());
        // As with quality, choosing the current language does nothing; a new value is saved to
        // preferences, pushed to Profile_TVPlayer and sent to the player.
        if (!curOption.getValue().equals(curLanguage)) {
            
            curLanguage = curOption.getValue();
            YoukuTVBaseApplication.putPreferenceString("setting_language", curLanguage);
            
            try{
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "选择语言");
                purchase.put("语言", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(this.getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            changeLanguage();
            dismiss();
        }
    }
    
    private void clickAspectRatio(Settings.SettingOption curOption) {
        Logger.d(TAG, "curAspectRatio:" + curAspectRatio + " curOption:" + curOption.getTitle());
        // A new aspect ratio is saved under the same preference key that
        // initAspectOptionsAndDefaultValue reads, so it becomes the checked option next time.
        if (!curOption.getValue().equals(curAspectRatio)){
            curAspectRatio = curOption.getValue();
            
            YoukuTVBaseApplication.putPreferenceString("setting_aspect_ratio", curAspectRatio);
            
            try{
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "选择画面比例");
                purchase.put("画面比例", curOption.getTitle());
                YoukuTVBaseApplication.umengStat(this.getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
           
            changeAspectRatio();
            dismiss();
        }
    }
    
    /**
     * Unlike the other settings, this posts no message. The new function is stored directly in
     * Profile_TVPlayer and in preferences, and the dialog closes before the stat is sent.
     */
    private void clickDpadKeyUpDown(Settings.SettingOption curOption) {
        Logger.d(TAG, "curDpadKeyUpDownFunction:" + curDpadKeyUpDownFunction + " curOption:" + curOption.getTitle());
        if (!curOption.getValue().equals(curDpadKeyUpDownFunction)){
            curDpadKeyUpDownFunction = curOption.getValue();
            Profile_TVPlayer.setDpadKeyUpDownFunction(curDpadKeyUpDownFunction);
            YoukuTVBaseApplication.putPreferenceString("setting_dpad_key_up_down", curDpadKeyUpDownFunction);
            dismiss();
            try{
                HashMap<String, String> purchase = new HashMap<String, String>();
                purchase.put("类型", "上下键设置");
                // The stat records only two labels: one for the volume-control value and another
                // for any other value.
                purchase.put("上下键设置", curDpadKeyUpDownFunction.equals(Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue()) ? "控制音量" :"功能面板");
                YoukuTVBaseApplication.umengStat(this.getOwnerActivity(), "PLAY_SETTING", purchase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void changeLanguage() {
        Profile_TVPlayer.setLanguage(curLanguage);
        if (baseHandler != null) {
            // A pending CHANGE_LANGUAGE is removed first, so quick repeated changes leave only one
            // message in the queue.
            baseHandler.removeMessages(CHANGE_LANGUAGE);
            baseHandler.sendEmptyMessage(CHANGE_LANGUAGE);
        }
    }

    private void changeQuality() {
        // Keeps the current video type and replaces only the level, which is derived from the
        // chosen quality string, before the player is told to reload.
        PlayData.setVideoFormat( new VideoFormat(PlayData.getVideoFormat().videoType, Utils_TVPlayer.qualityToLevel(curQuality)));
        if(baseHandler != null) {
            baseHandler.removeMessages(CHANGE_VIDEO_QUALITY);
            baseHandler.sendEmptyMessage(CHANGE_VIDEO_QUALITY);
        }
    }
    
    private void changeAspectRatio() {
        if (baseHandler != null) {
            baseHandler.removeMessages(CHANGE_ASPECT_RATIO);
            Message msg = new Message();
            msg.what = CHANGE_ASPECT_RATIO;
            // The chosen ratio travels with the message in obj, because this message, unlike the
            // language and quality ones, carries its value.
            msg.obj = curAspectRatio;
            baseHandler.sendMessage(msg);
        }
    }

    /**
     * Drops the dialog's references to its context, handler, views and option lists. Afterwards
     * parentGroups and OptionsAndDefaultValues are null, so the dialog's settings can no longer be
     * rebuilt from them.
     */
    public void clear() {
        context = null;
        baseHandler = null;
        configuration = null;
        cbCollectVideo = null;

        if (parentGroups != null) {
            parentGroups.clear();
            parentGroups = null;
        }
        
        if(OptionsAndDefaultValues != null){
            OptionsAndDefaultValues.clear();
            OptionsAndDefaultValues = null;
        }
        
        if(allQuality != null) {
            allQuality.clear();
            allQuality = null;
        }
        
        if(allLanguage != null) {
            allLanguage.clear();
            allLanguage = null;
        }

        // Only this dialog's arrays are nulled; the Settings.SettingOption constants they pointed
        // to are untouched.
        clearArray(languageOptions);
        clearArray(aspectRatioOptions);
        clearArray(dpadKeyUpDownOptions);
    }

    private void clearArray(Object[] options) {
        if(options != null) {
            for(int i=0; i < options.length; i++ ) {
                options[i] = null;
            }
        }
    }
    
    private void logSelection() {
        Logger.d(TAG, "curQuality：" + curQuality);
        Logger.d(TAG, "curLanguage：" + curLanguage);
        Logger.d(TAG, "collected：" + curCollected);
    }

    public boolean isCollected() {
        return curCollected;
    }

    public void setCollected(boolean isFavor) {
        this.curCollected = isFavor;
    }

    public String getCurQuality() {
        return curQuality;
    }

    /**
     * Stores the quality as the string that Utils_TVPlayer derives from the numeric level, which
     * is the form compared against option values in setItem and clickQuality.
     */
    public void setCurQuality(int curLevel) {
      
        this.curQuality = Utils_TVPlayer.levelToQuality(curLevel);
       
    }
    public String getCurLanguage() {
        return curLanguage;
    }

    public void setCurLanguage(String curLanguage) {
        this.curLanguage = curLanguage;
    }
    
}
