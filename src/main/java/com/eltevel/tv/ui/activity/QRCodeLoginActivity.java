/*
 * Shows a code image view and registers a login callback on it that shows a short toast on
 * success, and another toast carrying the error text on failure.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.tv.R;
import com.eltevel.tv.support.v4.widget.QrCodeImageView;

public class QRCodeLoginActivity extends BaseActivity{

	QrCodeImageView ivCodeImage;
	String TAG = "websocket";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_qrcode);
		
		ivCodeImage = (QrCodeImageView) findViewById(R.id.ivCodeImage);
		ivCodeImage.setLoginCallBack(new ILogin.ICallBack() {
			
			@Override
			public void onSuccess() {
				// The duration argument 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(QRCodeLoginActivity.this, "lalalalla", 0).show();
				
			}
			
			@Override
			public void onFailed(LoginException e) {
				Toast.makeText(QRCodeLoginActivity.this, "shibai="+e.getErrorInfo(), 0).show();
			}
		});
		
	}
	
	@Override
	public void onClickDialogRetry() {

	}

	@Override
	public void onClickDialogCancel() {

	}

}
