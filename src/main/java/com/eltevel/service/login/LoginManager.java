/*
 * Hands out one shared login service, made on the first call.
 */
package com.eltevel.service.login;

public class LoginManager {

	private static ILogin instance;

	public static synchronized ILogin getInstance() {
		if (instance == null) {
			instance = new LoginManagerImpl();
		}
		return instance;
	}
}
