/*
 * Plays one video at a time and can chain to the next one. onCreate reads the PlayHistory, builds
 * the overlay and calls playVideo, which resets the shared static PlayData and then either plays a
 * pushed address directly or requests play info. onPlayInfo stores that info, chooseStream picks a
 * stream, and playback starts at startPoint or at the current position; the episode list is
 * fetched after that. Player events, overlay requests and phone commands all arrive as messages on
 * playHandler and run in handlePlayMessage. Leaving, switching videos and completion all save the
 * play history first, while the player still knows the position.
 */
package com.youku.player.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baseproject.network.HttpIntent;
import com.baseproject.network.HttpRequestManager;
import com.baseproject.network.IHttpRequest;
import com.baseproject.utils.Logger;
import com.youku.lib.YoukuTVBaseApplication;
import com.youku.lib.data.Favorite;
import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.data.VideoFormat;
import com.youku.lib.http.URLContainer;
import com.youku.lib.service.PlayHistoryService;
import com.youku.lib.service.UserFavoriteService;
import com.youku.lib.util.Utils_TVPlayer;
import com.youku.lib.widget.YoukuHandler;
import com.youku.multiscreensdk.tvserver.aidl.IModel;
import com.youku.multiscreensdk.tvserver.aidl.IRemoteMultiScreenService;
import com.youku.player.ConfigForPlayer;
import com.youku.player.MultisreenService;
import com.youku.player.Profile_TVPlayer;
import com.youku.player.Track;
import com.youku.player.base.YoukuBasePlayerActivity;
import com.youku.player.data.PlayData;
import com.youku.player.data.VideoUrl;
import com.youku.player.ui.PluginTVPlay;
import com.youku.player.utils.CommUtil;
import com.youku.player.utils.MessageID_TV;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV player. Plays the video of the PlayHistory in the Intent (Utils_TVPlayer.KEY_PLAYHISTORY):
 * fetches its play info, picks the stream of the quality setting and starts at the history point
 * (or after the opening titles). PluginTVPlay is the overlay and drives the player through the
 * play handler (MessageID_TV). On leaving, the position goes into the play history.
 */
public class YoukuTVPlayerActivity extends YoukuBasePlayerActivity implements MessageID_TV {

	private static final String TAG = "YoukuTVPlayerActivity";
	/** Video id of a video pushed from a phone (MultisreenService); its address is the Intent's data. */
	private static final String VID_FROM_DMC = "XFromDmc";
	/**
	 * retry gives up once the error and timeout counts add up to more than this; those counts
	 * change only through setOnErrorCount and setOnTimeoutCount.
	 */
	private static final int MAX_RETRY_COUNT = 3;

	/** A pre-roll ad inside the video stream; this player plays no ads. */
	public static boolean switch_Confluence = false;

	public PluginTVPlay pluginTVPlay;
	public boolean isAdPlayed;
	public boolean isChangingLanguage;
	public boolean isChangingQuality;
	public boolean skipPreAD;
	/** "200" once the video plays. */
	public String playCode;

