/*
 * Drives one android.media.MediaPlayer per stream. playVideo releases the old player, builds a new
 * one, attaches any existing surface and prepares it asynchronously, and the listeners turn each
 * player callback into a call on the overlay. A Handler runs two timers, the loading timeout and
 * the position tick, and every path that stops or fails playback cancels them. isPrepared gates
 * start, pause, seekTo and the getters, so calls made before preparation finishes are ignored or
 * answered from lastPosition. setPluginOverlay must come before playVideo.
 */
package com.youku.player.plugin;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.baseproject.utils.Logger;

/**
 * Plays one stream at a time with android.media.MediaPlayer and hands every player event to the
 * overlay. Runs on the main thread.
 */
public class MediaPlayerDelegate {

	private static final String TAG = "MediaPlayerDelegate";
	/** Interval of the position tick while playing, ms. */
	private static final int POSITION_INTERVAL = 1000;
	/** Loading or buffering longer than this is reported as a timeout, ms. */
	private static final int LOADING_TIMEOUT = 30000;

	/** Paused by the user or the overlay (not by loading). */
	public boolean isPause;
	/** Position of the last tick, ms. */
	public int lastPosition;
	/** The video being played: where its playback starts. */
	public VideoInfo videoInfo;

	private MediaPlayer mMediaPlayer;
	/**
	 * Set only in onPrepared and cleared by release; true means mMediaPlayer may be started,
	 * paused and queried.
	 */
	private boolean isPrepared;
	private PluginOverlay mPluginOverlay;
	private SurfaceView mSurfaceView;
	/**
	 * Kept so that a player built later can be attached to a surface that already exists.
	 */
	private SurfaceHolder mSurfaceHolder;
	private Handler mHandler = new Handler();
	private int videoWidth;
	private int videoHeight;

	/**
	 * Start point of the stream being played, in ms: the play history point on a new video, the
	 * position at the switch on a quality or language change.
	 */
	public static class VideoInfo {
		private int progress;

		public VideoInfo(int progress) {
			this.progress = progress;
		}

		public int getProgress() {
			return progress;
		}
	}

	public void setPluginOverlay(PluginOverlay pluginOverlay) {
		mPluginOverlay = pluginOverlay;
	}

	/** The view the video is drawn on; it is laid out again when the video size changes. */
	public void setSurfaceView(SurfaceView surfaceView) {
		mSurfaceView = surfaceView;
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				setDisplay(holder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				// Also clears the stored holder, so a later playVideo does not attach a destroyed
				// surface.
				setDisplay(null);
			}
		});
	}

	private void setDisplay(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	/**
	 * Prepares url and starts playing it when ready; the overlay seeks to progress (ms) once
	 * playback has started.
	 */
	public void playVideo(String url, int progress) {
		Logger.d(TAG, "playVideo url=" + url + " progress=" + progress);
		// Drops the previous player and its pending timers first, so the old stream's ticks stop
		// and isPrepared starts out false.
		release();
		videoInfo = new VideoInfo(progress);
		isPause = false;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setScreenOnWhilePlaying(true);
		if (mSurfaceHolder != null) {
			mMediaPlayer.setDisplay(mSurfaceHolder);
		}
		setListeners(mMediaPlayer);
		try {
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.e(TAG, "playVideo", e);
			// A bad source is reported as MEDIA_ERROR_UNKNOWN with extra 0; returning here leaves
			// the loading timeout unarmed.
			mPluginOverlay.onErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return;
		}
		startLoading();
	}

	/** Plays url of the same video from the current position. */
	public void changeVideo(String url) {
		// The position is read before playVideo releases the player. While the stream is not
		// prepared it is lastPosition, e.g. 125000 after a tick at 2:05, and the new stream starts
		// there.
		playVideo(url, getCurrentPosition());
	}

	private void setListeners(MediaPlayer mp) {
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Order matters here. Loading ends before the overlay hears of preparation, and
			// start() sends onStart before onRealVideoStart and onRealVideoStarted.
			public void onPrepared(MediaPlayer mp) {
				isPrepared = true;
				stopLoading();
				mPluginOverlay.OnPreparedListener();
				start();
				mPluginOverlay.onRealVideoStart();
				mPluginOverlay.onRealVideoStarted();
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Stops the tick so that the overlay gets no position after completion.
				mHandler.removeCallbacks(positionTick);
				mPluginOverlay.onCompletionListener();
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.e(TAG, "onError what=" + what + " extra=" + extra);
				mHandler.removeCallbacks(positionTick);
				mHandler.removeCallbacks(loadingTimeout);
				// The overlay's answer goes back to MediaPlayer; false makes MediaPlayer call the
				// completion listener as well.
				return mPluginOverlay.onErrorListener(what, extra);
			}
		});
		mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				// Buffering during playback reuses the loading path, so a stall longer than
				// LOADING_TIMEOUT is also reported as a timeout.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					startLoading();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					stopLoading();
				}
				return false;
			}
		});
		mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				mPluginOverlay.onBufferingUpdateListener(percent);
			}
		});
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				mPluginOverlay.OnSeekCompleteListener();
			}
		});
		mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				videoWidth = width;
				videoHeight = height;
				if (mSurfaceView != null) {
					mSurfaceView.requestLayout();
				}
				mPluginOverlay.OnVideoSizeChangedListener(width, height);
			}
		});
	}

	private void startLoading() {
		mPluginOverlay.onLoadingListener();
		// Removing first restarts the window from now instead of adding a second timer. For
		// example, buffering at 10 s and again at 20 s cannot time out before 50 s.
		mHandler.removeCallbacks(loadingTimeout);
		mHandler.postDelayed(loadingTimeout, LOADING_TIMEOUT);
	}

	private void stopLoading() {
		mHandler.removeCallbacks(loadingTimeout);
		mPluginOverlay.onLoadedListener();
	}

	private Runnable loadingTimeout = new Runnable() {
		public void run() {
			mPluginOverlay.OnTimeoutListener();
		}
	};

	private Runnable positionTick = new Runnable() {
		public void run() {
			// Reposts only while playing, so a pause, completion or error ends the chain; start()
			// begins it again.
			if (isPlaying()) {
				lastPosition = mMediaPlayer.getCurrentPosition();
				mPluginOverlay.OnCurrentPositionChangeListener(lastPosition);
				mHandler.postDelayed(this, POSITION_INTERVAL);
			}
		}
	};

	public void start() {
		if (isPrepared) {
			mMediaPlayer.start();
			isPause = false;
			mPluginOverlay.onStart();
			// Removing before posting keeps a single tick chain even when start is called twice.
			mHandler.removeCallbacks(positionTick);
			mHandler.post(positionTick);
		}
	}

	public void pause() {
		if (isPrepared) {
			mMediaPlayer.pause();
			isPause = true;
			mHandler.removeCallbacks(positionTick);
			mPluginOverlay.onPause();
		}
	}

	public void seekTo(int msec) {
		if (isPrepared) {
			mMediaPlayer.seekTo(msec);
		}
	}

	public boolean isPlaying() {
		return isPrepared && mMediaPlayer.isPlaying();
	}

	/** Position in ms; the last tick's while the stream is not prepared. */
	public int getCurrentPosition() {
		return isPrepared ? mMediaPlayer.getCurrentPosition() : lastPosition;
	}

	/** Duration in ms, 0 while the stream is not prepared. */
	public int getDuration() {
		return isPrepared ? mMediaPlayer.getDuration() : 0;
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	/** Stops and drops the stream. */
	public void release() {
		mHandler.removeCallbacks(positionTick);
		mHandler.removeCallbacks(loadingTimeout);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPrepared = false;
	}
}
