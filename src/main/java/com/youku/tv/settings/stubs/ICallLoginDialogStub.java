package com.youku.tv.settings.stubs;

import android.content.Context;

/**
 * Lets the settings ask the app to log the user in (OptionsFragment.callLoginDialog, set by the
 * app).
 */
public interface ICallLoginDialogStub {

	/** Opens the app's login screen over context and reports its result to callback. */
	void callLoginDialog(Context context, ICallLoginCallback callback);
}