	/**
	 * All control of the player by the overlay and by phone commands is funnelled through this
	 * handler into handlePlayMessage.
	 */
	private PlayHandler playHandler = new PlayHandler(this);
	private PlayHistory playHistory;
	private HttpRequestManager<String> playInfoRequest;
	private HttpRequestManager<String> episodesRequest;
	/** Episodes of the show, in order; empty for a video of no show. */
	private List<JSONObject> episodes = new ArrayList<JSONObject>();
	private boolean isCompleted;
	private int onErrorCount;
	private int onTimeoutCount;
	private boolean showSpeed;
	private long lastRxBytes;
	private long lastRxTime;
	/** The multiscreen service that sends the phone's commands for a pushed video. */
	private IRemoteMultiScreenService multiscreenService;
	private boolean bindMultiscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Intent must carry a PlayHistory, because playVideo reads its fields without a null
		// check.
		playHistory = (PlayHistory) getIntent().getSerializableExtra(Utils_TVPlayer.KEY_PLAYHISTORY);
		// Installed in a static slot for the settings dialog's favourite toggle, and cleared in
		// onDestroy.
		CommUtil.implCollectVideo = new CollectVideo();
		pluginTVPlay = new PluginTVPlay(this, mediaPlayerDelegate);
		addPlugin(pluginTVPlay);
		// The favourite toggle is hidden when the video is played at a phone's command.
		pluginTVPlay.setConfiguration(new ConfigForPlayer(!isFromMultiscreenInteractive()));
		playVideo(playHistory);
		// Only pushed videos bind the multiscreen service; bindMultiscreen records whether binding
		// started, so that onDestroy unbinds only in that case.
		if (isFromDmc()) {
			bindMultiscreen = bindService(new Intent(this, MultisreenService.class), multiscreenConnection, BIND_AUTO_CREATE);
		}
	}

	/** A phone's playback commands for the video it pushed: pause, seek (extra position, s), stop. */
	private final IModel playbackModel = new IModel.Stub() {
		@Override
		public boolean canExcuteCommand(Bundle command) {
			// Only these three method names are accepted; excuteCommand treats any method other
			// than pause and seek as stop.
			String method = command.getString("method");
			return "pause".equals(method) || "seek".equals(method) || "stop".equals(method);
		}

		@Override
		public void excuteCommand(Bundle command) {
			String method = command.getString("method");
			if ("pause".equals(method)) {
				// AIDL calls from another process run on a binder thread, so each command is
				// posted to playHandler instead of calling the player here.
				playHandler.sendEmptyMessage(PLAYER_PAUSE);
			} else if ("seek".equals(method)) {
				// position arrives in seconds and the handler seeks in ms. For example, 90 becomes
				// arg1 = 90000.
				playHandler.obtainMessage(PLAYER_SEEK_TO, command.getInt("position") * 1000, 0).sendToTarget();
			} else {
				playHandler.sendEmptyMessage(PLAYER_EXIT);
			}
		}
	};

	private final ServiceConnection multiscreenConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			multiscreenService = IRemoteMultiScreenService.Stub.asInterface(service);
			try {
				// Registering the model lets the service send the phone's pause, seek and stop to
				// this player; onDestroy unregisters it.
				multiscreenService.registerCallback(playbackModel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			multiscreenService = null;
		}
	};

	public Handler getPlayHandler() {
		return playHandler;
	}

	/** Starts the video of history from its point. */
	private void playVideo(PlayHistory history) {
		// Clears everything left from the previous video: the completion flag, the episode list,
		// and PlayData's info, chosen stream, duration and head point, so nothing of the old video
		// carries into the new one.
		playHistory = history;
		isCompleted = false;
		episodes.clear();
		PlayData.setPlayHistory(history);
		PlayData.setVid(history.getVideoid());
		PlayData.setTitle(history.getTitle() == null ? "" : history.getTitle());
		PlayData.videoUrl = null;
		PlayData.finalFormatAndUrl = null;
		PlayData.setTotalseconds(0);
		PlayData.setHeadPoint(0);
		// The stream type is known from the play info.
		PlayData.setVideoFormat(new VideoFormat(0, Utils_TVPlayer.qualityToLevel(Profile_TVPlayer.getQuality())));
		pluginTVPlay.initParam();
		pluginTVPlay.newVideo();
		pluginTVPlay.onClearUpDownFav();
		pluginTVPlay.initViewState();
		Track.onLoadingStart();
		if (isFromDmc()) {
			// A pushed video plays the Intent's address from 0 with no play-info request, so
			// PlayData.videoUrl stays null and the episode list stays empty.
			mediaPlayerDelegate.playVideo(getIntent().getDataString(), 0);
		} else {
			requestPlayInfo(history.getVideoid());
		}
	}

	/** Plays another video in place of the playing one: a related video or the next episode. */
	public void playRelatedVideo(PlayHistory history) {
		// A point already stored for this video replaces the one passed in, so a related video
		// resumes where it was last left.
		PlayHistory local = new PlayHistoryService(this).getHistoryByvideoid(history.getVideoid());
		if (local != null) {
			history.setPoint(local.getPoint());
		}
		// Saving must come before release, because savePlayHistory reads the current position from
		// the player.
		savePlayHistory();
		mediaPlayerDelegate.release();
		pluginTVPlay.onVideoChange();
		playVideo(history);
	}

	private void requestPlayInfo(String vid) {
		pluginTVPlay.onVideoInfoGetting();
		if (playInfoRequest != null) {
			// Only the newest request is kept. A pending one, such as the first video's request
			// when a language change starts, is cancelled first.
			playInfoRequest.cancel();
		}
		playInfoRequest = new HttpRequestManager<String>();
		playInfoRequest.setCookie(YoukuTVBaseApplication.COOKIE);
		playInfoRequest.request(new HttpIntent(URLContainer.getPlayInfoURL(vid), true),
				new IHttpRequest.IHttpRequestCallBack<String>() {
					public void onSuccess(HttpRequestManager<String> request) {
						VideoUrl info = null;
						try {
							info = JSON.parseObject(request.getDataString(), VideoUrl.class);
						} catch (Exception e) {
							Logger.e(TAG, "play info", e);
						}
						// Data that cannot be parsed and any status other than success both count
						// as a failure that is not a network error.
						if (info != null && "success".equals(info.status)) {
							onPlayInfo(info);
						} else {
							onPlayInfoFail(false);
						}
					}

					public void onFailed(String failReason) {
						Logger.d(TAG, "play info failed: " + failReason);
						onPlayInfoFail(true);
					}
				});
	}

	private void onPlayInfoFail(boolean isNetworkError) {
		// Also ends any language change, so the next play info that arrives is treated as a new
		// video.
		isChangingLanguage = false;
		pluginTVPlay.onVideoInfoGetFail(isNetworkError);
		pluginTVPlay.setStateRetry();
	}

	private void onPlayInfo(VideoUrl info) {
		PlayData.videoUrl = info;
		PlayData.setVid(info.vid);
		if (!TextUtils.isEmpty(info.title)) {
			PlayData.setTitle(info.title);
		}
		PlayData.setHeadPoint(info.head);
		PlayData.setTotalseconds(info.totalseconds);
		if (info.results == null || info.results.isEmpty()) {
			// A paid video without the right to play it: no streams.
			onPlayInfoFail(false);
			return;
		}
		// The first stream's type becomes the wanted type, and chooseStream then considers only
		// streams of that type.
		PlayData.getVideoFormat().videoType = info.results.get(0).type;
		chooseStream();
		pluginTVPlay.onVideoInfoGetted();
		// A language change keeps the current position, already in ms; a new video starts at
		// startPoint, which is in seconds, multiplied by 1000.
		int progress = isChangingLanguage ? mediaPlayerDelegate.getCurrentPosition() : startPoint(info) * 1000;
		mediaPlayerDelegate.playVideo(PlayData.finalFormatAndUrl.url, progress);
		// Episodes are fetched only for a new video; a language change does not go through
		// playVideo, so it keeps the current list.
		if (!isChangingLanguage) {
			requestEpisodes(info.showid);
		}
	}

	/** Where a new video starts, in s: its history point, after the opening titles if they are skipped. */
	private int startPoint(VideoUrl info) {
		// For example, with totalseconds 1800 and a point of 1780 the gap is 20, which is at most
		// 30, so the video restarts at 0; with skipping on and a head of 90 it then starts at 90.
		// A point of 600 stays at 600.
		int point = playHistory.getPoint();
		if (Math.abs(info.totalseconds - point) <= 30) {
			// Watched to the end: from the start again.
			point = 0;
		}
		if (Profile_TVPlayer.isSkipHeadAndTail() && point < info.head) {
			point = info.head;
		}
		return point;
	}

	/**
	 * Picks the stream of the wanted format: its level, else the best one below it, else the
	 * lowest one above it.
	 */
	private void chooseStream() {
		VideoFormat wanted = PlayData.getVideoFormat();
		VideoUrl.Stream best = null;
		for (VideoUrl.Stream stream : PlayData.videoUrl.results) {
			// Streams of any other type are skipped; on an equal rank, the stream found first is
			// kept.
			if (stream.type == wanted.videoType && (best == null || rank(stream.level, wanted.videoLevel) > rank(best.level, wanted.videoLevel))) {
				best = stream;
			}
		}
		PlayData.finalFormatAndUrlClass chosen = new PlayData.finalFormatAndUrlClass();
		chosen.videoFormat = new VideoFormat(best.type, best.level);
		chosen.url = best.url;
		PlayData.finalFormatAndUrl = chosen;
		// The quality name of the chosen level, which can differ from the setting when no stream
		// has the wanted level.
		PlayData.finalVideoQuality = Utils_TVPlayer.levelToQuality(best.level);
	}

	private static int rank(int level, int wantedLevel) {
		// Every level at or below the wanted one outranks every level above it: one at or below
		// scores 100 + level, so the higher wins, and one above scores -level, so the lower wins.
		// For example, wanted 3 with levels 1, 2 and 4 gives 101, 102 and -4, so level 2 is
		// chosen; with only levels 4 and 5 the scores are -4 and -5, so level 4 is chosen.
		return level <= wantedLevel ? 100 + level : -level;
	}

	/** The episodes of the show: a show of several is a series, and the next one follows. */
	private void requestEpisodes(String showid) {
		if (episodesRequest != null) {
			episodesRequest.cancel();
		}
		// Without a show there is no series: the related list is built at once and the episode
		// list stays empty.
		if (TextUtils.isEmpty(showid)) {
			pluginTVPlay.initRelatedFragment();
			return;
		}
		episodesRequest = new HttpRequestManager<String>();
		episodesRequest.request(new HttpIntent(URLContainer.getDrama(showid, false)),
				new IHttpRequest.IHttpRequestCallBack<String>() {
					public void onSuccess(HttpRequestManager<String> request) {
						try {
							JSONArray items = JSON.parseObject(request.getDataString()).getJSONArray("items");
							// Items are appended in the order received, and nextEpisode relies on
							// that order.
							for (int i = 0; items != null && i < items.size(); i++) {
								episodes.add(items.getJSONObject(i));
							}
						} catch (Exception e) {
							Logger.e(TAG, "episodes", e);
						}
						// The related list is built whether the answer parsed fully, parsed partly
						// or failed, so the overlay always receives it.
						pluginTVPlay.initRelatedFragment();
					}

					public void onFailed(String failReason) {
						Logger.d(TAG, "episodes failed: " + failReason);
						pluginTVPlay.initRelatedFragment();
					}
				});
	}

	/** The episode after the playing one, or null. */
	private JSONObject nextEpisode() {
		// The loop stops one short of the end, so the last episode, or a video not in the list,
		// has no next one. For example, with 3 episodes, playing the second returns the third, and
		// playing the third returns null.
		for (int i = 0; i < episodes.size() - 1; i++) {
			if (episodes.get(i).getString("videoid").equals(PlayData.getVid())) {
				return episodes.get(i + 1);
			}
		}
		return null;
	}

	private void handlePlayMessage(Message msg) {
		switch (msg.what) {
		case PLAYER_PAUSE:
			mediaPlayerDelegate.pause();
			break;
		case PLAYER_SEEK_TO:
			// arg1 is the target in ms; playback resumes after the seek even if the video was
			// paused.
			mediaPlayerDelegate.seekTo(msg.arg1);
			mediaPlayerDelegate.start();
			break;
		case PLAYER_EXIT:
			leave();
			break;
		case PLAYER_COMPLETION:
			onCompletion();
			break;
		case PLAYER_CURRENT_POSITION:
			onPosition(msg.arg1);
			break;
		case PLAYER_TIMEOUT:
		// A timeout and an error are handled the same way.
		case PLAYER_ERROR:
			retry();
			break;
		case CHANGE_LANGUAGE:
			changeLanguage();
			break;
		case CHANGE_ASPECT_RATIO:
			// Measuring the surface again applies the aspect-ratio setting in
			// VideoSurfaceView.onMeasure.
			surfaceView.requestLayout();
			break;
		case CHANGE_VIDEO_QUALITY:
			changeQuality();
			break;
		default:
			break;
		}
	}

	private void onPosition(int position) {
		pluginTVPlay.updatePosition(position);
		// Speed is sampled on each position tick while showSpeed is on.
		if (showSpeed) {
			showNetworkSpeed();
		}
		int tail = PlayData.videoUrl == null ? 0 : PlayData.videoUrl.tail;
		// tail is in seconds and position in ms. For example, with a tail of 1700 the video ends
		// once position reaches 1,700,000 ms, showing a toast and then going through the overlay's
		// completion path.
		if (Profile_TVPlayer.isSkipHeadAndTail() && tail > 0 && position >= tail * 1000) {
			pluginTVPlay.toastSkipTail();
			pluginTVPlay.onCompletionListener();
		}
	}

	/** Received speed since the last tick, in kbit/s. */
	private void showNetworkSpeed() {
		long rxBytes = TrafficStats.getTotalRxBytes();
		long now = SystemClock.elapsedRealtime();
		// The first tick, a clock that has not moved, or a counter that went backwards only
		// records a new baseline. Bytes × 8 / ms gives kbit/s; for example, 250,000 bytes in 1000
		// ms shows 2000.
		if (lastRxTime > 0 && now > lastRxTime && rxBytes >= lastRxBytes) {
			pluginTVPlay.showSpeed((int) ((rxBytes - lastRxBytes) * 8 / (now - lastRxTime)));
		}
		lastRxBytes = rxBytes;
		lastRxTime = now;
	}

	/** The video ended: the next episode of a series, else leave. */
	private void onCompletion() {
		// Set first, so that savePlayHistory records the full duration as the point.
		isCompleted = true;
		JSONObject next = nextEpisode();
		if (next == null) {
			leave();
			return;
		}
		// The new history takes the current show id and categories but no point; playRelatedVideo
		// fills in a stored point if one exists.
		PlayHistory history = new PlayHistory(next.getString("videoid"), playHistory.getShowid(), next.getString("title"),
				next.getString("img"), playHistory.getCats());
		playRelatedVideo(history);
	}

	/** Plays the stream again from where it stopped, a few times at most. */
	private void retry() {
		// Shows the retry state and stops when no stream was chosen or the counts exceed
		// MAX_RETRY_COUNT; otherwise it reloads the same url.
		if (PlayData.finalFormatAndUrl == null || onErrorCount + onTimeoutCount > MAX_RETRY_COUNT) {
			pluginTVPlay.setStateRetry();
			return;
		}
		mediaPlayerDelegate.changeVideo(PlayData.finalFormatAndUrl.url);
	}

	private void changeLanguage() {
		if (PlayData.videoUrl == null || PlayData.videoUrl.audiolang == null) {
			return;
		}
		for (VideoUrl.LanguageBean language : PlayData.videoUrl.audiolang) {
			// A language that matches the setting loads the play info of that language's vid. The
			// flag then makes onPlayInfo keep the position and skip the episode request. If no
			// language matches, nothing changes.
			if (language.lang.equals(Profile_TVPlayer.getLanguage())) {
				isChangingLanguage = true;
				requestPlayInfo(language.vid);
				return;
			}
		}
	}

	private void changeQuality() {
		if (PlayData.videoUrl == null || PlayData.videoUrl.results == null) {
			return;
		}
		Track.onChangVideoQualityStart();
		// Reuses the play info already held. chooseStream reads the wanted level from
		// PlayData.getVideoFormat(), not from the setting, so that format must hold the new level
		// before this message arrives.
		chooseStream();
		isChangingQuality = true;
		pluginTVPlay.onNotifyChangeVideoQuality();
		mediaPlayerDelegate.changeVideo(PlayData.finalFormatAndUrl.url);
	}

	/** Records the position and closes the player. */
	private void leave() {
		// Saves before finishing, while the player still has a position.
		savePlayHistory();
		pluginTVPlay.back();
		finish();
	}

	/** The playing video and its position go into the play history (the account's when logged in). */
	private void savePlayHistory() {
		// Nothing is saved for a pushed video, for a video without play info, or before playback
		// has really started.
		if (isFromDmc() || PlayData.videoUrl == null || !pluginTVPlay.isRealVideoStart()) {
			return;
		}
		int duration = PlayData.getDuration() / 1000;
		playHistory.setVideoid(PlayData.getVid());
		playHistory.setTitle(PlayData.getTitle());
		if (TextUtils.isEmpty(playHistory.getShowid())) {
			playHistory.setShowid(PlayData.videoUrl.showid);
		}
		playHistory.setPaid(PlayData.videoUrl.paid);
		playHistory.setDuration(duration);
		// A finished video records its full duration as the point, and startPoint then treats it
		// as watched and restarts it from 0.
		playHistory.setPoint(isCompleted ? duration : mediaPlayerDelegate.getCurrentPosition() / 1000);
		List<PlayHistory> histories = new ArrayList<PlayHistory>();
		histories.add(playHistory);
		new PlayHistoryService(this).addToPlayHistory(histories);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Up and down change the volume only when that setting is chosen and the video is not
		// played at a phone's command; such keys are consumed here and go nowhere else.
		if (event.getAction() == KeyEvent.ACTION_DOWN && !isFromMultiscreenInteractive()
				&& (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& Settings.SettingOption.DPAD_KEY_UP_DOWN_CONTROL_VOLUME.getValue().equals(Profile_TVPlayer.getDpadKeyUpDownFunction())) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				pluginTVPlay.volumeUp();
			} else {
				pluginTVPlay.volumeDown();
			}
			return true;
		}
		// A key the overlay takes goes to its handlers rather than to the focused view. DPAD_DOWN
		// has shown the related list there (its first video takes the focus): it moves no focus.
		if (pluginTVPlay.ownDispatchKeyEvent(event)) {
			// KeyEvent.dispatch with this activity as the receiver calls its own onKeyDown or
			// onKeyUp directly, bypassing the focused view.
			return event.dispatch(this, getWindow().getDecorView().getKeyDispatcherState(), this)
					|| keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// OK reaches here while the related row is hidden: it pauses a playing video, resumes a paused one.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			// Returns true in every case, even when the player is neither playing nor paused, so
			// OK never reaches the overlay.
			if (mediaPlayerDelegate.isPlaying()) {
				mediaPlayerDelegate.pause();
				pluginTVPlay.setStatePause();
			} else if (mediaPlayerDelegate.isPause) {
				mediaPlayerDelegate.start();
				pluginTVPlay.setStatePlay();
			}
			return true;
		}
		return pluginTVPlay.ownKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return pluginTVPlay.ownKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!isFinishing()) {
			// Sent away (HOME): leaving the player.
			leave();
		}
	}

	@Override
	protected void onDestroy() {
		// Queued messages are dropped first, so that none reaches the player after it is released
		// below.
		playHandler.removeCallbacksAndMessages(null);
		if (playInfoRequest != null) {
			playInfoRequest.cancel();
		}
		if (episodesRequest != null) {
			episodesRequest.cancel();
		}
		mediaPlayerDelegate.release();
		pluginTVPlay.destroy();
		CommUtil.implCollectVideo = null;
		// The callback is unregistered before unbinding, and only if the service had connected.
		if (bindMultiscreen) {
			try {
				if (multiscreenService != null) {
					multiscreenService.unregisterCallback(playbackModel);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(multiscreenConnection);
		}
		super.onDestroy();
	}

	/** A video pushed from a phone. */
	public boolean isFromDmc() {
		// Pushed videos are recognised by their fixed video id.
		return playHistory != null && VID_FROM_DMC.equals(playHistory.getVideoid());
	}

	/** The video is played at a phone's command; the remote's keys are ignored. */
	public boolean isFromMultiscreenInteractive() {
		return isFromDmc();
	}

	/** AirPlay launches do not exist here: videos from phones arrive as DLNA pushes. */
	public boolean isFromAirplay() {
		return false;
	}

	/** Start of an AirPlay video as a fraction of its duration; see isFromAirplay. */
	public float getStartPosition() {
		return 0;
	}

	/** A series is a show of more than one episode. */
	public boolean isNotSeriesVideo() {
		// Zero or one episode means the video is not part of a series.
		return episodes.size() <= 1;
	}

	/** Whether a playable stream was chosen. */
	public boolean isVaildateM3u8() {
		return PlayData.finalFormatAndUrl != null && !TextUtils.isEmpty(PlayData.finalFormatAndUrl.url);
	}

	public boolean needShowWatermark() {
		return !isFromMultiscreenInteractive();
	}

	public int getOnErrorCount() {
		return onErrorCount;
	}

	public void setOnErrorCount(int count) {
		onErrorCount = count;
	}

	public int getOnTimeoutCount() {
		return onTimeoutCount;
	}

	public void setOnTimeoutCount(int count) {
		onTimeoutCount = count;
	}

	public boolean isShowSpeed() {
		return showSpeed;
	}

	public void setShowSpeed(boolean show) {
		showSpeed = show;
	}

	/** Pause ads: none in this player. */
	public void getPauseAD() {
	}

	public void dismissPauseAD() {
	}

	/** A video view begins. */
	public void sentonVVBegin() {
		Logger.d(TAG, "video view begins: " + PlayData.getVid());
	}

	/** The favourites store behind the settings dialog's toggle. */
	private class CollectVideo implements CommUtil.ICollectVideo {
		/**
		 * Each toggle updates the store first and then tells the overlay to refresh the favourite
		 * state.
		 */
		private UserFavoriteService service = new UserFavoriteService(YoukuTVPlayerActivity.this);

		public boolean checkCollection(String videoid) {
			return service.exist(videoid);
		}

		public void addCollection(Favorite favorite) {
			service.addToMyFavorite(favorite);
			pluginTVPlay.onFavor();
		}

		public void removeCollection(String videoid) {
			service.remove(videoid);
			pluginTVPlay.onUnFavor();
		}
	}

	private static class PlayHandler extends YoukuHandler<YoukuTVPlayerActivity> {
		PlayHandler(YoukuTVPlayerActivity activity) {
			super(activity);
		}

		@Override
		public void handleYKMessage(YoukuTVPlayerActivity activity, Message msg) {
			// Every message is forwarded to the activity, so all player control runs in
			// handlePlayMessage.
			activity.handlePlayMessage(msg);
		}
	}
}
