/*
 * Checks that a BaseDialog shows only the parts set on it, a message and one button, with the
 * title and the second button gone. It also checks that the button runs its listener.
 */
package com.youku.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.youku.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

	@Test
	public void showsOnlyTheConfiguredParts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous listener count clicks, since it may only capture
		// effectively final locals.
		final int[] clicks = new int[1];
		// These label ids are static and outlive any one dialog, so they are zeroed to keep no
		// second or third button label carried into this one.
		BaseDialog.btnStrId2 = 0;
		BaseDialog.btnStrId3 = 0;
		BaseDialog dialog = new BaseDialog(activity, R.style.YoukuTVDialog, R.layout.dialog_select);
		dialog.setMessage(R.string.dialog_msg_network_exception);
		dialog.setButton1(R.string.lib_retry, new View.OnClickListener() {
			public void onClick(View v) {
				clicks[0]++;
			}
		});
		dialog.show();

		TextView message = (TextView) dialog.findViewById(R.id.message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.dialog_msg_network_exception), message.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.title).getVisibility());
		Button button1 = (Button) dialog.findViewById(R.id.button1);
		assertEquals(activity.getString(R.string.lib_retry), button1.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.button2).getVisibility());

		// On Android, performClick returns true only when a click listener ran, so this also
		// proves the listener was attached.
		assertTrue(button1.performClick());
		assertEquals(1, clicks[0]);
	}
}
