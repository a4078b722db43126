/*
 * Runs multi-connection download or upload throughput tests against HTTP URLs and reports sampled
 * speeds through a NetCallback. startDownload and startUpload reset per-instance state, submit one
 * worker per requested thread to a static pool, and start a checker thread. Each worker opens a
 * raw socket channel, sends an HTTP request head and streams bytes, adding scaled counts to a
 * shared counter. The checker waits for the first connection, drops a warm-up period, samples the
 * counter once a second to update the SpeedResult and post progress to the main thread, and stops
 * the workers when the duration ends. Workers and checker coordinate through the volatile running
 * flag, two CountDownLatches and a failure counter, and the final code and reports go out only
 * after every worker has counted down finishedLatch.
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
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseSpeedTest4 {
    private static final String TAG = "BaseSpeed";

    /**
     * Values for testType; it selects which SpeedResult fields the checker fills and whether the
     * in-progress and finished codes are 0 and 2 (download) or 1 and 3 (upload).
     */
    private static final int
            DOWNLOAD_TYPE = 0x11,
            UPLOAD_TYPE = 0x22;

    /**
     * CONNECT_TIMEOUT_MS bounds the HttpURLConnection probe, the socket connect polling and the
     * checker's wait for a first connection; READ_TIMEOUT_MS applies only to the probe.
     */
    private static final int
            POOL_SIZE = 10,
            INITIAL_CAPACITY = 8,
            CONNECT_TIMEOUT_MS = 3000,
            READ_TIMEOUT_MS = 5000;

    /**
     * Shared by every instance: at most 10 tasks run at once and 10 more can wait in the queue.
     * Any further submit throws RejectedExecutionException. The checker task runs on its own
     * thread, outside this pool.
     */
    private static ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 1, TimeUnit.SECONDS, new LinkedBlockingQueue(POOL_SIZE));
    /**
     * Progress samples are posted through this handler so onResult runs on the main thread; the
     * final and stopped notifications are not posted and run on the checker thread.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Count of 1 per test: the first worker whose socket connects releases the checker, which
     * otherwise waits at most CONNECT_TIMEOUT_MS and then starts timing anyway.
     */
    private CountDownLatch connectedLatch;
    /**
     * One count per requested worker; each worker counts down in its finally block, and rejected
     * or dequeued workers are counted down by submitWorker and cancelWorkers, so the checker's
     * final await can complete.
     */
    private CountDownLatch finishedLatch;
    /**
     * Shared stop flag: workers read it before every read or write and while polling the connect,
     * the checker loops on it, and clearing it from any thread winds the whole test down.
     */
    private volatile boolean running = true;
    /**
     * Warm-up length in seconds whose samples the checker discards; overwritten from
     * TestParams.ignore_time on each start.
     */
    private int ignoreSeconds = 5;
    /**
     * Futures from EXECUTOR.submit for the current test, used by cancelWorkers to dequeue or
     * interrupt them; emptied on reset and after cancelling.
     */
    private ArrayList<Future> workers = new ArrayList<>(INITIAL_CAPACITY);
    private Future checkerFuture = null;
    /**
     * One SpeedReport per worker that failed, appended under the TAG lock and handed to the final
     * callback.
     */
    private ArrayList<SpeedReport> reports = new ArrayList<>(INITIAL_CAPACITY);
    /**
     * Running total of scaled bytes moved by all workers of the current test; the checker samples
     * its change each second.
     */
    private volatile AtomicLong byteCount = new AtomicLong(0);
    /**
     * Counts workers that ended by failure (bad URL, bad status, unreachable, ended stream or
     * error); once it reaches the thread count the checker loop exits early. Workers stopped
     * through running or an interrupt do not add to it.
     */
    private volatile AtomicLong finishedCount = new AtomicLong(0);
    /**
     * Code sent with the final callback. resetState seeds it with the finished code 2 or 3; a
     * failing worker overwrites it, so the last failure wins, and an interrupt during connect sets
     * CODE_STOPPED.
     */
    private volatile int resultCode = 0x0000;
    private int testType = DOWNLOAD_TYPE;
    /**
     * One SpeedResult reused for the whole test; the checker mutates it in place and the same
     * object goes to every onResult call.
     */
    private SpeedResult result = new SpeedResult();
    protected final Context context;

    /**
     * Lets the shared pool's core threads exit after the one-second keep-alive when idle, so no
     * pool threads stay parked between tests.
     */
    protected BaseSpeedTest4(Context context) {
        this.context = context;
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Returns an integer from min to max inclusive: for min 1 and max 6, Math.random()*6 lies in
     * [0,6), adding 1 gives [1,7), and the int cast truncates to 1 through 6.
     */
    private int randomInt(int min, int max) {
        return (int) ((Math.random() * (max - min + 1)) + min);
    }

    /**
     * True once more than timeoutMs has passed since startTime: with start 10000 and timeout 3000
     * it is still false at 13000 and true at 13001.
     */
    private Boolean isTimedOut(long startTime, int timeoutMs) {
        return (System.currentTimeMillis() - timeoutMs) > startTime;
    }

    /**
     * Maps the code to a user-facing prompt and calls the notifier on the current thread with the
     * shared result. Codes 0 to 3 are matched as literals for download and upload in progress and
     * finished; any other unmatched code gets a prompt ending in its upper-case hex, so 26 shows
     * as 0x1A. The msg argument is only logged.
     */
    private void notifyCallback(NetCallback notifier, int resultCode, String msg, List<SpeedReport> data) {
        String prompt = null;
        switch (resultCode) {
            case SpeedCodes.CODE_STOPPED:
                prompt = "停止测试";
                break;
            case SpeedCodes.CODE_SERVER_STATUS:
                prompt = "服务器状态字异常";
                break;
            case SpeedCodes.CODE_UNREACHABLE:
                prompt = "测速服务器不可达";
                break;
            case SpeedCodes.CODE_INVALID_URL:
                prompt = "不合法的URL";
                break;
            case 3:
                prompt = "上传完成";
                break;
            case 1:
                prompt = "上传测试中……";
                break;
            case 2:
                prompt = "下载完成";
                break;
            case 0:
                prompt = "下载测试中……";
                break;
            case SpeedCodes.CODE_INTERRUPTED:
                prompt = "测试过程中网络中断";
                break;
            default:
                prompt = "不认识的终止状态0x" + Integer.toHexString(resultCode).toUpperCase(Locale.ENGLISH);
                break;
        }
        Logger.logVerbose(TAG, String.format(Locale.ENGLISH, "callPrompt: msg->%s, type->%d, reports->%s", msg, resultCode, data));
        notifier.onResult(resultCode, prompt, result, data);
    }

    /**
     * A rejected worker is logged and counted off finishedLatch; it is not added to workers, so
     * cancelWorkers never sees it.
     */
    private void submitWorker(Runnable worker) {
        // A successful submit keeps the Future so the worker can later be dequeued or interrupted.
        try {
            workers.add(EXECUTOR.submit(worker));
        } catch (RejectedExecutionException e) {
            Logger.logError(TAG, "addWorker: 线程池满了");
            finishedLatch.countDown();
        }
    }

    private byte[] buildGetRequest(URL url) {
        return (String.format("GET %s HTTP/1.1\r\n", url.getFile()) +
                "Connection: Keep-Alive\r\n" +
                "User-Agent: Mozilla/5.0\r\n" +
                (url.getPort() == -1
                        ? String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost())
                        : String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort())) +
                "\r\n\r\n").getBytes();
    }

    /**
     * Builds an upload request head followed by the opening of one multipart part; the upload loop
     * then streams buffer bytes as that part's body and never closes it. The boundary is a fresh
     * UUID with dashes removed, 32 hex digits, and url.getPath() drops any query string, unlike
     * buildGetRequest.
     */
    private byte[] buildPostRequest(URL url) {
        String boundary = UUID.randomUUID().toString().replace("-", "");
        return (String.format("POST %s HTTP/1.1\r\n", url.getPath()) +
                String.format("Content-Type: multipart/form-data; boundary=--------------------------%s\r\n", boundary) +
                "User-Agent: Mozilla/5.0\r\n" +
                "Accept: */*\r\n" +
                "Cache-Control: no-cache\r\n" +
                (url.getPort() == -1
                        ? String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost())
                        : String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort())) +
                "Accept-Encoding: gzip, deflate\r\n" +
                "Content-Length: 4294967296\r\n" +
                "Connection: Keep-Alive\r\n" +
                "\r\n" +
                String.format("-------------------------%s\r\n", boundary) +
                "Content-Disposition: form-data; name=\"upload\"; filename=\"upload.bin\"\r\n" +
                "Content-Type: text/plain\r\n" +
                "\r\n").getBytes();
    }

    // Hooks for subclasses; empty by default.
    protected void onStart() {

    }

    protected void onChannelConnected(SocketChannel channel) {

    }

    protected void onChannelClosed(SocketChannel channel) {

    }

    protected void onStop() {

    }

    /**
     * Samples throughput while workers run and sends every callback of a started test.
     * startChecker wraps it in a FutureTask run on its own thread, so the inherited static sleep
     * pauses that thread and checkerFuture.cancel(true) interrupts it.
     */
    private class CheckerThread extends Thread {

        private int duration;
        private int threads;
        private NetCallback callback;

        public CheckerThread(TestParams param, NetCallback notifier) {
            // pingCount serves as the test duration in seconds.
            duration = param.pingCount;
            threads = param.threads;
            callback = notifier;
        }

        @Override
        public void run() {
            Logger.logObject(TAG, "start checker");
            // 设置最高优先级
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {
                // The boolean result is ignored, so if no worker connects in time the loop starts
                // anyway and sees no bytes. An interrupt here comes from stopTest and ends the
                // test with CODE_STOPPED.
                connectedLatch.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Checker await 终止");
                notifyCallback(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }
            Logger.logVerbose(TAG, "开始统计");
            // Duration and warm-up are measured from this tick, taken after the connect wait
            // rather than when the workers were submitted.
            long startTick = System.currentTimeMillis();
            StNetMnger.getNCardState();
            NetworkUtils.j();
            long statStart = 0L;
            long speedSum = 0L;
            // Runs until the duration passes, running is cleared, or every worker has failed. With
            // pingCount 10 and ignore_time 5: about five one-second warm-up sleeps, then about
            // five timed samples, then cancelWorkers once tick exceeds 10000 ms.
            while (running && finishedCount.get() < threads) {
                long tick = System.currentTimeMillis() - startTick;
                if (tick > duration * 1000) {
                    Logger.logObject(TAG, "测试时长到达");
                    // Interrupting the workers closes their channels, after which each counts down
                    // finishedLatch, which the await below depends on.
                    cancelWorkers();
                    break;
                } else if (tick < ignoreSeconds * 1000) {
                    Logger.logDebug(TAG, "舍弃开始的测试结果");
                    try {
                        sleep(1000L);
                    } catch (InterruptedException e) {
                        running = false;
                        Logger.logInfo(TAG, "stop checker Checker 测试Pre停止 ");
                        notifyCallback(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                        return;
                    }
                    continue;
                } else if (statStart == 0L) {
                    statStart = System.currentTimeMillis();
                    speedSum = 0L;
                }

                // Speed is the counter's change across one sleep, so scaled bytes per roughly one
                // second.
                long old = byteCount.get();
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    running = false;
                    Logger.logInfo(TAG, "stop checker Checker 测试Doing停止 ");
                    notifyCallback(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                    return;
                }
                long speed = byteCount.get() - old;
                result.currentSpeed = (int) speed;

                speedSum += speed;
                // The average divides the summed samples by whole seconds since statStart: samples
                // of 1000 and 1400 over 2 s give 1200.
                long elapsedSeconds = (System.currentTimeMillis() - statStart) / 1000L;
                if (testType == DOWNLOAD_TYPE) {
                    result.downloadAvg = (int) (speedSum / elapsedSeconds);
                    // Min and max fold each one-second sample into the values already held in
                    // result, whose starting values come from result.reset().
                    result.downloadMin = (int) Math.min(result.downloadMin, speed);
                    result.downloadMax = (int) Math.max(result.downloadMax, speed);
                    result.downloadBytes = (int) byteCount.get();
                    result.type = 0;
                } else if (testType == UPLOAD_TYPE) {
                    result.uploadAvg = (int) (speedSum / elapsedSeconds);
                    result.uploadMin = (int) Math.min(result.uploadMin, speed);
                    result.uploadMax = (int) Math.max(result.uploadMax, speed);
                    result.uploadBytes = (int) byteCount.get();
                    result.type = 1;
                }

                // 0: download in progress, 1: upload in progress
                int resultCode = testType == DOWNLOAD_TYPE ? 0 : 1;
                // The lambda captures this loop's local resultCode, which shadows the field, sends
                // no reports, and passes the same result object the checker keeps updating.
                MAIN_HANDLER.post(() -> callback.onResult(resultCode, "测速中", result, null));
            }
            // Clearing running makes every worker leave its loop at its next check; both the
            // duration path and the early-exit path reach here.
            running = false;
            try {
                // Waits until every worker has counted down, so the final callback sees all
                // failure reports; a worker blocked in a read or write holds this until that call
                // returns.
                finishedLatch.await();
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Test end await 停止");
                notifyCallback(callback, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
                return;
            }
            // Sends the field resultCode: the finished code from resetState unless a worker
            // overwrote it.
            notifyCallback(callback, resultCode, "测试完成", reports);
            Logger.logObject(TAG, "stop checker");
        }
    }

    /**
     * Worker for one upload connection, submitted to EXECUTOR as a Runnable, so its sleep calls
     * pause the pool thread running it.
     */
    private class UploadThread extends Thread {

        /**
         * Allocated zero-filled, so the uploaded payload is 64 KiB of zero bytes, written again
         * after every clear.
         */
        private ByteBuffer buffer = ByteBuffer.allocate(64 * 1024);
        private String tag = "Uploader ";
        private String urlString;
        private boolean useSocket;

        public UploadThread(String tag, String urlString, Boolean useSocket) {
            this.tag = tag;
            this.urlString = urlString;
            this.useSocket = useSocket;
        }

        @Override
        public void run() {
            Logger.logObject(TAG, String.format("%s Uploader start :%s", tag, urlString));
            SocketChannel channel = null;
            try {
                URL url;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    // Each failure path here and below follows the same pattern: count the worker
                    // as finished, record the code and a report under the TAG lock, log and
                    // return; the outer finally still counts down finishedLatch.
                    finishedCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_INVALID_URL;
                        reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INVALID_URL, -1));
                    }
                    Logger.logInfo(TAG, tag + "Uploader end，不合法的URL字符串->" + urlString);
                    return;
                }
                // Outside socket mode an HTTP POST probe must answer 200 first; the probe is then
                // disconnected and the transfer still runs over the raw socket below, so both
                // modes measure the same kind of channel.
                if (!useSocket) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            finishedCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_SERVER_STATUS;
                                reports.add(new SpeedReport(urlString, SpeedCodes.CODE_SERVER_STATUS, code));
                            }
                            Logger.logInfo(TAG, tag + "Uploader end，服务器状态异常-->$responseCode");
                            return;
                        }
                    } catch (MalformedURLException e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INVALID_URL;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INVALID_URL, -1));
                        }
                        Logger.logInfo(TAG, tag + "Uploader end，不合法的URL字符串->" + urlString);
                        return;
                    } catch (IOException e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_UNREACHABLE;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_UNREACHABLE, -1));
                        }
                        Logger.logInfoWithThrowable(TAG, tag + "Uploader end，url connect: 连接服务器失败-->" + e.getMessage(), e);
                        return;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                try {
                    channel = SocketChannel.open();
                    // Non-blocking connect lets the loop below poll for completion and give up on
                    // running or the timeout instead of blocking inside connect.
                    channel.configureBlocking(false);
                    // A URL with no port uses 80 whatever its scheme.
                    int port = url.getPort() == -1 ? 80 : url.getPort();
                    channel.connect(new InetSocketAddress(url.getHost(), port));
                    long startTickL = System.currentTimeMillis();
                    // Polls every 500 ms, so about six checks within the 3000 ms timeout before
                    // the IOException. If running turns false first, the loop exits unconnected
                    // and the transfer loop below breaks at once.
                    while (running) {
                        if (channel.finishConnect()) {
                            channel.write(ByteBuffer.wrap(buildPostRequest(url)));
                            // Switching to blocking mode after the head makes later writes wait
                            // for buffer space instead of returning 0.
                            channel.configureBlocking(true);
                            Logger.logVerbose(TAG, "socket channel 连接服务器成功！");
                            break;
                        } else if (!isTimedOut(startTickL, CONNECT_TIMEOUT_MS)) {
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                // An interrupt while waiting to connect stops the whole test; the
                                // return still passes through the finally, counting down
                                // finishedLatch.
                                resultCode = SpeedCodes.CODE_STOPPED;
                                running = false;
                                Logger.logObject(TAG, "Uploader end，socket connect 被终止");
                                return;
                            }
                        } else {
                            throw new IOException("Socket channel connect server timeout！");
                        }
                    }
                } catch (IOException e) {
                    finishedCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_UNREACHABLE;
                        reports.add(new SpeedReport(urlString, SpeedCodes.CODE_UNREACHABLE, -1));
                    }
                    Logger.logInfo(TAG, tag + "Uploader end，连接服务器失败, socket channel链接超时");
                    return;
                }
                // Only the first countDown matters since the latch starts at 1; later calls have
                // no effect.
                connectedLatch.countDown();

                while (true) {
                    if (!running) {
                        Logger.logObject(TAG, "$tag Uploader end");
                        break;
                    }
                    try {
                        // A write of 0 or fewer bytes ends this worker as CODE_INTERRUPTED.
                        int written = channel.write(buffer);
                        if (written <= 0) {
                            finishedCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_INTERRUPTED;
                                reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INTERRUPTED, -1));
                            }
                            Logger.logInfo(TAG, "$tag Uploader end! 写入channel结束。");
                            Logger.logObject(TAG, "$tag Uploader end");
                            return;
                        }
                        // clear() sets position back to 0 so the next write sends the whole 64 KiB
                        // again.
                        buffer.clear();
                        // Counts are scaled by 1.051 and truncated: 65536 written bytes add 68878.
                        byteCount.addAndGet((long) (written * 1.051));
                    } catch (ClosedByInterruptException e) {
                        Logger.logObject(TAG, "$tag 被停止了，Uploader end");
                        resultCode = 3;
                        break;
                    } catch (Exception e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INTERRUPTED;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INTERRUPTED, -1));
                        }
                        Logger.logInfoWithThrowable(TAG, "$tag Uploader end，write channel", e);
                        break;
                    }
                }
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        Logger.logInfo(TAG, tag + " close channel-->" + e.getMessage());
                    }
                }
                finishedLatch.countDown();
            }
        }
    }

    /**
     * Download counterpart of UploadThread: same URL check, optional probe, socket connect and
     * failure bookkeeping, then reads the response until stopped.
     */
    private class DownloadThread extends Thread {

        private int counter;
        private String tag = "Downloader ";
        private String urlString;
        private Boolean useSocket;

        public DownloadThread(String tag, String urlString, Boolean useSocket) {
            this.tag = tag;
            this.urlString = urlString;
            this.useSocket = useSocket;
        }

        @Override
        public void run() {
            Logger.logObject(TAG, "$tag DownLoader start :${this.url}");
            SocketChannel channel = null;
            try {
                URL url;
                try {
                    url = new URL(urlString);
                } catch (MalformedURLException e) {
                    finishedCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_INVALID_URL;
                        reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INVALID_URL, -1));
                    }
                    Logger.logInfo(TAG, tag + "DownLoader end，不合法的URL字符串->" + urlString);
                    return;
                }
                // Same probe as the upload path but with GET, again followed by the raw socket
                // transfer.
                if (!useSocket) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("GET");
                        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                        connection.setReadTimeout(READ_TIMEOUT_MS);
                        connection.setRequestProperty("Connection", "Close");
                        connection.connect();
                        int code = connection.getResponseCode();
                        if (code != HttpURLConnection.HTTP_OK) {
                            finishedCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_SERVER_STATUS;
                                reports.add(new SpeedReport(urlString, SpeedCodes.CODE_SERVER_STATUS, code));
                            }
                            Logger.logInfo(TAG, tag + "DownLoader end，服务器状态异常-->$responseCode");
                            return;
                        }
                    } catch (MalformedURLException e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INVALID_URL;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INVALID_URL, -1));
                        }
                        Logger.logInfo(TAG, tag + "Downloader end，不合法的URL字符串->" + urlString);
                        return;
                    } catch (IOException e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_UNREACHABLE;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_UNREACHABLE, -1));
                        }
                        Logger.logInfo(TAG, tag + "DownLoader end，url connect: 连接服务器失败-->" + e.getMessage());
                        return;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                try {
                    channel = SocketChannel.open();
                    channel.configureBlocking(false);
                    int port = url.getPort() == -1 ? 80 : url.getPort();
                    channel.connect(new InetSocketAddress(url.getHost(), port));
                    long startTickL = System.currentTimeMillis();
                    while (running) {
                        if (channel.finishConnect()) {
                            // Sends the GET head once connected; everything read afterwards,
                            // response headers included, is counted.
                            channel.write(ByteBuffer.wrap(buildGetRequest(url)));
                            channel.configureBlocking(true);
                            Logger.logVerbose(TAG, "socket channel 连接服务器成功！");
                            break;
                        } else if (!isTimedOut(startTickL, CONNECT_TIMEOUT_MS)) {
                            try {
                                sleep(500);
                            } catch (InterruptedException e) {
                                resultCode = SpeedCodes.CODE_STOPPED;
                                running = false;
                                Logger.logObject(TAG, "DownLoader end，socket connect 被终止");
                                return;
                            }
                        } else {
                            throw new IOException("Socket channel connect server timeout！");
                        }
                    }
                } catch (IOException e) {
                    finishedCount.addAndGet(1);
                    synchronized (TAG) {
                        resultCode = SpeedCodes.CODE_UNREACHABLE;
                        reports.add(new SpeedReport(urlString, SpeedCodes.CODE_UNREACHABLE, -1));
                    }
                    Logger.logInfo(TAG, tag + "DownLoader end，连接服务器失败, socket channel链接超时");
                    return;
                }
                connectedLatch.countDown();
                // One 64 KiB buffer reused for every read; the data is dropped after counting.
                ByteBuffer channelBuff = ByteBuffer.allocate(64 * 1024);
                while (true) {
                    if (!running) {
                        Logger.logObject(TAG, "$tag DownLoader end");
                        break;
                    }
                    try {
                        int read = channel.read(channelBuff);
                        // End of stream (-1) or an empty read ends the worker as CODE_INTERRUPTED,
                        // for example when the server's file runs out before the test ends.
                        if (read <= 0) {
                            finishedCount.addAndGet(1);
                            synchronized (TAG) {
                                resultCode = SpeedCodes.CODE_INTERRUPTED;
                                reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INTERRUPTED, -1));
                            }
                            Logger.logInfo(TAG, "$tag Download end! 读取channel结束，可能是服务端的文件过小。");
                            Logger.logObject(TAG, "$tag DownLoader end");
                            return;
                        }
                        // Same 1.051 scaling as uploads: a 1000-byte read adds 1051.
                        byteCount.addAndGet((long) (read * 1.051));
                        channelBuff.clear();
                    } catch (ClosedByInterruptException e) {
                        Logger.logObject(TAG, "$tag 被停止了，DownLoader end");
                        resultCode = 2;
                        break;
                    } catch (Exception e) {
                        finishedCount.addAndGet(1);
                        synchronized (TAG) {
                            resultCode = SpeedCodes.CODE_INTERRUPTED;
                            reports.add(new SpeedReport(urlString, SpeedCodes.CODE_INTERRUPTED, -1));
                        }
                        Logger.logInfoWithThrowable(TAG, "$tag DownLoader end，read channel", e);
                        break;
                    }
                }
            } finally {
                if (channel != null) {
                    try {
                        channel.close();
                    } catch (Exception e) {
                        Logger.logInfo(TAG, tag + " close channel-->" + e.getMessage());
                    }
                }
                // Reached on every exit path, early returns included, so each started worker
                // releases exactly one count.
                finishedLatch.countDown();
            }
        }
    }


    /**
     * Runs the checker on a fresh thread outside EXECUTOR so it is never rejected or queued behind
     * workers; the FutureTask is kept so stopTest can interrupt it.
     */
    private void startChecker(TestParams param, NetCallback notifier) {
        CheckerThread command = new CheckerThread(param, notifier);
        FutureTask<Void> task = new FutureTask<>(command, null);
        checkerFuture = task;
        new Thread(task).start();
    }

    /**
     * Clears the previous test's counters, flag, futures and reports; testType must already be set
     * because it chooses the default finished code.
     */
    private void resetState() {
        result.reset();
        running = true;
        byteCount.set(0);
        finishedCount.set(0);
        // 2: download finished, 3: upload finished
        resultCode = testType == DOWNLOAD_TYPE ? 2 : 3;
        workers.clear();
        reports.clear();
    }

    /**
     * Works in two passes: first pulls still-queued tasks out of the pool, then interrupts the
     * ones already running. The cast to Runnable works because EXECUTOR.submit returns the
     * FutureTask it queued.
     */
    private void cancelWorkers() {
        for (Future worker : workers) {
            // A worker still queued never runs once removed, so its finishedLatch count is released here.
            if (EXECUTOR.remove((Runnable) worker)) {
                finishedLatch.countDown();
            }
        }
        // cancel(true) interrupts a running worker, so its blocking channel call throws
        // ClosedByInterruptException.
        for (Future worker : workers) {
            if (!worker.isDone() && !worker.isCancelled()) {
                Logger.logObject(TAG, "终止结果: " + worker.cancel(true));
            }
        }
        workers.clear();
    }

    /**
     * Order matters: testType before resetState, latches before any worker is submitted since
     * workers and submitWorker count them down, and the checker last.
     */
    protected void startDownload(TestParams param, NetCallback notifier) {
        testType = DOWNLOAD_TYPE;
        resetState();
        ignoreSeconds = param.ignore_time;
        connectedLatch = new CountDownLatch(1);
        finishedLatch = new CountDownLatch(param.threads);
        Logger.logVerbose(TAG, "download: 开始下载,param-->$param");
        // A zero thread count, a non-positive pingCount or an empty URL list reports
        // CODE_INVALID_URL with null reports on the caller's thread, and no checker starts.
        if (param.threads <= 0
                || param.pingCount <= 0
                || param.url.isEmpty()) {
            Logger.logInfo(TAG, "httpDownload: 参数错误$param");
            notifyCallback(notifier, SpeedCodes.CODE_INVALID_URL, "配置参数错误", null);
            return;
        }
        for (int i = 0; i < param.threads; i++) {
            // URLs are handed out round-robin: 5 threads over 2 URLs use indexes 0, 1, 0, 1, 0.
            String url = param.url.get(i % param.url.size());
            DownloadThread worker = new DownloadThread("Thread-$i", url, param.isUseSocket);
            submitWorker(worker);
        }
        startChecker(param, notifier);
    }

    /**
     * Mirror of startDownload with UploadThread workers and the upload type, so the finished code
     * defaults to 3.
     */
    protected void startUpload(TestParams param, NetCallback notifier) {
        testType = UPLOAD_TYPE;
        resetState();
        ignoreSeconds = param.ignore_time;
        connectedLatch = new CountDownLatch(1);
        finishedLatch = new CountDownLatch(param.threads);
        Logger.logVerbose(TAG, "upload: 开始上传,param-->$param");
        if (param.threads <= 0
                || param.pingCount <= 0
                || param.url.isEmpty()) {
            Logger.logInfo(TAG, "httpUpload: 参数错误$param");
            notifyCallback(notifier, SpeedCodes.CODE_INVALID_URL, "配置参数错误", null);
            return;
        }
        for (int i = 0; i < param.threads; i++) {
            String url = param.url.get(i % param.url.size());
            UploadThread worker = new UploadThread("Thread-$i", url, param.isUseSocket);
            submitWorker(worker);
        }
        startChecker(param, notifier);
    }

    @SuppressLint("StaticFieldLeak")
    protected void stopTest() {
        cancelWorkers();
        if (checkerFuture != null && !checkerFuture.isDone() && !checkerFuture.isCancelled()) {
            Logger.logObject("BaseSpeed", "Checker 终止结果: " + checkerFuture.cancel(true));
        }
        Logger.logVerbose("BaseSpeed", "触发了停止测试");
    }


}
