/*
 * Drives a player's bottom control bar: a seek bar with current-time and total-time labels, filled
 * by setPlayDuration and setPlayProgress. Touch-drag starts cancel the activity's auto-hide and
 * send a pause message, and drag ends reschedule the hide. D-pad presses move the bar by 30000 and
 * stamp lastInteractTime. onKeyUp, reached from key handling or the end of a drag, posts
 * seekFinish, which hands the bar to the last registered observer once interaction stops. The
 * static observers list is shared by every instance, and clear only empties it when this instance
 * created it.
 */
package com.youku.player.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baseproject.utils.Logger;
import com.youku.lib.util.YoukuUtil;
import com.youku.player.R;
import com.youku.player.activity.YoukuTVPlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.utils.MessageID_TV;

import java.util.ArrayList;
import java.util.List;

public class BottomBar {
	private static final String TAG = "BottomBar";
	private SeekBar seekBar_progress;
	private TextView textview_currentTime;
	private TextView textview_totalTime;
	private Handler mHandler;

	/**
	 * Static, so every instance's addObserver and onKeyUp use the list made by the most recently
	 * constructed BottomBar; ownObservers records which list this one made.
	 */
	public static List<Observer> observers;
	private List<Observer> ownObservers;
	/**
	 * Idle time in milliseconds, used as the delay that seekFinish is posted with.
	 */
	private final int seekBarIdle = 600;
	public BottomBar(Activity mActivity, Handler handler, View layout) {
		super();
		this.mHandler = handler;
		observers = ownObservers = new ArrayList<Observer>();
		findView(layout);
		setOnSeekBarChangeListener(mActivity);
	}

	public void addObserver(Observer ob) {
		if (ob != null) {
			observers.add(ob);
		}
	}

