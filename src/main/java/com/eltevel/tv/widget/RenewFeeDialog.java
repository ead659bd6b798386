/*
 * Activates a VIP card from a typed card password in three chained network steps: the activation
 * request, a cookie refresh through LoginManager, and a VIP info fetch. Each step starts only when
 * the previous one succeeds, and failures show a tip in tvTips instead of closing the dialog. On
 * the last success, the end time is stored in Youku.VIP_ENDTIME and preferences, the dialog is
 * dismissed, the callback is told, and a separate success dialog is shown.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.VipCardResult;
import com.eltevel.vo.VipInfoResult;
import com.youku.lib.http.URLContainer;

public class RenewFeeDialog extends Dialog implements View.OnClickListener {

	protected static final String TAG = RenewFeeDialog.class.getSimpleName();

	EditText etCardPwd;
	Button btnActivate;
	TextView tvTips;
	/**
	 * Time of the last accepted activate press, zero until then, used to ignore repeated presses.
	 */
	long mLastClickTime;
	VipCardActivateSuccessDialog mVipCardActivateSuccessDialog;
	/**
	 * Called without a null check after a successful renewal, so setRenewFeeStateCallback must be
	 * called first.
	 */
	private RenewFeeStateCallback mListener;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renew_fee_dialog);
		initUI();
	}

	public interface RenewFeeStateCallback {
		public void onRenewFeeSuccess();

		public void onRenewFeeFailed();
	}

	public void setRenewFeeStateCallback(RenewFeeStateCallback listener) {
		this.mListener = listener;
	}

	private void initUI() {

		etCardPwd = (EditText) findViewById(R.id.et_card_pwd);

		btnActivate = (Button) findViewById(R.id.btnActivate);
		btnActivate.setOnClickListener(this);

		tvTips = (TextView) findViewById(R.id.tv_tips);

		etCardPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					hideTips();
				}
			}
		});

		// Created in onCreate and reused; getVipInfo shows it only when it is not already showing.
		mVipCardActivateSuccessDialog = new VipCardActivateSuccessDialog(getContext(), R.style.dialog_update);

	}

	public RenewFeeDialog(Context context) {
		super(context);
		mContext = context;
	}

	public RenewFeeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * 卡密为空时返回 true
	 */
	private boolean isTextNull() {
		boolean isTextNull = false;
		if (TextUtils.isEmpty(etCardPwd.getText().toString())) {
			isTextNull = true;
		}
		return isTextNull;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnActivate:
			if (isTextNull()) {
				showTips("会员卡密不能为空！");
			} else {
				// Presses within 600 ms of the last accepted one are dropped without touching the
				// timestamp. If a press is accepted at 10000, one at 10400 is ignored (gap 400)
				// and one at 10700 goes through (gap 700). The first press always passes because
				// the timestamp starts at zero.
				if (System.currentTimeMillis() - mLastClickTime > 600) {
					mLastClickTime = System.currentTimeMillis();
					Logger.d(TAG, "last click time =" + mLastClickTime);
					excuteCardActivate(etCardPwd.getText().toString().trim());
				}
			}
			break;
		default:
			break;
		}
	}

	private void showTips(String tips) {
		tvTips.setVisibility(View.VISIBLE);
		tvTips.setText(tips);
	}

	private void hideTips() {
		// show() calls this before super.show(), and the views are set only in the first onCreate,
		// so tvTips is still null on the first show.
		if (tvTips != null) {
			tvTips.setVisibility(View.GONE);
			tvTips.setText("");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void show() {
		hideTips();
		// Each show starts with an empty field and no tip. On the first show the field is not
		// built yet, so this step is skipped.
		if (etCardPwd != null) {
			etCardPwd.setText("");
			etCardPwd.requestFocus();
		}
		super.show();
	}

	private void excuteCardActivate(String cardPwd) {
		HttpRequestManager<VipCardResult> httpRequestManager = new HttpRequestManager<VipCardResult>();
		final HttpIntent httpIntent = new HttpIntent(URLContainer.getVipCardActivateUrl(cardPwd), true);
		// The request carries the shared Youku.COOKIE, and the same cookie is refreshed after
		// success before the VIP info is fetched.
		httpRequestManager.setCookie(Youku.COOKIE);
		httpRequestManager.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<VipCardResult>() {

			@Override
			public void onSuccess(HttpRequestManager<VipCardResult> httpRequestManager) {
				VipCardResult cardResult = httpRequestManager.getDataObject();

				if (cardResult != null) {
					// Only a status of exactly "success" moves on; any other status shows the
					// result's msg as the tip.
					if (cardResult.status.equals("success")) {
						LoginManager.getInstance().refreshCookie(Youku.COOKIE, new ILogin.ICallBack() {

							@Override
							public void onSuccess() {
								getVipInfo();
							}

							@Override
							public void onFailed(LoginException exception) {
								showTips("出现异常，请重试！");
							}
						}, true);
					} else {
						showTips(cardResult.msg);
					}
				}
			}

			@Override
			public void onFailed(String failReason) {
				showTips("激活失败，请检查卡密或者网络！");
			}
		}, VipCardResult.class);
	}

	/**
	 * 获取vip用到的接口
	 */
	private void getVipInfo() {
		HttpRequestManager<VipInfoResult> httpRequestManager = new HttpRequestManager<VipInfoResult>();
		final HttpIntent httpIntent = new HttpIntent(URLContainer.getVipInfo(), true);
		httpRequestManager.setCookie(Youku.COOKIE);
		httpRequestManager.request(httpIntent, new IHttpRequest.IHttpRequestCallBack<VipInfoResult>() {

			@Override
			public void onSuccess(HttpRequestManager<VipInfoResult> httpRequestManager) {
				VipInfoResult vipInfoResult = httpRequestManager.getDataObject();

				if (vipInfoResult != null) {
					// The new end time is kept in memory and persisted under vip_endtime before
					// the dialog closes.
					Youku.VIP_ENDTIME = vipInfoResult.data.endtime;
					Youku.savePreference("vip_endtime", Youku.VIP_ENDTIME);
					dismiss();
					mListener.onRenewFeeSuccess();
					if (mVipCardActivateSuccessDialog != null && !mVipCardActivateSuccessDialog.isShowing()) {
						mVipCardActivateSuccessDialog.show();
					}
				} else {
					showTips("网络异常，请重试！");
				}

			}

			@Override
			public void onFailed(String failMsg) {
				showTips(failMsg);
			}
		}, VipInfoResult.class);
	}
}
