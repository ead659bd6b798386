/*
 * Downloads a start-up image in the background. Each start command reads
 * START_UP_IMAGE_DOWNLOAD_URL and START_UP_IMAGE_STAY_TIME and spawns a thread. The thread fetches
 * the URL with HttpURLConnection into the start_image folder on external storage and records the
 * content size, path, URL and stay time in ConfigSharedPreferences. Path, URL and stay time are
 * written only when the bytes read equal the Content-Length, so a truncated body never becomes the
 * recorded image. stopSelf is called only after such a complete download.
 */
package com.eltevel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.baseproject.utils.Logger;
import com.eltevel.tv.util.ConfigSharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务启动后会在后台开启线程下载启动页图片到本地. <br/>
 * 图片保存的目录是：/SD_Card/Android/data/[your_package]/start_image/ (e.g.
 * /SD_Card/Android/data/com.eltevel.tv/start_image/xxx.jpg)
 *
 */
public class DownloadStartUpImageService extends Service {

    private static final String TAG = "DownloadStartUpImageService";

    /**
     * Both values are milliseconds (30 seconds); createConnection applies them to the connect and
     * to each read.
     */
    private static final int CONNECT_TIME_OUT = 30000;
    private static final int READ_TIME_OUT = 30000;

    public static final String START_UP_IMAGE_DOWNLOAD_ACTION = "com.eltevel.tv.service.startup_image_DOWNLOAD";

