package com.eltevel.service.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.utils.Logger;
import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.youku.lib.http.URLContainer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each request runs on a thread of its own; the answer reaches the callback on the main thread,
 * after the login state in the application class has been set or cleared. The state is also saved
 * to the preferences under the application's PREF_* keys (Youku), from which it restores it.
 */
public class LoginManagerImpl implements ILogin {

	private static final String TAG = LoginManagerImpl.class.getSimpleName();

	/** QR login asks the server this often until the code is confirmed or refused. */
	private static final long QR_POLL_INTERVAL = 2000;
	/** QR login gives up after 10 minutes without confirmation. */
	private static final long QR_LOGIN_TIMEOUT = 10 * 60 * 1000;
	/** A refresh without force within 30 minutes of the last one is skipped. */
	private static final long REFRESH_COOKIE_INTERVAL = 30 * 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mRefreshCookieTime;

	@Override
	public void login(final String userName, final String password, final HttpClient httpClient,
			final ICallBack callBack) {
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(URLContainer.getLoginURL());
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("username", userName));
					params.add(new BasicNameValuePair("password", password));
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					answer(request(httpClient, post), callBack, false);
				} catch (Exception e) {
					Logger.e(TAG, "login failed", e);
					fail(callBack, R.string.network_error);
				}
			}
		}.start();
	}

	@Override
	public void qrLogin(final String code, final String sign, final HttpClient httpClient,
			final ICallBack callBack) {
		new Thread(TAG) {
			@Override
			public void run() {
				long end = System.currentTimeMillis() + QR_LOGIN_TIMEOUT;
				try {
					JSONObject result = request(httpClient, new HttpGet(URLContainer.getQrLoginURL(code, sign)));
					while ("waiting".equals(result.getString("status"))) {
						if (System.currentTimeMillis() >= end) {
							fail(callBack, R.string.user_login_timeout);
							return;
						}
						Thread.sleep(QR_POLL_INTERVAL);
						result = request(httpClient, new HttpGet(URLContainer.getQrLoginURL(code, sign)));
					}
					answer(result, callBack, false);
				} catch (Exception e) {
					// also when the caller has shut the client down
					Logger.e(TAG, "qr login failed", e);
					fail(callBack, R.string.network_error);
				}
			}
		}.start();
	}

	@Override
	public void refreshCookie(String cookie, ICallBack callBack) {
		refreshCookie(cookie, callBack, false);
	}

	/**
	 * A refused cookie logs the user out; a network failure leaves the state as it is.
	 */
	@Override
	public void refreshCookie(final String cookie, final ICallBack callBack, boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - mRefreshCookieTime < REFRESH_COOKIE_INTERVAL) {
			return;
		}
		mRefreshCookieTime = now;
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					answer(request(null, withCookie(new HttpGet(URLContainer.getRefreshCookieURL()), cookie)),
							callBack, true);
				} catch (Exception e) {
					Logger.e(TAG, "refresh cookie failed", e);
					fail(callBack, R.string.network_error);
				}
			}
		}.start();
	}

	@Override
	public void clearRefreshCookieTime() {
		mRefreshCookieTime = 0;
	}

	/**
	 * The state is cleared at once; the server is told afterwards.
	 */
	@Override
	public void logout() {
		final String cookie = Youku.COOKIE;
		clearLoginState();
		new Thread(TAG) {
			@Override
			public void run() {
				try {
					request(null, withCookie(new HttpGet(URLContainer.getLogoutURL()), cookie));
				} catch (Exception e) {
					Logger.e(TAG, "logout failed", e);
				}
			}
		}.start();
	}

	private static HttpUriRequest withCookie(HttpUriRequest request, String cookie) {
		if (!TextUtils.isEmpty(cookie)) {
			request.setHeader("Cookie", cookie);
		}
		return request;
	}

	/**
	 * Sends the request with the given client, or with one of its own that it shuts down after.
	 */
	private static JSONObject request(HttpClient httpClient, HttpUriRequest request) throws IOException {
		HttpClient client = httpClient != null ? httpClient : new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			return JSON.parseObject(EntityUtils.toString(response.getEntity(), HTTP.UTF_8));
		} finally {
			if (httpClient == null) {
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Success: {"status":"success","cookie":..,"user":{"userName","avatar","vip","vip_endtime"}};
	 * failure: {"status":"failed","code":..,"desc":..}.
	 */
	private void answer(final JSONObject result, final ICallBack callBack, final boolean logoutOnFailure) {
		final boolean success = "success".equals(result.getString("status"));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					JSONObject user = result.getJSONObject("user");
					Youku.COOKIE = result.getString("cookie");
					Youku.userName = user.getString("userName");
					Youku.AVATAR_URL = user.getString("avatar");
					Youku.IS_VIP = user.getIntValue("vip") == 1;
					Youku.VIP_ENDTIME = user.getString("vip_endtime");
					Youku.isLogined = true;
					saveLoginState();
					if (callBack != null) {
						callBack.onSuccess();
					}
				} else {
					if (logoutOnFailure) {
						clearLoginState();
					}
					if (callBack != null) {
						callBack.onFailed(new LoginException(result.getIntValue("code"), result.getString("desc")));
					}
				}
			}
		});
	}

	/** The code is the id of the string shown. */
	private void fail(final ICallBack callBack, final int stringId) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailed(new LoginException(stringId, Youku.getStr(stringId)));
				}
			}
		});
	}

	private static void clearLoginState() {
		Youku.COOKIE = "";
		Youku.userName = "";
		Youku.AVATAR_URL = "";
		Youku.IS_VIP = false;
		Youku.VIP_ENDTIME = "";
		Youku.isLogined = false;
		saveLoginState();
	}

	private static void saveLoginState() {
		Youku.putPreferenceString(Youku.PREF_COOKIE, Youku.COOKIE);
		Youku.putPreferenceString(Youku.PREF_USER_NAME, Youku.userName);
		Youku.putPreferenceString(Youku.PREF_AVATAR_URL, Youku.AVATAR_URL);
		Youku.putPreferenceBoolean(Youku.PREF_IS_VIP, Youku.IS_VIP);
		Youku.putPreferenceString(Youku.PREF_VIP_ENDTIME, Youku.VIP_ENDTIME);
	}
}
