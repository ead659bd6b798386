/*
 * Makes sure the target directory exists, then queues one task per URL on a shared executor, and
 * each task runs downloadBitmap for its URL. A submission that fails calls the listener's
 * onFailed. statDownloadNum counts finished downloads under a static lock and, once the count
 * reaches the list size, shuts the shared executor down and calls onFinish.
 */
package com.eltevel.tv.util;

import com.baseproject.utils.Logger;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadService {
	
	private static String TAG = DownloadService.class.getSimpleName();
	private static ExecutorService SINGLE_TASK_EXECUTOR = null;
	private static ExecutorService LIMITED_TASK_EXECUTOR = null; // 限定可用线程数
	private static final ExecutorService FULL_TASK_EXECUTOR = null;
	private static final ExecutorService DEFAULT_TASK_EXECUTOR;
	private String downloadPath;
	private List<String> listURL; // 存放图片路径

	DownloadStateListener listener;

	private static Object lock = new Object();
	private int size = 0; // 记录总的下载数

	/**
	 * 下载监听
	 */
	public interface DownloadStateListener {
		void onFinish();

		void onFailed();
	}

	static {
		// A pool of one thread runs queued URLs one after another in submission order.
		// DEFAULT_TASK_EXECUTOR refers to this same pool.
		LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(1);
		DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;
	}

	public DownloadService(String path, List<String> listURL,
			DownloadStateListener listener) {
		super();
		this.downloadPath = path;
		this.listURL = listURL;
		this.listener = listener;
	}

	public void setDefaultExecutor() {
	}

	public void startDownload() {

		File file = new File(downloadPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Failures are reported per URL, so onFailed can fire more than once in a single call.
		for (final String url : listURL) {
			try {
				DEFAULT_TASK_EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						downloadBitmap(url);
					}
				});
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				Logger.e(TAG, "thread pool rejected error");
				listener.onFailed();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}
	}

	/**
	 * 根据 URL 生成文件名，暂不实际下载，始终返回 null
	 */
	private File downloadBitmap(String urlString) {
		com.baseproject.utils.Util.urlToFileName(urlString);
		return null;
	}

	/**
	 * Once shutdownNow has run, the static executor refuses later execute calls from any instance,
	 * and startDownload reports each of those refusals through onFailed.
	 */
	private void statDownloadNum() {
		synchronized (lock) {
			size++;
			if (size == listURL.size()) {
				Logger.d(TAG, "download finished total " + size);
				DEFAULT_TASK_EXECUTOR.shutdownNow();
				listener.onFinish();
			}
		}
	}

}
