/*
 * Opens LoginDialogActivity from a tudoutvLogin view link whose loginMode selects the layout, then
 * drives two logins against the content server. Mode 1 hides the QR panel; a wrong password must
 * show the server's error text, keep the dialog open and leave Youku.isLogined false. Mode 3 shows
 * the QR panel over a hidden account panel and must wait for the server to mark its code
 * confirmed, then finish with RESULT_OK and the user name in the result intent. Host.waitFor is
 * used wherever the outcome is not ready right after the click.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogActivityTest {

	/**
	 * Kept so the QR test can read the code the server last issued and confirm it for a user.
	 */
	private ContentServer server;

	@Before
	public void setUp() {
		server = ContentServer.startForTests();
	}

	private static LoginDialogActivity open(int loginMode) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("tudoutvLogin://login?from=UserCenter&loginMode=" + loginMode));
		return Robolectric.buildActivity(LoginDialogActivity.class, intent).setup().get();
	}

	@Test
	public void wrongPasswordShowsTheErrorAndStays() {
		final LoginDialogActivity activity = open(1);
		assertEquals(View.GONE, activity.findViewById(R.id.rl_qr_login_mode).getVisibility());
		((EditText) activity.findViewById(R.id.et_user_name)).setText("tvtester");
		((EditText) activity.findViewById(R.id.et_pwd)).setText("wrong");
		activity.findViewById(R.id.btn_login).performClick();

		final TextView error = (TextView) activity.findViewById(R.id.tv_login_error_info);
		Host.waitFor("the login error", new Host.Condition() {
			@Override
			public boolean holds() {
				// The error view becomes visible only once the failed login has come back, so this
				// is the signal that the request finished.
				return error.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("密码错误", error.getText().toString());
		assertFalse(activity.isFinishing());
		assertFalse(Youku.isLogined);
	}

	@Test
	public void qrCodeLogsInOnceConfirmed() {
		final LoginDialogActivity activity = open(3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_qr_login_mode).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.rl_account_login_mode).getVisibility());
		final ImageView qrCode = (ImageView) activity.findViewById(R.id.iv_qr_code);
		Host.waitFor("a QR code", new Host.Condition() {
			@Override
			public boolean holds() {
				// Both are needed: the image proves the code is shown, and the server's record
				// supplies the code to confirm next.
				return qrCode.getDrawable() != null && server.lastQrCode() != null;
			}
		});
		// Three idle seconds before confirming: if the dialog finished now it would have logged in
		// without any confirmation.
		Host.idle(3000);
		assertFalse("logged in before the code was confirmed", activity.isFinishing());

		// The server must accept the code it issued; the dialog only sees the change afterwards.
		assertTrue(server.confirmQrCode(server.lastQrCode(), "tvtester"));
		Host.waitFor("the QR login", new Host.Condition() {
			@Override
			public boolean holds() {
				return activity.isFinishing();
			}
		});
		assertTrue(Youku.isLogined);
		// The result carries the user name, which the user center reads back in its own tests.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("tvtester", shadowOf(activity).getResultIntent().getStringExtra("userName"));
	}
}
