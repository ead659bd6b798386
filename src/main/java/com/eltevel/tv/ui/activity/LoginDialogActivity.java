/*
 * Shows a dialog-style sign-in screen with two layouts: a user name and password form, and a
 * scannable code view. onCreate first reads the launch URI (setLogin) to choose one of three login
 * modes, then initUI shows the matching layout and wires listeners. changeLoginMode swaps the two
 * layouts with fade and vertical-scale animations, and Back does the same swap while the form is
 * shown. Both login paths report through CallBackInfo. On success it returns the user's avatar
 * URL, name and VIP flag to the caller and finishes; on failure the error text is shown and the
 * form stays open.
 */
package com.eltevel.tv.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManagerImpl;
import com.eltevel.tv.From;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.tv.support.v4.widget.QrCodeImageView;

@SuppressLint("NewApi")
public class LoginDialogActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
	
	protected static final String TAG = LoginDialogActivity.class.getSimpleName();
	private View layoutDialog;
	private ImageView ivDialogBg;
//	 登陆方式一：扫描二维码登陆
	private View layoutQRcode;
	private QrCodeImageView ivQRCode;
//	 登陆方式二：用户名，密码登陆
	private View layoutAccountLogin;
	private EditText etUserName, etPwd;
	private Button btnLogin;
	private ImageView ivTips;
	
	
	private TextView tvLoginError;
	
	
	/**
	 * Vertical scale applied to the dialog background while the account form is shown; 1.0
	 * restores full height for the code view.
	 */
	private final float BG_SCALE_RATE = 0.73551637f;
	
	/** 用户名和密码登陆 是否是默认模式 */
	private boolean ACCOUNT_LOGIN_FIRST = true;
	
	/** 是否只允许用户名和密码登陆 */
	private boolean ACCOUNT_LOGIN_ONLY = true;
	
	/** 切换 Button */
	private Button btnAccountLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_dialog);
		// setLogin must run before initUI, because initUI reads the mode flags that setLogin sets.
		setLogin();
		
		initUI();
	}

	private void setLogin() {
		String scheme = getIntent().getScheme();
		String data = getIntent().getDataString();
		Logger.i("devuser", "scheme = " + scheme);
		Logger.i("devuser", "data = " + data);
		// The returned string is never null: any parse failure yields "", which then fails the
		// From.LOGIN check.
		String ssp = getSchemeSpecialPart();
		Logger.i("devuser", "ssh = " + ssp);
		parseUriFromIntent(ssp, getIntent().getData());

	}

	private String getSchemeSpecialPart() {
		String ssp = "";
		String data = getIntent().getDataString();
		try {
			ssp = data.substring(data.indexOf("://") + 3, data.indexOf("?"));
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return ssp;
	}

	private boolean parseUriFromIntent(String ssp, Uri uriFromIntent) {
		// Nothing changes unless the part before the query matches From.LOGIN. Otherwise the
		// default mode (account only) stays in effect.
		if (ssp.equals(From.LOGIN)) {
			if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("from"))) {
				String tagName = uriFromIntent.getQueryParameter("from");
				Logger.i("devuser", "tagName = " + tagName);
				if (tagName.equals("youngJump")) {
					From.from = "youku_corperation";
				}
			}
			if (!TextUtils.isEmpty(uriFromIntent.getQueryParameter("loginMode"))) {
				int loginMode;
				try {
					// For example loginMode=3 parses to 3, while loginMode=abc throws
					// NumberFormatException and falls back to 1.
					loginMode = Integer.valueOf(uriFromIntent.getQueryParameter("loginMode"));
				} catch (Exception e) {
					loginMode = 1; // 解析失败时采用默认的用户名密码登录
					Logger.e("Exception", e);
				}
				Logger.i("devuser", "loginMode = " + loginMode);
				setLoginMode(loginMode);
			}
		}

		// Always returns false, so callers can't tell from the result whether anything was
		// applied.
		return false;
	}
	
	/**
	 * 1-- 只用用户名密码登录，默认采用这种
	 * 2-- 用户名密码登录优先，可切换到扫码登录
	 * 3-- 扫码登录优先，可切换到用户名密码登录
	 * @param modeNum
	 */
	private void setLoginMode(int modeNum){
		// Any number other than 2 or 3, such as 0 or 7, gives the same flags as mode 1.
		switch (modeNum) {
		case 1 :  ACCOUNT_LOGIN_FIRST = true;ACCOUNT_LOGIN_ONLY = true;break;
		case 2 :  ACCOUNT_LOGIN_FIRST = true;ACCOUNT_LOGIN_ONLY = false;break;
		case 3 :  ACCOUNT_LOGIN_FIRST = false;ACCOUNT_LOGIN_ONLY = false;break;
		default : ACCOUNT_LOGIN_FIRST = true;ACCOUNT_LOGIN_ONLY =  true; 
		}
	}
	
	private void hideTips() {
		// The tips image is hidden only on one exact device model string; every other model keeps
		// it.
		if (Build.MODEL.equals("Philips Tudou PAD")) {
			ivTips.setVisibility(View.GONE);
		}
	}

	private void initUI() {
		layoutDialog = findViewById(R.id.rl_login_dialog_activity);

		ivDialogBg = (ImageView) findViewById(R.id.iv_dialog_bg);
		// 登陆方式二：用户名，密码登陆
			layoutAccountLogin = findViewById(R.id.rl_account_login_mode);
			ivTips = (ImageView) findViewById(R.id.iv_account_login_info);
			btnLogin = (Button) findViewById(R.id.btn_login);
			btnLogin.setOnClickListener(this);
			btnLogin.setOnFocusChangeListener(this);
			// Pointing right-focus at the button itself keeps DPAD-right from moving focus off it.
			btnLogin.setNextFocusRightId(btnLogin.getId()); // 向右忽略选中
			
			etUserName = (EditText) findViewById(R.id.et_user_name);
			etUserName.setOnFocusChangeListener(this);
			etUserName.setOnEditorActionListener(this);
			etPwd = (EditText) findViewById(R.id.et_pwd);
			etPwd.setOnFocusChangeListener(this);
			etPwd.setOnEditorActionListener(this);
			
			etUserName.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						v.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.showSoftInput(v, 0);
					}
					// Returning false lets the key continue to the field's normal handling after
					// the keyboard is shown.
					return false;
				}
			});
			
			etUserName.setOnFocusChangeListener(this);
			etPwd.setOnFocusChangeListener(this);
			
			tvLoginError = (TextView) findViewById(R.id.tv_login_error_info);
			tvLoginError.setVisibility(View.INVISIBLE);
			
			
		layoutQRcode = findViewById(R.id.rl_qr_login_mode);

		// 登陆方式界面 改变
		if (ACCOUNT_LOGIN_FIRST) {
			hideTips();
			layoutQRcode.setVisibility(View.INVISIBLE);
			layoutAccountLogin.setVisibility(View.VISIBLE);
			addScaleAnimation(ivDialogBg, 1.0f, BG_SCALE_RATE);

		} else {
			layoutQRcode.setVisibility(View.VISIBLE);
			layoutAccountLogin.setVisibility(View.INVISIBLE);
		}
		
		
		
		// 只允许用户名密码登陆时隐藏二维码，否则初始化二维码和切换按钮
		if(ACCOUNT_LOGIN_ONLY){
			hideTips();
			layoutQRcode.setVisibility(View.GONE);
			layoutAccountLogin.setVisibility(View.VISIBLE);
		}else{
			ivQRCode = (QrCodeImageView) findViewById(R.id.iv_qr_code);
			ivQRCode.setLoginCallBack(new CallBackInfo());
			
			btnAccountLogin = (Button) findViewById(R.id.btn_account_login);
			btnAccountLogin.setOnClickListener(this);
		}
		
	}
	
	
	/**
	 * Returns true and shows a message when either field is empty, checking the user name first.
	 * Whitespace counts as text here, so "  " passes even though excuteLogin sends the trimmed,
	 * empty value.
	 */
	private boolean isTextNull(){
		boolean flag = false;
		if (TextUtils.isEmpty(etUserName.getText().toString())) {
			tvLoginError.setVisibility(View.VISIBLE);
			tvLoginError.setText(R.string.error_empty_username);
			// Only the user name message gets this smaller left padding; the password message
			// keeps the px768 padding that onClick set just before.
			tvLoginError.setPadding(getResources().getDimensionPixelSize(R.dimen.px100), 0, 0, 0);
			flag = true;
		} else if (TextUtils.isEmpty(etPwd.getText().toString())) {
			tvLoginError.setVisibility(View.VISIBLE);
			tvLoginError.setText(R.string.error_empty_pwd);
			flag = true;
		}
		return flag;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
		// 登陆按钮获得焦点时隐藏软键盘
		if (v.getId() == R.id.btn_login && hasFocus) {
			hideSoftKeyBoard();
		}
		
		// Focus entering or leaving either text field clears the last error message.
		if (v instanceof EditText) {
			tvLoginError.setVisibility(View.INVISIBLE);
			if(hasFocus){
				showSoftKeyBoard(v);
			}
		}
	}

	/** 隐藏输入 法 */
	private void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(LoginDialogActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(layoutAccountLogin.getWindowToken(), 0);
	}

	private void showSoftKeyBoard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	@Override
	public void onClick(View v) {
		tvLoginError.setVisibility(View.INVISIBLE);
		// Resets the error padding on every click, so isTextNull can then change it only for the
		// user name case.
		tvLoginError.setPadding(getResources().getDimensionPixelSize(R.dimen.px768), 0, 0, 0);
		switch (v.getId()) {
		case R.id.btn_login:
			Logger.i("devuser", "btnLogin");
			if (!isTextNull()) {
				excuteLogin();
			}
			break;
			
		case R.id.btn_account_login:
			changeLoginMode();
			break;

		default:
			break;
		}
	}
	
	private void excuteLogin(){
		
		// The button label stays "logging in" until CallBackInfo.onFailed restores it, or the
		// activity finishes on success.
		btnLogin.setText(getString(R.string.logining));
		new LoginManagerImpl().login(etUserName.getText().toString().trim(),
				etPwd.getText().toString().trim(), null, new CallBackInfo());
	}

	@Override
	protected void onStop() {
		// Clearing the form here means that returning to the activity shows empty fields and no
		// stale error.
		btnLogin.setText(getString(R.string.btn_unlogin_text));
		etUserName.setText("");
		etPwd.setText("");
		tvLoginError.setVisibility(View.INVISIBLE);
		super.onStop();
	}

	private void changeLoginMode() {
		
		// The current visibility of the code layout decides the direction, so it must reflect the
		// shown mode.
		if (layoutQRcode.getVisibility() == View.VISIBLE) {
			hideTips();
			layoutQRcode.setVisibility(View.INVISIBLE);
			layoutAccountLogin.setVisibility(View.VISIBLE);
			// Visibility is set before addAlphaAnimation, which picks fade-out or fade-in from the
			// view's current visibility.
			addAlphaAnimation(layoutQRcode);
			addAlphaAnimation(layoutAccountLogin);
			addScaleAnimation(ivDialogBg, 1.0f, BG_SCALE_RATE);

		} else {
			hideSoftKeyBoard();
			layoutQRcode.setVisibility(View.VISIBLE);
			layoutAccountLogin.setVisibility(View.INVISIBLE);
			addAlphaAnimation(layoutQRcode);
			addAlphaAnimation(layoutAccountLogin);
			addScaleAnimation(ivDialogBg, BG_SCALE_RATE, 1.0f);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.i("devuser", "onKeyDown");
		// With switching allowed, Back from the account form goes to the code view instead of
		// closing. In account-only mode, or from the code view, Back is handled as usual.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && layoutAccountLogin.getVisibility() == View.VISIBLE && !ACCOUNT_LOGIN_ONLY) {
			changeLoginMode();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shared by the password login in excuteLogin and the code view in initUI, so both paths end
	 * in the same success and failure handling.
	 */
	private class CallBackInfo implements ILogin.ICallBack{
		@Override
		public void onSuccess() {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			Logger.i("devuser", "login onsuccess ");
			// The caller reads these extras under the keys "resultInfoKey", "iconUrl", "userName"
			// and "isVIP", taken from the static fields at the time of success.
			bundle.putString("resultInfoKey", "success");
			bundle.putString("iconUrl", Youku.AVATAR_URL);
			bundle.putString("userName", Youku.userName);
			bundle.putBoolean("isVIP", Youku.IS_VIP);
			intent.putExtras(bundle);
			LoginDialogActivity.this.setResult(RESULT_OK, intent);
			LoginDialogActivity.this.finish();
		}

		@Override
		public void onFailed(LoginException e) {
			// The activity is not finished here, so the user can correct the input and press login
			// again.
			btnLogin.setText(getString(R.string.btn_unlogin_text));
			tvLoginError.setVisibility(View.VISIBLE);
			tvLoginError.setText(e.getErrorInfo());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("resultCodeKey", e.getErrorCode());
			bundle.putString("resultInfoKey", e.getErrorInfo());
			setResult(RESULT_OK, intent);
			intent.putExtras(bundle);
			if (e.getErrorCode() == R.string.network_error) {
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	private void addAlphaAnimation(View view) {
		AlphaAnimation mAlpha;
		// INVISIBLE fades from 1 to 0; VISIBLE, or GONE, fades from 0 to 1, each over 500 ms.
		if (view.getVisibility() == View.INVISIBLE)
			mAlpha = new AlphaAnimation(1f, 0.0f);
		else
			mAlpha = new AlphaAnimation(0.0f, 1f);
		mAlpha.setDuration(500);
		view.setAnimation(mAlpha);

	}

	private void addScaleAnimation(View view, float from_Scale, float to_Scale) {
		int durTime = 500;
		if (view != null) {
			// Only the Y axis is scaled, about the view's vertical center; X stays at 1.0.
			ScaleAnimation mScale = new ScaleAnimation(1.0f, 1.0f, from_Scale,
					to_Scale, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mScale.setDuration(durTime);
			// Without fillAfter the background would snap back to full height after 500 ms.
			mScale.setFillAfter(true); // 动画结束后保持最终状态
			view.setAnimation(mScale);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Logger.i("devuser", "actionId = " + actionId );
		// IME "next" or a hardware Enter moves focus to the view whose id is the field's
		// right-focus target.
		if (actionId == EditorInfo.IME_ACTION_NEXT
				|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			View nextView = findViewById(v.getNextFocusRightId());
			// If no such view exists, returning false leaves the action to the default editor
			// handling.
			if (nextView != null){
				nextView.requestFocus();
				return true;
			}
			
		}
		return false;
	}
	
	
	
}
