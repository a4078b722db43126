/*
 * Runs a two-phase network speed test and reports each step to a ProgressListener. The download
 * phase runs first and the upload phase after it. parseConfig reads URLs, thread count and
 * duration from JSON, builds one TestConfig per phase and starts the download. The shared
 * stepHandler callback maps each status code onto the shared TestResult and last SpeedResult
 * sample. It starts the upload when status 2 arrives. The build methods turn average and peak
 * speeds into Mbps text. parseConfig must run before any callback, because the callback relies on
 * the listener and upload config it stores.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import app.logger.Logger;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestConfig;
import com.ralvivan.speedtest.util.NetTool;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestController extends BaseSpeedTest implements SpeedController {

    private static String TAG = "Factory";
    public String resultText = "";
    private TestConfig downloadWorker;
    private TestConfig uploadWorker;
    private JSONObject config;
    /**
     * Set by reset() and consumed by the next callback, which clears it and reports 168 whatever
     * status actually arrived.
     */
    private boolean stopRequested = false;
    /**
     * Serves both phases, so one switch decides what each status does to the shared result.
     * Statuses with no case still reach the listener unchanged.
     */
    NetCallback stepHandler = (status, dataSpeed, speedResult, deviationNodes) -> {
        int what = status;
        if (stopRequested) {
            stopRequested = false;
            what = 168;
        }

        switch (what) {
            case 0:
                this.result.downloadDetail = buildDetail(speedResult);
                this.result.currentSpeed = String.format(Locale.ENGLISH,"%.2f", NetTool.convertSpeedF("Mbps", speedResult.currentSpeed, 1024));
                this.result.uploadDetail = "";
                this.sample = speedResult;
                break;
            case 1: // test is doing... let's get current speed
                Logger.logObject(TAG, "上行测试中....");
                this.sample = speedResult;

                String upspeed = String.format(Locale.ENGLISH,"%.2f", NetTool.convertSpeedF("Mbps", speedResult.currentSpeed, 1024));
                this.result.downloadDetail = resultText;
                this.result.currentSpeed = upspeed;
                this.result.uploadDetail = buildSummary(this.sample);
                break;
            case 2:
                Logger.logObject(TAG, "下行测试完成，开始上行测试");
                // Built from the sample kept by earlier progress calls rather than from
                // speedResult. It is cached in resultText so that upload progress and final
                // reports keep showing the download figures.
                resultText = buildDetail(this.sample);
                // The upload is started only here, so an upload never begins unless the download
                // reports status 2.
                startUpload(uploadWorker);
                break;

            case 3:
                // reported to the listener as status 10
                what = 10;
            // Case 3 falls through into this branch after rewriting what, so the listener sees 10
            // for both codes.
            case 10:
                this.result.downloadDetail = resultText;
                this.result.uploadDetail = buildSummary(speedResult);
                this.result.errorMessage = "";
                break;

            case 168:
                this.result.message = context.getString(R.string.key_speedtest_initiative_stop);
                this.result.errorMessage = "";
                break;

            case 227:
            case 228:

                this.result.message = context.getString(R.string.key_net_break);
                this.result.errorMessage = this.result.message;
                break;

            case 229:

                this.result.message = context.getString(R.string.key_speedtest_url_err);
                this.result.errorMessage = this.result.message;
                break;
        }
        // Runs for every status, passing the same mutable result object each time. listener is
        // null until parseConfig has run.
        this.listener.onProgress(what, this.result, this.sample);

    };
    private ProgressListener listener;
    private TestResult result = new TestResult();
    private SpeedResult sample = new SpeedResult();

    public SpeedTestController(Context context) {
        super(context);
    }

    @Override
    public String buildReportText(SpeedResult sample) {
        double sedQua = sample.upAvgSpeed;
        double sedMax = sample.upPeakSpeed;
        double recQua = sample.downAvgSpeed;
        double recMax = sample.downPeakSpeed;

        // Each of the four speeds is added on its own line only when it is nonzero. For example, a
        // sample with only download figures yields the header plus two download lines. An all-zero
        // sample yields just the header.
        String toBeParsedToastResult = context.getString(R.string.key_testover);
        if (sedQua != 0)
            toBeParsedToastResult = toBeParsedToastResult + "\r\n" + context.getString(R.string.key_upavg_speed) + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) sedQua, 1024), "Mbps");
        if (sedMax != 0)
            toBeParsedToastResult = toBeParsedToastResult + "\r\n" + context.getString(R.string.key_up_peak_speed) + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) sedMax, 1024), "Mbps");
        if (recQua != 0)
            toBeParsedToastResult = toBeParsedToastResult + "\r\n" + context.getString(R.string.key_downavg_speed) + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) recQua, 1024), "Mbps");
        if (recMax != 0)
            toBeParsedToastResult = toBeParsedToastResult + "\r\n" + context.getString(R.string.key_down_peak_speed) + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) recMax, 1024), "Mbps");

        return toBeParsedToastResult;
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that the callback fired afterwards is reported as the
        // stop status 168.
        stopRequested = true;
        stopTest();
    }

    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    @Override
    public void start(TestConfig task) {
        startTest(task, stepHandler);
    }

    @Override
    public void parseConfig(@androidx.annotation.Nullable JSONObject config, ProgressListener listener) {
        this.listener = listener;
        this.config = config;
        // These are the defaults kept when the JSON lacks a key. The block size is fixed at 5 for
        // download, while the upload config gets 0.
        int blocksize = 5;
        int threadnumber = 8;
        int testTime = 20;

        ArrayList<String> downUrlList = new ArrayList<String>();
        ArrayList<String> upUrlList = new ArrayList<String>();

        // The first JSONException skips the remaining reads. Values read before it are kept. For
        // example, if "upUrl" is missing, the download URL is set, upUrlList stays empty, and the
        // thread count and time stay 8 and 20.
        try {
            String url = this.config.getString("url");
            downUrlList.add(url);

            String upUrl = this.config.getString("upUrl");
            upUrlList.add(upUrl);

            threadnumber = Integer.parseInt(this.config.getString("threadnumber"));
            testTime = Integer.parseInt(this.config.getString("testtime"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both phases share the same thread count and test time. Only their URL lists and block
        // sizes differ.
        downloadWorker = new TestConfig(threadnumber, testTime, blocksize, downUrlList);
        uploadWorker = new TestConfig(threadnumber, testTime, 0, upUrlList);
        // Only the download starts here; the upload is chained from status 2 in stepHandler.
        start(downloadWorker);
    }

    @Override
    public String formatSpeed(String key) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    protected void reset2() {

    }

    @Override
    public String buildDetail(SpeedResult result) {
        String text = "";
        double max = result.downPeakSpeed;
        double avg = result.downAvgSpeed;

        // The average line comes first. The peak line opens with its own newline, so a zero
        // average with a nonzero peak gives text that starts with a newline. When both are zero
        // the result is an empty string.
        if (avg != 0) {
            text = text + "    ↓ " + context.getString(R.string.key_avg) + "\n" + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) avg, 1024), "Mbps");
        }
        if (max != (double) 0) {
            text = text + "\n         " + context.getString(R.string.key_max) + "\r\n" + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) max, 1024), "Mbps");
        }
        return text;
    }

    @Override
    public String buildSummary(SpeedResult result) {
        // Mirrors buildDetail but reads the upload fields and marks them with an up arrow. Status
        // 1 and the final statuses place it in uploadDetail.
        String text = "";
        double max = result.upPeakSpeed;
        double avg = result.upAvgSpeed;

        if (avg != 0) {
            text = text + "    ↑ " + context.getString(R.string.key_avg) + "\n" + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) avg, 1024), "Mbps");
        }
        if (max != (double) 0) {
            text = text + "\n         " + context.getString(R.string.key_max) + "\r\n" + String.format(Locale.ENGLISH,"%.2f %s", NetTool.convertSpeedF("Mbps", (float) max, 1024), "Mbps");
        }
        return text;
    }

    public void startUpload(TestConfig task) {
        // The upload reuses stepHandler, so its statuses pass through the same switch as the
        // download's.
        startUploadTest(task, stepHandler);
    }

}
