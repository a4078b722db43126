/*
 * Measures network download speed by running several worker threads that each open a socket to a
 * test URL and read its response, while one checker thread samples a shared byte counter once per
 * second. startDownload resets the shared state, creates a start latch of one and an end latch
 * sized to the worker count, submits one Downloader per thread and then a SpeedChecker, all on one
 * pool. Each worker counts down the start latch once connected, adds to receivedBytes while
 * reading, and counts down the end latch on every exit; failures add a SpeedReport and overwrite
 * resultCode under the instance lock. The checker discards a warm-up period, then updates
 * speedResult and posts progress to the main thread each second until the duration ends, all
 * workers finish, or running turns false. It then waits for every worker and reports the final
 * code; stopTest interrupts the workers and the checker by cancelling their futures.
 */
package com.ralvivan.speedtest.pdaself.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedReport;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网速测试类
 */
public abstract class BaseSpeedTest2 {
    protected final Context context;

    /**
     * Core and maximum size are equal, so allowing core threads to time out is what lets idle pool
     * threads exit after the one-second keep-alive.
     */
    protected BaseSpeedTest2(Context context) {
        this.context = context;
        threadPool.allowCoreThreadTimeOut(true);
    }

    private static final String TAG = "BaseSpeed2";

    /**
     * These tags only select which SpeedResult fields are filled, and whether resultCode starts at
     * 2 or 3.
     */
    private final int downloadType = 0x11;
    private final int uploadType = 0x22;

    /**
     * 0x29 is 41, used as core size, maximum size and queue capacity, so at most 41 tasks run and
     * 41 wait before submit throws RejectedExecutionException.
     */
    private final int poolSize = 0x29;
    /**
     * Both timeouts apply only to the HttpURLConnection status check; the socket connect uses its
     * own 3000 ms limit.
     */
    private final int connectTimeout = 3000;
    private final int readTimeout = 5000;

    private ThreadPoolExecutor threadPool = new ThreadPoolExecutor(poolSize, poolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(poolSize));
    /**
     * Counted down by each worker after it connects; with a count of one, the first connected
     * worker releases the checker.
     */
    private CountDownLatch startLatch;
    /**
     * Counted down once per worker on every exit path, so the checker's final await ends only
     * after all workers have left run().
     */
    private CountDownLatch endLatch;
    /**
     * Only progress updates go through this handler; callPrompt calls the listener on whatever
     * thread invokes it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Seconds at the start of a run whose traffic is excluded from the speed averages.
     */
    private int preTestSeconds = 5;
    private Future<?> checkerFuture;
    private List<Future<?>> futures = new ArrayList<>(8);

    /**
     * Workers add to this list inside synchronized blocks on the enclosing instance; the checker
     * passes it to the listener.
     */
    private List<SpeedReport> reports = new ArrayList<>(8);

    /**
     * Holds scaled byte counts summed over all workers; as an int it wraps once the total passes
     * Integer.MAX_VALUE.
     */
    private volatile AtomicInteger receivedBytes = new AtomicInteger(0);
    /**
     * Incremented by workers that end through a recorded failure or end of stream; the checker
     * stops sampling when it reaches threadCount.
     */
    private volatile AtomicInteger completedThreads = new AtomicInteger(0);

    /**
     * Static, so one flag is shared by every instance; workers poll it in their connect and read
     * loops, and the checker clears it when it finishes or is interrupted.
     */
    private static volatile boolean running = true;
    /**
     * Starts at 2 or 3 from resetState and is overwritten by whichever worker last records a
     * failure or stop.
     */
    private int resultCode = 0;//是否发生的异常导致的测试终止  227读错误 228连接错误

    private int testType = downloadType;
    private final SpeedResult speedResult = new SpeedResult();


    /**
     * The hooks below do nothing by default.
     */
    protected void onStart() {
    }

    protected void onConfigured(final TestParams testParams, final NetCallback listener) {

    }

    protected void onStop() {
    }


