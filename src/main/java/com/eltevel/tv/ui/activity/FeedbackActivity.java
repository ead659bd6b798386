/*
 * Opens SettingsActivity on the feedback page by putting the header position into its own intent.
 */
package com.eltevel.tv.ui.activity;

import android.os.Bundle;

import com.youku.tv.settings.SettingsActivity;

/**
 * The settings screen opened on its feedback page (FeedbackFragment).
 */
public class FeedbackActivity extends SettingsActivity {

	/** Position of the feedback header in the settings' settings_header_config.json. */
	private static final int FEEDBACK_HEADER_POSITION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Put in before super.onCreate runs, so the extra is already in place while the base
		// creates itself.
		getIntent().putExtra(EXTRA_SHOW_FRAGMENT_ID, FEEDBACK_HEADER_POSITION);
		super.onCreate(savedInstanceState);
	}
}
