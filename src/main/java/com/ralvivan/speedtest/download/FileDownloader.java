/*
 * Downloads one file into a directory and blocks the calling thread until the download ends or
 * about 15 seconds pass, then returns whether it completed. Progress and completion messages go to
 * the given RxJava emitter. An anonymous FileDownloadListener sets two static flags, and a polling
 * loop reads them. Tasks are enqueued through a singleton that wraps okdownload's
 * UnifiedListenerManager.
 */
package com.ralvivan.speedtest.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.ObservableEmitter;

import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.UnifiedListenerManager;

import java.io.File;

/**
 *  后台下载文件
 */
public class FileDownloader {
    /**
     * These flags are written by the listener callback and read by the waiting loop, and they are
     * reset at the start of each call.
     */
    private static boolean finished=false;
    private static boolean succeeded=false;

    public static boolean a(final String url, final String fileDir, final String fileName, final String taskName, final ObservableEmitter<String> emitter) {
        finished=false;
        succeeded=false;
        // setPassIfAlreadyCompleted(false) forces a fresh download even when the file is already
        // present, and progress callbacks arrive at most every 80 ms on the UI thread.
        DownloadTask task = new DownloadTask.Builder(url, new File(fileDir))
                .setFilename(fileName)
                .setPassIfAlreadyCompleted(false)
                .setMinIntervalMillisCallbackProcess(80)
                .setAutoCallbackToUIThread(true)
                .build();

        FileDownloadListener listener = new FileDownloadListener(taskName) {
            @Override
            protected void onResult(int type, @Nullable File file, String extraText) {
                switch (type) {
                    case 34:
                        // 下载完成
                        emitter.onNext(extraText);
                        finished=true;
                        succeeded =true;
                        break;
                    case 36:
                        // 下载进度
                        emitter.onNext(extraText);
                        break;
                    // Codes 32 and 35 both delete the file and end the wait as a failure.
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
        // Registers the listener through the unified manager, then asks the manager to drop this
        // task's listeners when the task ends. If the task is not pending or running, the listener
        // is attached again.
        DownloadScheduler.getInstance().enqueue(task, listener);
        DownloadScheduler.getInstance().cancelById(task.getId());
        if (!StatusUtil.isSameTaskPendingOrRunning(task)) {
            DownloadScheduler.getInstance().cancelTask(task, listener);
        }
        // Polls every 500 ms. After 30 sleeps timeoutTime reaches 15000 and the loop stops,
        // returning false unless completion was seen. An interrupt is only printed, and the count
        // still advances.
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
     * Class for managing {@link UnifiedListenerManager} with singleton mode.
     */
    static class DownloadScheduler {
        private UnifiedListenerManager dispatcher;

        private DownloadScheduler() {
            dispatcher =  new UnifiedListenerManager();

        }

        static DownloadScheduler getInstance() {
            return SingletonHolder.instance;
        }

        void cancelById(int id) {
            dispatcher.addAutoRemoveListenersWhenTaskEnd(id);
        }

        void enqueue(@NonNull DownloadTask task, @NonNull DownloadListener listener) {
            dispatcher.enqueueTaskWithUnifiedListener(task, listener);
        }

        void cancelTask(@NonNull DownloadTask task, @NonNull DownloadListener listener) {
            dispatcher.attachListener(task, listener);
        }

        private static class SingletonHolder {
            private static final DownloadScheduler instance = new DownloadScheduler();
        }
    }
}
