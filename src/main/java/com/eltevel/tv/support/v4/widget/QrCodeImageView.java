/*
 * Shows a login QR code fetched from the server and, when a login callback is set, waits for a
 * login tied to that code. Attaching starts the fetch if there is internet; success sets the image
 * URL and passes the code and sign to LoginManager.qrLogin. Some login failures fetch a fresh code
 * and wait again, others go to the callback. Detaching shuts down the HTTP client and drops the
 * callback.
 */
package com.eltevel.tv.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.fastjson.JSON;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.baseproject.utils.Util;
import com.baseproject.volley.toolbox.NetworkImageView;
import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.R;
import com.eltevel.vo.QRCode;
import com.youku.lib.http.URLContainer;

import org.apache.http.impl.client.DefaultHttpClient;

public class QrCodeImageView extends NetworkImageView {
	
	String TAG=QrCodeImageView.class.getSimpleName();

	public QrCodeImageView(Context context) {
		super(context);
	}

	public QrCodeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QrCodeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToWindow() {
		//从服务器获取登陆二维码
		if(Util.hasInternet()){
			excuteGetQECodeImageTask();
		}
		super.onAttachedToWindow();
	}
	ILogin.ICallBack mCallBack;
	/**
	 * Must be set before a fetch succeeds; otherwise the image still shows but no login wait
	 * starts.
	 */
	public void setLoginCallBack(ILogin.ICallBack call){
		this.mCallBack=call;
	}
	
	DefaultHttpClient httpClient;
	private void excuteGetQECodeImageTask(){
		HttpRequestManager httpTask=new HttpRequestManager();
		httpTask.setRetryTimes(3);
		// Each fetch replaces the field with a new client, so detaching shuts down the client of
		// the latest fetch.
		httpClient=new DefaultHttpClient();
		HttpIntent httpIntent=new HttpIntent(URLContainer.getQRCode());
		httpTask.request(httpIntent, new IHttpRequest.IHttpRequestCallBack(){
			@Override
			public void onSuccess(HttpRequestManager hasDataRequest) {
				QRCode data;
				try {
					data = JSON.parseObject(hasDataRequest.getDataString(), QRCode.class);
					if(data!=null&&data.data!=null){
						setFadIn(false);
						// The image is requested at the view's current width and height.
						setImageUrl(data.data.url, getWidth(), getHeight());
						if(mCallBack!=null){
							LoginManager.getInstance().qrLogin(data.data.code, data.data.sign,
									httpClient, new ILogin.ICallBack() {
										@Override
										public void onSuccess() {
											if (mCallBack != null) {
												mCallBack.onSuccess();
											}
										}
										@Override
										public void onFailed(LoginException e) {
											if (mCallBack != null) {
												switch (e.getErrorCode()) {
													// These codes, and a code equal to the resource id
													// user_login_timeout, mean the code expired. A new
													// one is fetched, and while mCallBack is still set
													// the login wait starts again.
													case 1:
													case 5:
													case 100:
													case 101:
													case 102:
													case R.string.user_login_timeout:
														// 二维码失效，重新获取
														Logger.e("lb", "imageview refresh ;"+ e.getErrorCode());
														excuteGetQECodeImageTask();
													break;
													default:
														mCallBack.onFailed(e);
												}
											}
										}
									});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailed(String failReason) {
				// A fetch that fails after the manager's three retries is only logged; no new
				// attempt follows.
				Logger.e(TAG, failReason);
			}
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Logger.e("lb", "imageview detach");
		if(httpClient!=null){
			httpClient.getConnectionManager().shutdown();
		}
		mCallBack=null;
		super.onDetachedFromWindow();
	}
}
