/*
 * Adds to BaseActivity a fixed message for the retry/cancel dialog and a second chance for D-pad
 * keys; it keeps no state of its own.
 */
package com.eltevel.tv.ui.activity;

import android.view.KeyEvent;

import com.eltevel.tv.R;
import com.eltevel.tv.ui.IFocusColleage;

/**
 * Base of the screens that load pages of data: adds the dialog shown when a load brings no data,
 * and gives a D-pad key that leads into another focus colleague to that colleague to restore.
 */
public class AbsFocusActivity extends BaseActivity {

	public void showNoDataCancelDialog() {
		showRetryCancelDialog(R.string.dialog_msg_no_data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = super.onKeyDown(keyCode, event);
		// Only keys that the base classes leave unhandled reach IFocusColleage.Util, so the base
		// handling wins on any key both would take.
		if (!res) {
			res = IFocusColleage.Util.handleFocusKeyEvent(event, getWindow());
		}
		return res;
	}
}
