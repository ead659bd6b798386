// Stand-in for the multiscreen SDK's renderer listener (com.youku.multiscreen.MediaListener): what
// the player overlay reports to a phone-driven session. Times are in seconds, volume in percent.
package com.youku.multiscreen;

public interface MediaListener {

	/** Where a pushed video is to start, in seconds. */
	int getStartedPosition();

	void onPlayStart();

	void onPlay();

	void onPlayEnd();

	void onPositionChange(int seconds);

	void onDurationChanged(int seconds);

	void onMute(boolean mute);

	void onVolumeChange(int percent);
}
