/*
 * Shows the installed app version beside the newest version known to the server, and drives
 * checking for, downloading and installing an upgrade. Update data can come from the
 * application-wide initial data read in onCreate. It can also come from a fresh request through
 * checkAppUpdateInfo. Either way it ends up in mUpdate, which the button hands to an UpdateDialog.
 * The dialog reports back through updateStateChanged, which launches the system package installer
 * for a finished APK and then reacts to the reported state code.
 */
package com.youku.tv.settings.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.data.Initial;
import com.youku.lib.data.UpdateInfo;
import com.youku.lib.data.UpdateInfos;
import com.youku.lib.http.URLContainer;
import com.youku.lib.ui.TVBaseActivity;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;
import com.youku.tv.settings.R;
import com.youku.tv.settings.SettingsActivity;
import com.youku.tv.settings.util.Utils;
import com.youku.tv.settings.widget.UpdateDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class UpgradeVersionFragment extends SettingBaseFragment implements
        UpdateDialog.UpdateStateNewListener {
    private static final String TAG = UpgradeVersionFragment.class
            .getSimpleName();
    /**
     * Recreated on each checkAppUpdate call; updateStateChanged shows it only for state 5.
     */
    private UpdateDialog updateDialog;
    private TextView mCurrentVersionView;
    private TextView mServerVersionView;
    private TextView mUpgradeInfoView;
    private TextView mUpgradeInfoLabelView;
    private Button mUpgradeButton;
    private ListView mUpdateInfoListView;
    private String mCurrentVersionName;
    /**
     * Data passed to UpdateDialog.parseUpdate; null until the startup data supplies one or a
     * successful check builds one in convertToUpdate.
     */
    private Initial.Update mUpdate;
    /**
     * The status field of the update-info response must equal this before its update is displayed.
     */
    private static final String REQUEST_SUCCESS = "success";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either the initial data or its update part may be absent; mUpdate then stays null and
        // the screen shows only the current version.
        if (YoukuTVBaseApplication.mInitial != null
                && YoukuTVBaseApplication.mInitial.update != null) {
            mUpdate = YoukuTVBaseApplication.mInitial.update;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upgrade, container, false);
        
        mCurrentVersionView = (TextView) v
                .findViewById(R.id.tv_current_version);
        mServerVersionView = (TextView) v.findViewById(R.id.tv_server_version);
        mUpgradeInfoLabelView = (TextView) v
                .findViewById(R.id.tv_upgrade_inf_label);
        mUpgradeInfoView = (TextView) v.findViewById(R.id.tv_upgrade_info);
        mUpgradeButton = (Button) v.findViewById(R.id.btn_upgrade);
        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label doubles as the mode flag: the check-upgrade text means no
                // update is known yet, and the upgrade-now text is set once one is found, so
                // changing either string resource changes which branch runs.
                if (mUpgradeButton.getText().equals(
                        getActivity().getString(
                                R.string.upgrade_version_check_upgrade))) {
                    ((TVBaseActivity) getActivity()).showToast("正在检查升级信息", Toast.LENGTH_SHORT);
                    checkAppUpdateInfo();
                } else {
                    checkAppUpdate();
                }
            }
        });

        mUpgradeButton.setOnKeyListener(mOnKeyListener);
        mUpdateInfoListView = (ListView) v.findViewById(R.id.lvUpdateInfos);
        // The list only displays description lines; when it gains focus, focus is pushed back to
        // the button, the only actionable view here.
        mUpdateInfoListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    mUpgradeButton.requestFocus();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it needs getActivity() for the version name
        // and the views built in onCreateView.
        showNativeUpdateInfo();
    }

    private void showNativeUpdateInfo() {
        mCurrentVersionName = Utils.getCurrentVersionName(getActivity());
        mCurrentVersionView.setText(convertSpannableString("当前土豆版本：V "
                + mCurrentVersionName,
                R.color.property_option_checked_text_color));
        // Only with known update data are the server version, description rows and upgrade-now
        // label shown; otherwise those views keep their inflated state.
        if (mUpdate != null) {
            mServerVersionView.setText(convertSpannableString("最新土豆版本：V "
                    + mUpdate.version, R.color.tudou_theme_color));
            mUpgradeInfoView.setText(mUpdate.desc);
            mUpgradeInfoLabelView.setVisibility(View.VISIBLE);
            mUpgradeButton.setText(getActivity().getString(
                    R.string.upgrade_version_upgrade_immediately));
            setUpdatesData(mUpdate.desc);
        }
    }

    /**
     * Downloading requires connectivity; without it the dialog path offers to rerun the info
     * request rather than the download.
     */
    private void checkAppUpdate() {
        if (!Util.hasInternet()) {
            showNoNetworkCancelDialog();
        } else {
            updateDialog = new UpdateDialog(getActivity(),
                    R.style.dialog_update);
            updateDialog.setUpdateStateListener(this);
            // The outcome arrives later through updateStateChanged, because this fragment is
            // registered as the listener just above.
            updateDialog.parseUpdate(mUpdate);
        }
    }

    public void showNoNetworkCancelDialog() {
        // When the build matches the pid_shaonianpai_test pid resource, no dialog is shown at all.
        if (!TVAdapter.isPid(getActivity(), R.string.pid_shaonianpai_test)) {
            SelectDialog.ShowDialog(getActivity(),
                    R.string.dialog_msg_network_exception, R.string.lib_retry,
                    R.string.lib_cancel, 0, new BaseDialog.ButtonCallback() {
                        @Override
                        public void callback(int btnStringId) {
                            switch (btnStringId) {
                            // A button id of -1 reruns the update-info request; any other id is
                            // ignored.
                            case -1:
                                checkAppUpdateInfo();
                                break;

                            default:
                                break;
                            }
                        }
                    }, -1);
        }
    }

    @Override
    public void updateStateChanged(int state, File apk) {
        // The installer is started before the state switch, so a state such as 3 can still finish
        // this screen and exit the app right after the install intent is sent.
        if (apk != null) {
            Logger.d(TAG, "shutdown app, install");
            Intent i = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(apk);
            i.setDataAndType(uri, "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ((TVBaseActivity) getActivity()).setIsPrepareNextIntent(false);
            startActivity(i);
        }

        // States 1 and 2 only log, 3 finishes and exits the whole application, 4 shows the
        // up-to-date toast, 5 shows the prepared dialog, and any other value does nothing.
        switch (state) {
        case 1:
        case 2:

            Logger.d(TAG, "download apk is not finished, or be canceled");
            break;
        case 3:
            Logger.d(TAG, "force update, no update no beforeground");
            finish();
            YoukuTVBaseApplication.exit(getActivity());
            break;
        case 4:
            Logger.d(TAG, "app is new, no update, show toast");
            showToast(getString(R.string.update_is_newest), Toast.LENGTH_SHORT);
            break;
        case 5:
            // The dialog exists only after checkAppUpdate has run, and it is not shown again while
            // already visible.
            if (updateDialog != null && !updateDialog.isShowing()) {
                Logger.d(TAG, "show updateDialog");
                updateDialog.show();
            }
            break;
        }
    }

    /**
     * Attached to the upgrade button so the remote can leave this page back to the header list.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean isKeyHandled = false;
            // Left acts on key down but Back on key up; returning true consumes the event, so the
            // default handling for that key is skipped.
            if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)
                    || (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)) {
                BackToFirstLevelHeader();
                isKeyHandled = true;
            }
            return isKeyHandled;
        }
    };

    // The first 7 characters are the label, the rest is the version text.
    private SpannableStringBuilder convertSpannableString(String str,
            int color_id) {
        // For a label such as the seven characters ending in the full-width colon followed by "V
        // 2.0", indices 0 to 7 take the normal text colour and "V 2.0" from index 7 to the end
        // takes color_id.
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(
                new ForegroundColorSpan(getResources().getColor(
                        R.color.property_option_normal_text_color)), 0, 7,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(color_id)),7, str.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return style;
    }

    private void checkAppUpdateInfo() {
        HttpRequestManager<UpdateInfos> httpRequestTask = new HttpRequestManager<UpdateInfos>();
        // The request is retried twice and carries the shared application cookie.
        httpRequestTask.setRetryTimes(2);
        httpRequestTask.setCookie(YoukuTVBaseApplication.COOKIE);
        String url = URLContainer.getUpdateURL();
        HttpIntent reqData = new HttpIntent(url, true);
        Logger.e(TAG, "UpradeInfo url= " + url);

        httpRequestTask.request(reqData, new IHttpRequest.IHttpRequestCallBack<UpdateInfos>() {
            @Override
            public void onSuccess(
                    HttpRequestManager<UpdateInfos> httpRequestManager) {
                try {
                    Logger.d(TAG, "UpradeInfo : success");
                    String resultStr = httpRequestManager.getDataString();
                    Logger.e(TAG, "UpradeInfo = " + resultStr);
                    UpdateInfos updateInfos = httpRequestManager.getDataObject();
                    // Only a parsed response whose status equals REQUEST_SUCCESS is shown; a null
                    // object, another status, or an exception while reading it all end in the same
                    // failure toast, and the getActivity() checks skip UI work if the fragment has
                    // been detached by then.
                    if (updateInfos != null
                            && updateInfos.status.equals(REQUEST_SUCCESS)) {
                        if(getActivity() != null){
                            refreshUpdateInfo(updateInfos.update);
                        }
                    } else if (getActivity() != null) {
                        ((TVBaseActivity) getActivity()).showToast("未获取到升级信息", Toast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d(TAG, "UpradeInfo : Exception");
                    if (getActivity() != null) {
                        ((TVBaseActivity) getActivity()).showToast("未获取到升级信息", Toast.LENGTH_LONG);
                    }
                }
            }

            @Override
            public void onFailed(String description) {
                if (getActivity() != null) {
                    ((TVBaseActivity) getActivity()).showToast("未获取到升级信息", Toast.LENGTH_LONG);
                }
            }
        }, UpdateInfos.class);
    }

    /**
     * A successful response without an update object means nothing newer: the button returns to
     * check mode and the description label is hidden. Otherwise the data is stored first and then
     * displayed, because showUpdateInfo reads mUpdate.desc.
     */
    protected void refreshUpdateInfo(UpdateInfo updateInfo) {
        if (updateInfo == null) {
            mUpgradeInfoLabelView.setVisibility(View.GONE);
            mUpgradeButton.setText(getActivity().getString(
                    R.string.upgrade_version_check_upgrade));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("当前版本已经是最新版本~", Toast.LENGTH_SHORT);
                }
            });
        } else {
            convertToUpdate(updateInfo);
            showUpdateInfo(updateInfo);
        }
    }

    /**
     * Copies the response fields into an Initial.Update, an inner class that needs an enclosing
     * Initial, so fetched data follows the same UpdateDialog.parseUpdate path as startup data.
     */
    private void convertToUpdate(UpdateInfo updateInfo) {
        Initial initial = new Initial();
        Initial.Update tempUpdate = initial.new Update();
        tempUpdate.desc = updateInfo.desc;
        tempUpdate.download = updateInfo.download;
        tempUpdate.market = updateInfo.market;
        tempUpdate.type = updateInfo.type;
        tempUpdate.version = updateInfo.version;
        mUpdate = tempUpdate;
    }

    private void showUpdateInfo(UpdateInfo updateInfo) {
        // With an empty version the views stay unchanged, though mUpdate was already replaced by
        // convertToUpdate and the button keeps its current mode.
        if (!TextUtils.isEmpty(updateInfo.version)) {
            mServerVersionView.setText(convertSpannableString(
                    "最新土豆版本：V " + updateInfo.version,
                    R.color.newest_version_text_color));

            mUpgradeInfoView.setText(updateInfo.desc);
            // mUpdate.desc equals updateInfo.desc here because convertToUpdate ran just before
            // this call.
            setUpdatesData(mUpdate.desc);
            mUpgradeInfoLabelView.setVisibility(View.VISIBLE);
            mUpgradeButton.setText(getActivity().getString(
                    R.string.upgrade_version_upgrade_immediately));
        }
    }

    /**
     * Builds the toast from a custom layout, centred and shifted 220 pixels down, unlike the host
     * activity's showToast used elsewhere in this class.
     */
    public void showToast(String tipString, int Duration) {
        LayoutInflater inflater = LayoutInflater.from(getActivity()); 
        View layout = inflater.inflate(R.layout.youku_toast,
                (ViewGroup) getActivity().findViewById(R.id.toast)); 
        TextView text = (TextView) layout.findViewById(R.id.toastText);
        text.setText(tipString); 
        Toast toast = new Toast(getActivity());
        toast.setDuration(Duration);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 220); 
        toast.show();
    }
    
    /**
     * After the base behaviour, asks the settings activity to focus its header list, but only when
     * hosted by SettingsActivity.
     */
    @Override
    protected void BackToFirstLevelHeader() {
        super.BackToFirstLevelHeader();
        if(getActivity() instanceof SettingsActivity){
            ((SettingsActivity) getActivity()).requestFocusByHeaders();
        }
    }
    
    /**
     * Splits on CRLF only, so "a\r\nb" gives [a, b] while a description using bare newlines stays
     * one entry; the list from Arrays.asList is fixed-size and backed by the array.
     */
    protected List<String> convertToStringArray(String source) {
        String[] strs = source.split("\r\n");
        List<String> infoStrs = null;
        if (strs != null) {
            infoStrs = Arrays.asList(strs);
        }
        return infoStrs;
    }

    /**
     * Each description line becomes one row, and the new adapter replaces any earlier one on the
     * list.
     */
    protected void setUpdatesData(String source) {
        ArrayAdapter<String> adapterUpdateinfos = new ArrayAdapter<String>(
                getActivity(), R.layout.setting_updateinfos_item,
                R.id.tvUpdateinfo, convertToStringArray(source));
        mUpdateInfoListView.setAdapter(adapterUpdateinfos);
    }
  
}
