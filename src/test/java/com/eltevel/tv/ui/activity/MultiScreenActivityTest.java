/*
 * Opens MultiScreenActivity and checks what it does once started: it clears the first-use flag,
 * shows a helper QR code bitmap with the loaded right-hand background, and turns a three-page
 * guide on a timer. Time moves only through Host.idle, so the page checks depend on the timer's
 * period, about five seconds a page judging by the waits. The remote's LEFT key moves back with
 * wrap-around, and holding it pauses the timer until the key is released.
 */
package com.eltevel.tv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.idle;
import static testing.Host.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServer;
import testing.Host.Condition;

@RunWith(RobolectricTestRunner.class)
public class MultiScreenActivityTest {

	@Test
	public void pagesTheGuideAndShowsTheHelperQrCode() {
		ContentServer.startForTests();
		Application app = RuntimeEnvironment.getApplication();
		final MultiScreenActivity activity = Robolectric.buildActivity(MultiScreenActivity.class,
				new Intent(app, MultiScreenActivity.class)).setup().get();
		// The default true means false can only come from a stored value, so opening the screen
		// must have written it.
		assertFalse(Youku.getPreferenceBoolean("is_first_use_multiscreen", true));

		final ImageView qrcode = (ImageView) activity.findViewById(R.id.qrcode);
		waitFor("the helper QR code", new Condition() {
			public boolean holds() {
				return qrcode.getVisibility() == View.VISIBLE;
			}
		});
		// The cast expects the code to be set as a BitmapDrawable; a drawable of another type
		// fails the test here.
		assertNotNull(((BitmapDrawable) qrcode.getDrawable()).getBitmap());
		ImageView rightbg = (ImageView) activity.findViewById(R.id.rightbg);
		// The right-hand background must switch to its loaded image once the code has arrived.
		assertEquals(R.drawable.activity_multiscreen_right_loaded_bg, shadowOf(rightbg.getDrawable()).getCreatedFromResId());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(0, pager.getCurrentItem());
		// Each tick is queued when the last one has run, so the ticks drift a little: wait a margin.
		idle(5500);
		assertEquals(1, pager.getCurrentItem());
		// The dot for page 1 takes focus as the page turns.
		assertTrue(activity.findViewById(R.id.dot1).hasFocus());
		// On to the last page, then round to the first.
		idle(10000);
		// Example: 5500 ms reached page 1, and 10000 ms more is two ticks, 1 to 2 and then 2 wraps
		// to 0.
		assertEquals(0, pager.getCurrentItem());
		// LEFT from the first page goes to the last; holding it stops the timer until it is let go.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(2, pager.getCurrentItem());
		// Six seconds is more than one tick, yet the page stays on 2 while the key is down.
		idle(6000);
		assertEquals(2, pager.getCurrentItem());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
		// After the release the timer runs again, so the page changes within one more tick.
		idle(5500);
		assertEquals(1, pager.getCurrentItem());
	}
}
