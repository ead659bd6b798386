/*
 * Turns a chosen channel into navigation, which opens an activity or the exit dialog, and
 * serializes channel tags and app details to JSON for the multiscreen side. It also steps the
 * music-stream volume up or down and mutes it. The static lastVolume links the three volume
 * methods: mute saves the level, and the other two read it to restore sound from 0.
 */
package com.eltevel.tv.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.baseproject.utils.Logger;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.AllUGCActivity;
import com.eltevel.tv.ui.activity.HistoryActivity;
import com.eltevel.tv.ui.activity.SearchActivity;
import com.eltevel.tv.ui.activity.UserCenterActivity;
import com.eltevel.tv.ui.activity.VideoListActivity;
import com.eltevel.vo.Channel;
import com.eltevel.vo.HomeFirstTags;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.http.URLContainer;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.util.DialogManager;
import com.youku.multiscreensdk.common.context.AppInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoukuMSGlobalUtil {

    /**
     * Does nothing unless data is non-null and the context is a TVBaseActivity, which the default
     * branch casts to. A statistics event tagged with the channel title is sent before any
     * navigation.
     */
    public static void goChannel(Context activity, Channel data) {
        if (data != null && activity instanceof TVBaseActivity) {
            YoukuTVBaseApplication.umengStat(activity, "CLICK_OPT", data.title);
            String cId = data.cid;
            String cName = data.title;
            String mtype = data.mtype;
            // An mtype of "all_videos" wins over the channel ID and opens the all-UGC screen with
            // the ID and name as extras.
            if ("all_videos".equals(mtype)) {
                Intent intent = new Intent(activity, AllUGCActivity.class);
                intent.putExtra("channel_id", cId);
                intent.putExtra("whichName", cName);
                Youku.startActivity(activity, intent);
            } else {
                // A non-numeric cid becomes 100. No case matches 100, so it ends in the default
                // branch and opens the video list.
                int cId_i = 0;
                try {
                    cId_i = Integer.parseInt(cId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    cId_i = 100;
                }
                Intent intent;
                switch (cId_i) {
                    // Channel 801 is matched only so that it skips the default branch and opens
                    // nothing.
                    case 801:
                        // 不处理
                        break;
                    case 804:
                        // 播放历史
                        intent = new Intent(activity, HistoryActivity.class);
                        Youku.startActivity(activity, intent);
                        break;
                    case 805:
                        // 搜索
                        intent = new Intent(activity, SearchActivity.class);
                        Youku.startActivity(activity, intent);
                        break;
                    case 806:
                        // 退出对话框
                        DialogManager.showDialog((Activity) activity, DialogManager.DIALOG_EXIT_APP,
                                -1);
                        break;
                    case 808:
                        // 个人中心
                        intent = new Intent(activity, UserCenterActivity.class);
                        Youku.startActivity(activity, intent);
                        break;
                    // Channel 1002 does what the "all_videos" branch does, with the same extras.
                    case 1002:
                        // 全部UGC
                        intent = new Intent(activity, AllUGCActivity.class);
                        intent.putExtra("channel_id", cId);
                        intent.putExtra("whichName", cName);
                        Youku.startActivity(activity, intent);
                        break;
                    // The current page reference is cleared before the video list opens, and only
                    // the channel name is passed, not its ID.
                    default:
                        ((TVBaseActivity)activity).setCurPageRef(null);
                        intent = new Intent(activity, VideoListActivity.class);
                        intent.putExtra("name", cName);
                        Youku.startActivity(activity, intent);
                        break;
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list. Null items are skipped and spaces are removed from
     * names. The result looks like {"channles":[{"cid":…,"mtype":…,"cname":…}]}, with the key
     * spelled as written. Any exception, such as a null name, also gives null.
     */
    public static String channelsToJson(List<HomeFirstTags.TagItem> channels) {
        try {
            if (channels == null || channels.size() == 0)
                return null;
            JSONObject channlesObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (HomeFirstTags.TagItem channel : channels) {
                if (channel != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("cid", channel.id);
                    jsonObject.put("mtype", channel.type);
                    jsonObject.put("cname", channel.name.replace(" ", ""));
                    jsonArray.put(jsonObject);
                }
            }
            Logger.e("lb", jsonArray.toString());
            channlesObject.put("channles", jsonArray);
            return channlesObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills an AppInfo with the GUID, device model, pid, product name and installed version name,
     * then serializes it with fastjson. If anything fails, such as the package lookup, the result
     * is "" rather than null.
     */
    public static String genAppInfo(Context context){
        try {
            AppInfo appInfo = new AppInfo();
            appInfo.setThirdAppGuid(URLContainer.GUID);
            appInfo.setThirdAppModel(Build.MODEL);
            appInfo.setThirdAppPid(TVAdapter.Wireless_pid);
            appInfo.setThirdAppProduct(YoukuTVBaseApplication.APP_NAME);
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appInfo.setThirdAppVersion(pi.versionName);
            return JSON.toJSONString(appInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
    /**
     * The level saved by the last mute. A value of 0 means nothing is saved.
     */
    private static int lastVolume = 0;

    /**
     * From 0, restores the saved level if there is one, otherwise sets 1. Otherwise adds 1 and
     * stops at the maximum, so with max 15 a current level of 15 stays 15. lastVolume is left
     * unchanged, and exceptions are caught and printed.
     */
    public static void volumeUp() {
        try {
            AudioManager mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current == 0) {
                if (lastVolume != 0) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume,
                            AudioManager.FLAG_SHOW_UI);
                } else {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1,
                            AudioManager.FLAG_SHOW_UI);
                }
            } else if (current < max)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current + 1,
                        AudioManager.FLAG_SHOW_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowers the level by 1. At 0, it restores a saved mute level instead, so with lastVolume 8
     * and current 0 this raises the volume to 8.
     */
    public static void volumeDown() {
        try {
            AudioManager mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
            int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (current > 0)
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current - 1,
                        AudioManager.FLAG_SHOW_UI);
            else {
                if (lastVolume != 0)
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume,
                            AudioManager.FLAG_SHOW_UI);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other two volume methods, this one has no try block, so exceptions reach the
     * caller. Muting at 6 saves 6 and sets 0, and unmuting then restores 6 and clears the saved
     * level. Muting twice in a row saves 0 the second time, so the following unmute restores
     * nothing.
     */
    public static void volumeMute(boolean mute) {
        AudioManager mAudioManager = (AudioManager) YoukuTVBaseApplication.mContext
                .getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mute) {
            lastVolume = current;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
        } else {
            // Restores only if the stream is still at 0. If the volume was raised after muting,
            // that level is kept, and the saved value is still cleared.
            if (current == 0 && lastVolume > 0) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume,
                        AudioManager.FLAG_SHOW_UI);
            }
            lastVolume = 0;
        }
    }
}
