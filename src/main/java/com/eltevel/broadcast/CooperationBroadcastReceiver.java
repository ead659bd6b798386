/*
 * Connects the app and partner launchers through broadcasts, in both directions. onReceive takes
 * an incoming ACTION_YOUKU intent, reads its cmdstring and cmdInfo extras and parses cmdInfo as a
 * PlayHistory. For the show-detail command it sends that same intent on to DetailActivity with the
 * show id added. sendBroadcastToCorperation packs a PlayHistory into extras, under the same
 * cmdstring and cmdInfo keys that onReceive reads, and broadcasts it under the action chosen by
 * getAction.
 */
package com.eltevel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.ui.activity.DetailActivity;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.PlayHistory;

public class CooperationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Matched in onReceive, and also sent as the srcApp extra on outgoing broadcasts.
     */
    public static final String ACTION_YOUKU = "com.eltevel.tv"; //接收合作方广播的action

    /**
     * Only CMD_SHOW_DETAIL is acted on in onReceive; any other command, this one included, ends in
     * the error-uri toast.
     */
    public static final String CMD_PLAY_VIDEO = "playvideo"; //cmdstring指令字符串
    public static final String CMD_SHOW_DETAIL = "showvideodetail"; //cmdstring指令字符串

    public void onReceive(Context context, Intent intent) {

        // Any exception lands in the outer catch and becomes the error-uri toast instead of
        // crashing the receiver, for example a null action making equals throw.
        try {
            if (intent.getAction().equals(ACTION_YOUKU)) {
                String cmdString = intent.getStringExtra("cmdstring");
                String cmdInfo = intent.getStringExtra("cmdInfo");
                // A missing command defaults to show-detail, and a missing cmdInfo falls back to
                // the RECOMMEND extra, so a sender that supplies only RECOMMEND still reaches the
                // detail path.
                if (TextUtils.isEmpty(cmdString)) {
                    cmdString = CMD_SHOW_DETAIL;
                }
                if (TextUtils.isEmpty(cmdInfo)) {
                    cmdInfo = intent.getStringExtra("RECOMMEND");
                }
                Log.e("lb", "cmdString=" + cmdString);
                Log.e("lb", "cmdInfo=" + cmdInfo);
                // A receiver Context has no activity task, so the flag is needed before
                // startActivity; the same intent object, with all its extras, is reused below.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                From.from = "youku_corperation";
                Youku.isInitOK = "ok";

                if (cmdString.equals(CMD_SHOW_DETAIL)) {
                    PlayHistory ph=  null;
                    // A parse failure is caught here and leaves ph null, so the check below
                    // handles it rather than the outer catch.
                    try {
                        ph = JSON.parseObject(cmdInfo, PlayHistory.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // A PlayHistory without cats is rejected with a category-error toast, and no
                    // activity is started.
                    if(ph == null || TextUtils.isEmpty(ph.getCats())){
                        Toast.makeText(context, "类别错误", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    // DetailActivity also receives every original extra, because setClass
                    // redirects the incoming intent itself.
                    String showid = ph.getShowid();
                    intent.putExtra("showid", showid);
                    intent.setClass(context, DetailActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "error uri", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "error uri", Toast.LENGTH_SHORT).show();
        }
    }


    ///////////////////////////////////////////////////////////////////////////

    /**
     * 发送广播到合作方；分为海信和tcl
     *
     * @Title: sendBroadcastToCorperation
     * @param ph
     * @return void
     */
    public static void sendBroadcastToCorperation(Context context, PlayHistory ph) {
        // An empty action means neither partner pid matched, and nothing is sent.
        String BroadCastAction = getAction(context);
        if (!TextUtils.isEmpty(BroadCastAction)) {
            Intent mintent = new Intent(BroadCastAction);
            mintent.putExtra("videoName", ph.getTitle());
            mintent.putExtra("videoType", ph.getCats());
            mintent.putExtra("episodeName", ph.getVideoinfo());
            // Position and duration travel as strings, not numbers.
            mintent.putExtra("currentPosition", String.valueOf(ph.getPoint()));
            mintent.putExtra("duration", String.valueOf(ph.getDuration()));
            mintent.putExtra("videoImgUrl", ph.getImg());
            mintent.putExtra("startUpMode", "broadcast");// 启动方式
            mintent.putExtra("srcApp", ACTION_YOUKU);// 源包名

            mintent.putExtra("cmdstring", CMD_SHOW_DETAIL);// 启动类型
            mintent.putExtra("cmdInfo", JSON.toJSONString(ph));

            sendBroadcast(context, mintent);

        }
    }


    /**
     * Checks the pid_haixin resource first and then pid_tcl; when neither matches it returns an
     * empty string.
     */
    private static String getAction(Context context) {
        String action = "";
        if (TVAdapter.isPid(context, R.string.pid_haixin)) {
            action = context.getString(R.string.action_haixin);
        } else if (TVAdapter.isPid(context, R.string.pid_tcl)) {
            action = context.getString(R.string.action_tcl);
        }
        return action;
    }

    public static void sendBroadcast(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }


}
