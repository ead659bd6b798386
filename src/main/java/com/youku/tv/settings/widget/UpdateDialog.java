/*
 * Shows an app-upgrade prompt, drives the download and install of the new APK, and reports every
 * outcome through UpdateStateNewListener. excuteUpdateTask fetches update data over HTTP, and
 * parseUpdate and settingUpdateDialog copy the download URL, type and texts into the dialog.
 * onCreate then lays out buttons by type, and the auto type starts downloading at once.
 * startUpdate hands the URL to UpdateManager, whose callbacks become mHandler messages that move
 * the progress bar, report failure or install the file. The flags isCancelInstall and
 * dialogIsHide, set by the cancel paths and onStop, stop a finished download from being installed
 * after the user backed out, and a forced upgrade stays uncancelable and routes exits to the
 * listener instead of dismissing.
 */
package com.youku.tv.settings.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.base.update.UpdateInfo;
import com.youku.base.update.UpdateManager;
import com.youku.lib.data.Initial;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;

import java.io.File;
import java.io.IOException;

/*
升级的类：
公共功能：
    1. 设置apk下载路径， 设置更新类型
    2. 下载更新，主线程通知UI更新
    3. 更新成功，调用installApk()安装，通知其他界面更新UI。
       更新失败，通知其他界面更新UI

需要注意：
    1. 为了保证强制升级不可取消，将setCancelable()设为false，并添加对应的监听以便安装和退出
    2. 普通升级或者自动升级时，添加keydown监听，按返回键取消时调用监听通知界面更新UI
*/
public class UpdateDialog extends Dialog {
    private final String TAG = "UpdateDialog";

    private TextView tv_title;
    private TextView tv_message;
    private LinearLayout ll_proper;
    private ProgressBar pb_progress;
    private TextView tv_percent;
    private Button btn_left;
    private Button btn_right;
    private Button btn_centre;
    private LinearLayout ll_two;
    private LinearLayout ll_one;

    private boolean isCancelInstall = false;//设置用户是否安装或返回主界面的标志
    private int progress = 0;//当前更新的进度
    private UpdateManager mUpdateManager;
    private boolean isCancelDownload = false;//取消后台继续下载的操作
    private boolean dialogIsHide = false;//dialog隐藏后不再执行安装操作
    /**
     * Update type values; the same three ints are also passed to UpdateStateNewListener as state
     * codes, alongside the literal states 4 and 5 used by parseUpdate and settingUpdateDialog.
     */
    public final static int AUTO_UPDATE = 1;
    public final static int OPTIONAL_UPDATE = 2;
    public final static int FORCE_UPDATE = 3;

    /**
     * Must be set before onCreate runs, because setValues and setListener read it only there; a
     * later change affects the handler and installApk branches but not the button listeners
     * already attached.
     */
    public int mUpdateType;
    private String mDownloadUrl;
    private Context mContext;

    private UpdateStateNewListener mListener;//更新apk的监听：1.更新的类型，对结果的处理,2.更新失败，或者取消更新时的处理
    public interface UpdateStateNewListener {
        //state为更新状态，apkFile为下载完成待安装的文件，没有时为null
        public void updateStateChanged(int state,File apkFile);
    }
    /**
     * Every result path calls the listener directly, so it has to be set before the dialog is
     * shown or an update is fetched.
     */
    public void setUpdateStateListener(UpdateStateNewListener listener){
        mListener = listener;
    }

    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public UpdateDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    public void setDownloadUrl(String downloadUrl){
        mDownloadUrl = downloadUrl;
    }

    public void setUpdateType(int updateType){
        mUpdateType = updateType;
    }

