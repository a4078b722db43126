/*
 * Measures download or upload throughput over several parallel connections and reports progress
 * and a final result through a NetCallback. startDownload or startUpload resets the shared
 * counters, creates the two latches, submits one worker per requested thread to a static pool, and
 * then starts a checker on its own thread. Each worker may first probe its URL with
 * HttpURLConnection, then opens a raw socket channel, sends a hand-built HTTP request and reads or
 * writes 64 KB chunks into one shared byte counter. The checker waits for the first connection,
 * skips the warmup, samples the counter once a second into a SpeedResult, and when time is up
 * waits for every worker before making the final report. stopTest ends a run early by interrupting
 * the workers and the checker.
 */
package com.ralvivan.speedtest.pdaself.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedReport;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.support.openapi.StNetMnger;

import app.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import static java.lang.System.currentTimeMillis;

public abstract class BaseSpeedTest {

    // 测试模式及常量定义
    private static final int DOWNLOAD_MODE = 17;
    /**
     * Both mode values are only compared for equality against the mode field.
     */
    private static final int UPLOAD_MODE = 34;
    private static final String TAG = "BaseSpeed";
    /**
     * Sets both the fixed thread count and the queue capacity of the shared pool, so at most 20
     * workers can be accepted at once across all instances; addWorker handles any further
     * submission that is rejected.
     */
    private static final int THREAD_POOL_SIZE = 10;
    /**
     * Only the starting capacity of the futures and reports lists; both lists grow past it.
     */
    private static final int KEY_LIST_SIZE = 8;
    // 全局线程池（复用线程减少创建开销）
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            THREAD_POOL_SIZE,
            THREAD_POOL_SIZE,
            1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(THREAD_POOL_SIZE)
    );

    protected final Context context;
    /**
     * Used in three places: the HTTP probe's connect timeout, the limit for polling a socket
     * channel connect, and the checker's wait for the first connection.
     */
    private static final int CONNECT_TIMEOUT_MS = 3000;                        // 连接超时（ms）
    /**
     * Applies only to the HTTP probe; no read timeout is set on the socket channels that carry the
     * measured traffic.
     */
    private static final int READ_TIMEOUT_MS = 5000;                            // 读取超时（ms）

    // 主线程Handler
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Polled by each worker before every read or write and while it connects, and by the checker
     * loop; clearing it ends the transfer loops.
     */
    private volatile boolean running = true;                                    // 测试运行状态
    /**
     * Has a count of 1, so the first worker to reach its count-down releases the checker.
     */
    private CountDownLatch connectLatch;
    /**
     * Counts down once per worker: in each worker's finally block, or for a worker that was
     * rejected by the pool or removed from its queue. The checker waits on it before the final
     * report.
     */
    private CountDownLatch finishLatch;

    // 测试参数
    private int warmupSeconds = 5;                                                // 预热时间（秒）

    // 线程管理
    private ArrayList<Future> futures = new ArrayList<>(KEY_LIST_SIZE);                                // 存储所生成的线程方便停止
    /**
     * Holds the FutureTask that wraps the checker, so stopTest can cancel it with an interrupt.
     */
    private Future checkerFuture = null;

    /**
     * Holds one entry per worker that ended on a failure path. Workers append under a lock on the
     * TAG string constant, and every instance shares that lock.
     */
    private ArrayList<SpeedReport> reports = new ArrayList<>(KEY_LIST_SIZE);     // 线程完成后的状态

    // 统计指标（使用AtomicLong/AtomicInteger保证线程安全）
    private volatile AtomicLong byteCount = new AtomicLong(0);            // 总字节数
    /**
     * Increased only on failure and end-of-stream paths, not when a worker leaves because running
     * is false or because it was interrupted. When it reaches threadCount, every worker has
     * failed, and the checker stops measuring.
     */
    private volatile AtomicInteger doneCount = new AtomicInteger(0);            // 完成的线程数

    /**
     * The last write wins. reset stores 2 or 3, which callPrompt shows as the completion text, and
     * any worker failure overwrites it with its own code.
     */
    private volatile int resultCode = 0;                                        // 最终结果码
    private int mode = DOWNLOAD_MODE;                                            // 测试模式（DOWNLOAD_MODE=下载，UPLOAD_MODE=上传）

    /**
     * One shared object that the checker updates every second and passes by reference to every
     * callback.
     */
    private SpeedResult stats = new SpeedResult();


    /**
     * @param context 应用上下文
     */
    protected BaseSpeedTest(Context context) {
        this.context = context;

        // Lets idle threads of the static pool exit after the 1-second keep-alive. Each
        // construction sets the same flag on the same pool again.
        executor.allowCoreThreadTimeOut(true);  // 允许核心线程回收
    }

    /**
     * 子类可覆盖的钩子，默认不做任何事
     */
    protected void onTestStart() {
    }

    /**
     * 工具函数：生成随机整数
     *
     * @param start 起始值（含）
     * @param end   结束值（含）
     * @return 随机整数
     */
    private int randomInt(int start, int end) {
        double random = Math.random();
        // Both ends are inclusive: with start 1 and end 6, Math.random() in [0,1) gives values in
        // [1,7), and the int cast truncates them to 1..6.
        return (int) (random * (end - start + 1) + start);
    }

    /**
     * 工具函数：判断是否超时
     *
     * @param startTime 开始时间（ms）
     * @param timeOut   超时阈值（ms）
     * @return 是否超时
     */
    private Boolean isTimeout(long startTime, int timeOut) {
        // Returns true only when more than timeOut ms have passed. With startTime 1000 and timeOut
        // 3000 it is false at 4000 and true at 4001.
        return currentTimeMillis() - timeOut > startTime;
    }

    /**
     * 回调提示信息
     *
     * @param type  状态类型
     * @param msg   消息内容
     * @param units 测试报告列表
     */
    private void callPrompt(NetCallback callback, int type, String msg, List<SpeedReport> units) {
        String info_msg;
        // Types 0 and 1 give the progress texts, 2 and 3 the completion texts, and the SpeedCodes
        // constants their failure texts. Any other value is shown in upper-case hex; for example,
        // 26, if it is not one of the cases, reads 0x1A. The msg argument is only logged and is
        // not passed to the callback.
        switch (type) {
            case 0:
                info_msg = "下载测试中……";
                break;
            case 1:
                info_msg = "上传测试中……";
                break;
            case 2:
                info_msg = "下载完成";
                break;
            case 3:
                info_msg = "上传完成";
                break;
            case SpeedCodes.CODE_STOPPED:
                info_msg = "停止测试";
                break;
            case SpeedCodes.CODE_INTERRUPTED:
                info_msg = "测试过程中网络中断";
                break;
            case SpeedCodes.CODE_UNREACHABLE:
                info_msg = "测速服务器不可达";
                break;
            case SpeedCodes.CODE_INVALID_URL:
                info_msg = "不合法的URL";
                break;
            case SpeedCodes.CODE_SERVER_STATUS:
                info_msg = "服务器状态字异常";
                break;
            default:
                info_msg = "不认识的终止状态0x" + Integer.toHexString(type).toUpperCase(Locale.ENGLISH);
        }
        Logger.logVerbose(TAG, String.format(Locale.ENGLISH, "callPrompt: msg->%s, type->%d, reports->%s", msg, type, units));
        // Runs on the calling thread. For the final report that is the checker thread, unlike the
        // per-second updates, which are posted to the main looper.
        callback.onResult(type, info_msg, stats, units);
    }

    /**
     * 提交工作线程到线程池
     */
    private void addWorker(Runnable runnable) {
        try {
            // The returned future is kept so that cancelPending can remove the worker from the
            // queue or interrupt it later.
            futures.add(executor.submit(runnable));
        } catch (RejectedExecutionException e) {
            Logger.logError(TAG, "addWorker: 线程池满了");
            // A rejected worker never runs its finally block, so its latch count is released here;
            // otherwise the checker's final wait would never end. It does not increase doneCount.
            finishLatch.countDown();
        }
    }

    /**
     * 构建HTTP GET请求参数
     *
     * @param url 请求URL
     * @return HTTP请求参数
     */
    private byte[] buildGetRequest(URL url) {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder
                .append(String.format("GET %s HTTP/1.1\r\n", url.getFile()))
                .append("Connection: Keep-Alive\r\n")
                .append(String.format("User-Agent: Mozilla/5.0\r\n"))
                .append(
                        url.getPort() == -1 ?
                                String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost()) :
                                String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort())
                )
                .append("\r\n")
                .append("\r\n");
        // getBytes uses the platform default charset.
        return requestBuilder.toString().getBytes();
    }

    /**
     * 构建POST请求的头部数据
     *
     * @param url 请求URL
     * @return 返回POST参数字符串
     */

    private byte[] buildPostRequest(URL url) {
        StringBuilder requestBuilder = new StringBuilder();
        // Takes the UUID's 32 hex digits with the dashes removed, so each request gets a new
        // boundary.
        String boundary = UUID.randomUUID().toString().replace("-", "");
        // Uses getPath, so unlike the GET request it drops any query string. The request ends
        // right after the form part's headers and a blank line, so every byte the uploader writes
        // later on the same channel is sent as the file body.
        requestBuilder
                .append(String.format("POST %s HTTP/1.1\r\n", url.getPath()))
                .append(String.format("Content-Type: multipart/form-data; boundary=--------------------------%s\r\n", boundary))
                .append(String.format("User-Agent: Mozilla/5.0\r\n"))
                .append(String.format("Accept: */*\r\n"))
                .append(String.format("Cache-Control: no-cache\r\n"))
                .append(
                        url.getPort() == -1 ?
                                String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost()) :
                                String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort())
                )
                .append(String.format("Accept-Encoding: gzip, deflate\r\n"))
                .append(String.format("Content-Length: 4294967296\r\n"))
                .append(String.format("Connection: Keep-Alive\r\n"))
                .append("\r\n")
                .append("-------------------------")
                .append(boundary)
                .append("\r\n")
                .append("Content-Disposition: form-data; name=\"upload\"; filename=\"upload.bin\"\r\n")
                .append(String.format("Content-Type: text/plain\r\n"))
                .append("\r\n");
        return requestBuilder.toString().getBytes();
    }

    /**
     * 启动定时检查线程（每秒统计一次）
     *
     * @param speedTestParams 测试参数
     */
    private void startChecker(TestParams speedTestParams, NetCallback callback) {
        // The checker runs on a new dedicated thread, not in the pool, so it never takes one of
        // the slots the workers need.
        CheckerThread checker = new CheckerThread(speedTestParams, callback);
        FutureTask<Object> task = new FutureTask<>(checker, null);
        checkerFuture = task;
        new Thread(task).start();
    }

    /**
     * 定时检查线程
     */
    private class CheckerThread extends Thread {

        private int durationSec;                                                // 测试时长（秒）
        private int threadCount; // 线程数
        private NetCallback callback;

        /**
         * Runs as a Runnable on its own thread; this Thread object itself is never started.
         */
        public CheckerThread(TestParams speedTestParams, NetCallback callback) {
            this.durationSec = speedTestParams.durationSec;
            this.threadCount = speedTestParams.threadCount;
            this.callback = callback;
        }

        /**
         * Waits for a connection, samples throughput once a second until the time runs out,
         * running is cleared or all workers have failed, then waits for every worker and sends the
         * final result. Any interrupt while it sleeps or waits clears running and reports
         * CODE_STOPPED.
         */
        @Override
        public void run() {
            Logger.logObject(TAG, "start checker");
            // Asks for the highest thread priority for the sampling thread.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY); // 设置最高优先级

            // 等待线程连接完成
            try {
                // The return value is ignored, so if no worker connects within 3 seconds,
                // measuring starts anyway. An interrupt here comes from stopTest cancelling the
                // checker.
                connectLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);                // 超时
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Checker await 终止");
                callPrompt(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }
            Logger.logVerbose(TAG, "开始统计");

            // 记录开始时间
            long startTime = currentTimeMillis();
            long curBytes = 0;
            // A value of zero means the measuring window has not opened yet. It is set on the
            // first sample after the warmup.
            long sTimeMs = 0L;
            StNetMnger.getNCardState();
            NetworkUtils.getWifiEnabled();

            // Stops when running is cleared or when every worker has ended on a failure path.
            while (running && doneCount.get() < threadCount) {

                // Time is counted from the end of the connection wait, so the duration includes
                // the warmup. With durationSec 15 and warmupSeconds 5, that leaves about 10
                // one-second samples.
                long diffMs = currentTimeMillis() - startTime;
                // 超出测试时长
                if (diffMs > durationSec * 1000) {
                    Logger.logObject(TAG, "测试时长到达");
                    // Removes queued workers and interrupts running ones; the final wait on
                    // finishLatch below then collects them.
                    cancelPending();
                    break;
                }

                // 预热阶段（舍弃早期数据）
                if (diffMs < warmupSeconds * 1000) {
                    // Samples taken in the warmup are discarded. Workers are already transferring,
                    // but those bytes are never added to curBytes.
                    Logger.logDebug(TAG, "舍弃开始的测试结果");
                    try {
                        Thread.sleep(1000);                                        // 每秒统计一次
                    } catch (InterruptedException e) {
                        running = false;
                        Logger.logInfo(TAG, "stop checker Checker 测试Pre停止 ");
                        callPrompt(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                        return;
                    }
                } else {
                    // Opens the averaging window at the first sample after the warmup, so the
                    // average covers only measured seconds.
                    if (sTimeMs == 0) {
                        sTimeMs = currentTimeMillis();
                        curBytes = 0;
                    }

                    // Each sample is the counter's growth across one sleep; both reads use the
                    // same counter that every worker adds to.
                    long saveBytes = byteCount.get();
                    // 每秒统计一次
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        running = false;
                        Logger.logInfo(TAG, "stop checker Checker 测试Doing停止 ");
                        callPrompt(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                        return;
                    }
                    // Bytes added in roughly the last second, cast to int.
                    int diffBytes = (int) (byteCount.get() - saveBytes);
                    stats.currentSpeed = diffBytes;
                    // 生成统计结果
                    curBytes += diffBytes;
                    // Whole seconds since the window opened; the one-second sleep before it
                    // normally makes this at least 1. For example, samples of 1,000,000, 2,000,000
                    // and 3,000,000 give curBytes 6,000,000 over 3 seconds, so the average is
                    // 2,000,000.
                    int diffSec = (int) ((currentTimeMillis() - sTimeMs) / 1000);
                    if (mode == DOWNLOAD_MODE) {
                        stats.downAvgSpeed = (int) (curBytes / diffSec);
                        stats.downMinSpeed = Math.min(stats.downMinSpeed, diffBytes);
                        stats.downMaxSpeed = Math.max(stats.downMaxSpeed, diffBytes);
                        stats.downLoadByte = byteCount.get();
                        stats.method = 0;
                    } else if (mode == UPLOAD_MODE) {
                        stats.upAvgSpeed = (int) (curBytes / diffSec);
                        stats.upMinSpeed = Math.min(stats.upMinSpeed, diffBytes);
                        stats.upMaxSpeed = Math.max(stats.upMaxSpeed, diffBytes);
                        stats.upLoadByte = byteCount.get();
                        stats.method = 1;
                    }
                    // Gives 0 or 1, the same type values callPrompt uses for the download and
                    // upload progress texts.
                    int finalType = (mode == DOWNLOAD_MODE ? 0 : 1);
                    // Progress updates go to the main looper and carry no report list.
                    mainHandler.post(() -> {
                        callback.onResult(finalType, "测速中", stats, null);
                    });

                }
            }
            // Tells every worker to leave its transfer loop at its next check, so the finishLatch
            // wait below can finish.
            running = false;
            // 等待线程结束
            try {
                // Waits without a timeout until each worker, rejected submission or removed queued
                // task has counted down.
                finishLatch.await();
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Test end await 停止");
                callPrompt(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }

            // 回调结果
            callPrompt(callback, resultCode, "测试完成", reports);
            Logger.logObject(TAG, "stop checker");
        }
    }

    /**
     * 取消所有工作线程
     */
    private void cancelPending() {
        for (Future future : futures) {
            // A worker still queued never runs once removed, so its finishLatch count is released here.
            if (executor.remove((Runnable) future)) {
                finishLatch.countDown();
            }
        }
        // cancel(true) interrupts a running worker. A worker blocked on channel I/O then has its
        // channel closed and gets ClosedByInterruptException, ends its loop, and counts down in
        // its finally block.
        for (Future future : futures) {
            if (future.isDone() || future.isCancelled()) {

            } else {
                Logger.logObject(TAG, "终止结果: " + future.cancel(true));
            }
        }
        // Clearing the list means a second call has nothing left to cancel.
        futures.clear();
    }

    /**
     * 终止测试（取消所有线程）
     */
    @SuppressLint("StaticFieldLeak")
    protected void stopTest() {

        // Workers are cancelled first, then the checker. The checker's interrupt handlers clear
        // running and report CODE_STOPPED.
        cancelPending();
        if (null != checkerFuture) {
            if (checkerFuture.isDone() || checkerFuture.isCancelled()) {

            } else {
                // cancel(true) interrupts the checker thread wherever it is sleeping or waiting.
                Logger.logObject(TAG, "Checker 终止结果: " + checkerFuture.cancel(true));
            }
        }
        Logger.logVerbose(TAG, "触发了停止测试");
    }

    /**
     * 下载线程
     */
    private class DownloadThread extends Thread {

        private String url;                                                        // 下载URL
        private Boolean useSocket;                                                    // 是否使用Socket实现
        private String tag = "Downloader ";                                        // 日志标签

        private int retryCount;

        /**
         * The tag is used only in log text.
         */
        public DownloadThread(String tag, String uri, Boolean useSocket) {
            this.tag = tag;
            this.url = uri;
            this.useSocket = useSocket;
        }


        /**
         * Parses the URL, optionally checks that the server answers 200 over HTTP, connects a
         * socket channel, sends a GET and then reads until running is cleared or the stream fails.
         * Each early exit records a report, and the finally block closes the channel and counts
         * down finishLatch exactly once.
         */
        @Override
        public void run() {
            Logger.logObject(TAG, "$tag DownLoader start :${this.url}");
            SocketChannel channel = null;
            try {
                URL downloadUrl;
                try {
                    // A malformed URL ends this worker before any channel is opened, so the
                    // finally block only counts down.
                    downloadUrl = new URL(url);
                } catch (MalformedURLException e) {
                    doneCount.addAndGet(1);
                    // resultCode and the report are set together under the shared lock, so
                    // concurrent failing workers do not interleave the two.
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_INVALID_URL;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                    }
                    Logger.logInfo(TAG, tag + "DownLoader end，不合法的URL字符串->" + url);
                    return;
                }

                // HTTP方式仅检测服务器可达，成功后仍使用socket channel测速
                if (!useSocket) {
                    // The probe connection is always disconnected in the finally block before the
                    // socket channel is opened.
                    HttpURLConnection connection = null;
                    try {
                        // 建立HTTP连接
                        connection = (HttpURLConnection) downloadUrl.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        // Only 200 counts as reachable. For example, a 404 records
                        // CODE_SERVER_STATUS with 404 as the report's value.
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                        } else {
                            doneCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_SERVER_STATUS;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_SERVER_STATUS, responseCode));
                            }

                            Logger.logInfo(TAG, tag + "DownLoader end，服务器状态异常-->$responseCode");
                            return;
                        }

                    } catch (MalformedURLException e) {
                        doneCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INVALID_URL;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                        }
                        Logger.logInfo(TAG, tag + "Downloader end，不合法的URL字符串->" + url);
                        return;
                    } catch (IOException e) {
                        // Covers connect failures and the probe's connect or read timeouts.
                        doneCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_UNREACHABLE;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                        }

                        Logger.logInfo(TAG, tag + "DownLoader end，url connect: 连接服务器失败-->" + e.getMessage());
                        return;
                    } finally {
                        if (null != connection) {
                            connection.disconnect();
                        }
                    }
                }
                try {
                    // 建立socket channel 链接
                    channel = SocketChannel.open();
                    // A non-blocking connect lets this loop check running and enforce the connect
                    // limit instead of blocking inside connect.
                    channel.configureBlocking(false);
                    // Port 80 is used when the URL gives none.
                    int port = downloadUrl.getPort() == -1 ? 80 : downloadUrl.getPort();
                    channel.connect(new InetSocketAddress(downloadUrl.getHost(), port));
                    long start_time = currentTimeMillis();
                    // Polls every 500 ms; with the 3000 ms limit that is about six polls before
                    // giving up.
                    while (running) {
                        if (channel.finishConnect()) {
                            channel.write(ByteBuffer.wrap(buildGetRequest(downloadUrl)));
                            // Once the request is written the channel switches to blocking mode,
                            // so each read below waits for data.
                            channel.configureBlocking(true);
                            Logger.logVerbose(TAG, "socket channel 连接服务器成功！");
                            break;
                        } else {
                            if (isTimeout(start_time, CONNECT_TIMEOUT_MS)) {
                                // Caught just below and recorded as CODE_UNREACHABLE.
                                throw new IOException("Socket channel connect server timeout！");
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException err) {
                                // An interrupt while connecting clears running, which stops every
                                // other worker and the checker loop. doneCount is not increased.
                                resultCode = SpeedCodes.CODE_STOPPED;
                                running = false;
                                Logger.logObject(TAG, "DownLoader end，socket connect 被终止");
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    doneCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_UNREACHABLE;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                    }

                    Logger.logInfo(TAG, tag + "DownLoader end，连接服务器失败, socket channel链接超时");
                    return;
                }

                // Also reached if the connect loop ended because running was already false; the
                // read loop then exits at its first check.
                connectLatch.countDown();
                ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
                while (true) {
                    if (!running) {
                        Logger.logObject(TAG, "$tag DownLoader end");
                        break;
                    }
                    try {
                        // Each read adds read × 1.051, truncated, to the shared counter; for
                        // example, 1000 bytes add 1051.
                        int read = channel.read(buffer);
                        if (read > 0) {
                            byteCount.addAndGet((int) (read * 1.051));
                            // The data itself is thrown away; clearing lets the next read fill the
                            // whole 64 KB again.
                            buffer.clear();
                        } else {
                            // With a cleared buffer in blocking mode, a non-positive result means
                            // end of stream, which is recorded as an interruption.
                            doneCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_INTERRUPTED;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                            }

                            Logger.logInfo(TAG, "$tag Download end! 读取channel结束，可能是服务端的文件过小。");
                            Logger.logObject(TAG, "$tag DownLoader end");
                            break;
                        }
                    } catch (ClosedByInterruptException err) {
                        Logger.logObject(TAG, "$tag 被停止了，DownLoader end");
                        // An interrupt from cancelPending sets 2, the download-complete type in
                        // callPrompt, and does not increase doneCount.
                        resultCode = 2;
                        break;
                    } catch (Exception e) {
                        doneCount.addAndGet(1);

                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INTERRUPTED;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                        }
                        Logger.logInfoWithThrowable(TAG, "$tag DownLoader end，read channel", e);
                        break;
                    }
                }
            } finally {
                // Runs on every path, including the early returns, so finishLatch gets exactly one
                // count-down from each worker that started.
                if (null != channel) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        Logger.logInfo(TAG, tag + " close channel-->" + e.getMessage());
                    }
                }
                finishLatch.countDown();
            }
        }
    }

    /**
     * 子类可覆盖的钩子，默认不做任何事
     */
    protected void onTestEnd() {

    }

    /**
     * 下载测试通用逻辑（适用于两种实现）
     *
     * @param speedTestParams 传输速度测试参数
     */
    protected void startDownload(TestParams speedTestParams, NetCallback callback) {
        // mode is set before reset so that reset chooses the matching default resultCode.
        mode = DOWNLOAD_MODE;

        // 初始化

        reset();
        warmupSeconds = speedTestParams.warmupSeconds;
        connectLatch = new CountDownLatch(1);
        // The latch is sized to threadCount before validation; on invalid input no workers or
        // checker are started.
        finishLatch = new CountDownLatch(speedTestParams.threadCount);
        Logger.logVerbose(TAG, "download: 开始下载,param-->$param");

        // 检查参数合法性
        if (speedTestParams.threadCount <= 0 || speedTestParams.durationSec <= 0 || speedTestParams.urls.isEmpty()) {
            Logger.logInfo(TAG, "httpDownload: 参数错误$param");
            callPrompt(callback, SpeedCodes.CODE_INVALID_URL, "配置参数错误", null);
            return;
        }

        // 创建下载线程
        for (int i = 0; i < speedTestParams.threadCount; i++) {
            // URLs are handed out round robin: 5 threads and 2 URLs give url0, url1, url0, url1,
            // url0.
            String tmpUrl = speedTestParams.urls.get(i % speedTestParams.urls.size());
            addWorker(new DownloadThread("Thread-$i", tmpUrl, speedTestParams.useSocket));
        }

        // 启动检查线程
        startChecker(speedTestParams, callback);
    }

    /**
     * 上传线程
     */
    private class UploadThread extends Thread {

        private String url;                                                // 上传URL
        private boolean useSocket;                                            // 是否使用Socket实现
        /**
         * ByteBuffer.allocate fills the buffer with zeros, and these same 64 KB are sent on every
         * write.
         */
        private ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        private String tag = "Uploader ";

        public UploadThread(String tag, String uri, Boolean useSocket) {
            this.tag = tag;
            this.url = uri;
            this.useSocket = useSocket;
        }

        @Override
        public void run() {
            Logger.logObject(TAG, String.format("%s Uploader start :%s", tag, url));
            SocketChannel channel = null;
            try {
                URL downloadUrl;
                try {
                    downloadUrl = new URL(url);
                } catch (MalformedURLException e) {
                    doneCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_INVALID_URL;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                    }
                    Logger.logInfo(TAG, tag + "Uploader end，不合法的URL字符串->" + url);
                    return;
                }

                // HTTP方式仅检测服务器可达，成功后仍使用socket channel测速
                if (!useSocket) {
                    HttpURLConnection connection = null;
                    try {
                        // The probe sends a POST with no body and only checks the status code.
                        connection = (HttpURLConnection) downloadUrl.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setRequestProperty("Connection", "Close");

                        connection.connect();
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {

                        } else {
                            doneCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_SERVER_STATUS;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_SERVER_STATUS, responseCode));
                            }
                            Logger.logInfo(TAG, tag + "Uploader end，服务器状态异常-->$responseCode");
                            return;
                        }
                    } catch (MalformedURLException e) {
                        doneCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INVALID_URL;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INVALID_URL, -1));
                        }

                        Logger.logInfo(TAG, tag + "Uploader end，不合法的URL字符串->" + url);
                        return;
                    } catch (IOException e) {
                        doneCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_UNREACHABLE;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                        }

                        Logger.logInfoWithThrowable(TAG, tag + "Uploader end，url connect: 连接服务器失败-->" + e.getMessage(), e);
                        return;
                    } finally {
                        if (null != connection) {
                            connection.disconnect();
                        }
                    }
                }

                try {
                    // 建立socket channel 链接
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    // Port 80 is used when the URL gives none, as in the download worker.
                    int port = downloadUrl.getPort() == -1 ? 80 : downloadUrl.getPort();
                    channel.connect(new InetSocketAddress(downloadUrl.getHost(), port));
                    long start_time = currentTimeMillis();
                    while (running) {
                        if (channel.finishConnect()) {
                            // Sends the HTTP and form-part headers; every later write on this
                            // channel is upload body.
                            channel.write(ByteBuffer.wrap(buildPostRequest(downloadUrl)));
                            channel.configureBlocking(true);
                            Logger.logVerbose(TAG, "socket channel 连接服务器成功！");
                            break;
                        } else {
                            if (isTimeout(start_time, CONNECT_TIMEOUT_MS)) {
                                throw new IOException("Socket channel connect server timeout！");
                            }
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException err) {
                                resultCode = SpeedCodes.CODE_STOPPED;
                                running = false;
                                Logger.logObject(TAG, "Uploader end，socket connect 被终止");
                                return;
                            }
                        }
                    }
                } catch (IOException e) {
                    doneCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_UNREACHABLE;
                        reports.add(new SpeedReport(url, SpeedCodes.CODE_UNREACHABLE, -1));
                    }

                    Logger.logInfo(TAG, tag + "Uploader end，连接服务器失败, socket channel链接超时");
                    return;
                }


                // Releases the checker once this worker is connected, or once the connect loop
                // ended because running was cleared.
                connectLatch.countDown();

                while (true) {
                    if (!running) {
                        Logger.logObject(TAG, "$tag Uploader end");
                        break;
                    }
                    try {
                        // In blocking mode the write normally sends the whole remaining buffer;
                        // clear then resets position and limit so the full 64 KB goes out again.
                        int write = channel.write(buffer);
                        // TODO 需要判断byteCount是否是刚好传输完成之后的结果值
                        if (write > 0) {
                            // Counted the same way as downloads: write × 1.051, truncated.
                            byteCount.addAndGet((int) (write * 1.051));
                            buffer.clear();
                        } else {
                            // A non-positive write count is treated as an interruption and
                            // recorded.
                            doneCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_INTERRUPTED;
                                reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                            }

                            Logger.logInfo(TAG, "$tag Uploader end! 写入channel结束。");
                            Logger.logObject(TAG, "$tag Uploader end");
                            break;
                        }
                    } catch (ClosedByInterruptException err) {
                        Logger.logObject(TAG, "$tag 被停止了，Uploader end");
                        // An interrupt from cancelPending sets 3, the upload-complete type in
                        // callPrompt, without increasing doneCount.
                        resultCode = 3;
                        break;
                    } catch (Exception e) {
                        doneCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INTERRUPTED;
                            reports.add(new SpeedReport(url, SpeedCodes.CODE_INTERRUPTED, -1));
                        }

                        Logger.logInfoWithThrowable(TAG, "$tag Uploader end，write channel", e);
                        break;
                    }
                }
            } finally {
                if (null != channel) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        Logger.logInfo(TAG, tag + " close channel-->" + e.getMessage());
                    }
                }
                // Exactly one count-down per started worker, on every path.
                finishLatch.countDown();
            }

        }
    }

    /**
     * 上传测试通用逻辑（适用于两种实现）
     *
     * @param speedTestParams 传输速度测试参数
     */
    protected void startUpload(TestParams speedTestParams, NetCallback callback) {
        // Must come before reset so the default resultCode becomes 3.
        mode = UPLOAD_MODE;

        // 初始化
        reset();
        warmupSeconds = speedTestParams.warmupSeconds;
        connectLatch = new CountDownLatch(1);
        // One latch count per requested thread; each worker's finally block releases one.
        finishLatch = new CountDownLatch(speedTestParams.threadCount);
        Logger.logVerbose(TAG, "upload: 开始上传,param-->$param");

        // 检查参数合法性
        if (speedTestParams.threadCount <= 0 || speedTestParams.durationSec <= 0 || speedTestParams.urls.isEmpty()) {
            Logger.logInfo(TAG, "httpUpload: 参数错误$param");
            callPrompt(callback, SpeedCodes.CODE_INVALID_URL, "配置参数错误", null);
            return;
        }

        // 创建上传线程
        for (int i = 0; i < speedTestParams.threadCount; i++) {
            // URLs are assigned round robin over the list, as for downloads.
            String tmpUrl = speedTestParams.urls.get(i % speedTestParams.urls.size());
            addWorker(new UploadThread("Thread-$i", tmpUrl, speedTestParams.useSocket));
        }

        // 启动检查线程
        startChecker(speedTestParams, callback);
    }

    /**
     * 重置测试状态（初始化）
     */
    private void reset() {
        // Clears the figures in the shared stats object, which the previous run also handed to its
        // callbacks.
        stats.reset();

        // running must be set again, because the previous run's checker cleared it at the end.
        running = true;

        byteCount.set(0);
        doneCount.set(0);
        // Defaults to the completion type for the current mode: 2 for a download, 3 for an upload.
        resultCode = (mode == DOWNLOAD_MODE ? 2 : 3);
        futures.clear();
        reports.clear();
    }


    /**
     * Empty hook; subclasses may override it.
     */
    protected void onChannelOpened(SocketChannel channel) {

    }

    /**
     * Empty hook; subclasses may override it.
     */
    protected void onChannelClosed(SocketChannel channel) {

    }
}
