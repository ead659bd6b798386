/*
 * Shows one shared select dialog with up to three buttons and reports the pressed button through a
 * ButtonCallback. ShowDialog stores the callback statically, dismisses any dialog still showing,
 * builds a new one whose buttons all share one click listener, and shows it. The listener turns
 * the clicked view into a code, calls the callback, and then cancels the dialog.
 */
package com.youku.lib.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baseproject.utils.Logger;
import com.youku.lib.R;

public class SelectDialog extends BaseDialog {
	private static final String TAG = "SelectDialogs";
	private static BaseDialog.ButtonCallback btnCallback;
	private static int btnStringId;
	private static SelectDialog dialog;
	private static View.OnClickListener btnls = new View.OnClickListener() {
		public void onClick(View v) {
			SelectDialog clicked = dialog;
			if (btnCallback != null && v != null){
				try {
					// Compares view ids with the button fields set in BaseDialog.onCreate: button1
					// gives -1, button2 gives -2 and button3 gives -3, the same codes requestFocus
					// accepts.
					if(v.getId()== button1.getId()){
						btnStringId = B_DEFAULT;
					} else  if(v.getId() == button2.getId()){
						btnStringId = -2;
					} else if(v.getId() == button3.getId()){
						btnStringId = -3;
					}
					btnCallback.callback(btnStringId);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			//cancel the clicked dialog after any button click, not one that the callback has shown since
			if(clicked != null){
				clicked.cancel();
			}
		}
	};

	public static SelectDialog ShowDialog(Context con, int messageId, int bt1, int bt2, ButtonCallback callback, int which) {
		// Passing 0 as the third label keeps the third button hidden, since BaseDialog shows only
		// buttons with a nonzero string id.
		return ShowDialog(con, messageId, bt1, bt2, 0, callback, which);
	}

	public static SelectDialog ShowDialog(Context con, final int messageId, final int bt1, final int bt2, final int bt3, ButtonCallback callback, int which) {
		btnCallback = callback;
		try {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			 dialog = new SelectDialog(con, R.style.YoukuTVDialog, R.layout.dialog_select);
			 dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_background);
			if(messageId != 0){
				dialog.setMessage(messageId);
			}
			dialog.setButton1(bt1,btnls);
			dialog.setButton2(bt2,btnls);
			dialog.setButton3(bt3,btnls);
			dialog.setCancelable(cancelable);
			// setGray and requestFocus must follow show(), because the button fields are looked up
			// only in onCreate, which show() triggers.
			dialog.show();
			dialog.setGray(which);
			dialog.requestFocus(focus);
        } catch (Exception e) {
            Logger.e(TAG, "ShowDialog SelectDialog exception");
            // Any failure while building or showing returns null, so callers must check the
            // result.
            return null;
        }
		return dialog;
	}

	public SelectDialog(Context context, int theme, int layout_dialog) {
		super(context,theme,layout_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
