/*
 * Holds process-wide constants and mutable static settings for speed tests: result codes, the
 * current test state and last outcome, timing and sampling values, thread counts, and two shell
 * command strings.
 */
package com.ralvivan.speedtest.util;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class SpeedTestConfig {
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_16 = 16;
    public static final int RESULT_CODE_17 = 17;
    public static final int RESULT_CODE_171 = 171;
    public static final int RESULT_CODE_18 = 18;
    public static final int RESULT_CODE_327 = 327;
    public static final int RESULT_CODE_358 = 358;
    public static final int RESULT_CODE_375 = 375;

    /**
     * These mutable statics are shared by every user of this class, so a change made by one caller
     * is seen by all others.
     */
    public static boolean testRunning = false;
    /**
     * Holds -998 until some caller stores a result code.
     */
    public static int lastErrorCode = -998;
    public static String lastResult = "";
    public static String lastMessage = "";
    public static SpeedTestOpenApi.DeviceSpeedType deviceSpeedType;
    public static long startTimeMillis = 0;
    public static long timeoutMillis = 800;
    public static int pollIntervalSeconds = 3;
    public static int sampleCount = 20;
    public static String logSuffix = "_Log";
    public static int defaultUploadThreadCount = 3;
    public static int defaultThreadCount = 5;

    /**
     * Each script string ends with a newline, so it forms one complete shell command line.
     */
    public static String chmodScript = "chmod +x /bpi-data/senter/senterspeed/senterspeed.sh \n";
    public static String chownScript = "chown -R senter:senter /bpi-data/senter/ \n";

}
