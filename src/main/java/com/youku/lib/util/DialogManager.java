/*
 * Maps a dialog id to the message and button strings for SelectDialog.ShowDialog and returns the
 * dialog that call builds. The caller's callback is passed on unchanged for every id except
 * DIALOG_EXIT_APP, which handles its own buttons.
 */
package com.youku.lib.util;

import android.app.Activity;

import com.youku.lib.R;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;

/**
 * The app's numbered dialogs. The callback gets -1 for the first button and -2 for the second;
 * which is handed to SelectDialog.ShowDialog.
 */
public class DialogManager {

	/** Paid video: can't be played here. */
	public static final int DIALOG_USER_PAY = 188;
	/** The server did not answer in time: retry / cancel. */
	public static final int DIALOG_SERVER_TIMEOUT = 198;
	/** Leave the app: exit / cancel. */
	public static final int DIALOG_EXIT_APP = 200;
	/** Log out: ok / cancel. */
	public static final int DIALOG_LOGOUT = 222;
	/** Leave the player: exit / cancel. */
	public static final int DIALOG_EXIT_PLAYER = 500;
	/** Clear the play history: ok / cancel. */
	public static final int DIALOG_CLEAR_PLAYHISTORY = 600;

	public static SelectDialog showDialog(Activity activity, int id, int which) {
		// With no callback, button presses reach no caller code; only DIALOG_EXIT_APP still acts,
		// by exiting.
		return showDialog(activity, id, null, which);
	}

	public static SelectDialog showDialog(final Activity activity, int id, BaseDialog.ButtonCallback callback,
			int which) {
		switch (id) {
		case DIALOG_USER_PAY:
			// 0 is passed in place of a second button string, where every other id passes
			// lib_cancel.
			return SelectDialog.ShowDialog(activity, R.string.dialog_msg_user_pay, R.string.lib_ensure, 0,
					callback, which);
		case DIALOG_SERVER_TIMEOUT:
			return SelectDialog.ShowDialog(activity, R.string.dialog_msg_server_timeout, R.string.lib_retry,
					R.string.lib_cancel, callback, which);
		case DIALOG_EXIT_APP:
			return SelectDialog.ShowDialog(activity, R.string.dialog_msg_ask_exit, R.string.lib_exit,
					R.string.lib_cancel, new BaseDialog.ButtonCallback() {
						@Override
						public void callback(int btnStringId) {
							if (btnStringId == -1) {
								YoukuTVBaseApplication.exit(activity);
							}
						}
					}, which);
		case DIALOG_LOGOUT:
			return SelectDialog.ShowDialog(activity, R.string.lib_confirm_login_out, R.string.lib_ensure,
					R.string.lib_cancel, callback, which);
		case DIALOG_EXIT_PLAYER:
			return SelectDialog.ShowDialog(activity, R.string.dialog_msg_player_exit, R.string.lib_exit,
					R.string.lib_cancel, callback, which);
		case DIALOG_CLEAR_PLAYHISTORY:
			return SelectDialog.ShowDialog(activity, R.string.dialog_msg_clear_playhistory, R.string.lib_ensure,
					R.string.lib_cancel, callback, which);
		default:
			// Unknown ids show nothing and return null, so callers must check the result before
			// using it.
			return null;
		}
	}
}