    /**
     * Extra keys for the image URL (String) and the stay time (int).
     */
    public static final String START_UP_IMAGE_DOWNLOAD_URL = "start_up_image_download_url";
    public static final String START_UP_IMAGE_STAY_TIME = "start_up_image_stay_time";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns as soon as the thread is spawned, so no network work runs on the main thread;
        // the restart mode is Service's default.
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "Download Servivce --> Callback for onDestroy...");
    }

    private void handleIntent(Intent intent) {
        // A null intent, as a restarted sticky service can receive, is ignored.
        if (intent != null) {
            String startUpImageUrl = intent.getStringExtra(START_UP_IMAGE_DOWNLOAD_URL);
            // Defaults to -1 when the extra is absent; the value is stored unchanged after a full
            // download.
            int startUpImageStayTime = intent.getIntExtra(START_UP_IMAGE_STAY_TIME, -1);
            downloadImage(startUpImageUrl, startUpImageStayTime);
        }
    }

    private void downloadImage(final String url, final int stayTime) {
        // Every start command gets its own new thread, which captures only the url and stayTime.
        new Thread() {
            @Override
            public void run() {
                download(url, stayTime);
            }
        }.start();
    }

    /**
     * Builds the path external storage/Android/data/<package>/start_image/ and creates the folder
     * if it is missing. The trailing slash lets callers append a file name. A null context gives
     * an empty package segment.
     */
    private String getSaveDir(Context context) {
        String packageName = "";
        if (context != null) {
            packageName = context.getPackageName();
        }
        String saveDir = Environment.getExternalStorageDirectory()
                + "/Android/data/" + packageName + "/start_image/";
        Logger.d(TAG, "Image save dir --> saveDir=" + saveDir);
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return saveDir;
    }

    private void download(String downloadUrl, int stayTime) {
        HttpURLConnection conn = null;
        File saveFile = null;
        InputStream is = null;
        FileOutputStream fos = null;
        Logger.d(TAG, "downloadUrl=" + downloadUrl);
        // For a null or empty URL nothing is downloaded and no preference changes.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }

        // The file name is everything after the last slash: a URL ending in /img/a.jpg gives
        // a.jpg. With no slash, lastIndexOf returns -1 and the whole string is kept.
        String fileName = downloadUrl
                .substring(downloadUrl.lastIndexOf("/") + 1);
        saveFile = new File(getSaveDir(this), fileName);

        // 重试机制：最多尝试下载两次
        int tryCount = 0;
        // At most two passes. A response code of 300 or more, or any exception, moves on to the
        // next pass. The HTML, unknown-length and read-to-end paths leave at once without
        // retrying.
        do {
            tryCount++;
            try {
                // The stream below opens in append mode, so a leftover file from an earlier run or
                // pass is deleted first; otherwise the new bytes would land after the old ones.
                long downloadedLength = saveFile == null ? 0 : saveFile
                        .length();
                if (downloadedLength > 0) {
                    // 删除之前已下载的文件
                    File oldFile = new File(getSaveDir(this), fileName);
                    oldFile.delete();
                }
                conn = createConnection(downloadUrl);

                int responseCode = conn.getResponseCode();
                Logger.d(TAG, "responseCode=" + responseCode);
                if (responseCode >= 300) {
                    // The failure is logged only on the second pass; continue then hits the loop
                    // condition and ends.
                    if (tryCount == 2) {
                        Logger.d(TAG,
                                "Download failed --> Server not response...");
                    }
                    continue;
                }

                // An HTML content type is taken as an error page, not an image, and ends the
                // download without a retry.
                if (conn.getContentType() != null
                        && conn.getContentType().toLowerCase().contains("html")) {
                    Logger.e(TAG, "Download Failed...");
                    return;
                }
                // getContentLength returns -1 when the length is unknown, and such a download is
                // abandoned because completeness could not be checked.
                int contentSize = conn.getContentLength();
                if (contentSize <= 0) {
                    Logger.d(TAG, "Download Failed --> ContentSize < 0");
                    return;
                }

                // The expected size is saved before any bytes arrive, so it reflects the latest
                // attempt even if that attempt then fails.
                ConfigSharedPreferences.setStartUpImageContentSize(this,
                        contentSize);

                int flag = 0;
                // The buffer is 102400 bytes; flushing each chunk keeps the file on disk in step
                // with downloadSize.
                byte[] buffer = new byte[1024 * 100];

                is = conn.getInputStream();
                fos = new FileOutputStream(saveFile, true);

                int downloadSize = 0;
                while ((flag = is.read(buffer, 0, buffer.length)) != -1) {
                    Logger.d(TAG, "Downloading...");
                    fos.write(buffer, 0, flag);
                    fos.flush();
                    downloadSize += flag;
                }

                // Only an exact match publishes path, URL and stay time. For a Content-Length of
                // 51200, reading 51200 bytes succeeds, while 40000 leaves the earlier preferences
                // unchanged and the partial file on disk.
                if (downloadSize == contentSize) {
                    ConfigSharedPreferences.setStartUpImageSavePath(this,
                            saveFile.getAbsolutePath());
                    ConfigSharedPreferences.setStartUpImageDownloadUrl(this,
                            downloadUrl);
                    ConfigSharedPreferences
                            .setStartUpImageStayTime(this, stayTime);

                    stopSelf();
                    Logger.d(TAG, "Download completed!!!");
                } else {
                    Logger.d(TAG,
                            "Download completed. But downloadSize < contentSize");
                }
                // A short read also breaks here, so an incomplete body is not retried.
                break; // break the do-while loop

            } catch (Exception e) {
                e.printStackTrace();
                continue; // continue to execute around loop task
            } finally {
                // Runs on every exit from a pass, including continue and return, so each attempt
                // releases its stream, connection and file handle.
                closeStream(is, fos, conn);
            }

        } while (tryCount < 2);
    }

    /**
     * Each close is attempted on its own, so a failing input close still disconnects and closes
     * the file.
     */
    private void closeStream(InputStream is, FileOutputStream fos,
                             HttpURLConnection conn) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
        }
        if (conn != null) {
            conn.disconnect();
        }
        try {
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Opens an uncached GET with the 30-second timeouts. Accept-Encoding identity asks for an
     * uncompressed body, so that Content-Length can match the bytes read. A connect failure throws
     * IOException, which download catches and answers with its next pass.
     */
    private HttpURLConnection createConnection(String downloadUrl)
            throws IOException {
        URL url = new URL(downloadUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setUseCaches(false);
        conn.setRequestProperty("Accept-Encoding", "identity");
        conn.connect();
        return conn;
    }

}
