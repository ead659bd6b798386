/*
 * Declares the events MediaPlayerDelegate and the player screens send to the overlay, and gives
 * the overlay a handle on the delegate. Subclasses implement each event; the delegate calls them
 * in the order of its own listeners.
 */
package com.youku.player.plugin;

import android.widget.FrameLayout;

import com.youku.player.base.YoukuBasePlayerActivity;

/**
 * A view laid over the video that receives the player's events. Events may arrive while the
 * overlay's views are hidden; the overlay decides what to show.
 */
public abstract class PluginOverlay extends FrameLayout {

	/**
	 * Shared with the player; subclasses use it to start, pause, seek and read positions.
	 */
	protected MediaPlayerDelegate mMediaPlayerDelegate;

	public PluginOverlay(YoukuBasePlayerActivity activity, MediaPlayerDelegate mediaPlayerDelegate) {
		super(activity);
		mMediaPlayerDelegate = mediaPlayerDelegate;
	}

	/** The overlay was added to the player's screen. */
	public void onPluginAdded() {
	}

	/**
	 * Buffered percentage as reported by MediaPlayer.
	 */
	public abstract void onBufferingUpdateListener(int percent);

	/**
	 * Called after the delegate has stopped its position tick.
	 */
	public abstract void onCompletionListener();

	/** @return true when the error was handled */
	public abstract boolean onErrorListener(int what, int extra);

	/**
	 * Called when the stream is prepared, after loading has ended and before playback starts.
	 */
	public abstract void OnPreparedListener();

	public abstract void OnSeekCompleteListener();

	public abstract void OnVideoSizeChangedListener(int width, int height);

	/** Loading or buffering lasted too long. */
	public abstract void OnTimeoutListener();

	/** Position tick while playing, in ms. */
	public abstract void OnCurrentPositionChangeListener(int currentPosition);

	/** Buffering ended. */
	public abstract void onLoadedListener();

	/** Buffering started. */
	public abstract void onLoadingListener();

	public abstract void onUp();

	public abstract void onDown();

	/** The video was added to the favourites. */
	public abstract void onFavor();

	/** The video was removed from the favourites. */
	public abstract void onUnFavor();

	/** A video is about to be played. */
	public abstract void newVideo();

	/** The playing video is replaced by another one. */
	public abstract void onVideoChange();

	/** The play info of the video is being fetched. */
	public abstract void onVideoInfoGetting();

	public abstract void onVideoInfoGetted();

	public abstract void onVideoInfoGetFail(boolean isNetworkError);

	public abstract void setVisible(boolean visible);

	/** The player is being left. */
	public abstract void back();

	/** The quality is being changed. */
	public abstract void onNotifyChangeVideoQuality();

	public abstract void onRealVideoStarted();

	/**
	 * Called on every start or resume by the delegate, including the first start after
	 * preparation.
	 */
	public abstract void onStart();

	/** Playback of the video (not an ad) has started. */
	public abstract void onRealVideoStart();

	public abstract void onADplaying();

	public abstract void onClearUpDownFav();

	/**
	 * Called after the player has paused and the position tick has stopped.
	 */
	public abstract void onPause();

	public abstract void onMute(boolean isMute);

	public abstract void onVolumnUp();

	public abstract void onVolumnDown();
}
