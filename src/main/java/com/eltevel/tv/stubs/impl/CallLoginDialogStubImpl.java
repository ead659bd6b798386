/*
 * callLoginDialog adds a LoginResultFragment without a view to the calling activity. The fragment
 * starts LoginDialogActivity for a result, turns that result into one call of onSuccess or onError
 * on the callback, then removes itself. The context must be a FragmentActivity, or the cast fails.
 */
package com.eltevel.tv.stubs.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.baseproject.utils.Logger;
import com.eltevel.tv.ui.activity.LoginDialogActivity;
import com.youku.tv.settings.stubs.ICallLoginCallback;
import com.youku.tv.settings.stubs.ICallLoginDialogStub;

/**
 * Asks for login on behalf of the settings: opens the app's login screen (LoginDialogActivity)
 * over the settings and reports whether it ended with a login.
 */
public class CallLoginDialogStubImpl implements ICallLoginDialogStub {

	private static final String TAG = CallLoginDialogStubImpl.class.getSimpleName();

	@Override
	public void callLoginDialog(Context context, ICallLoginCallback callback) {
		Logger.d(TAG, "callLoginDialog");
		LoginResultFragment fragment = new LoginResultFragment();
		// The callback lives only in this field, not in saved state, so a recreated fragment has
		// none and only logs the result.
		fragment.callback = callback;
		((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
				.add(fragment, TAG).commitAllowingStateLoss();
	}

	/**
	 * A fragment without a view that starts the login screen for its result, hands the result on
	 * and removes itself.
	 */
	public static class LoginResultFragment extends Fragment {

		private static final int REQUEST_LOGIN = 1;

		private ICallLoginCallback callback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The login screen starts only on first creation; after a recreation, the screen
			// started before is the one that answers.
			if (savedInstanceState == null) {
				startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("tudoutvLogin://login?from=Settings&loginMode=3"),
						getActivity(), LoginDialogActivity.class), REQUEST_LOGIN);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Success needs RESULT_OK, non-null data and a resultInfoKey extra equal to "success";
			// a cancel or any other answer reports onError.
			boolean success = resultCode == Activity.RESULT_OK && data != null
					&& "success".equals(data.getStringExtra("resultInfoKey"));
			Logger.d(TAG, "login result " + success);
			if (callback != null) {
				if (success) {
					callback.onSuccess();
				} else {
					callback.onError();
				}
			}
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
