package com.ralvivan.speedtest.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.a0;
import com.liulishuo.okdownload.g_2;
import com.liulishuo.okdownload.l;
import com.liulishuo.okdownload.p.l.e_2;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Turns the download callbacks into a single onResult(type, file, text) call. Only progress and
 * task end produce results.
 */
public abstract class FileDownloadListener extends e_2 {

    private static final String TAG = "NotificationActivity";

    private int totalSize;

    // type: 32 出错, 34 下载完成, 35 预分配失败, 36 下载进度
    protected abstract void onResult(int type, @Nullable File file, String extraText);

    private String taskName;

    public FileDownloadListener(String taskName) {
        this.taskName = taskName;
    }

    @Override
    public void a(@NonNull g_2 task) {
    }

    @Override
    public void a(@NonNull g_2 task,
                  int blockIndex, int responseCode, @NonNull Map<String, List<String>> requestHeaderFields) {
        String log = "connectStart正在连接服务器,文件大小" + blockIndex + "字节";
    }

    @Override
    public void b(@NonNull g_2 task,
                  int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        String log = "connectStart正在连接服务器,文件大小" + responseCode + "字节";
    }

    @Override
    public void a(@NonNull g_2 task, int blockIndex, long increaseBytes, @NonNull l takenBlock) {
    }

    @Override
    public void a(@NonNull g_2 task, int blockIndex, com.liulishuo.okdownload.p.d.a_2 contentLength, @NonNull l speedCalculator) {
    }

    @Override
    public void a(@NonNull g_2 task, long increaseBytes, @NonNull l speedCalculator) {
        String log = "progress " + increaseBytes + "当前速率：" + speedCalculator.n();
        // The multiply by 100L happens in long before dividing, so small ratios are not cut to
        // zero. For example, 512 bytes of a 2048-byte file gives "25 %".
        String tip=task.a()+"已下载：" + increaseBytes * 100L / task.h().length()+" %";
        onResult(36, task.h(), tip);
    }

    @Override
    public void a(@NonNull g_2 task, @NonNull com.liulishuo.okdownload.p.d.c_2 info,
                  boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.p.l.g.c_2.b_2 model) {
        String log = "infoReady " + info + " " + fromBreakpoint;
        totalSize = (int) info.h();
    }

    // 比较文件校验值与期望值（忽略大小写）
    private static boolean checksumMatches(File file, String expectValue) {
        // Comparing without case lets an upper-case expected value match a lower-case one.
        // expectValue must not be null.
        return expectValue.equalsIgnoreCase(a0.r(file));
    }

    @Override
    public void a(@NonNull g_2 task, @NonNull com.liulishuo.okdownload.p.e.a_2 cause,
                  @Nullable Exception realCause, @NonNull l speedCalculator) {
        String log = "task cause is " + cause.name();
        String tip = "";
        // Any cause not listed here reports nothing, so a caller waiting in FileDownloader only
        // stops at its timeout.
        switch (cause) {
            case ERROR: {
                // Reports before deleting, so the handler gets the file while it still exists.
                onResult(32, task.h(), tip);
                if (task.h() != null) task.h().delete();
                break;
            }
            case COMPLETED: {
                String endLog = "taskEnd 下载完成" + speedCalculator.n();
                tip = task.a() + "下载完成";
                onResult(34, task.h(), tip);
                break;
            }
            case PRE_ALLOCATE_FAILED:{
                // The text is empty here, unlike the completion text.
                onResult(35, task.h(), tip);
                break;
            }
            default:
                break;
        }
    }


}
