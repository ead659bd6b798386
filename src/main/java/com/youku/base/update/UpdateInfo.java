/*
 * Describes one download and is filled in by UpdateManager: the caller sets only the URL, and the
 * manager sets the directory, file name, sizes and state through the package-private setters.
 */
package com.youku.base.update;

/**
 * One download of an update's APK: its address in, its sizes, state and file out.
 */
public class UpdateInfo {

	/**
	 * Package-private; outside code reads the state only through isSuccuss and isFail, and a
	 * download still in progress is neither.
	 */
	static final int STATE_DOWNLOADING = 0;
	static final int STATE_SUCCESS = 1;
	static final int STATE_FAIL = 2;

	private String url;
	private String saveDir;
	private String fileName;
	private long fileSize;
	private long downloadedSize;
	/**
	 * A new info starts as downloading, so it reports neither success nor failure.
	 */
	private int state = STATE_DOWNLOADING;
	/** The answer ended before its announced length. */
	private boolean failForNotCompleted;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSaveDir() {
		return saveDir;
	}

	void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public String getFileName() {
		return fileName;
	}

	void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** -1 when the server gives no length. */
	public long getFileSize() {
		return fileSize;
	}

	void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public boolean isSuccuss() {
		return state == STATE_SUCCESS;
	}

	public boolean isFail() {
		return state == STATE_FAIL;
	}

	public boolean isFailForNotCompleted() {
		return failForNotCompleted;
	}

	/**
	 * State and reason are set together; UpdateManager passes true only with STATE_FAIL, for a
	 * short answer.
	 */
	void setState(int state, boolean failForNotCompleted) {
		this.state = state;
		this.failForNotCompleted = failForNotCompleted;
	}
}
