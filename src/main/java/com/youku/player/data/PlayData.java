/*
 * Holds the current video's playback state in static fields, so one video at a time is described
 * for the whole process. The player sets the play info, chosen stream, title, history and
 * positions, and the overlay and dialogs read them back through the getters. Nothing is reset
 * between videos: each field keeps its last value until it is set again. getAllQuality reads
 * videoUrl, so videoUrl must be set before it is called.
 */
package com.youku.player.data;

import java.util.ArrayList;

import com.youku.lib.data.PlayHistory;
import com.youku.lib.data.Settings;
import com.youku.lib.data.VideoFormat;

/**
 * State of the video being played, set by the player and read by its overlay and dialogs.
 */
public class PlayData {

	/** Play info of the current video. */
	public static VideoUrl videoUrl;

	/** The stream chosen for playback. */
	public static finalFormatAndUrlClass finalFormatAndUrl;

	/** Quality of the chosen stream, for statistics. */
	public static String finalVideoQuality;

	private static PlayHistory playHistory;

	private static String vid;

	private static String title;

	/** End of the opening titles, in seconds. */
	private static int headPoint;

	/**
	 * Whole seconds; getDuration turns it into milliseconds.
	 */
	private static int totalseconds;

	/** Position in ms. */
	private static int progress;

	private static boolean playAgain;

	private static VideoFormat videoFormat;

	public static class finalFormatAndUrlClass {

		public VideoFormat videoFormat;

		public String url;
	}

	public static PlayHistory getPlayHistory() {
		return playHistory;
	}

	public static void setPlayHistory(PlayHistory history) {
		playHistory = history;
	}

	public static String getVid() {
		return vid;
	}

	public static void setVid(String videoid) {
		vid = videoid;
	}

	public static String getTitle() {
		return title;
	}

	public static void setTitle(String videoTitle) {
		title = videoTitle;
	}

	public static int getHeadPoint() {
		return headPoint;
	}

	public static void setHeadPoint(int seconds) {
		headPoint = seconds;
	}

	public static void setTotalseconds(int seconds) {
		totalseconds = seconds;
	}

	/** Length of the video in ms. */
	public static int getDuration() {
		// Seconds to ms, e.g. 90 s gives 90000.
		return totalseconds * 1000;
	}

	public static int getProgress() {
		return progress;
	}

	public static void setProgress(int ms) {
		progress = ms;
	}

	public static boolean isPlayAgain() {
		return playAgain;
	}

	public static void setPlayAgain(boolean again) {
		playAgain = again;
	}

	public static VideoFormat getVideoFormat() {
		return videoFormat;
	}

	public static void setVideoFormat(VideoFormat format) {
		videoFormat = format;
	}

	/**
	 * The qualities videoUrl has streams for in the type of the given format, best first. Levels
	 * 3, 2 and 1 are super, high and standard definition.
	 */
	public static ArrayList<Settings.SettingOption> getAllQuality(VideoFormat format) {
		Settings.SettingOption[] options = {
				Settings.SettingOption.FORMAT_HD2, Settings.SettingOption.FORMAT_HD, Settings.SettingOption.FORMAT_SD
		};
		ArrayList<Settings.SettingOption> qualities = new ArrayList<Settings.SettingOption>();
		for (int i = 0; i < options.length; i++) {
			// Maps index 0, 1 and 2 to level 3, 2 and 1, which keeps the result ordered best
			// first.
			int level = options.length - i;
			// Looks for any stream of the format's type at this level. The break adds each quality
			// at most once, even when several streams match. For example, streams of that type at
			// levels 3 and 1 give [FORMAT_HD2, FORMAT_SD].
			for (VideoUrl.Stream stream : videoUrl.results) {
				if (stream.type == format.videoType && stream.level == level) {
					qualities.add(options[i]);
					break;
				}
			}
		}
		// Empty when videoUrl has no stream of that type.
		return qualities;
	}
}
