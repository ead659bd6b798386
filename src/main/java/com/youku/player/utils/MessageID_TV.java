package com.youku.player.utils;

/**
 * Message ids of the player's handler (YoukuTVPlayerActivity.getPlayHandler()).
 */
public interface MessageID_TV {
	/** Pause playback. */
	int PLAYER_PAUSE = 201;
	/** Seek; arg1 = target in ms. */
	int PLAYER_SEEK_TO = 205;
	/** Leave the player. */
	int PLAYER_EXIT = 249;
	/** Playback reached the end. */
	int PLAYER_COMPLETION = 252;
	/** Position tick; arg1 = position in ms. */
	int PLAYER_CURRENT_POSITION = 256;
	/** Playback stalled too long. */
	int PLAYER_TIMEOUT = 257;
	/** Playback failed. */
	int PLAYER_ERROR = 260;
	/** Audio language changed; the new one is in Profile_TVPlayer. */
	int CHANGE_LANGUAGE = 600;
	/** Aspect ratio changed; obj = option value. */
	int CHANGE_ASPECT_RATIO = 601;
	/** Quality changed; the new one is in PlayData.getVideoFormat(). */
	int CHANGE_VIDEO_QUALITY = 602;
}
