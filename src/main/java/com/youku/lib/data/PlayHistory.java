/*
 * Holds one play history entry behind getters and setters; it is Serializable for Java
 * serialization, and PlayHistoryDatabase stores it as JSON, keyed by videoid and ordered by
 * lastupdate. stage and show_videoseq are set as numbers but kept and returned as text.
 * accountLocally stays a public field that the database sets from the row's account column.
 */
package com.youku.lib.data;

import com.youku.lib.util.YoukuUtil;

import java.io.Serializable;

/**
 * A play history entry, and the video handed to the player. point and duration are in seconds.
 */
public class PlayHistory implements Serializable {

	/**
	 * Fixed, so serialized instances still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Not a key for PlayHistoryDatabase, which keys rows by videoid and account.
	 */
	private int id;

	private String videoid;

	private String showid;

	private String title;

	private String img;

	private String cats;

	/** Episode text, e.g. "第3集". */
	private String videoinfo;

	private String stage;

	private String show_videoseq;

	private String total_pv;

	/**
	 * Position reached, in seconds; 0 until set.
	 */
	private int point;

	private int duration;

	private int paid;

	/** Time of the last play, in ms. */
	private long lastupdate;

	/** Owner account of a local row; "" when stored without login. */
	public String accountLocally;

	/**
	 * The empty constructor lets the JSON mapper build an instance before setting its fields.
	 */
	public PlayHistory() {
	}

	public PlayHistory(String videoid, String showid, String title, String img, String cats) {
		this.videoid = videoid;
		this.showid = showid;
		this.title = title;
		this.img = img;
		this.cats = cats;
	}

	/** "mm:ss", or "hh:mm:ss" from an hour on. */
	public static String formatTime(int seconds) {
		return YoukuUtil.formatTime(seconds);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getShowid() {
		return showid;
	}

	public void setShowid(String showid) {
		this.showid = showid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCats() {
		return cats;
	}

	public void setCats(String cats) {
		this.cats = cats;
	}

	public String getVideoinfo() {
		return videoinfo;
	}

	public void setVideoinfo(String videoinfo) {
		this.videoinfo = videoinfo;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(int stage) {
		// Keeps the number as text, e.g. 3 becomes "3"; getStage returns null until this is
		// called.
		this.stage = String.valueOf(stage);
	}

	public String getShow_videoseq() {
		return show_videoseq;
	}

	public void setShow_videoseq(int show_videoseq) {
		// Same as setStage: 12 is kept as "12".
		this.show_videoseq = String.valueOf(show_videoseq);
	}

	public String getTotal_pv() {
		return total_pv;
	}

	public void setTotal_pv(String total_pv) {
		this.total_pv = total_pv;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPaid() {
		return paid;
	}

	public void setPaid(int paid) {
		this.paid = paid;
	}

	public long getLastupdate() {
		return lastupdate;
	}

	public void setLastupdate(long lastupdate) {
		// PlayHistoryDatabase orders rows by this value, newest first, so a stale value moves the
		// entry down the list.
		this.lastupdate = lastupdate;
	}
}
