/*
 * Downloads an APK over a URL connection into the app's cache area on a worker thread, and reports
 * progress, completion or failure to a Handler using the message codes defined in
 * ApkUpdateManager. Progress is measured against a file size supplied by the caller rather than
 * one read from the connection. Two static helpers work out the cache path and hand a finished
 * file to the system package installer.
 */
package com.ralvivan.speedtest.ftp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import app.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class ApkDownloadThread extends Thread {

    /**
     * Receives every progress, done and failed message; it is used from the worker thread, so it
     * must belong to a thread with a Looper.
     */
    private Handler handler;
    private String downloadUrl;

    /**
     * Expected byte count, used only as the denominator for the progress percentage.
     */
    private long fileSize = -1l;

    private Context context;// 上下文

    private String tag = "UpdateDownload";

    public ApkDownloadThread(Handler handler, String downloadUrl,long fileSize, Context context) {
        super();
        this.handler = handler;
        this.downloadUrl = downloadUrl;
        this.context = context;
        this.fileSize = fileSize;
    }

    public static void installApk(Context context, String filePathName) {
        // If nothing exists at the path, or the path is a directory, no installer is launched.
        File apkfile = new File(filePathName);
        if (!apkfile.exists() || !apkfile.isFile()) {
            String.format(Locale.ENGLISH, "apk file <%s> is not exit", apkfile.getAbsolutePath());
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            // From Android N on, a raw file URI may not be shared with another app, so the file is
            // exposed through a FileProvider and read access is granted for this intent only.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The provider authority must be registered in the manifest as the package name
                // followed by ".provider".
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkfile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apkfile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }

    public static String getApkCacheDir(Context context, String dirName) {
        context = context.getApplicationContext();
        // The external cache can be unavailable (null), for example when shared storage is not
        // mounted; the internal cache is used then.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        String path = cacheDir.getAbsolutePath() + File.separator + dirName;
        File cacheFile = new File(path);
        if (cacheFile.exists() && !cacheFile.isDirectory()) {
            return path;
        } else {
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
            }
            return path;
        }
    }


    /**
     * Deletes any earlier download, then streams the whole response into the cache path from
     * offset 0. It posts a progress message each time the whole-percent value rises, and finally a
     * done message with arg1 = 100.
     */
    @Override
    public void run() {

        try {
            int count = 0;
            String path = getApkCacheDir(context,"Bigspeedtest.apk");
            URL url = new URL(downloadUrl);

            Logger.logObject(tag, "url encode:" + url.toString());

            URLConnection conn = url.openConnection();
            // A read that stalls for 15 seconds throws an IOException, which ends in the failure
            // message.
            conn.setReadTimeout(15 * 1000);
            int start = 0;
            Logger.logObject(tag, "downloadFrom start:" + start);
            conn.setDoInput(true);
            InputStream is = conn.getInputStream();

            Logger.logObject(tag, "下载到文件->file:" + path);
            File file = new File(path);
            // Removing the old copy first means no stale bytes survive past the end of a shorter
            // new download.
            if (file.exists()) {
                file.delete();
                Logger.logObject(tag, "文件已经存在先删除");
            }
            RandomAccessFile oSavedFile = new RandomAccessFile(file, "rw");

            oSavedFile.seek(start);

            byte[] buffer = new byte[512];

            long downCount = 0;
            int progress = 0;

            while ((count = is.read(buffer)) != -1) {
                oSavedFile.write(buffer, 0, count);

                downCount += count;
                // Example: with fileSize 2,000,000, after 20,480 bytes the value is 1.024 %,
                // truncated to 1.
                int mProgress = (int) ((double) downCount / (double) fileSize * 100);
                // Sends at most one message per percentage point, which keeps the handler queue
                // from filling with one message per 512-byte read.
                if (mProgress - progress >= 1) {
                    progress = mProgress;
                    Message msg = handler.obtainMessage();
                    msg.what = ApkUpdateManager.MSG_APK_PROGRESS;
                    msg.arg1 = progress;
                    handler.sendMessage(msg);
                    Logger.logObject(tag, "send Message下载了" + progress + "%");
                }
            }
            oSavedFile.close();
            is.close();
            Logger.logObject(tag, "下载完成");

            Message msg = handler.obtainMessage();
            msg.what = ApkUpdateManager.MSG_APK_DOWNLOAD_DONE;
            msg.arg1 = 100;
            handler.sendMessage(msg);
        } catch (MalformedURLException e1) {
            // A bad URL and any I/O error both end in the same failed message with no arg.
            Logger.logObject(tag, "下载异常1"+e1);
            handler.sendEmptyMessage(ApkUpdateManager.MSG_APK_DOWNLOAD_FAILED);
            e1.printStackTrace();
        } catch (IOException e) {
            Logger.logObject(tag, "下载异常2"+e);
            handler.sendEmptyMessage(ApkUpdateManager.MSG_APK_DOWNLOAD_FAILED);
            e.printStackTrace();
        }
    }


}
