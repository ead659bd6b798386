/*
 * Runs ToLauncherService the way the launcher starts it, with an explicit component intent, and
 * checks the last Update_User_Data broadcast it sends. Before a login the user name and icon are
 * empty. After Accounts.login they carry the user's name and a .png icon, isVIP is false and
 * Youku.isLogined is set.
 */
package com.eltevel.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.eltevel.tv.Youku;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.ContentServer;
import testing.Accounts;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class ToLauncherServiceTest {

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	/** Starts the service with an explicit intent, as the launcher does, and waits for its broadcast. */
	private static Intent launcherStarts() {
		final Application app = RuntimeEnvironment.getApplication();
		// Counted before the start because the shadow keeps every broadcast of the test; the wait
		// only ends on a new one, and the last in the list is taken as the service's.
		final int before = shadowOf(app).getBroadcastIntents().size();
		Intent intent = new Intent().setComponent(new ComponentName("com.eltevel.tv", ToLauncherService.class.getName()));
		// The wait below also covers a broadcast that arrives after handleIntent returns.
		Robolectric.buildIntentService(ToLauncherService.class, intent).create().handleIntent();
		Host.waitFor("the account broadcast", new Host.Condition() {
			@Override
			public boolean holds() {
				return shadowOf(app).getBroadcastIntents().size() > before;
			}
		});
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals("com.eltevel.broadcast.Update_User_Data", broadcast.getAction());
		return broadcast;
	}

	@Test
	public void sendsTheAccountLoggedOutAndLoggedIn() {
		Intent loggedOut = launcherStarts();
		assertEquals("", loggedOut.getStringExtra("userName"));
		assertEquals("", loggedOut.getStringExtra("iconUrl"));

		Accounts.login("tvtester", "tv123456");

		Intent loggedIn = launcherStarts();
		assertEquals("tvtester", loggedIn.getStringExtra("userName"));
		assertTrue(loggedIn.getStringExtra("iconUrl").endsWith(".png"));
		// The default of true makes this fail if the extra is missing, so a false value must
		// actually be sent.
		assertFalse(loggedIn.getBooleanExtra("isVIP", true));
		assertTrue(Youku.isLogined);
	}
}
