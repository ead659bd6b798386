/*
 * onCreateView returns whatever getContentView builds and ignores the inflater, container and
 * saved state, so each page creates its whole view itself.
 */
package com.eltevel.tv.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the home pager's channel pages: the page builds its view in getContentView.
 */
public abstract class BaseChannelFragment extends Fragment {

	public abstract View getContentView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getContentView();
	}
}
