/*
 * Test helpers acting as a user. login goes through the app's LoginManager, running the main
 * looper until the callback reports success, and fails the test if the login is refused. get
 * fetches a URL with the app's current cookie and returns the body as UTF-8 text, turning any
 * failure into an AssertionError.
 */
package testing;

import com.eltevel.service.login.ILogin;
import com.eltevel.service.login.LoginException;
import com.eltevel.service.login.LoginManager;
import com.eltevel.tv.Youku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A user's part for the account tests: logs in through the app's login, reads the server as that user. */
public final class Accounts {

	private Accounts() {
	}

	public static void login(String user, String password) {
		// A one-element array lets the anonymous callback record success for the wait below.
		final boolean[] done = new boolean[1];
		LoginManager.getInstance().login(user, password, null, new ILogin.ICallBack() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onFailed(LoginException e) {
				throw new AssertionError("login refused: " + e.getErrorInfo());
			}
		});
		// waitFor runs the main looper, which gives the login its chance to call back; done stays
		// false until onSuccess.
		Host.waitFor("the login", new Host.Condition() {
			@Override
			public boolean holds() {
				return done[0];
			}
		});
	}

	/** The server's answer to a GET with the login cookie. */
	public static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The cookie is read at call time, so calling get after login reads the server as that
			// user.
			conn.setRequestProperty("Cookie", Youku.COOKIE);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever the response headers say.
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