	private void setOnSeekBarChangeListener(final Activity activity) {
		if (seekBar_progress != null) {
			seekBar_progress
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar sb) {
							Logger.d(TAG,"mSeekBarChangeListener onStopTrackingTouch progress:"+sb.getProgress());
							if (mHandler != null) {
								Logger.d(TAG,"====== hide BottomBar after 5000 ms");
								((YoukuTVPlayerActivity) activity).pluginTVPlay.lastInteractTime = 0;
								// Removing before posting leaves one pending hide, so the 5000 ms
								// countdown restarts from the end of the drag.
								mHandler.removeCallbacks(((YoukuTVPlayerActivity) activity).pluginTVPlay.bottomBarHide);
								mHandler.postDelayed(((YoukuTVPlayerActivity) activity).pluginTVPlay.bottomBarHide, 5000L);
							}
							// Sends the drag into the same delayed-seek path the D-pad uses, so it
							// ends in an observer onChange call.
							onKeyUp();
						}

						public void onStartTrackingTouch(SeekBar sb) {
							Logger.d(TAG,"mSeekBarChangeListener onStartTrackingTouch progress:"+sb.getProgress());
							if (mHandler != null) {
								Logger.d(TAG,"====== show BottomBar when touch SeekBar");
								mHandler.removeCallbacks(((YoukuTVPlayerActivity) activity).pluginTVPlay.bottomBarHide);
								// The hide callback is removed first so the bar stays visible
								// while playback is paused for the drag.
								mHandler.sendEmptyMessage(MessageID_TV.PLAYER_PAUSE);
								Logger.d(TAG,"mHandler.sendEmptyMessage(MessageID_TV.PLAYER_PAUSE)");
							}							
						}

						public void onProgressChanged(SeekBar sb,
								int curProgress, boolean fromUser) {

							if (null != textview_currentTime)
								textview_currentTime
										.setText(YoukuUtil
												.formatDurationMillisecond(curProgress));

						}
					});
		}
	}

	public void clear() {
		mHandler = null;
		// A list installed by a later BottomBar is left untouched, because only this instance's
		// own list is cleared.
		if(observers!=null && observers==ownObservers){
			observers.clear();
			observers = null;
		}
	}

	private void findView(View layout) {
		seekBar_progress = (SeekBar) layout.findViewById(R.id.seekBar_progress);
		textview_currentTime = (TextView) layout
				.findViewById(R.id.current_time);
		textview_totalTime = (TextView) layout.findViewById(R.id.totle_time);
	}

	public SeekBar getSeekBar() {
		return seekBar_progress;
	}

	public int getSeekBarProgress() {
		return seekBar_progress.getProgress();
	}

	public void setPlayProgress(int curProgress) {

		if (seekBar_progress != null && textview_currentTime != null) {

			// Negative values are ignored, leaving the bar and the label unchanged.
			if (curProgress >= 0) {
				seekBar_progress.setProgress(curProgress);
				textview_currentTime.setText(YoukuUtil
						.formatDurationMillisecond(curProgress));
			}

		}

	}

	public void setPlayDuration(int totleTime) {

		seekBar_progress.setMax(totleTime);
		textview_totalTime.setText(YoukuUtil
				.formatDurationMillisecond(totleTime));

	}

	public void setPlayProgress(int curPro, int totleTime) {
		setPlayProgress(curPro);
		setPlayDuration(totleTime);
		seekBar_progress.setEnabled(true);
	}

	public void setSecondProgress(int secondProgress) {

		seekBar_progress.setSecondaryProgress(secondProgress);
	}
	public interface Observer {
		public void onStopTouch(SeekBar seekBar);

		public void onChange(SeekBar seekBar, int progress, boolean forwards);
	}

	public void onPressDPadRight() {
		lastInteractTime = System.currentTimeMillis();
		int totleSeconds = PlayData.getDuration();
		int forwardTimeout = totleSeconds / 100;
		// The step is a fixed 30000. For example, progress 100000 with duration 120000 gives
		// 130000, which the check below clamps to 120000.
		forwardTimeout = 30*1000;
		int currProgress = seekBar_progress.getProgress();
		int forwardedProgress = currProgress + forwardTimeout;
		// The clamp uses PlayData.getDuration rather than the seek bar's max.
		if (forwardedProgress > totleSeconds)
			forwardedProgress = totleSeconds;
		seekBar_progress.setProgress(forwardedProgress);
		Logger.d(TAG, "onPressDPadRight forwardedProgress="+forwardedProgress);
		textview_currentTime.setText(YoukuUtil
				.formatDurationMillisecond(seekBar_progress.getProgress()));
		Logger.d(TAG, "onPressDPadRight " + YoukuUtil
				.formatDurationMillisecond(seekBar_progress.getProgress()));
	}

	public void onPressDPadLeft() {
		lastInteractTime = System.currentTimeMillis();
		int totleSeconds = PlayData.getDuration();
		int forwardTimeout = totleSeconds / 100;
		forwardTimeout = 30*1000;
		int currProgress = seekBar_progress.getProgress();
		int forwardedProgress = currProgress - forwardTimeout;
		// For example, 20000 - 30000 gives -10000, which becomes 0.
		if (forwardedProgress < 0)
			forwardedProgress = 0;
		seekBar_progress.setProgress(forwardedProgress);
		textview_currentTime.setText(YoukuUtil
				.formatDurationMillisecond(seekBar_progress.getProgress()));
		Logger.d(TAG,
				"onRewindKeyDown==textview_currentTime:::"
						+ textview_currentTime.getText());
	}
	long lastInteractTime = 0;
	
	private Observer observer;
	// Seeks only once the seek bar has been left alone for seekBarIdle ms.
	private Runnable seekFinish = new Runnable() {

		@Override
		public void run() {
			try {

				// If the last press was 200 ms ago, this re-posts itself for the remaining 400 ms
				// and clears the stamp. The next run seeks unless another press has set the stamp
				// again.
				if (lastInteractTime != 0) {
					mHandler.postDelayed(
							seekFinish,
							seekBarIdle - (System.currentTimeMillis() - lastInteractTime));
					lastInteractTime = 0;
				} else {
					seek();
				}

			} catch (Exception e) {
			}
		}
	};
	
	private void seek() {
		// Progress is passed as -1, and the observer gets the seek bar itself, from which the
		// position can be read.
		observer.onChange(seekBar_progress, -1, true);
	}
	

	public void onKeyUp() {
		seekBar_progress.setOnTouchListener(null);
		try {
			// Each pass overwrites observer and re-posts seekFinish, so only the last observer in
			// the list receives onChange, and an empty list posts nothing. After clear has set the
			// list to null, the loop throws, and the exception is only logged.
			for (Observer ob : observers) {
				lastInteractTime = System.currentTimeMillis();
				observer = null;
				observer = ob;
				mHandler.removeCallbacks(seekFinish);
				mHandler.postDelayed(seekFinish, seekBarIdle);
				
			}
		} catch (Exception e) {
			Logger.d(TAG, "onKeyUp e=" + e);
		}

	}


}
