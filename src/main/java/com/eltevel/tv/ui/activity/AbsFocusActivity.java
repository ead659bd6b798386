package com.eltevel.tv.ui.activity;

import com.eltevel.tv.R;

/**
 * Base of the screens that load pages of data: adds the dialog shown when a load brings no data.
 */
public class AbsFocusActivity extends BaseActivity {

	public void showNoDataCancelDialog() {
		showRetryCancelDialog(R.string.dialog_msg_no_data);
	}
}
