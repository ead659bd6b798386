/*
 * Holds one flag, set at construction, that the overlay reads; clear resets it to false.
 */
package com.youku.player;

/**
 * Per-playback options for the player's overlay and its settings dialog.
 */
public class ConfigForPlayer {

	private boolean showCollect;

	public ConfigForPlayer(boolean showCollect) {
		this.showCollect = showCollect;
	}

	/** Whether the settings dialog offers the favourite toggle. */
	public boolean isShowCollect() {
		return showCollect;
	}

	public void clear() {
		showCollect = false;
	}
}
