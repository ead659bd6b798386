/*
 * Collects a user name and password in a dialog and logs in through the LoginManager singleton,
 * which reports back to this dialog's onSuccess and onFailed callbacks. onCreate inflates the
 * layout, and initUI wires both buttons and both fields to this object. The login button first
 * runs isTextNull and then excuteLogin. Success dismisses the dialog and forwards to the
 * LoginStateListener, while failure restores the button label and shows the error text. onStop
 * resets the fields and cancels any pending countdown message on the shared handler.
 */
package com.eltevel.tv.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class LoginDialog extends Dialog implements View.OnClickListener, View.OnFocusChangeListener, ILogin.ICallBack {

    protected static final String TAG = LoginDialog.class.getSimpleName();
    private Button btnLogin;
    private Button btnCancel;

    private EditText etUserName;
    private EditText etPwd;
    private TextView tvLoginError;
    private ImageView ivQRCode;
    private View layoutQRcode;

    private Context context;

    private int timeLenth = 0;
    /**
     * Runs a once-per-second countdown on message code 1. Each message decrements timeLenth and
     * reposts itself one second later until the value drops below zero; then excuteGetQRCode is
     * called instead of reposting. Starting from 600, the 601st tick takes the value to -1 and
     * ends the chain.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    timeLenth--;
                    if (timeLenth < 0) {
                        excuteGetQRCode();
                    } else {
                        Message message = handler.obtainMessage(1);
                        handler.sendMessageDelayed(message, 1000);
                    }
                    break;
            }
        }
    };

    public LoginDialog(Context context) {
        super(context);
        this.context = context;
    }

    public LoginDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_dialog_qrcode);
        initUI();
    }

    @Override
    public void show() {
        excuteGetQRCode();

        // Dialog.onCreate runs only inside the first super.show(), so on the first call the views
        // are not built yet and etUserName is still null. The focus request therefore takes effect
        // from the second show on.
        if (etUserName != null) {
            etUserName.requestFocus();
        }
        super.show();
    }

    private void excuteGetQRCode()
    {
    }

    private void initTimeLenth() {
        timeLenth = 600;// 10 min, counted down once a second
        // Posting with a one-second delay means the first decrement happens a second after the
        // count is armed, not immediately.
        Message message = handler.obtainMessage(1);
        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Receives the final outcome. onSuccess and onFailed call it without a null check, so it must
     * be set before a login can finish.
     */
    private LoginStateListener listener;

    public void setLoginStateListener(LoginStateListener listener) {
        this.listener = listener;
    }

    public interface LoginStateListener {

        public void onSuccess();

        public void onFailed();

    }

    private void initUI() {

        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPwd = (EditText) findViewById(R.id.etPwd);

        etUserName.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad center on the user name field refocuses it and asks the input
                // method to show the soft keyboard. Returning false leaves the key to the field's
                // default handling as well.
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    v.requestFocus();
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(v, 0);
                }
                return false;
            }
        });

        etUserName.setOnFocusChangeListener(this);
        etPwd.setOnFocusChangeListener(this);

        tvLoginError = (TextView) findViewById(R.id.tv_login_error);
        // Starts hidden. It is shown only by isTextNull or onFailed, and hidden again on clicks,
        // focus changes and onStop.
        tvLoginError.setVisibility(View.INVISIBLE);

        layoutQRcode = findViewById(R.id.layoutQRcode);
        ivQRCode = (ImageView) findViewById(R.id.ivQRCode);

    }

    /**
     * Copies the user names stored under key name in the suggestusername preferences into an
     * array, one slot per entry in the set's iteration order.
     */
    private void updateSuggest() {
        SharedPreferences suggestUserName = getContext()
                .getSharedPreferences("suggestusername", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        set = suggestUserName.getStringSet("name", set);
        String[] userNames = new String[set.size()];
        int i = 0;
        for (Object name : set.toArray()) {
            userNames[i] = name.toString();
            i++;
        }
        new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_dropdown_item_1line,
                userNames);

    }

    @SuppressLint("NewApi")
    private void saveSuggest() {
        SharedPreferences suggestUserName = getContext()
                .getSharedPreferences("suggestusername", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        suggestUserName.getStringSet("name", set);
        String name = etUserName.getText().toString();
        set.add(name);
        suggestUserName.edit().putStringSet("name", set).commit();
    }

    /**
     * 用户名或密码为空时显示错误提示
     */
    private boolean isTextNull() {
        // The user name is checked first, so when both fields are empty only the user name message
        // appears. The result is true whenever a message was shown, which blocks the login.
        boolean bool = false;
        if (TextUtils.isEmpty(etUserName.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_username);
            bool = true;
        } else if (TextUtils.isEmpty(etPwd.getText().toString())) {
            tvLoginError.setVisibility(View.VISIBLE);
            tvLoginError.setText(R.string.error_empty_pwd);
            bool = true;
        }
        return bool;
    }

    @Override
    public void onSuccess() {
        // Dismisses before notifying, so the listener runs with the dialog already closed.
        dismiss();
        listener.onSuccess();
    }

    @Override
    public void onFailed(LoginException e) {
        btnLogin.setText(context.getString(R.string.btn_unlogin_text));
        tvLoginError.setVisibility(View.VISIBLE);
        tvLoginError.setText(e.getErrorInfo());
        // The listener's onFailed fires only when the error code equals the network_error string
        // resource id. Other failures stay inside the dialog as a visible message.
        if (e.getErrorCode() == R.string.network_error) {
            listener.onFailed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clears any previous error before handling the press, so a stale message does not linger
        // over a new attempt.
        tvLoginError.setVisibility(View.INVISIBLE);

        switch (v.getId()) {
            case R.id.btnLogin:
                if (!isTextNull()) {
                    excuteLogin();
                }
                break;
            case R.id.btnCancel:
                dismiss();
                break;
        }

    }

    private void excuteLogin() {
        // The label stays on the in-progress text until onFailed or onStop restores it, or
        // onSuccess dismisses the dialog.
        btnLogin.setText(context.getString(R.string.logining));
        ILogin iLogin = LoginManager.getInstance();
        // Both values are trimmed before sending. This dialog is the callback, so the result
        // arrives in onSuccess or onFailed.
        iLogin.login(etUserName.getText().toString().trim(), etPwd.getText().toString().trim(), null, this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the error whenever either field gains or loses focus; hasFocus is not consulted.
        if (view instanceof EditText) {
            tvLoginError.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        // 重置界面属性
        btnLogin.setText(context.getString(R.string.btn_unlogin_text));
        etUserName.setText("");
        etPwd.setText("");
        tvLoginError.setVisibility(View.INVISIBLE);
        // Removes pending countdown messages so the handler stops ticking once the dialog is
        // stopped.
        handler.removeMessages(1);
        super.onStop();
    }

    /**
     * Applies a pixel text size with white text when selected and grey text otherwise. The view
     * must be an EditText, or the casts throw ClassCastException.
     */
    private void setTextViewState(View view, int sizeOnselected, int sizeOnUnselected, boolean isSelected) {
        if (isSelected) {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOnselected);
            ((EditText) view).setTextColor(Color.parseColor("#ffffff"));
        } else {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeOnUnselected);
            ((EditText) view).setTextColor(Color.parseColor("#a3a3a3"));
        }
    }
}
