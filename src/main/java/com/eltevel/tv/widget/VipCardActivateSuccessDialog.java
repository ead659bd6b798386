/*
 * A dialog that shows a fixed success layout and closes itself when its OK view is clicked.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eltevel.tv.R;

/**
 * Tells the user that the VIP card has been activated; OK closes it.
 */
public class VipCardActivateSuccessDialog extends Dialog {

	public VipCardActivateSuccessDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_card_avtivate_success_dialog);
		// The layout must hold a view with the id ok; otherwise findViewById returns null and this
		// line throws.
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
