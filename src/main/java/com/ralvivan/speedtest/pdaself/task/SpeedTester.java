/*
 * Measures download throughput by starting several downloader threads that each open a socket to a
 * test URL, send a hand-built HTTP GET and add every chunk they read to one shared atomic byte
 * total. A checker thread waits on a one-shot latch until a downloader connects or gives up, then
 * samples that total once per second and fills a shared SpeedResult that it posts to the listener
 * on the main looper. The static running flag is shared by every thread: stopAll, a bad URL, the
 * time limit or the last downloader ending clears it, and that ends both the read loops and the
 * sampling loop. start must run before any thread so the latch and counters are fresh.
 */
package com.ralvivan.speedtest.pdaself.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.logger.Logger;

import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedReport;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SpeedTester {

    private static final int DEFAULT_RETRY_COUNT = 5;
    private static final int AWAIT_TIMEOUT_MS = 3000;
    protected final Context context;
    private static volatile boolean running = true;
    private static final String LOG_TAG = "Speed";

    private final int TYPE_DOWNLOAD = 0;
    private final int TYPE_UPLOAD = 1;
    private final int TYPE_DONE = 2;
    private final int TYPE_UPLOAD_DONE = 3;
    private final int STATE_ERROR = 0x63;

    private int state = TYPE_DOWNLOAD;

    protected SpeedTester(Context context) {
        this.context = context;
    }

    public void onPrepare() {
    }

    /**
     * Resets the shared counters, builds one downloader per requested thread plus one checker, and
     * only then starts them all, so no thread sees the previous run's latch or totals.
     */
    protected void start(TestParams tp, NetCallback listener) {
        // 初始化
        startLatch = new CountDownLatch(1);
        state = TYPE_DOWNLOAD;
        running = true;
        downloadedBytes.set(0);
        threads.clear();

        threadCount = tp.threadCount;
        resetStats();
        // create the threads
        for (int x = 0; x < threadCount; x++) {
            List<String> hosts = tp.urls;
            // URLs are handed out round-robin, so with 3 URLs and 8 threads, threads 0, 3 and 6
            // use the first one; a positive thread count therefore needs a non-empty url list,
            // because the index is taken modulo its size.
            String url = hosts.get(x % hosts.size());
            threads.add(new DownloadThread("Thread-" + x, url));
        }
        // Counted before the checker is added, so only downloaders take part in the last-one-out
        // shutdown.
        liveThreads.set(threads.size());

        // The checker goes into the same list so that stopAll interrupts it along with the
        // downloaders.
        threads.add(new CheckerThread(tp, listener));

        // start threads
        for (Thread t : threads) {
            t.start();
        }
    }

    public void onFinish() {
    }

    protected void stop() {
        stopAll();
    }

    // 构建 HTTP 请求
    private byte[] buildHttpRequest(URL url) {
        String requestLine = String.format("GET %s HTTP/1.1\r\n", url.getFile());
        String acceptHeader = "Accept: */*\r\n";
        // The port goes into Host only when the URL names one; otherwise getPort is -1 and the
        // bare host is sent.
        String hostHeader = url.getPort() == -1 ? String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost()) :
                String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort());
        String connectionHeader = "Connection: Keep-Alive\r\n";
        String request = requestLine + acceptHeader + hostHeader + connectionHeader + "\r\n";
        return request.getBytes();
    }

    private CountDownLatch startLatch;

    private int threadCount = 8;
    private List<Thread> threads = new ArrayList<>();
    /**
     * A long total, so a fast link passing 2 GiB in one test does not wrap.
     */
    private volatile AtomicLong downloadedBytes = new AtomicLong(0);//记录下载字节数
    /**
     * Downloaders still running; the last one to end clears running.
     */
    private final AtomicInteger liveThreads = new AtomicInteger(0);
    private int lastBytes = 0;
    private int uploadedBytes = 0;

    private int packetSize = 1200;
    private int timeLimit = 70;

    private AtomicInteger totalBytes = new AtomicInteger(0);
    private AtomicInteger minSpeed = new AtomicInteger(Integer.MAX_VALUE);
    private AtomicInteger maxSpeed = new AtomicInteger(Integer.MIN_VALUE);
    private int sampleCount = 0;
    private final ArrayList<SpeedReport> reports = new ArrayList<>();
    private SpeedResult result = new SpeedResult();
    private static final int BUFFER_SIZE = 64 * 1024;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Maps a type code to a fixed prompt string and passes it, with the shared result, to the
     * listener on the calling thread, which here is the checker thread and not the main looper.
     */
    private void callPrompt(NetCallback listener, int type, String msg, List<SpeedReport> reports) {
        String prompt;
        switch (type) {
            case TYPE_DOWNLOAD:
                prompt = "下载测试中……";
                break;
            case TYPE_UPLOAD:
                prompt = "上传测试中……";
                break;
            case TYPE_DONE:
                prompt = "下载完成";
                break;
            case TYPE_UPLOAD_DONE:
                prompt = "上传完成";
                break;
            case 0xa8:
                prompt = "停止测试";
                break;
            case 0xe3:
                prompt = "测试过程中网络中断";
                break;
            case 0xe4:
                prompt = "测速服务器不可达";
                break;
            case 0xe5:
                prompt = "不合法的URL";
                break;
            case 0xe6:
                prompt = "服务器状态字异常";
                break;
            default:
                // Unknown codes still reach the listener; type 31, for example, gives a prompt
                // ending in "0x1F".
                prompt = "不认识的终止状态0x" + Integer.toHexString(type).toUpperCase(Locale.ENGLISH);
                break;
        }
        Logger.logDebug(LOG_TAG, String.format(Locale.ENGLISH, "callPrompt: msg->%s, type->%d, reports->%s", msg, type, reports));
        listener.onResult(type, prompt, result, reports);
    }

    private void resetStats() {
        totalBytes.set(0);
        maxSpeed.set(Integer.MIN_VALUE);
        minSpeed.set(Integer.MAX_VALUE);
        sampleCount = 0;
    }

    /**
     * Clearing the flag first ends the loops that test it, and the interrupts wake threads blocked
     * in sleep or in a socket read.
     */
    private void stopAll() {
        running = false;
        // 中断所有现有的线程
        for (Thread thread : threads) {
            thread.interrupt();
        }
        threads.clear();
    }

    // 下载线程
    private class DownloadThread extends Thread {
        private final String url;
        private final String threadTag;

        private DownloadThread(String threadTag, String url) {
            this.url = url;
            this.threadTag = threadTag + " ";
        }

        @Override
        public void run() {

            URL targetUrl;
            try {
                targetUrl = new URL(url);
            } catch (MalformedURLException e) {
                state = TYPE_DONE;
                running = false;
                return;
            }

            // try-with-resources closes the channel on every exit, including the connect timeout
            // and an interrupt.
            try (SocketChannel channel = SocketChannel.open()) {
                channel.configureBlocking(false);
                // 获取端口，如果未指定，默认使用 80 端口
                int port = targetUrl.getPort();
                // No default is taken from the scheme, so a URL without an explicit port always
                // connects to 80.
                if (port == -1) {
                    port = 80;
                }
                // 发起连接
                channel.connect(new InetSocketAddress(targetUrl.getHost(), port));
                // 通过一定的方式等待连接完整建立
                long timeStart = System.currentTimeMillis();
                // Spins on finishConnect without sleeping until the non-blocking connect completes
                // or five seconds pass.
                while (true) {
                    if (channel.finishConnect()) {
                        // 连接已完整建立，写入数据
                        ByteBuffer request = ByteBuffer.wrap(buildHttpRequest(targetUrl));
                        channel.write(request);
                        break;
                    }
                    if ((System.currentTimeMillis() - timeStart) > 5000) {
                        // Releasing the latch here lets the checker start even though this thread
                        // never connected.
                        startLatch.countDown();
                        state = TYPE_UPLOAD;
                        return;
                    }
                }
                // Reads from here on block, so the loop only wakes when data arrives, the peer
                // closes, or an interrupt closes the channel.
                channel.configureBlocking(true);
                // The first downloader to connect releases the checker, because the latch count is
                // one.
                startLatch.countDown();
                ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
                while (running) {
                    int bytesRead = channel.read(buffer);
                    // 如果读取的字节数为 -1，表示连接已关闭
                    if (bytesRead <= 0) {
                        break;
                    }
                    bytesRead *= 1.05;
                    // 处理已读取的数据
                    downloadedBytes.addAndGet(bytesRead);
                    // 重置缓冲区，以便下一次读取
                    buffer.clear();
                }
                state = TYPE_DOWNLOAD;

            } catch (MalformedURLException | UnresolvedAddressException e) {
                state = TYPE_DONE;
            } catch (ClosedByInterruptException e) {
                // stopAll interrupts a thread blocked in read, and the channel then closes with
                // this exception.
                state = TYPE_UPLOAD_DONE;
            } catch (Exception e) {
                state = STATE_ERROR;
            } finally {
                // The last downloader to end clears the shared flag, which ends the checker's loop.
                if (liveThreads.decrementAndGet() == 0) {
                    running = false;
                }
                // Counting down again here releases the checker when a downloader fails before
                // connecting, so it does not wait the full three seconds.
                startLatch.countDown();
            }
        }
    }

    // 线程检查-》测速线程
    private class CheckerThread extends Thread {
        @NonNull
        private final NetCallback listener;
        private final int maxTime;
        private final int maxThreads;

        private CheckerThread(@NonNull TestParams tp, @NonNull NetCallback listener) {
            this.listener = listener;
            this.maxTime = tp.durationSeconds;
            this.maxThreads = tp.threadCount;
            setPriority(Thread.MAX_PRIORITY);
        }

        // 线程检查线程
        @Override
        public void run() {
            Logger.logInfo(LOG_TAG, "start checker");
            int elapsedSeconds = 0;

            try {
                // The await result is ignored, so after three seconds the checker starts sampling
                // even if no downloader has connected.
                startLatch.await(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                running = false;
                Logger.logWarning(LOG_TAG, "stop checker Checker await 终止");
                callPrompt(listener, 0xa8, "测试被终止", reports);
                return;
            }

            while (running) {
                // The limit is checked before each one-second sample, so a duration of 10 gives 11
                // samples before stopAll runs: the stop check only triggers once elapsedSeconds
                // reaches 11.
                if (elapsedSeconds > maxTime) {
                    stopAll();
                    Logger.logInfo(LOG_TAG, "测试时长到达");
                    break;
                }
                // The total is read before and after the sleep, so diff is the bytes added during
                // that second.
                long snapshot = downloadedBytes.get();
                try {
                    //如果线程被中断了，跳出循环
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
                elapsedSeconds++;

                long downloadBytes2 = downloadedBytes.get();
                long diff = downloadBytes2 - snapshot;
                // Average since the start, e.g. 30,000,000 bytes after 3 seconds gives 10,000,000
                // bytes per second.
                result.average = (downloadBytes2 / elapsedSeconds);//平均结果值（单位：B）
                result.latest = (diff);//最新值（单位：B）
                result.min = (Math.min(result.min, diff));//最小值（单位：B）
                result.max = (Math.max(result.max, diff));//最大值（单位：B）
                result.total = (downloadBytes2);//总结果（单位：B）
                result.type = (TYPE_DOWNLOAD);
                // Per-second updates go through the main looper, while the final prompt below is
                // delivered straight from this thread.
                mainHandler.post(() -> {
                    listener.onResult(TYPE_DOWNLOAD, "测速中", result, null);
                });
            }
            // Clears the flag again in case the loop ended through an interrupt, so any downloader
            // still reading also stops.
            running = false;
            callPrompt(listener, TYPE_DONE, "测试完成", reports);
            Logger.logInfo(LOG_TAG, "stop checker");
        }
    }
}
