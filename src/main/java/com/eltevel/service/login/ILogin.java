/*
 * Declares the sign-in service: account login, QR-code login, cookie refresh and logout, each
 * answering through an ICallBack. LoginManager hands out its single implementation.
 */
package com.eltevel.service.login;

import org.apache.http.client.HttpClient;

/**
 * Sign-in with the server. Results come back to the callback on the main thread; the login state
 * is kept in the application class.
 */
public interface ILogin {

	/**
	 * For each request that is answered, exactly one of the two methods is called. A refresh
	 * skipped by the interval calls neither.
	 */
	public interface ICallBack {
		public void onSuccess();

		public void onFailed(LoginException e);
	}

	/** Account login. A null client means the login makes its own. */
	public void login(String userName, String password, HttpClient httpClient, ICallBack callBack);

	/** Asks the server until the QR code is confirmed, refused or the wait times out. */
	public void qrLogin(String code, String sign, HttpClient httpClient, ICallBack callBack);

	/**
	 * Same as the three-argument form with force false.
	 */
	public void refreshCookie(String cookie, ICallBack callBack);

	/** Without force, a refresh within the refresh interval of the last one is skipped. */
	public void refreshCookie(String cookie, ICallBack callBack, boolean force);

	/** The next refreshCookie asks the server whatever the time of the last one. */
	public void clearRefreshCookieTime();

	public void logout();
}
