/*
 * Turns okdownload's speed-aware listener callbacks into coded results for a subclass's onResult:
 * 36 with a progress message, 34 on completion, 32 on error and 35 when pre-allocation fails.
 * Progress relies on infoReady having stored the total length first. The connection and block
 * callbacks are left empty.
 */
package com.ralvivan.speedtest.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class FileDownloadListener extends DownloadListener4WithSpeed {

    private static final String TAG = "NotificationActivity";

    /**
     * Holds the total length from infoReady, narrowed to int, and stays 0 until infoReady runs.
     */
    private int totalSize;

    // type: 32 出错, 34 下载完成, 35 预分配失败, 36 下载进度
    protected abstract void onResult(int type, @Nullable File file, String extraText);

    private String taskName;

    public FileDownloadListener(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
    }

    @Override
    public void connectEnd(@NonNull DownloadTask task,
                  int blockIndex, int responseCode, @NonNull Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public void connectStart(@NonNull DownloadTask task,
                  int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long increaseBytes, @NonNull SpeedCalculator blockSpeed) {
    }

    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator speedCalculator) {
    }

    @Override
    public void progress(@NonNull DownloadTask task, long increaseBytes, @NonNull SpeedCalculator speedCalculator) {
        String log = "progress " + increaseBytes + "当前速率：" + speedCalculator.speed();
        // The percentage is increaseBytes * 100 / totalSize in long arithmetic, truncated, so 512
        // bytes against a 2048-byte total give 25. A zero total yields 0 instead of dividing by
        // zero.
        String tip=task.getFilename()+"已下载：" + (totalSize > 0 ? increaseBytes * 100L / totalSize : 0)+" %";
        onResult(36, task.getFile(), tip);
    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info,
                  boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
        totalSize = (int) info.getTotalLength();
    }

    // 比较文件校验值与期望值（忽略大小写）
    private static boolean checksumMatches(File file, String expectValue) {
        return expectValue.equalsIgnoreCase(FileUtils.getFileMD5ToString(file));
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause,
                  @Nullable Exception realCause, @NonNull SpeedCalculator speedCalculator) {
        String tip = "";
        // Only ERROR, COMPLETED and PRE_ALLOCATE_FAILED produce a result, so other end causes such
        // as cancellation reach the subclass as nothing at all.
        switch (cause) {
            case ERROR: {
                // The error is reported before the partial file is deleted, so onResult still
                // receives a file that exists on disk.
                onResult(32, task.getFile(), tip);
                if (task.getFile() != null) task.getFile().delete();
                break;
            }
            case COMPLETED: {
                String endLog = "taskEnd 下载完成" + speedCalculator.speed();
                tip = task.getFilename() + "下载完成";
                onResult(34, task.getFile(), tip);
                break;
            }
            case PRE_ALLOCATE_FAILED:{
                onResult(35, task.getFile(), tip);
                break;
            }
            default:
                break;
        }
    }


}
