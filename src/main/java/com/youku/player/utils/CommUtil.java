/*
 * Builds favourite records and title text from the video in PlayData, and holds the favourites
 * store the app provides through ICollectVideo.
 */
package com.youku.player.utils;

import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.player.data.PlayData;

/**
 * Player helpers that reach outside the player: the favourites store and texts of the current
 * video.
 */
public class CommUtil {

	/** The favourites store; null turns the favourite toggle off. */
	public static ICollectVideo implCollectVideo;

	public interface ICollectVideo {
		boolean checkCollection(String videoid);

		void addCollection(Favorite favorite);

		void removeCollection(String videoid);
	}

	/** A favourite of the current video. */
	public static Favorite createFavorite() {
		// Without a play history only videoid and title are set; cats, img_hd and total_pv keep
		// their defaults.
		Favorite favorite = new Favorite();
		favorite.videoid = PlayData.getVid();
		favorite.title = PlayData.getTitle();
		PlayHistory history = PlayData.getPlayHistory();
		if (history != null) {
			favorite.cats = history.getCats();
			favorite.img_hd = history.getImg();
			favorite.total_pv = history.getTotal_pv();
		}
		return favorite;
	}

	/** Title of the current video for the info bar; debug adds its id and quality. */
	public static String createVideoTitle(boolean debug) {
		String title = PlayData.getTitle();
		if (debug) {
			// For title T, vid V and quality Q the debug text is "T (V Q)".
			title += " (" + PlayData.getVid() + " " + PlayData.finalVideoQuality + ")";
		}
		return title;
	}
}
