/*
 * Registers each screen with TVActivityHelper for its lifetime and stamps intents it starts with
 * the current page tag. It also provides a custom centred toast and a retry/cancel dialog.
 * Subclasses set the page reference with setCurPageRef and override the two dialog hooks.
 */
package com.youku.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.lib.R;
import com.youku.lib.adapter.TVAdapter;
import com.youku.lib.widget.BaseDialog;
import com.youku.lib.widget.SelectDialog;
import com.youku.lib.youkumultiscreen.TVActivityHelper;

/**
 * Base of the app's screens: kept in the open screens (TVActivityHelper); the toast, the
 * retry/cancel dialogs whose buttons call back onClickDialogRetry/onClickDialogCancel, and the page
 * reference that the next started screen receives (the source of a play for the statistics).
 */
public class TVBaseActivity extends FragmentActivity {

	/** Extra of a started screen holding the tag of the page that started it. */
	public static final String EXTRA_PAGE_REF = "page_ref";

	public static class PageRef {
		public String tag;
	}

	private PageRef mCurPageRef;
	/**
	 * Starts out true; a false value covers only the next start, because startActivityForResult
	 * resets it.
	 */
	private boolean mIsPrepareNextIntent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is added after super.onCreate and removed before super.onDestroy, so the
		// helper holds it only between those two points.
		TVActivityHelper.add(this);
	}

	@Override
	protected void onDestroy() {
		TVActivityHelper.remove(this);
		super.onDestroy();
	}

	public void setCurPageRef(PageRef pageRef) {
		mCurPageRef = pageRef;
	}

	/** false: the next started intent goes out as it is (e.g. to another app). */
	public void setIsPrepareNextIntent(boolean isPrepareNextIntent) {
		mIsPrepareNextIntent = isPrepareNextIntent;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
		// If no page reference has been set, the intent goes out without the extra.
		if (mIsPrepareNextIntent && mCurPageRef != null) {
			intent.putExtra(EXTRA_PAGE_REF, mCurPageRef.tag);
		}
		// The flag is reset even when the extra was skipped, so setIsPrepareNextIntent(false) must
		// be called again before each start that has to go out untouched.
		mIsPrepareNextIntent = true;
		super.startActivityForResult(intent, requestCode, options);
	}

	public void showToast(String text, int duration) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.youku_toast, (ViewGroup) findViewById(R.id.toast));
		TextView textView = (TextView) layout.findViewById(R.id.toastText);
		textView.setText(text);
		Toast toast = new Toast(this);
		toast.setDuration(duration);
		toast.setView(layout);
		// Centred, then moved 220 pixels down by the y offset.
		toast.setGravity(Gravity.CENTER, 0, 220);
		toast.show();
	}

	public void showNoNetworkCancelDialog() {
		// Not shown when TVAdapter.isPid reports pid_shaonianpai_test for this screen.
		if (!TVAdapter.isPid(this, R.string.pid_shaonianpai_test)) {
			showRetryCancelDialog(R.string.dialog_msg_network_exception);
		}
	}

	public void showNetworkErrorDialog() {
		showRetryCancelDialog(R.string.dialog_msg_server_exception);
	}

	protected void showRetryCancelDialog(int messageId) {
		SelectDialog.ShowDialog(this, messageId, R.string.lib_retry, R.string.lib_cancel, 0,
				new BaseDialog.ButtonCallback() {
					@Override
					public void callback(int btnStringId) {
						// -1 is the first button, retry; every other value counts as cancel.
						if (btnStringId == -1) {
							onClickDialogRetry();
						} else {
							onClickDialogCancel();
						}
					}
				}, -1);
	}

	/**
	 * Empty hooks: a subclass that shows the dialog without overriding them gets buttons that call
	 * no code here.
	 */
	public void onClickDialogRetry() {
	}

	public void onClickDialogCancel() {
	}
}
