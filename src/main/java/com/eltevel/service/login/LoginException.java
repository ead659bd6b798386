/*
 * Carries a failed login's code and text to ICallBack.onFailed. The text is also the exception
 * message.
 */
package com.eltevel.service.login;

/**
 * A refused or failed login: the server's error code and text, or a string resource id as the code
 * (R.string.network_error, R.string.user_login_timeout) with that string as the text.
 */
public class LoginException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;
	private String errorInfo;

	/**
	 * A server refusal without code or desc arrives here as 0 and null.
	 */
	public LoginException(int errorCode, String errorInfo) {
		super(errorInfo);
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}
}
