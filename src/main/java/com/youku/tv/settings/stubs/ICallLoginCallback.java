/*
 * Callback through which the app reports the login's outcome back to the settings.
 */
package com.youku.tv.settings.stubs;

/**
 * Result of the login the settings asked the app for.
 */
public interface ICallLoginCallback {

	void onSuccess();

	/** The login failed or was left. */
	void onError();
}
