package com.ralvivan.speedtest.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.a.d0;

import com.liulishuo.okdownload.d_2;
import com.liulishuo.okdownload.g_2;
import com.liulishuo.okdownload.m;
import com.liulishuo.okdownload.n;

import java.io.File;

/**
 *  后台下载文件
 */
public class FileDownloader {
    private static boolean finished=false;
    private static boolean succeeded=false;

    /**
     * Blocks the caller until the listener reports an end result or about 15 seconds pass, and
     * returns true only when completion was reported. The flags are static, so overlapping calls
     * share one result.
     */
    public static boolean a(final String url, final String fileDir, final String fileName, final String taskName, final d0 emitter) {
        // Reset before enqueueing so that a result left from an earlier call is not read as this
        // call's result.
        finished=false;
        succeeded=false;
        g_2 task = new g_2.a_2(url, new File(fileDir))
                .a(fileName)
                .b(false)
                .c(80)
                .a(true)
                .a();

        FileDownloadListener listener = new FileDownloadListener(taskName) {
            @Override
            protected void onResult(int type, @Nullable File file, String extraText) {
                // Type 34 ends the wait as success and 36 only forwards progress text. Any other
                // type deletes the file and ends the wait as failed.
                switch (type) {
                    case 34:
                        // 下载完成
                        emitter.b(extraText);
                        finished=true;
                        succeeded =true;
                        break;
                    case 36:
                        // 下载进度
                        emitter.b(extraText);
                        break;
                    default:
                        if (file.isFile() && file.exists()) {
                            file.delete();
                        }
                        finished=true;
                        succeeded =false;
                        break;
                }

            }
        };
        DownloadScheduler.getInstance().enqueue(task, listener);
        DownloadScheduler.getInstance().cancelById(task.b());
        if (!m.e(task)) {
            DownloadScheduler.getInstance().cancelTask(task, listener);
        }
        // Only sleep time is counted. Thirty 500 ms steps make the 15 s limit, so the real wait
        // can run slightly longer.
        int interval=500;
        int timeoutTime =0;
        // 等待下载结束，最多等待15秒
        while (true){
            if(finished){
                break;
            }

            if(timeoutTime >=15*1000){
                break;
            }
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeoutTime+=interval;
        }
        return succeeded;
    }

    /**
     * Class for managing {@link n} with singleton mode.
     */
    static class DownloadScheduler {
        private n dispatcher;

        private DownloadScheduler() {
            dispatcher =  new n();

        }

        static DownloadScheduler getInstance() {
            return SingletonHolder.instance;
        }

        void cancelById(int id) {
            dispatcher.a(id);
        }

        void enqueue(@NonNull g_2 task, @NonNull d_2 listener) {
            dispatcher.b(task, listener);
        }

        void cancelTask(@NonNull g_2 task, @NonNull d_2 listener) {
            dispatcher.d(task, listener);
        }

        /**
         * The holder class is initialized on the first getInstance call, and the JVM runs that
         * initialization only once.
         */
        private static class SingletonHolder {
            private static final DownloadScheduler instance = new DownloadScheduler();
        }
    }
}
