/*
 * Asks whether to move watch data between the anonymous local store and an account, then does the
 * work on a background AsyncTask. With mMergeAnonymous true, confirming copies local concerns,
 * favorites and play history to mUsername through the services. Otherwise, confirming re-tags the
 * account's local rows as offline, and cancelling deletes them. Each press dismisses the dialog,
 * calls onBegin, and reports onOk or onCancel on the main thread when the task ends.
 */
package com.eltevel.tv.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eltevel.tv.R;
import com.youku.lib.data.Details;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.database.MyFavoritesDatabase;
import com.youku.lib.database.PlayHistoryDatabase;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserConcernService;
import com.youku.lib.service.UserFavoriteService;

import java.util.ArrayList;
import java.util.List;

public class MergeDataDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = MergeDataDialog.class.getSimpleName();

	private Button mMerge;
	private Button mCancel;
	private String mUsername;
	private boolean mMergeAnonymous;
	/**
	 * Set on the first button press and never cleared in this class, so each instance handles at
	 * most one press.
	 */
	private boolean mGoingOn = false;

	private MyFavoritesDatabase myFavorDB;
	private MyConcernsDatabase myConcernsDatabase;
	private PlayHistoryDatabase mPlayHistoryDatabase;
	private UserConcernService mUserConcernService;
	private UserFavoriteService mUserFavoriteService;
	private PlayHistoryService mPlayHistoryService;

	public interface CallBack {
		void onBegin();
		void onOk();
		void onCancel();
	}

	/**
	 * onBegin is called without a null check, so setCallback must be called before a button can be
	 * pressed. onOk and onCancel are guarded.
	 */
	private CallBack listener;

	public MergeDataDialog(Context context,
			boolean mergeAnonymousUserData, int res, String userName) {
		super(context, res);
		this.mUsername = userName;
		this.mMergeAnonymous = mergeAnonymousUserData;
		this.mUserConcernService = new UserConcernService(getContext());
		this.mUserFavoriteService = new UserFavoriteService(getContext());
		this.mPlayHistoryService = new PlayHistoryService(getContext());
		this.myConcernsDatabase = new MyConcernsDatabase(getContext());
		myFavorDB = new MyFavoritesDatabase(getContext());
		mPlayHistoryDatabase = new PlayHistoryDatabase(context);
		// Non-cancelable, so back cannot close it; the only way out is one of the two buttons.
		setCancelable(false);
	}

	public MergeDataDialog setCallback(CallBack listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_merge_data);

		initUI();
	}

	private void initUI() {
		mMerge = (Button) findViewById(R.id.ok);
		mCancel = (Button) findViewById(R.id.cancel);
		mMerge.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		TextView label = (TextView) findViewById(R.id.description);

		// Only the non-anonymous case replaces the question and button labels; the anonymous case
		// keeps the layout's own texts.
		if (!mMergeAnonymous) {

			label.setText(R.string.logout_question_savelocal);
			mMerge.setText(R.string.logout_question_save);
			mCancel.setText(R.string.logout_question_notsave);
		}

		// set background drawable for dialog window.
		getWindow().setBackgroundDrawableResource(R.color.translucent_background);
	}

	@Override
	public void onClick(View v) {
		if (mGoingOn) {
			Log.w(TAG, "recursive onclick situation, exit.");
			return;
		}

		mGoingOn = true;

		switch (v.getId()) {
		case R.id.ok:
			// Dismissed before the task starts, so the dialog disappears at once while the merge
			// runs in doInBackground off the main thread. onPostExecute then calls onOk on the
			// main thread.
			dismiss();
			listener.onBegin();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mergeData();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (listener != null) {
						listener.onOk();
					}
				}
			}.execute();
			break;

		case R.id.cancel:
			dismiss();
			listener.onBegin();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// In anonymous mode, cancelling does no data work, and the task only delivers
					// onCancel.
					if (!mMergeAnonymous) {
						deleteLoginedUserData();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					if (listener != null) {
						listener.onCancel();
					}
				}
			}.execute();
			break;

		default:
			break;
		}
	}

	private void deleteLoginedUserData() {
		String userName = mUsername;
		if (!TextUtils.isEmpty(userName)) {
			myConcernsDatabase.deleteByAccount(userName);
			myFavorDB.deleteByAccount(userName);
			mPlayHistoryDatabase.deleteByAccount(userName);
		}
	}

	private void mergeData() {
		if (mMergeAnonymous) {
			// 将离线数据归档到账号
			List<Details> concernData = myConcernsDatabase.queryAll();
			// Stamps every local concern with the account, then copies them into tmpc in reverse,
			// so [A, B, C] becomes [C, B, A]. The service is called once with the whole list and
			// skipped when the list is empty.
			for (Details d : concernData) {
				d.accountLocally = mUsername;
			}
			List<Details> tmpc = new ArrayList<Details>();
			for (int i = 0; i < concernData.size(); i++) {
				tmpc.add(concernData.get(concernData.size() - i - 1));
			}
			if (tmpc.size() > 0) {
				mUserConcernService.addToMyConcerns(tmpc);
			}
			List<Favorite> favors = myFavorDB.queryAll();
			// Favorites are walked from last to first and sent one at a time, so the same reversed
			// order reaches the service through separate calls.
			for (int i = 0; i < favors.size(); i++) {
				Favorite f = favors.get(favors.size() - i - 1);
				f.accountLocally = mUsername;
				mUserFavoriteService.addToMyFavorite(f);
			}

			List<PlayHistory> histories = mPlayHistoryDatabase.queryAll("");
			for (PlayHistory p : histories) {
				p.accountLocally = mUsername;
			}
			List<PlayHistory> tmph = new ArrayList<PlayHistory>();
			for (int i = 0; i < histories.size(); i++) {
				tmph.add(histories.get(histories.size() - i - 1));
			}
			if (tmph.size() > 0) {
				mPlayHistoryService.addToPlayHistory(tmph);
			}
		} else {
			// 将账号数据归档到离线
			String userName = mUsername;
			// An empty or null user name skips the whole step. Otherwise, concerns are untagged in
			// one call, while the account's favorites and histories are re-inserted one by one
			// with an empty account.
			if (!TextUtils.isEmpty(userName)) {
				myConcernsDatabase.clearUserSymbolOnVideos(userName);
				List<Favorite> favors = myFavorDB.queryAll(userName);
				for (Favorite f : favors) {
					f.accountLocally = "";
					myFavorDB.insert(f);
				}
				List<PlayHistory> histories = mPlayHistoryDatabase.queryAll(userName);
				for (PlayHistory p : histories) {
					p.accountLocally = "";
					mPlayHistoryDatabase.insert(p);
				}
			}
		}
	}
}
