/*
 * Runs a network speed test from a JSON config: parseConfig reads the download and upload URL
 * lists, thread counts and test time, then picks a mode and starts download, upload or download
 * followed by upload through BaseSpeedTest. The engine reports each state code to stateHandler,
 * which fills the shared TestResult text fields and passes them to the ProgressListener. In the
 * combined mode, the download-finished state saves the download text and starts the upload with
 * uploadConfig, so parseConfig must run first. reset marks a stop so that the next reported state
 * becomes code 168.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import com.ralvivan.speedtest.R;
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestTask4 extends BaseSpeedTest implements SpeedController {
    /**
     * Formatted download figures saved when the download ends in mode 2, so that upload-phase
     * updates keep showing them.
     */
    public String downloadText = "";
    /**
     * Mode set by parseConfig: 2 runs download then upload, 0 runs download only, 1 runs upload
     * only, and -1 means neither URL was given.
     */
    public int testMode = 2;
    private static String TAG = "Factory";
    private TestParams downloadConfig;
    private TestParams uploadConfig;
    private JSONObject params;
    private ProgressListener callback;
    /**
     * Set by reset and cleared by the next handler call, which turns only that one report into a
     * stop.
     */
    private boolean stopRequested = false;
    /**
     * Replaced on each parseConfig; the same object is handed to the listener on every state
     * report.
     */
    private TestResult progress = new TestResult();
    private SpeedResult speedResult = new SpeedResult();
    /**
     * The local speedType is what reaches the callback at the end, so cases that rewrite it to 10
     * change the code the listener sees.
     */
    NetCallback stateHandler = (speedType, info, speedresult, errlist) -> {
        // a pending stop request overrides the reported state
        if (stopRequested) {
            stopRequested = false;
            speedType = 168;
        }
        switch (speedType) {
            // Download in progress: caches the result and shows the current speed in Mbps with two
            // decimals, e.g. 12.3456 becomes "12.35"; in mode 2 the summary is left for the upload
            // phase.
            case 0:
                speedResult = speedresult;
                float speed1 = speedresult.currentSpeed;
                String upspeed = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", speed1, 1024));
                progress.downloadText = buildDetail(speedResult);
                progress.speedText = upspeed;
                if (testMode != 2) {
                    progress.summary = buildSummary(speedResult);
                }
                break;
            // Upload in progress; in mode 2 the saved download text stays visible while the
            // summary shows the upload figures.
            case 1:
                Logger.logObject(TAG, "上行测试中....");
                speedResult = speedresult;
                float speed = speedresult.currentSpeed;
                String acceptFrame = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", speed, 1024));
                if (testMode == 2) {
                    progress.downloadText = downloadText;
                } else {
                    progress.downloadText = buildDetail(speedResult);
                }
                progress.speedText = acceptFrame;
                progress.summary = buildSummary(speedResult);
                break;
            // Final state; it formats the result passed in rather than the cached one.
            case 10:
                if (testMode == 2) {
                    progress.downloadText = downloadText;
                } else {
                    progress.downloadText = buildDetail(speedresult);
                }
                progress.summary = buildSummary(speedresult);
                progress.detail = "";
                break;
            // Download finished: in mode 2 it saves the detail built from the cached result and
            // chains the upload, and code 2 is reported; other modes report it as final code 10.
            case 2:
                Logger.logObject(TAG, "下行测试完成，开始上行测试");
                if (testMode == 2) {
                    downloadText = buildDetail(speedResult);
                    runUpload(uploadConfig);
                } else {
                    progress.downloadText = buildDetail(speedresult);
                    progress.summary = buildSummary(speedresult);
                    progress.detail = "";
                    speedType = 10;
                }
                break;
            // Stop requested by reset; only the message changes, and the cached result is still
            // sent.
            case 168:
                progress.message = context.getString(R.string.key_speedtest_initiative_stop);
                progress.detail = "";
                break;
            // Upload finished; both modes report it as final code 10.
            case 3:
                if (testMode == 2) {
                    progress.downloadText = downloadText;
                    progress.summary = buildSummary(speedresult);
                    progress.detail = "";
                    speedType = 10;
                } else {
                    progress.downloadText = buildDetail(speedresult);
                    progress.summary = buildSummary(speedresult);
                    progress.detail = "";
                    speedType = 10;
                }
                break;
            // Codes 227 and 228 both show the network-break message, 229 a URL error and 230 a
            // server error; any other code shows its number.
            case 227:
                progress.message = context.getString(R.string.key_net_break);
                progress.detail = progress.message;
                break;
            case 229:
                progress.message = context.getString(R.string.key_speedtest_url_err);
                progress.detail = progress.message;
                break;
            case 228:
                progress.message = context.getString(R.string.key_net_break);
                progress.detail = progress.message;
                break;
            case 230:
                progress.message = "服务器错误";
                progress.detail = progress.message;
                break;
            default:
                progress.message = "错误码：" + speedType;
                progress.detail = progress.message;
                break;

        }
        // Every code, errors included, is forwarded with the cached speedResult, which only cases
        // 0 and 1 update.
        callback.onProgress(speedType, progress, speedResult);

    };

    public SpeedTestTask4(Context context) {
        super(context);
    }

    @Override
    public String buildDetail(SpeedResult speedresult) {
        String detail = "";
        double downavg = speedresult.downAvgSpeed;
        double downmax = speedresult.downMaxSpeed;
        double upavg = speedresult.upAvgSpeed;
        if (testMode == 2) {
            if (downavg != 0) {
                detail = "    ↓ " + context.getString(R.string.key_avg) + "\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) downavg, 1024));
            }
            if (downmax != 0) {
                detail = detail + "\n         " + context.getString(R.string.key_max) + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) downmax, 1024));
            }
        } else if (testMode == 0) {
            if (downavg != 0) {
                detail = detail + "下行均值：" + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) downavg, 1024));
            }
        } else if (testMode == 1) {
            if (upavg != 0) {
                detail = detail + "上行均值：" + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) upavg, 1024));
            }
        }
        return detail;
    }

    @Override
    public String buildSummary(SpeedResult speedresult) {
        String summary = "";
        double upavg = speedresult.upAvgSpeed;
        double upmax = speedresult.upMaxSpeed;
        double downmax = speedresult.downMaxSpeed;
        if (testMode == 2) {
            if (upavg != 0) {
                summary = "    ↑ " + context.getString(R.string.key_avg) + "\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) upavg, 1024));
            }
            if (upmax != 0) {
                summary = summary + "\n         " + context.getString(R.string.key_max) + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) upmax, 1024));
            }
        } else if (testMode == 0) {
            if (downmax != 0) {
                summary = summary + "下行峰值：" + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) downmax, 1024));
            }
        } else if (testMode == 1) {
            if (upmax != 0) {
                summary = summary + "上行峰值：" + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) upmax, 1024));
            }
        }
        return summary;
    }

    @Override
    public String formatSpeed(String speed) {
        return null;
    }

    @Override
    public String buildReportText(SpeedResult speedresult) {
        double upavg = speedresult.upAvgSpeed;
        double upmax = speedresult.upMaxSpeed;
        double downavg = speedresult.downAvgSpeed;
        double downmax = speedresult.downMaxSpeed;

        String text;
        text = context.getString(R.string.key_testover);
        if (upavg != 0)
            text = text + "\r\n" + context.getString(R.string.key_upavg_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upavg, 1024));
        if (upmax != 0)
            text = text + "\r\n" + context.getString(R.string.key_up_peak_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) upmax, 1024));
        if (downavg != 0)
            text = text + "\r\n" + context.getString(R.string.key_downavg_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) downavg, 1024));
        if (downmax != 0)
            text = text + "\r\n" + context.getString(R.string.key_down_peak_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) downmax, 1024));
        return text;
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that any state reported after the stop shows as code
        // 168.
        stopRequested = true;
        stopTest();
    }

    @Override
    public void start(TestParams config) {
        startDownload(config, stateHandler);
    }

    public void runUpload(TestParams config) {
        startUpload(config, stateHandler);
    }

    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    protected void onCleanup() {

    }

    @Override
    public void parseConfig(@androidx.annotation.Nullable JSONObject params, ProgressListener callback) {
        this.callback = callback;
        progress = new TestResult();
        this.params = params;
        testMode = 2;
        ArrayList<String> downurllist = new ArrayList<>();
        ArrayList<String> upurllist = new ArrayList<>();
        int downthreadnumber = 8;
        int upthreadnumber = 8;
        int testtime = 20;
        try {
            // getString throws JSONException for a missing key; the catch then skips the rest of
            // the parsing and the defaults built so far are kept.
            String url = this.params.getString("url");
            String upurl = this.params.getString("upUrl");
            if (!url.equals("")) {
                // The URL lists are separated by a pipe, e.g. "a|b" gives two URLs; String.split
                // drops trailing empty pieces, so "a|" gives one.
                String[] split = url.split("\\|");
                if (split.length > 0) {

                    for (int i = 0; i < split.length; i++) {
                        downurllist.add(split[i]);
                    }

                }
            } else {
                // An empty download URL means upload only; an empty upload URL below then turns
                // mode 1 into -1, or mode 2 into 0.
                testMode = 1;
            }
            if (!upurl.equals("")) {
                String[] uppslit = upurl.split("\\|");
                if (uppslit.length > 0) {
                    for (int i = 0; i < uppslit.length; i++) {
                        upurllist.add(uppslit[i]);
                    }
                }
            } else {
                // Example: url "a|b" with an empty upUrl leaves two download URLs and mode 0, so
                // only the download runs.
                if (testMode == 1) {
                    testMode = -1;
                } else {
                    testMode = 0;
                }

            }

            // A non-numeric download thread count falls back to 8.
            String dowthread = this.params.getString("threadnumber");
            String upthread = this.params.getString("threadNumberUp");
            if (NetTool.isNumeric(dowthread)) {
                downthreadnumber = Integer.parseInt(dowthread);
            } else {
                downthreadnumber = 8;
            }
            if (NetTool.isNumeric(upthread)) {
                upthreadnumber = Integer.parseInt(upthread);
            } else {
                // A non-numeric upload thread count falls back to SpeedTestConfig.defaultUploadThreadCount, not
                // to 8.
                upthreadnumber = SpeedTestConfig.defaultUploadThreadCount;
            }

            // A non-numeric test time throws NumberFormatException, which is caught, so the
            // default of 20 seconds stays while the values already parsed are kept.
            testtime = Integer.parseInt(this.params.getString("testtime"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        // Both configs are built even if parsing failed, using whatever lists and counts were
        // reached.
        downloadConfig = new TestParams(downthreadnumber, testtime, 5, downurllist);
        uploadConfig = new TestParams(upthreadnumber, testtime, 0, upurllist, true);
        // Mode -1 starts nothing, so the listener gets no report at all.
        if (testMode == 2 || testMode == 0) {
            start(downloadConfig);
        } else if (testMode == 1) {
            runUpload(uploadConfig);
        }
    }

    public void onFinish() {

    }
}
