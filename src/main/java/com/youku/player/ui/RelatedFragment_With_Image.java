/*
 * Gives each related item a picture loaded from the network above its title; loading and clicks
 * stay in RelatedFragment.
 */
package com.youku.player.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baseproject.volley.toolbox.NetworkImageView;
import com.youku.player.R;

/**
 * The related row with each video's picture above its title.
 */
public class RelatedFragment_With_Image extends RelatedFragment {

	@Override
	protected View createItemView(LayoutInflater inflater, ViewGroup parent, String title, String picUrl) {
		// Not attached here, because the base class adds it to the row.
		View itemView = inflater.inflate(R.layout.related_item_with_image, parent, false);
		((NetworkImageView) itemView.findViewById(R.id.related_image)).setImageUrl(picUrl);
		((TextView) itemView.findViewById(R.id.related_title)).setText(title);
		return itemView;
	}
}