    /**
     * 工具方法 生成 [min, max] 之间的随机数
     */
    private int randomInt(int min, int max) {
        // Math.random() is in [0, 1), so scaling by the span plus one and truncating gives each
        // integer equally; for 1 and 3 the raw value lies in [1, 4) and truncates to 1, 2 or 3.
        return (int) (Math.random() * (max - min + 1) + min);
    }

    /**
     * 回调函数
     */
    private void callPrompt(NetCallback callback, int code, String msg, List<SpeedReport> reports) {
        // Codes 0 and 1 are progress, 2 and 3 completion, the SpeedCodes constants failures; msg
        // is only logged and never reaches the callback.
        final String promptStr;
        switch (code) {
            case 2:
                promptStr = "下载完成";
                break;

            case 0:
                promptStr = "下载测试中……";
                break;

            case SpeedCodes.CODE_INVALID_URL:
                promptStr = "不合法的URL";
                break;

            case SpeedCodes.CODE_SERVER_STATUS:
                promptStr = "服务器状态字异常";
                break;

            case SpeedCodes.CODE_UNREACHABLE:
                promptStr = "测速服务器不可达";
                break;

            case SpeedCodes.CODE_INTERRUPTED:
                promptStr = "测试过程中网络中断";
                break;

            case SpeedCodes.CODE_STOPPED:
                promptStr = "停止测试";
                break;

            case 3:
                promptStr = "上传完成";
                break;

            case 1:
                promptStr = "上传测试中……";
                break;

            default:
                // For example, code 255 yields the unknown-state text ending in 0xFF.
                promptStr = "不认识的终止状态0x" + Integer.toHexString(code).toUpperCase(Locale.ENGLISH);
        }
        Logger.logVerbose(TAG, String.format(Locale.ENGLISH, "callPrompt: msg->%s, type->%d, reports->%s", msg, code, reports));
        // The shared speedResult is passed as is, so the callback sees the last sampled values.
        callback.onResult(code, promptStr, speedResult, reports);
    }

    /**
     * A rejected worker is only logged; it is not added to futures, so stopTest cannot cancel it.
     */
    private void addWorker(Runnable worker) {
        try {
            Future<?> future = threadPool.submit(worker);
            futures.add(future);
        } catch (RejectedExecutionException e) {
            Logger.logError(TAG, "addWorker: 线程池满了");
        }
    }

    /**
     * Strictly greater, so exactly the timeout in elapsed milliseconds does not count as timed
     * out.
     */
    private boolean isTimeout(long start, long timeout) {
        return System.currentTimeMillis() - start > timeout;
    }

