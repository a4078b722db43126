/*
 * Runs a download and/or upload speed test from a JSON config and turns the progress into display
 * text and a result report. parseConfig reads the URLs, thread counts and test time, then picks a
 * mode and starts the first phase through the base class. A single callback handles every status
 * report. In mode 2 it starts the upload once the download has finished. It fills the shared
 * TestResult and forwards it to the listener. After the test ends, upload() sends the average
 * download speed to the result URL on a background executor and reports whether that worked.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import app.logger.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestController2 extends BaseSpeedTest implements SpeedController {

    private static String TAG = "Factory";
    /**
     * In mode 2, holds the download detail text captured when the download finishes, so the upload
     * phase can keep showing the download figures.
     */
    public String downloadSummary = "";

    private TestParams downloadWorker;
    private TestParams uploadWorker;
    /**
     * 2 means download then upload, 0 download only, 1 upload only, -1 no URLs. parseConfig sets
     * it, and the text builders and callback branch on it.
     */
    public int testMode = 2;
    /**
     * Holds one %.1f placeholder, which upload() fills with the average download speed in Mbps.
     */
    public String resultUploadUrl = "";
    private JSONObject config;
    private ProgressListener listener;
    private TestResult result;
    private SpeedResult stats;
    /**
     * Set by reset() and cleared by the first callback that sees it, so only one report is turned
     * into a stop.
     */
    private boolean stopRequested = false;

    public SpeedTestController2(Context context) {
        super(context);
        result = new TestResult();
        stats = new SpeedResult();
    }

    @Override
    public String buildReportText(SpeedResult result) {
        double up = result.upAvgSpeed;
        double up1 = result.upMaxSpeed;
        double down = result.downAvgSpeed;
        double down1 = result.downMaxSpeed;
        String report = context.getString(R.string.key_testover);

        if (up != 0) {
            report += "\r\n" + context.getString(R.string.key_upavg_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) up, 1024));
        }

        if (up1 != 0) {
            report += "\r\n" + context.getString(R.string.key_up_peak_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) up1, 1024));
        }

        if (down != 0) {
            report += "\r\n" + context.getString(R.string.key_downavg_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) down, 1024));
        }

        if (down1 != 0) {
            report += "\r\n" + context.getString(R.string.key_down_peak_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) down1, 1024));
        }

        return report;
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that the next callback, whatever status it carries,
        // is treated as status 168 and shows the stop message.
        this.stopRequested = true;
        stopTest();
    }


    @Override
    public boolean isValidUrl(String url) {
        return false;
    }


    @Override
    public String formatSpeed(String url) {
        return null;
    }

    @Override
    public void start(TestParams workerConfig) {
        startDownload(workerConfig, callback);
    }

    @Override
    public void parseConfig(JSONObject config, ProgressListener listener) {
        this.listener = listener;
        result = new TestResult();
        testMode = 2;
        this.config = config;
        ArrayList<String> downUrl = new ArrayList<String>();
        ArrayList<String> upUrl = new ArrayList<String>();
        int threadCount = 8;
        int uploadThread = 8;
        int testTime = 20;
        try {
            String downUrl_ = this.config.getString("url");
            String upUrl_ = this.config.getString("upUrl");
            resultUploadUrl = this.config.getString("resultUploadUrl") + "?terminal_type=5&access_type=2&ssid=&signal_strength=&batch_id=456&dl=%.1f";
            /**
             * 处理下载地址
             */
            if (!downUrl_.equals("")) {
                // 用正则表达式解决
                String[] result = downUrl_.split("\\|");
                if (result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        // Example: "a|b" gives two download URLs,
                        // "a?terminal_type=5&batch_id=456&ckSize=5000" and the same for "b".
                        // Upload URLs are used without a query.
                        downUrl.add(result[i] + "?terminal_type=5&batch_id=456&ckSize=5000");
                    }
                }
            } else {
                testMode = 1;
            }

            /**
             * 处理上传下载混合 和 下载单独模式
             */
            if (!upUrl_.equals("")) {
                String[] result = upUrl_.split("\\|");
                if (result.length > 0) {
                    for (int i = 0; i < result.length; i++) {
                        upUrl.add(result[i]);
                    }
                }
            } else {
                // Both lists empty gives -1. Only download gives 0. Only upload keeps 1, which was
                // set above. Both present keeps 2.
                if (testMode == 1) {
                    //没有测试地址
                    testMode = -1;
                } else {
                    //只有下载
                    testMode = 0;
                }
            }
            String threadCount1 = this.config.getString("threadnumber");
            String threadCount2 = this.config.getString("threadNumberUp");
            if (NetTool.isNumeric(threadCount1)) {
                threadCount = Integer.parseInt(threadCount1);
            } else {
                threadCount = 8;
            }
            if (NetTool.isNumeric(threadCount2)) {
                uploadThread = Integer.parseInt(threadCount2);
            } else {
                // A non-numeric upload thread count falls back to SpeedTestConfig.defaultUploadThreadCount, not
                // to the 8 used for download.
                uploadThread = SpeedTestConfig.defaultUploadThreadCount;
            }
            // Unlike the thread counts, this value is not checked first. A non-numeric testtime
            // throws NumberFormatException, which the handler below catches, keeping the default.
            testTime = Integer.parseInt(this.config.getString("testtime"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Both workers are built in every mode. Only the switch below decides which one runs
        // first.
        downloadWorker = new TestParams(threadCount, testTime, 5, downUrl);
        uploadWorker = new TestParams(uploadThread, testTime, 0, upUrl, true);
        // Mode 2 starts only the download here, and the callback starts the upload on status 2.
        // Mode -1 matches no case, so nothing starts and the listener is never called.
        switch (testMode) {
            // 2: 下载后上传
            // 0: 只有下载
            // 1: 只有上传
            // -1: 没有测试地址，不测试
            case 2:
            case 0:
                start(downloadWorker);
                break;
            case 1:
                startUpload(uploadWorker);
                break;
        }
    }

    protected void onFinish() {

    }

    public void startUpload(TestParams config) {
        startUpload(config, callback);
    }

    @Override
    public String buildDetail(SpeedResult result) {
        double down = result.downMaxSpeed;
        double downloadAvg = result.downAvgSpeed;
        double upload = result.upAvgSpeed;
        String details = "";
        switch (testMode) {
            case 2:
                if (downloadAvg != 0)
                    details = "    ↓ " + context.getString(R.string.key_avg) +
                            "\n" + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) downloadAvg, 1024));
                if (down != 0) {
                    details += "\n         " + context.getString(R.string.key_max) +
                            "\r\n" + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) down, 1024));
                }
                break;
            case 0:
                if (downloadAvg == 0)
                    return details;
                details += "下行均值：" + "\r\n";
                details += String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) downloadAvg, 1024));
                break;
            case 1:
                if (upload == 0)
                    return details;
                details += "上行均值：" + "\r\n";
                details += String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upload, 1024));
                break;
        }
        return details;
    }

    @Override
    public String buildSummary(SpeedResult result) {
        double upload = result.upAvgSpeed;
        double upload1 = result.upMaxSpeed;
        double down1 = result.downMaxSpeed;
        String details = "";
        switch (testMode) {
            case 2:
                if (upload != 0)
                    details = "    ↑ " + context.getString(R.string.key_avg) + "\n"
                            + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upload, 1024));

                if (upload1 != 0) {
                    details += "\n         " + context.getString(R.string.key_max)
                            + "\r\n" + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upload1, 1024));
                }
                break;
            case 0:
                if (down1 == 0)
                    return details;
                details += "下行峰值：" + "\r\n";
                details += String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) down1, 1024));
                break;
            case 1:
                if (upload1 == 0)
                    return details;
                details += "上行峰值：" + "\r\n";
                details += String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upload1, 1024));
                break;
        }

        return details;
    }

    /**
     * Status 0 reports download progress and 1 upload progress, 2 means the download is done, and
     * 3 or 10 means the test is finished. The other codes set error messages. Every path ends by
     * passing the possibly rewritten status to the listener.
     */
    NetCallback callback = (int status, String msCode, SpeedResult result, List<com.ralvivan.speedtest.pdaself.result.SpeedReport> error) -> {
        //此处处理状态业务
        if (stopRequested) {
            // 主动停止，按中断状态处理
            stopRequested = false;
            // Rewriting the status locally means the stop message replaces whatever the worker
            // actually reported.
            status = 168;
        }
        switch (status) {
            case 0: {
                // 下行测试中
                stats = result;
                String tmp = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", result.currentSpeed, 1024));
                //赋值速率字符串
                this.result.downloadText = buildDetail(stats);
                this.result.speedText = tmp;
                // In mode 2 the summary shows upload figures, so it is left alone while the
                // download is running.
                if (testMode != 2) {
                    //赋值汇总信息
                    this.result.summary = buildSummary(stats);
                }
                break;
            }
            case 1: {
                Logger.logObject(TAG, "上行测试中....");
                stats = result;
                String tmp = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", result.currentSpeed, 1024));
                //赋值速率字符串
                this.result.downloadText = (testMode == 2) ? downloadSummary : buildDetail(stats);

                this.result.speedText = tmp;
                //赋值汇总信息
                this.result.summary = buildSummary(stats);
                break;
            }
            case 2:
                Logger.logObject(TAG, "下行测试完成，开始上行测试");
                // Only mode 2 chains to the upload phase. Uses stats, the last progress snapshot,
                // rather than this report's result.
                if (testMode == 2) {
                    downloadSummary = buildDetail(stats);
                    startUpload(uploadWorker);
                } else {
                    //赋值速率字符串
                    this.result.downloadText = buildDetail(result);
                    //赋值汇总信息
                    this.result.summary = buildSummary(result);
                    this.result.detail = "";
                    this.result.speedText = "测速结束";
                    upload();
                    // The listener receives 10 rather than 2, so it sees the same finished status
                    // as the normal end path.
                    status = 10;
                }
                break;
            case 3:
                // Falls through to case 10 so that both end codes produce the same final texts and
                // the result upload.
                status = 10;
            case 10:
                this.result.downloadText = (testMode == 2) ? downloadSummary : buildDetail(result);
                this.result.summary = buildSummary(result);
                this.result.speedText = "测速结束";
                this.result.detail = "";
                upload();
                break;
            case 168:
                this.result.message = context.getString(R.string.key_speedtest_initiative_stop);
                this.result.detail = "";
                break;
            case 227:
            case 228:
                this.result.message = context.getString(R.string.key_net_break);
                this.result.detail = this.result.message;
                break;
            case 229:
                this.result.message = context.getString(R.string.key_speedtest_url_err);
                this.result.detail = this.result.message;
                break;
            case 230:
                this.result.message = "服务器错误";
                this.result.detail = "服务器错误";
                break;
            default:
                this.result.message = "错误码：" + status;
                this.result.detail = this.result.message;
                break;
        }
        // Also runs for errors, with stats still holding the last progress snapshot.
        listener.onProgress(status, this.result, stats);
    };

    /**
     * Runs on SpeedTestApplication.executor, so the listener calls made here come from that thread
     * rather than from the callback's thread.
     */
    public void upload() {
        SpeedTestApplication.executor.execute(() -> {
            // Example: a downAvgSpeed that converts to 12.34 Mbps fills the placeholder as 12.3.
            String uploadurl = String.format(Locale.ENGLISH, resultUploadUrl, NetTool.convertSpeedF("Mbps", stats.downAvgSpeed, 1024));
            Logger.logObject(TAG, uploadurl);
            try {
                String s = SpeedTestApplication.pdaSelfManager.request(uploadurl, null, null);
                Logger.logObject(TAG, "response = " + s);
                // Only an empty response counts as success and is reported as 161. Any other text,
                // or an IOException, is reported as 226 with the failure message.
                if ("".equals(s)) {
                    result.message = "上传成功";
                    listener.onProgress(161, result, null);
                } else {
                    result.detail = "平台交互异常";
                    result.message = "平台交互失败，上传失败";
                    listener.onProgress(226, result, null);
                }
            } catch (IOException e2) {
                result.detail = "平台交互异常";
                result.message = "平台交互失败，上传失败";
                listener.onProgress(226, result, null);
                e2.printStackTrace();
                return;
            }
        });

    }

}
