/*
 * Measures download throughput over parallel raw HTTP connections. startTest starts one
 * DownloadThread per requested connection and one CheckerThread. Each download sends a GET over a
 * SocketChannel and adds the bytes it receives to a shared counter, which the checker samples once
 * a second. The checker waits for the first connection, then posts a running SpeedResult to the
 * callback on the main thread until the duration passes or running is cleared. Failing downloads
 * set endCode, which the checker finally passes to callPrompt for the closing callback.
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

public abstract class SpeedTestTask {

    private final int TYPE_DOWNLOAD = 0;
    private final int TYPE_UPLOAD = 1;
    private final int TYPE_DONE = 2;
    private final int TYPE_STOP = 3;
    private final static String TAG = "Speed";
    protected final Context context;
    private final int errorCode = 99;
    private int state = 0;
    /**
     * End code that callPrompt receives when the checker stops; each run resets it to TYPE_DONE,
     * and whichever download fails last overwrites it.
     */
    private volatile int endCode = TYPE_DONE;
    private int threadCount = 8;
    /**
     * Download threads in connection order, with the checker last; stopThreads interrupts and
     * empties it.
     */
    private List<Thread> threads = new ArrayList<>();
    /**
     * Bytes read by all download threads combined; the checker diffs it once a second.
     */
    private volatile AtomicLong totalBytes = new AtomicLong(0);
    /**
     * Download threads still running; the last one to end clears running.
     */
    private final AtomicInteger liveThreads = new AtomicInteger(0);
    private int sampleCount = 0;
    private int sampleIndex = 0;
    private int sampleLimit = 1200;
    private int sampleThreshold = 70;
    private AtomicLong startBytes = new AtomicLong(0);
    private AtomicLong minSpeed = new AtomicLong(Long.MAX_VALUE);
    private AtomicLong maxSpeed = new AtomicLong(Long.MIN_VALUE);
    private int phase = 0;
    private final ArrayList<SpeedReport> reports = new ArrayList<>();
    private SpeedResult result = new SpeedResult();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Count of one: released by the first download thread that connects, times out or leaves its
     * try block, which lets the checker start sampling.
     */
    private CountDownLatch connectedLatch;
    /**
     * Static, so it is one flag for every instance; clearing it ends each download read loop and
     * the checker loop.
     */
    private static volatile boolean running = true;
    private static final int TIMEOUT_MS = 3000;
    private static final int MAX_DURATION_SEC = 5;
    private static final int BUFFER_SIZE = 64 * 1024;
    protected SpeedTestTask(Context context) {
        
        this.context = context;
    }

    /**
     * Interrupting a thread blocked in a channel read closes the channel, so downloads end through
     * ClosedByInterruptException.
     */
    protected void cancel() {
        stopThreads();
    }

    
    /**
     * Maps a phase or end code to a fixed message and calls the listener on the current thread;
     * prompt appears only in the log.
     */
    private void callPrompt(NetCallback listener, int type, String prompt, final List<SpeedReport> reports) {
        String msg;
        switch (type) {
            case TYPE_DOWNLOAD: {
                msg = "下载测试中……";
                break;
            }
            case TYPE_DONE: {
                msg = "下载完成";
                break;
            }
            case TYPE_UPLOAD: {
                msg = "上传测试中……";
                break;
            }
            case TYPE_STOP: {
                msg = "上传完成";
                break;
            }
            case SpeedCodes.CODE_STOPPED: {
                msg = "停止测试";
                break;
            }
            case SpeedCodes.CODE_INTERRUPTED: {
                msg = "测试过程中网络中断";
                break;
            }
            case SpeedCodes.CODE_INVALID_URL: {
                msg = "不合法的URL";
                break;
            }
            case SpeedCodes.CODE_UNREACHABLE: {
                msg = "测速服务器不可达";
                break;
            }
            case SpeedCodes.CODE_SERVER_STATUS: {
                msg = "服务器状态字异常";
                break;
            }
            // Unknown codes show in hex, e.g. 0xe1 gives 0xE1 in the message.
            default: {
                msg = "不认识的终止状态0x" + Integer.toHexString(type).toUpperCase(Locale.ENGLISH);
            }
        }

        Logger.logVerbose(TAG, String.format(Locale.ENGLISH, "callPrompt: msg->%s, type->%d, reports->%s", prompt, type, reports));
        listener.onResult(type, msg, result, reports);

    }
    public void onResume() {
    }
    public void reset() {
    }
    // 清除数据
    private void resetStats() {
        startBytes.set(0);
        maxSpeed.set(Integer.MIN_VALUE);
        minSpeed.set(Integer.MAX_VALUE);
        phase = SpeedCodes.CODE_ZERO;
    }

    private byte[] buildRequest(URL url) {
        return new StringBuilder()
                .append(String.format("GET %s HTTP/1.1\r\n", url.getFile()))
                .append("Accept: */*\r\n")
                .append(url.getPort() == -1 ? String.format(Locale.ENGLISH, "Host: %s\r\n", url.getHost()) :
                        String.format(Locale.ENGLISH, "Host: %s:%d\r\n", url.getHost(), url.getPort()))
                .append("Connection: Keep-Alive\r\n")
                .append("\r\n").toString().getBytes();
    }
    protected void startTest(TestParams params, NetCallback callback) {
        connectedLatch = new CountDownLatch(SpeedCodes.CODE_ZERO + 1);

        state = SpeedCodes.CODE_ZERO;
        endCode = TYPE_DONE;
        // Needed because a previous run or a cancel left the static flag false.
        running = true;
        totalBytes.set(SpeedCodes.CODE_ZERO);
        threads.clear();

        threadCount = params.threadCount;

        resetStats();
        // Assigns URLs round-robin: with 3 URLs and 8 threads, threads 0, 3 and 6 use the first
        // URL.
        for (int i = TYPE_DOWNLOAD; i < threadCount; i++) {
            List<String> list = params.urls;
            String url = list.get(i % list.size());

            threads.add(new DownloadThread("Thread-" + i, url));
        }
        // Set before any thread starts, so a download that fails at once cannot decrement from
        // zero and miss the count reaching zero.
        liveThreads.set(threads.size());

        threads.add(new CheckerThread(params, callback));

        for (Thread thread : threads) {
            thread.start();
        }


    }


    private class DownloadThread extends Thread {
        private final String url;
        private final String tag;

        private DownloadThread(String name, String url) {
            this.url = url;
            this.tag = name + " ";

        }

        @Override
        public void run() {
            URL host;
            try {
                host = new URL(url);
            } catch (MalformedURLException e) {
                
                // Returns before the try block, so liveThreads and the latch are not counted down;
                // clearing running ends the other read loops and the checker loop.
                state = TYPE_DONE;
              
                running = false;
                return;
            }

            try (SocketChannel channel = SocketChannel.open()) {

                // Non-blocking so the connect below can be polled against its own 5000 ms limit.
                channel.configureBlocking(false);
                int port = host.getPort();
                // 如果没有指定端口，使用默认的 HTTP 端口 80
                if (port == -1) {
                    port = 80;
                }


                channel.connect(new InetSocketAddress(host.getHost(), port));
                long startTime = System.currentTimeMillis();

                // 等待连接完成，设置超时时间
                while (!channel.finishConnect()) {
                    // 检查是否连接超时
                    if ((System.currentTimeMillis() - startTime) > 5000L) {
                        connectedLatch.countDown();
                        state = TYPE_UPLOAD;
                        endCode = SpeedCodes.CODE_UNREACHABLE;

                        // Returning inside try-with-resources still closes the channel and runs
                        // finally, so this thread is counted off there too.
                        return;
                    }
                }


                // 发送请求
                channel.write(ByteBuffer.wrap(buildRequest(host)));
                // 切换到阻塞模式读取响应
                channel.configureBlocking(true);
                // Counted down only after the request is sent, so the checker starts once a
                // download is under way.
                connectedLatch.countDown();

                ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
                while (running) {
                    int bytesRead = channel.read(buffer);
                    if (bytesRead <= 0) break;

                    // Counts each read scaled by 1.05 and truncated: a full 65536-byte read adds
                    // 68812.
                    totalBytes.addAndGet((int) (bytesRead * 1.05));
                    buffer.clear();
                }

                // 记录正常结束状态
                state = TYPE_DOWNLOAD;
            } catch (ClosedByInterruptException e) {
                // Reached when stopThreads or cancel interrupts this thread during a read; endCode
                // is left unchanged.
                state = TYPE_STOP;
            } catch (MalformedURLException | UnresolvedAddressException e) {
                state = TYPE_DONE;
                endCode = SpeedCodes.CODE_UNREACHABLE;
            } catch (Exception e) {
                state = errorCode;
                endCode = SpeedCodes.CODE_INTERRUPTED;

            } finally {
                // The last download thread to end, normally or by error, stops the checker; the
                // others keep reading.
                if (liveThreads.decrementAndGet() == 0) {
                    running = false;
                }

                connectedLatch.countDown();


            }


        
    }

    }

    
    private class CheckerThread extends Thread {
        @NonNull
        private final com.ralvivan.speedtest.pdaself.NetCallback listener;
        private final int durationSec;
        private final int threadTotal;

        private CheckerThread(@NonNull TestParams params, @NonNull com.ralvivan.speedtest.pdaself.NetCallback callback) {
            
            this.listener = callback;
            this.durationSec = params.duration;
            this.threadTotal = params.threadCount;
            
            setPriority(MAX_PRIORITY);
        }

        @Override
        public void run() {
            Logger.logObject(TAG, "start checker");
            try {
                // The boolean result is ignored: after TIMEOUT_MS the checker samples even if no
                // download has connected.
                connectedLatch.await(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                running = false;
                Logger.logInfo(TAG, "stop checker Checker await 终止");
                // Only an interrupt during this wait reports CODE_STOPPED; an interrupt during
                // sampling breaks the loop and reports endCode instead.
                callPrompt(listener, SpeedCodes.CODE_STOPPED, "测试被终止", reports);
    

                return;
            }
            long time = SpeedCodes.CODE_ZERO;
            

            // 循环检查下载是否结束或者超时
            while (running) {
                // Checked before each sample, so a duration of 5 yields six one-second samples
                // before stopping at time 6.
                if (time > durationSec) {
                    stopThreads();
                    Logger.logObject(TAG, "测试时长到达");
                    break;
                }
                long last = totalBytes.get();
                try {
                    Thread.sleep((1000));
                } catch (InterruptedException e) {
                    break;
                }
                time += 1;
                long current = totalBytes.get();
                long diff = current - last;
                // Average over the elapsed seconds, e.g. 3,000,000 bytes after 3 s gives 1,000,000
                // per second; diff is the last second's bytes.
                result.avgSpeed = (int) (current / time);
                result.currentSpeed = (int) diff;
                result.minSpeed = (int) Math.min(result.minSpeed, diff);
                result.maxSpeed = (int) Math.max(result.maxSpeed, diff);
                result.totalBytes = (int) current;
                result.type = SpeedCodes.CODE_ZERO;
                // Posts the shared result rather than a copy, so the main thread sees its values
                // as they are when the post runs.
                mainHandler.post(() -> listener.onResult(SpeedCodes.CODE_ZERO, "测速中", result, null));
                
            }
            running = false;
            // Runs on the checker thread, so this final callback is not posted to the main thread.
            callPrompt(listener, endCode, "测试完成", reports);
            Logger.logObject(TAG, "stop checker");
        }
    }

    /**
     * Called from the checker, this also interrupts the checker itself; clearing the list leaves a
     * second call nothing to interrupt.
     */
    private void stopThreads() {
        running = false;
        for (Thread thread : threads) {
            thread.interrupt();
        }
        threads.clear();
    }
}