    private byte[] buildHttpRequest(URL url) {
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(String.format("GET %s HTTP/1.1\r\n", url.getFile()))
                .append("Connection: Keep-Alive\r\n")
                .append("User-Agent: Mozilla/5.0\r\n")
                .append(url.getPort() == -1 ?
                        String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost()) :
                        String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort()))
                .append("\r\n\r\n")
                .toString().getBytes();
    }

    /**
     * Stored so stopTest can interrupt the checker; it is submitted after the workers so their
     * futures are listed first.
     */
    private void startChecker(TestParams testParam, NetCallback listener) {
        SpeedChecker speedChecker = new SpeedChecker(testParam, listener);
        checkerFuture = threadPool.submit(speedChecker, 1);
    }

    /**
     * testType is set before resetState because resetState derives the starting resultCode from
     * it; fresh latches are made each run because workers and the checker read these fields when
     * they run.
     */
    protected void startDownload(TestParams testParam, NetCallback listener) {
        testType = downloadType;
        resetState();
        preTestSeconds = testParam.preTestSeconds;
        startLatch = new CountDownLatch(1);
        endLatch = new CountDownLatch(testParam.threadCount);
        Logger.logVerbose(TAG, "download: 开始下载,param-->" + testParam);
        if (testParam.threadCount <= 0 || testParam.durationSeconds <= 0 || testParam.urls.isEmpty()) {
            Logger.logInfo(TAG, "httpDownload: 参数错误$param");
            callPrompt(listener, SpeedCodes.CODE_INVALID_URL, "配置参数错误", null);
            return;
        }
        //添加工作线程
        for (int i = 0; i < testParam.threadCount; i++) {
            // URLs are shared round-robin: five threads over two URLs use indexes 0, 1, 0, 1, 0.
            String url = testParam.urls.get(i % testParam.urls.size());
            addWorker(new Downloader("Thread-$i", url, testParam.socketMode));
        }
        //添加检测线程
        startChecker(testParam, listener);
    }

    /**
     * cancel(true) interrupts the tasks: a worker blocked in a channel read then gets
     * ClosedByInterruptException, and an interrupted checker reports CODE_STOPPED itself.
     */
    protected void stopTest() {
        cancelAllWorkers();
        if (checkerFuture != null && !checkerFuture.isDone() && !checkerFuture.isCancelled()) {
            Logger.logObject(TAG, "Checker 终止结果: " + checkerFuture.cancel(true));
        }
        Logger.logVerbose(TAG, "触发了停止测试");
    }

    /**
     * Called before each run so min, max, totals and reports start fresh and running is true again
     * after a previous stop.
     */
    private void resetState() {
        speedResult.reset();
        running = true;
        receivedBytes.set(0);
        completedThreads.set(0);
        this.resultCode = testType == this.downloadType ? 2 : 3;
        futures.clear();
        reports.clear();
    }

    /**
     * Also called by the checker when the duration ends; clearing the list afterwards means a
     * later stopTest finds nothing to cancel.
     */
    private void cancelAllWorkers() {
        for (Future<?> future : futures) {
            if (!future.isDone() && !future.isCancelled()) {
                Logger.logObject(TAG, "终止结果: " + future.cancel(true));
            }
        }
        futures.clear();
    }

    private class Downloader implements Runnable {
        private final ByteBuffer buffer;
        private final String threadName;
        private final boolean useSocket;
        private final String url;

        Downloader(String name, String url, boolean useSocket) {
            this.threadName = name + " ";
            this.url = url;
            this.useSocket = useSocket;
            // One 64 KiB buffer per worker; its contents are discarded, only the count returned by
            // read matters.
            this.buffer = ByteBuffer.allocate(64 * 1024);
        }

        @Override
        public void run() {
            Logger.logObject(TAG, String.format("%s DownLoader start :%s", threadName, url));
            SocketChannel channel = null;
            try {
                URL urlObj = null;
                //第一步 合法的URL字符串
                try {
                    // A malformed URL counts the worker as completed and records CODE_INVALID_URL,
                    // so the checker need not wait on it.
                    urlObj = new URL(url);
                } catch (MalformedURLException e) {
                    completedThreads.addAndGet(1);
                    synchronized (BaseSpeedTest2.this) {
                        resultCode = SpeedCodes.CODE_INVALID_URL;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                    }
                    Logger.logInfo(TAG, threadName + "DownLoader end，不合法的URL字符串->" + url);
                    return;
                }

                //第二步 连接服务器
                if (!this.useSocket) {
                    //第2.1步 先通过http检查服务器状态
                    HttpURLConnection connection = null;
                    // When socket mode is off, a plain GET with Connection: Close first checks the
                    // server; only status 200 lets the worker go on to open its own socket for the
                    // measurement, and the HTTP connection is dropped in finally either way.
                    try {
                        connection = (HttpURLConnection) urlObj.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();
                        int resCode = connection.getResponseCode();
                        // Any status other than 200 ends the worker, and the status itself is
                        // stored in the report.
                        if (resCode != 200) {
                            completedThreads.addAndGet(1);
                            synchronized (BaseSpeedTest2.this) {
                                resultCode = SpeedCodes.CODE_SERVER_STATUS;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_SERVER_STATUS, resCode));
                            }
                            Logger.logInfo(TAG, threadName + "DownLoader end，服务器状态异常-->" + resCode);
                            return;
                        }
                    } catch (MalformedURLException e) {
                        completedThreads.addAndGet(1);
                        synchronized (BaseSpeedTest2.this) {
                            resultCode = SpeedCodes.CODE_INVALID_URL;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                        }
                        Logger.logInfo(TAG, threadName + "Downloader end，不合法的URL字符串->" + url);
                        return;
                    } catch (IOException e) {
                        completedThreads.addAndGet(1);
                        synchronized (BaseSpeedTest2.this) {
                            resultCode = SpeedCodes.CODE_UNREACHABLE;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                        }
                        Logger.logInfo(TAG, threadName + "DownLoader end，url connect: 连接服务器失败-->" + e.getMessage());
                        return;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                //第2.2步 连接服务器 - socket完成
                try {
                    // The connect is non-blocking so it can be polled against running and a
                    // timeout; once finished, the request is written and the channel goes back to
                    // blocking for the reads.
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    // A URL without an explicit port is contacted on port 80.
                    int port = urlObj.getPort() == -1 ? 80 : urlObj.getPort();
                    channel.connect(new InetSocketAddress(urlObj.getHost(), port));
                    long startTime = System.currentTimeMillis();
                    while (running) {
                        if (channel.finishConnect()) {
                            channel.write(ByteBuffer.wrap(buildHttpRequest(urlObj)));
                            channel.configureBlocking(true);
                            Logger.logVerbose(TAG, "socket channel 连接服务器成功！");
                            break;
                        }

                        // With 500 ms sleeps the connect is polled about seven times before this
                        // 3000 ms limit throws.
                        if (isTimeout(startTime, 3000)) {
                            throw new IOException("Socket channel connect server timeout！");
                        }

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt here stops the whole test: running is static, so every
                            // other worker and the checker see it; endLatch is still counted down
                            // in finally.
                            resultCode = SpeedCodes.CODE_STOPPED;
                            running = false;
                            Logger.logObject(TAG, "DownLoader end，socket connect 被终止");
                            return;
                        }
                    }
                } catch (IOException ex) {
                    // Connect failures and the timeout above both land here and are reported as
                    // CODE_UNREACHABLE.
                    completedThreads.addAndGet(1);
                    synchronized (BaseSpeedTest2.this) {
                        resultCode = SpeedCodes.CODE_UNREACHABLE;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                    }
                    Logger.logInfo(TAG, threadName + "DownLoader end，连接服务器失败, socket channel链接超时");
                    return;
                }
                //通知检测线程开始统计
                startLatch.countDown();
                //第三步 读取数据
                int bytes;
                // Loops only through continue after a successful read; every other path reaches
                // the break below.
                while (true) {
                    try {
                        if (running) {
                            if ((bytes = channel.read(this.buffer)) > 0) {
                                ((Buffer) buffer).clear();
                                // Each read adds its byte count multiplied by 1.051 and truncated,
                                // so a 1000-byte read adds 1051.
                                receivedBytes.addAndGet((int) (bytes * 1.051));
                                continue;
                            }
                            //数据读取结束，按网络中断处理
                            completedThreads.addAndGet(1);
                            synchronized (BaseSpeedTest2.this) {
                                resultCode = SpeedCodes.CODE_INTERRUPTED;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                            }
                            // A read returning end of stream while the test is still running is
                            // recorded as an interruption.
                            Logger.logInfo(TAG, "$tag Download end! 读取channel结束，可能是服务端的文件过小。");
                        }
                        // When running is already false the worker leaves without recording
                        // anything.
                        Logger.logObject(TAG, threadName + "DownLoader end");
                    } catch (ClosedByInterruptException e) {
                        Logger.logObject(TAG, threadName + "被停止了，DownLoader end");
                        // An interrupt from cancel(true) closes the channel; this path sets
                        // resultCode to 2 without the lock and does not count the worker as
                        // completed.
                        resultCode = 2;
                    } catch (Exception e) {
                        completedThreads.addAndGet(1);
                        synchronized (BaseSpeedTest2.this) {
                            resultCode = SpeedCodes.CODE_INTERRUPTED;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                        }
                        Logger.logInfoWithThrowable(TAG, threadName + "DownLoader end，read channel", e);
                    }
                    break;
                }
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception ex) {
                        Logger.logInfo(TAG, threadName + " close channel-->" + ex.getMessage());
                    }
                }
                endLatch.countDown();
            }
        }
    }

    //Checker 从0开始计算速度
    private class SpeedChecker implements Runnable {
        private final int durationSeconds;
        private final int threadCount;
        private final NetCallback listener;

        private SpeedChecker(TestParams testParam, NetCallback listener) {
            this.durationSeconds = testParam.durationSeconds;
            this.threadCount = testParam.threadCount;
            this.listener = listener;
        }

        @Override
        public void run() {
            Logger.logObject(TAG, "start checker");
            try {
                // The boolean result is ignored, so sampling begins after 3 s even if no worker
                // has connected.
                startLatch.await(3000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Checker await 终止");
                callPrompt(listener, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }
            // Stays 0 until the warm-up ends; the first sampling pass after that sets it.
            long starTime = 0;
            Logger.logVerbose(TAG, "开始统计");
            int receivedSize = 0;
            // Duration is measured from here, so it includes the warm-up: with 15 s duration and 5
            // s warm-up about 10 s are averaged.
            long preStartTime = System.currentTimeMillis();
            NetworkUtils.j();
            while (running && completedThreads.get() < threadCount) {
                long elapsed = System.currentTimeMillis() - preStartTime;
                // Ending by duration cancels the workers, which then exit and count down endLatch.
                if (elapsed > durationSeconds * 1000) {
                    Logger.logObject(TAG, "测试时长到达");
                    cancelAllWorkers();
                    break;
                }
                if (elapsed < preTestSeconds * 1000) {
                    Logger.logDebug(TAG, "舍弃开始的测试结果");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        running = false;
                        Logger.logInfo(TAG, "stop checker Checker 测试Pre停止 ");
                        callPrompt(listener, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                        return;
                    }
                    continue;
                } else if (starTime == 0) {
                    starTime = System.currentTimeMillis();
                    receivedSize = 0;
                }

                // Speed is the growth of the shared counter over one sleep: 1,000,000 before and
                // 3,500,000 after gives currentSpeed 2,500,000.
                int preReceivedBytes = receivedBytes.get();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    running = false;
                    Logger.logInfo(TAG, "stop checker Checker 测试Doing停止 ");
                    callPrompt(listener, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                    return;
                }
                int currentBytes = receivedBytes.get();
                int currentSpeed = currentBytes - preReceivedBytes;
                int spendTime;

                speedResult.currentSpeed = currentSpeed;
                receivedSize += currentSpeed;
                // Whole seconds since starTime; three windows totalling 7,500,000 over 3 s give an
                // average of 2,500,000.
                spendTime = (int) ((System.currentTimeMillis() - starTime) / 1000);
                if (testType == downloadType) {
                    speedResult.downloadAvgSpeed = receivedSize / spendTime;
                    speedResult.downloadMinSpeed = Math.min(speedResult.downloadMinSpeed, currentSpeed);
                    speedResult.downloadMaxSpeed = Math.max(speedResult.downloadMaxSpeed, currentSpeed);
                    // receivedBytes is never reset at the warm-up boundary, so this total includes
                    // warm-up traffic, unlike receivedSize.
                    speedResult.downloadTotalBytes = receivedBytes.get();
                    speedResult.testType = 0;
                } else if (testType == uploadType) {
                    speedResult.uploadAvgSpeed = receivedSize / spendTime;
                    speedResult.uploadMinSpeed = Math.min(speedResult.uploadMinSpeed, currentSpeed);
                    speedResult.uploadMaxSpeed = Math.max(speedResult.uploadMaxSpeed, currentSpeed);
                    speedResult.uploadTotalBytes = receivedBytes.get();
                    speedResult.testType = 1;
                }
                // Posted to the main thread; the same speedResult object keeps being updated by
                // this thread afterwards.
                mainHandler.post(() -> listener.onResult(testType == downloadType ? 0 : 1,
                        "测速中", speedResult, null));
            }
            // Clearing running makes workers still in their connect or read loops leave at their
            // next check.
            running = false;
            try {
                // Waits with no timeout until every worker has left run().
                endLatch.await();
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Test end await 停止");
                callPrompt(listener, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }
            // resultCode is 2 or 3 if no worker recorded anything, otherwise the last code a
            // worker stored; this callback runs on the checker thread.
            callPrompt(listener, resultCode, "测试完成", reports);
            Logger.logObject(TAG, "stop checker");
        }
    }
}
