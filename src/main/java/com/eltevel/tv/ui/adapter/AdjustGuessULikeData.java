/*
 * Builds a new HorizonalDataChannel on each call from whatever Youku.mGuessULike holds at that
 * moment, so a new answer shows only after another call.
 */
package com.eltevel.tv.ui.adapter;

import com.eltevel.tv.R;
import com.eltevel.tv.Youku;
import com.eltevel.vo.HorizonalDataChannel;
import com.eltevel.vo.MViewPagerList;

import java.util.ArrayList;
import java.util.List;

/**
 * Shapes the guess-you-like answer (Youku.mGuessULike) into the home page's row: a leading
 * "换一换" tile that fetches another answer, then one poster per show.
 */
public class AdjustGuessULikeData {

	private static final String TITLE = "猜你喜欢";

	/** Never null: without an answer the row holds only the "换一换" tile. */
	public static HorizonalDataChannel getData() {
		List<HorizonalDataChannel.Item> items = new ArrayList<HorizonalDataChannel.Item>();
		HorizonalDataChannel channel = new HorizonalDataChannel(TITLE, items, 3);

		// Items are inner instances, created through the channel they belong to.
		HorizonalDataChannel.Item change = channel.new Item();
		change.imageResourceId = R.drawable.bg_refresh_guess_ulike;
		change.itemName = "换一换";
		change.layoutType = 0;
		change.actionType = ActionType.GOCHANGE;
		// Added first, so the refresh tile is always item 0 and the posters follow in the answer's
		// order.
		items.add(change);

		if (Youku.mGuessULike != null && Youku.mGuessULike.results != null) {
			for (MViewPagerList.result result : Youku.mGuessULike.results) {
				HorizonalDataChannel.Item item = channel.new Item();
				// lid fills the show id and itemCode the video id of each poster.
				item.itemShowid = result.lid;
				item.itemVideoid = result.itemCode;
				item.itemName = result.title;
				item.itemImageUrl = result.picUrl;
				item.layoutType = 1;
				item.actionType = ActionType.GOPLAYER;
				items.add(item);
			}
		}
		return channel;
	}
}
