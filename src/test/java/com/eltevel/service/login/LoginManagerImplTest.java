/*
 * Drives LoginManagerImpl through a wrong and then a right password, then LoginManager's logout,
 * checking the global Youku login fields after each. Each login passes an Answer callback and
 * polls with Host.waitFor until one of its callbacks has set done, so every assertion sees the
 * finished result.
 */
package com.eltevel.service.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.eltevel.tv.Youku;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerImplTest {

	@BeforeClass
	public static void startServer() {
		ContentServer.startForTests();
	}

	@Test
	public void accountLoginSetsAndLogoutClearsTheState() {
		Answer refused = login("tvtester", "wrong");
		assertNotNull("wrong password accepted", refused.error);
		assertEquals(-102, refused.error.getErrorCode());
		assertEquals("密码错误", refused.error.getErrorInfo());
		// A refused login must leave the global state logged out; only the accepted login below
		// changes it.
		assertFalse(Youku.isLogined);

		Answer accepted = login("tvtester", "tv123456");
		assertTrue(accepted.success);
		assertTrue(Youku.isLogined);
		assertEquals("tvtester", Youku.userName);
		assertFalse(TextUtils.isEmpty(Youku.COOKIE));

		// Logout goes through the singleton, not the instance used for login, yet it must clear
		// the same global fields.
		LoginManager.getInstance().logout();
		assertFalse(Youku.isLogined);
		assertTrue(TextUtils.isEmpty(Youku.COOKIE));
		assertTrue(TextUtils.isEmpty(Youku.userName));
	}

	/** Logs in on the worker thread and idles the main looper until the callback has run. */
	private static Answer login(String user, String password) {
		final Answer answer = new Answer();
		new LoginManagerImpl().login(user, password, null, answer);
		// Polls until either callback has run; a login that never answers ends in the waitFor
		// failure named "the login answer".
		Host.waitFor("the login answer", new Host.Condition() {
			@Override
			public boolean holds() {
				return answer.done;
			}
		});
		return answer;
	}

	/**
	 * Records which callback ran and with what error; both callbacks set done last, after their
	 * result field.
	 */
	private static class Answer implements ILogin.ICallBack {
		boolean done;
		boolean success;
		LoginException error;

		@Override
		public void onSuccess() {
			success = true;
			done = true;
		}

		@Override
		public void onFailed(LoginException e) {
			error = e;
			done = true;
		}
	}
}