    /**
     * Runs on the first show(); initView must come first because setValues and setListener both
     * use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update_tips);
        initView();
        setValues();
        setListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.dialog_update_tips_title);
        tv_message = (TextView) findViewById(R.id.dialog_update_tips_message);
        ll_proper = (LinearLayout) findViewById(R.id.dialog_update_tips_progressbarpercent);
        pb_progress = (ProgressBar) findViewById(R.id.dialog_update_tips_progressbar);
        tv_percent = (TextView) findViewById(R.id.dialog_update_tips_percent);
        btn_left = (Button) findViewById(R.id.dialog_update_tips_left);
        btn_right = (Button) findViewById(R.id.dialog_update_tips_right);
        btn_centre = (Button) findViewById(R.id.dialog_update_tips_centre);
        ll_two = (LinearLayout)findViewById(R.id.dialog_update_tips_two);
        ll_one = (LinearLayout)findViewById(R.id.dialog_update_tips_one);
    }

    private void setValues() {
        // A type outside 1 to 3 matches no branch and leaves the layout as inflated.
        if(mUpdateType == UpdateDialog.FORCE_UPDATE){
            showForceLayout();//显示强制升级布局
        }else if(mUpdateType == UpdateDialog.OPTIONAL_UPDATE) {
            showOptionalLayout();//显示可选升级布局
        }else if(mUpdateType == UpdateDialog.AUTO_UPDATE){
            showAutoLayout();
        }
    }

    /**
     * The left button always starts a download. For a forced upgrade the right button only
     * notifies the listener and does not dismiss, so the dialog stays until the listener acts;
     * otherwise it cancels any running download, closes the dialog and reports AUTO_UPDATE.
     */
    private void setListener() {
        //开始升级。。。。。。。
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUpdate();//开始更新
                // Clears a cancel left over from an earlier attempt, so the new download can still
                // be installed when it finishes.
                isCancelInstall = false;
            }
        });
        if(mUpdateType == UpdateDialog.FORCE_UPDATE){
            btn_right.setOnClickListener(new View.OnClickListener() {//关闭activity
                @Override
                public void onClick(View v) {
                    mListener.updateStateChanged(FORCE_UPDATE, null);//强制升级退出
                }
            });
        }else{
            btn_right.setOnClickListener(new View.OnClickListener() {//关闭activity
                @Override
                public void onClick(View v) {
                    if(mUpdateManager != null){
                        mUpdateManager.cancel();//取消更新操作
                    }
                    dismiss();//此处dismiss不会执行keydown()
                    // Reports the same AUTO_UPDATE state that the back key sends from onKeyDown.
                    mListener.updateStateChanged(AUTO_UPDATE, null);
                }
            });
        }
    }

    private void showForceLayout() {
        ll_two.setVisibility(View.VISIBLE);
        ll_one.setVisibility(View.GONE);
        ll_proper.setVisibility(View.GONE);

        btn_left.setText("现在升级");
        btn_right.setText("退出");

    }

    private void showOptionalLayout() {
        ll_two.setVisibility(View.VISIBLE);
        ll_one.setVisibility(View.GONE);
        ll_proper.setVisibility(View.GONE);

        btn_left.setText("现在升级");
        btn_right.setText("稍后升级");
    }

    /**
     * The auto type skips the choice buttons and begins downloading during onCreate, so the URL
     * must already be set before the first show.
     */
    private void showAutoLayout() {
        ll_two.setVisibility(View.GONE);
        ll_one.setVisibility(View.VISIBLE);
        ll_proper.setVisibility(View.VISIBLE);
        tv_percent.setText("0%");
        btn_centre.setText("取消");
        btn_centre.requestFocus();
        startUpdate();
    }

    /**
     * An empty title hides the view; a later non-empty title sets the text, but this method does
     * not restore visibility.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            tv_message.setText(message);
        } else {
            tv_message.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches update data from updateURL and parses the response body with fastjson into Initial.
     * A network failure and a parse exception both report AUTO_UPDATE with no file.
     */
    public void excuteUpdateTask(String updateURL) {
        HttpRequestManager<Initial> httpRequestTask = new HttpRequestManager<Initial>();
        HttpIntent httpIntent = new HttpIntent(updateURL);
        httpRequestTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<Initial>() {
            @Override
            public void onSuccess(HttpRequestManager<Initial> httpRequestManager) {
                try {
                    Initial initial = JSON.parseObject(httpRequestTask.getDataString(), Initial.class);
                    // parseUpdate runs inside the try, so an exception from settingUpdateDialog or
                    // from the listener is also caught and reported as AUTO_UPDATE.
                    parseUpdate(initial.update);
                } catch (Exception e) {
                    mListener.updateStateChanged(AUTO_UPDATE, null);//解析异常
                    Logger.e(TAG, "parseUpdate Exception =" , e);
                }
            }
            @Override
            public void onFailed(String failReason) {
                mListener.updateStateChanged(AUTO_UPDATE, null);//网络请求失败
            }
        });
    }

    /**
     * A null update reports state 4 and leaves the dialog unchanged.
     */
    public void parseUpdate(Initial.Update update) {
        if (update != null) {
            settingUpdateDialog(update);
        } else {

            mListener.updateStateChanged(4, null);//没有可用的更新
        }
    }


    /**
     * Stores the URL and type before the listener handles state 5, then fills title and message.
     * setTitle and setMessage use views from onCreate, so the dialog must have been created by the
     * time they run.
     */
    private void settingUpdateDialog(Initial.Update update) {
        setDownloadUrl(update.download);
        setUpdateType(update.type);
        if(mUpdateType == UpdateDialog.FORCE_UPDATE){
            // Keeps the back key and outside touches from closing a forced upgrade; onKeyDown also
            // consumes back for this type.
            setCancelable(false);//弹出强制更新，dialog不可取消
        }else {
            setCancelable(true);
        }
        mListener.updateStateChanged(5, null);//处理UI更新的逻辑
        if (!TextUtils.isEmpty(update.version)) {
            // For example, version "2.1" is formatted into the update_can_update string; an empty
            // version hides the title instead.
            setTitle(mContext.getString(R.string.update_can_update, update.version));
        } else {
            setTitle("");
        }

        if(!TextUtils.isEmpty(update.desc))
        {
            setMessage(update.desc);
        } else {
            setMessage("");
        }
    }


    /**
     * Integer percentage of bytes downloaded: 512 of 2048 gives 100*512/2048 = 25. The multiply is
     * done in long before dividing, and a total of 0 or less yields 0.
     */
    private int getProgressValue(long total_size, long temp_size_long){
        int progressValue = 0;
        if (total_size > 0)
        {
            progressValue = (int)((100 * temp_size_long) / total_size);
        }
        return progressValue;
    }

    /**
     * Turns each UpdateManager callback into one mHandler message so view changes run on the
     * handler's thread. progress is stored in the shared field and read later by the
     * UPDATE_PROGRESS case.
     */
    UpdateManager.DownloadStateListener mStateListener = new UpdateManager.DownloadStateListener() {
        @Override
        public void onUpdate(UpdateInfo info) {
           progress = getProgressValue(info.getFileSize(), info.getDownloadedSize());

           Message msg = mHandler.obtainMessage();
           if (info.isSuccuss()) {
               msg.what = SHOW_INSTALL;
               // Rebuilds the finished APK's path from the save directory and file name and
               // carries it to SHOW_INSTALL in msg.obj.
               File file = new File(info.getSaveDir(), info.getFileName());
               msg.obj = file;
           } else if (info.isFail()) {
               if (info.isFailForNotCompleted()){
                   msg.what = UPDATE_DOWNLOAD_NOT_COMPLETE;
               } else {
                   // The failure text goes through alert, which posts UPDATE_ERROR so the handler
                   // shows it.
                   alert(mContext.getString(R.string.init_download_apk_fail));
                   // Blocks the calling thread for 3000 ms after the failure text is queued and
                   // before the failure is reported.
                   SystemClock.sleep(3000);
                   if (!isCancelDownload) {
                       // A forced upgrade reports FORCE_UPDATE without dismissing; other types
                       // close the dialog and report OPTIONAL_UPDATE.
                       if(mUpdateType == UpdateDialog.FORCE_UPDATE){
                           mListener.updateStateChanged(FORCE_UPDATE, null);//强制升级失败
                       }else{
                           dismiss();
                           mListener.updateStateChanged(OPTIONAL_UPDATE, null);//可选、自动升级失败
                       }
                   }
               }

           } else {
               msg.what = UPDATE_PROGRESS;
           }
           // After a failure that is not a not-completed one, msg.what is still 0, so this message
           // falls into the handler's default case.
           mHandler.sendMessage(msg);
        }
    };

    /**
     * A fresh UpdateInfo carries only the URL. The state listener is attached before update() so
     * no callback is missed, and the progress layout is queued first.
     */
    private void startUpdate() {
        UpdateInfo info = new UpdateInfo();
        info.setUrl(mDownloadUrl);
        mUpdateManager = UpdateManager.getInstance(mContext, info);
        mUpdateManager.setStateListener(mStateListener);
        // Queued through the handler, so the cancel button is wired before any later progress
        // message is processed.
        mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
        mUpdateManager.update();
    }

    /**
     * Handler message codes; SHOW_INSTALL shares the value 4 with the listener state from
     * parseUpdate, but the two are separate.
     */
    private static final int UPDATE_PROGRESS = 1;
    private static final int UPDATE_ERROR = 2;
    private static final int SHOW_PROGRESSBAR = 3;
    private static final int SHOW_INSTALL = 4;
    private static final int UPDATE_DOWNLOAD_NOT_COMPLETE = 99;

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * the dialog, and every view change below runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PROGRESS:
                    pb_progress.setProgress(progress);
                    tv_percent.setText(progress + "%");
                    break;

                // Switches to the one-button progress layout and points the centre button at
                // cancel. A forced upgrade only notifies the listener; other types cancel the
                // download, dismiss and set isCancelInstall so a completion that arrives
                // afterwards is not installed.
                case SHOW_PROGRESSBAR:
                    ll_proper.setVisibility(View.VISIBLE);
                    tv_percent.setText("0%");
                    ll_two.setVisibility(View.GONE);
                    ll_one.setVisibility(View.VISIBLE);
                    btn_centre.setText("取消");
                    btn_centre.requestFocus();
                    if(mUpdateType == UpdateDialog.FORCE_UPDATE){
                        btn_centre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mListener.updateStateChanged(FORCE_UPDATE, null);//强制升级取消
                            }
                        });
                    }else {
                        btn_centre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(mUpdateManager != null){
                                    mUpdateManager.cancel();//取消更新操作
                                }
                                dismiss();
                                mListener.updateStateChanged(AUTO_UPDATE, null);//取消按键时
                                isCancelInstall = true;
                            }
                        });
                    }
                    break;

                // Hides the progress row and labels the centre button for install. For a forced
                // upgrade inside SettingsActivity the user must press it; everywhere else
                // installation starts at once and the one-button row is hidden.
                case SHOW_INSTALL:
                    ll_proper.setVisibility(View.GONE);
                    ll_two.setVisibility(View.GONE);
                    btn_centre.setText("安装");
                    btn_centre.requestFocus();
                    final File updateFile = (File) msg.obj;
                    if(mUpdateType == UpdateDialog.FORCE_UPDATE && (Activity)mContext instanceof SettingsActivity){
                        ll_one.setVisibility(View.VISIBLE);
                        btn_centre.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Both flags are read at click time, so a cancel or onStop
                                    // between the end of the download and the click blocks the
                                    // install.
                                    if(!isCancelInstall && !dialogIsHide){
                                        Logger.d("UpdateDialog", "force install apk in setting");
                                        installApk(updateFile);
                                    }
                                } catch (IOException e) {
                                    Logger.d("UpdateDialog", "exception of force install apk in setting");
                                    e.printStackTrace();
                                }//安装更新
                            }
                        });
                    }else {
                        ll_one.setVisibility(View.GONE);
                        try {
                            if(!isCancelInstall && !dialogIsHide){
                                Logger.d("UpdateDialog", "install apk");
                                installApk(updateFile);
                            }//安装
                        } catch (IOException e) {
                            Logger.d("UpdateDialog", "exception of install apk");
                            e.printStackTrace();
                        }
                    }
                    break;

                // Shows the alert text in the message view; an empty string would hide the view
                // through setMessage.
                case UPDATE_ERROR:
                    setMessage(msg.getData().getString("ToastMsg"));
                    break;

                // The download ended incomplete. It shows a long toast through the hosting
                // TVBaseActivity; a forced upgrade then reports FORCE_UPDATE, while other types
                // dismiss, cancel and report AUTO_UPDATE. Any exception here, such as a host that
                // is not a TVBaseActivity, is only printed.
                case UPDATE_DOWNLOAD_NOT_COMPLETE:
                    try {
                        ((TVBaseActivity)mContext).showToast(mContext.getString(R.string.init_download_not_completed), Toast.LENGTH_LONG);
                        if(mUpdateType == UpdateDialog.FORCE_UPDATE){
                            mListener.updateStateChanged(FORCE_UPDATE, null);//强制升级下载不完整
                        }else {
                            dismiss();
                            if(mUpdateManager != null){
                                mUpdateManager.cancel();//取消更新操作
                            }
                            mListener.updateStateChanged(AUTO_UPDATE, null);//自动、可选下载不完整
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Makes the file readable and then hands it to the listener. The state depends on the host:
     * AUTO_UPDATE inside SettingsActivity and FORCE_UPDATE elsewhere, and only non-forced types
     * dismiss first. If grant throws, the listener is never called and the handler only logs the
     * exception.
     */
    private void installApk(File updateFile) throws IOException
    {
        grant(updateFile);
        if(mUpdateType == UpdateDialog.FORCE_UPDATE){
            if((Activity)mContext instanceof SettingsActivity){//强制升级时在设置界面安装
                Logger.d("UpdateDialog", "force update: other activity");
                mListener.updateStateChanged(AUTO_UPDATE, updateFile);
            }else{//强制升级在欢迎界面安装
                Logger.d("UpdateDialog", "force update: welcome activity");
                mListener.updateStateChanged(FORCE_UPDATE, updateFile);
            }
        }else{
            if((Activity)mContext instanceof SettingsActivity){//可选或自动升级在设置界面安装
                Logger.d("UpdateDialog", "optional or auto update: other activity");
                dismiss();
                mListener.updateStateChanged(AUTO_UPDATE, updateFile);
            }else{//可选或自动升级在其他界面安装
                Logger.d("UpdateDialog", "optional or auto update: welcome activity");
                dismiss();
                mListener.updateStateChanged(FORCE_UPDATE, updateFile);
            }
        }
    }

    private void grant(File updateFile) throws IOException {
        // setReadable(true, false) grants read access to all users, not only the owner; a false
        // return becomes an IOException.
        if (!updateFile.setReadable(true, false)) {
            throw new IOException("cannot make readable: " + updateFile.getAbsolutePath());
        }
    }

    /**
     * Posts the text as UPDATE_ERROR under key "ToastMsg" so any thread can call this while the
     * handler changes the view. Concatenating with "" turns a null argument into the text "null".
     */
    public void alert(Object msgString) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("ToastMsg", msgString + "");
        msg.what = UPDATE_ERROR;
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    /**
     * for cancel key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a forced upgrade, back leaves result true without calling super, so the key is
        // consumed and the dialog stays open. Other types first report AUTO_UPDATE, block
        // installation and cancel the download, then pass the key to the default handling.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(mUpdateType != UpdateDialog.FORCE_UPDATE){
                    mListener.updateStateChanged(AUTO_UPDATE, null);//取消按键时
                    isCancelInstall = true;
                    if(mUpdateManager != null){
                        mUpdateManager.cancel();//退出更新操作，即停止下载数据
                    }
                    result = super.onKeyDown(keyCode, event);
                }
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    //dialog消失以后不执行安装
    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "updateDialog dismiss");
        // Only this line sets the flag to true and nothing clears it, so once this dialog has
        // stopped it will never install, even if shown again.
        dialogIsHide = true;
    }

}
