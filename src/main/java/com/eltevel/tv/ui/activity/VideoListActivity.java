/*
 * Resolves a tag's id and type, by name when no id came, and forwards them to FilmLibraryActivity,
 * which it starts by class name; it shows nothing itself.
 */
package com.eltevel.tv.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.eltevel.tv.Youku;
import com.eltevel.vo.HomeFirstTags;

import java.util.ArrayList;
import java.util.List;

/**
 * One tag's videos. FilmLibraryActivity shows them: this screen hands its tag on to it (extras
 * tag_id, tag_type, tag_name) and closes. Started with the tag's id, type and name (launch), or with
 * its name only (extra name, as a phone names a channel: without spaces), which is looked up in the
 * home tags.
 */
public class VideoListActivity extends Activity {

	public static void launch(Context context, int id, int type, String name) {
		Intent intent = new Intent(context, VideoListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		intent.putExtra("name", name);
		Youku.startActivity(context, intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		int id = intent.getIntExtra("id", -1);
		int type = intent.getIntExtra("type", -1);
		// The name lookup runs only when no id extra came, so the values from launch are used as
		// given; a name with no match leaves id and type at -1.
		if (!intent.hasExtra("id") && name != null && Youku.mHomeTags != null) {
			List<HomeFirstTags.TagItem> tags = new ArrayList<HomeFirstTags.TagItem>();
			if (Youku.mHomeTags.homeTags != null) {
				tags.addAll(Youku.mHomeTags.homeTags);
			}
			if (Youku.mHomeTags.itemTags != null) {
				tags.addAll(Youku.mHomeTags.itemTags);
			}
			// Home tags are searched before item tags and the first match wins; spaces are dropped
			// on both sides, so "Top 10" matches "Top10".
			for (HomeFirstTags.TagItem tag : tags) {
				if (tag != null && tag.name != null && tag.name.replace(" ", "").equals(name.replace(" ", ""))) {
					id = tag.id;
					type = tag.type;
					break;
				}
			}
		}
		Intent library = new Intent();
		library.setClassName(this, "com.eltevel.tv.ui.activity.FilmLibraryActivity");
		library.putExtra("tag_id", id);
		library.putExtra("tag_type", type);
		library.putExtra("tag_name", name);
		Youku.startActivity(this, library);
		// Finishing right away keeps this screen out of the back stack.
		finish();
	}
}
