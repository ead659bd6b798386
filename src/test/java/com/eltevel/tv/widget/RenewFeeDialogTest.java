package com.eltevel.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ContentServer;
import testing.Accounts;
import testing.Host;

@RunWith(RobolectricTestRunner.class)
public class RenewFeeDialogTest {

	@Before
	public void setUp() {
		ContentServer.startForTests();
	}

	@Test
	public void aRefusedCardShowsTheServersMessage() {
		Accounts.login("tvtester", "tv123456");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final RenewFeeDialog dialog = new RenewFeeDialog(activity, R.style.dialog_update);
		dialog.show();
		((EditText) dialog.findViewById(R.id.et_card_pwd)).setText("1234567890");
		dialog.findViewById(R.id.btnActivate).performClick();

		final TextView tips = (TextView) dialog.findViewById(R.id.tv_tips);
		Host.waitFor("the refusal", new Host.Condition() {
			@Override
			public boolean holds() {
				return tips.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("卡密无效，激活失败", tips.getText().toString());
		assertTrue(dialog.isShowing());
		assertFalse(Youku.IS_VIP);
	}
}
