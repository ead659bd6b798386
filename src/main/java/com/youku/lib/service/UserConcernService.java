/*
 * Writes each subscription change to MyConcernsDatabase first, then, when logged in, sends one
 * POST built from the show's id and type; the POST's answer is only logged.
 */
package com.youku.lib.service;

import android.content.Context;

import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Details;
import com.youku.lib.database.MyConcernsDatabase;
import com.youku.lib.http.URLContainer;

import java.util.List;

/**
 * Subscriptions. Changes go to the local subscriptions of the current account ("" when not logged
 * in) and, when logged in, to the server.
 */
public class UserConcernService {

	private MyConcernsDatabase mDatabase;

	public UserConcernService(Context context) {
		mDatabase = new MyConcernsDatabase(context);
	}

	public boolean exist(String showId) {
		return mDatabase.exist(showId, UserRequest.account());
	}

	public void addToMyConcerns(Details details) {
		// The owner stamp lets exist and getUserConcernsLocal, which both filter by account, find
		// this row.
		details.accountLocally = UserRequest.account();
		mDatabase.insert(details);
		if (YoukuTVBaseApplication.isLogined) {
			UserRequest.post(URLContainer.addSubscript(String.valueOf(details.id), String.valueOf(details.type)), null);
		}
	}

	public void addToMyConcerns(List<Details> list) {
		for (Details details : list) {
			// Each item gets its own insert and its own POST; there is no batch request.
			addToMyConcerns(details);
		}
	}

	public void remove(Details details) {
		// The local row is deleted by showid alone, while the server call uses id and type.
		mDatabase.delete(details.showid);
		if (YoukuTVBaseApplication.isLogined) {
			UserRequest.post(URLContainer.cancelSubscript(String.valueOf(details.id), String.valueOf(details.type)), null);
		}
	}

	public List<Details> getUserConcernsLocal() {
		return mDatabase.queryAll(UserRequest.account());
	}

	/** Stores the records locally as they are, with the account they carry. */
	public void addToMyConcernsLocal(List<Details> list) {
		for (Details details : list) {
			mDatabase.insert(details);
		}
	}
}
