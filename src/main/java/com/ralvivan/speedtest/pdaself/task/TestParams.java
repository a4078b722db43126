package com.ralvivan.speedtest.pdaself.task;

import java.util.List;

/**
 * 测速参数：线程数、测试时长（秒）、预热时间（秒）、测速地址，以及是否跳过HTTP探测直接用socket
 */
public class TestParams {
    public int threadCount;
    public int durationSec;
    public int warmupSeconds;
    public List<String> urls;
    public boolean useSocket;

    public TestParams(int threadCount, int durationSec, int warmupSeconds, List<String> urls) {
        this(threadCount, durationSec, warmupSeconds, urls, false);
    }

    public TestParams(int threadCount, int durationSec, int warmupSeconds, List<String> urls, boolean useSocket) {
        this.threadCount = threadCount;
        this.durationSec = durationSec;
        this.warmupSeconds = warmupSeconds;
        this.urls = urls;
        this.useSocket = useSocket;
    }
}
