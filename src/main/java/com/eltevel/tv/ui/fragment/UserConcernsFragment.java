/*
 * Holds one list view and builds its adapter lazily. The host calls onViewVisible each time the
 * tab shows, and the adapter is created on the first call or whenever reload asks for it.
 */
package com.eltevel.tv.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltevel.tv.R;
import com.eltevel.tv.support.v4.widget.ListView;
import com.eltevel.tv.ui.adapter.UserConcernAdapter;

/**
 * The follows tab of the user centre: one row per followed show or user channel with its latest
 * videos (UserConcernAdapter), from the server when logged in, else the ones stored locally.
 */
public class UserConcernsFragment extends Fragment {

	private ListView mListView;
	private UserConcernAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout parameters of the layout's root are not applied
		// here.
		View v = View.inflate(getActivity(), R.layout.fragment_concerns, null);
		mListView = (ListView) v.findViewById(R.id.user_concern_list);
		// the rows' video cells take the focus, not the rows
		mListView.setItemsCanFocus(true);
		return v;
	}

	/**
	 * reload (the first showing after a login change) builds the list again; otherwise focus goes
	 * back to the list as it is.
	 */
	public void onViewVisible(boolean reload) {
		// onCreateView must have run first, since the adapter is built around mListView.
		if (reload || mAdapter == null) {
			mAdapter = new UserConcernAdapter(getActivity(), mListView);
			mListView.setAdapter(mAdapter);
		} else {
			// An adapter that already exists is kept, so the list keeps its rows.
			mListView.requestFocus();
		}
	}
}
