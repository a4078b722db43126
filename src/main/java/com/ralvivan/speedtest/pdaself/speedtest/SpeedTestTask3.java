/*
 * Runs a download speed test for an account against a server that a remote platform assigns, then
 * reports the outcome back to that platform. parseConfig is the entry point: it recreates the
 * shared status, result and report objects, reads the account and thread count, and calls
 * requestTestUrl. requestTestUrl fetches the server details on a background executor and then
 * calls start. start runs the download through the base class, turns each callback into text on
 * the shared status object and passes it to the listener. A completion code fills the report and
 * hands it to reportResult, which uploads it on the executor and sends its own listener event,
 * while reset sets a flag so the next callback is reported as a user stop.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.PdaDeviceTool;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import app.logger.Logger;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestTask3 extends BaseSpeedTest implements SpeedController {

    private static String LOG_TAG = "RegionSpeedTest";

    private ProgressListener listener;
    private TestResult status;
    private SpeedResult speedResult;
    private JSONObject config;
    private AccountInfo accountInfo;
    private ServerResponse serverInfo;
    /**
     * Default of 8 download threads, replaced by the config's threadnumber when parseConfig reads
     * it successfully.
     */
    private int threadCount = 8;
    /**
     * When true, both platform requests and the download go to fixed test addresses instead of
     * ones built from account and server data.
     */
    private boolean useMock = false;
    /**
     * Set by reset and consumed by the next startDownload callback, which clears it and treats
     * that callback as code 168.
     */
    private boolean stopRequested = false;

    /**
     * Filled in two steps: startTime when the server details arrive, the rest when the test
     * completes with code 10; buildReportText reads its percent, so it is only called after that.
     */
    private ReportInfo report;

    public SpeedTestTask3(Context context) {
        super(context);
    }


    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    @Override
    public String formatSpeed(String string) {
        return null;
    }

    /**
     * Builds max and average lines in Mbps from the raw speeds via NetTool.convertSpeedF with base
     * 1024. Both zero gives an empty string. A nonzero max with a zero average gives the max line
     * plus the average label and a dash. A zero max with a nonzero average gives only the average
     * part, starting with a line break.
     */
    @Override
    public String buildDetail(SpeedResult speedResult) {

        String retResult = "";
        double average = speedResult.downAvgSpeed;
        double maxSpeed = speedResult.downMaxSpeed;

        if (maxSpeed != 0) {
            retResult = context.getString(R.string.key_max_speed) + "\r\n";
            retResult += String.format(Locale.ENGLISH, "%.2f " + "Mbps",
                    NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024)
            );
        }

        if (average != 0) {
            retResult += "\r\n" + context.getString(R.string.key_avg_speed) + "\r\n";
            retResult += String.format(Locale.ENGLISH, "%.2f " + "Mbps",
                    NetTool.convertSpeedF("Mbps", (float) average, 1024)
            );
        } else if (!"".equals(retResult)) {
            retResult += "\r\n" + context.getString(R.string.key_avg_speed) + "\r\n -";
        }

        return retResult;

    }

    /**
     * Shows the contracted bandwidth text from the server response; it reads serverInfo, so it is
     * only meaningful after requestTestUrl has parsed a response.
     */
    @Override
    public String buildSummary(SpeedResult speedResult) {

        String retResult = "";
        String band = serverInfo.speed;
        if (!"".equals(band)) {
            retResult = context.getString(R.string.key_downLoadBand) + "\r\n ";
            retResult += band + "\r\n\r\n";
        }
        return retResult;
    }

    /**
     * Final text after completion: average, max, bandwidth and pass rate are each added on their
     * own line after the test-over label, only when nonzero or nonempty.
     */
    @Override
    public String buildReportText(SpeedResult speedResult) {

        double average = speedResult.downAvgSpeed;
        double maxSpeed = speedResult.downMaxSpeed;
        String band = serverInfo.speed;
        String percent = report.percent;
        String retResult = context.getString(R.string.key_testover);

        if (average != 0) {
            retResult += "\r\n" + context.getString(R.string.key_avg_speed);
            retResult += String.format(Locale.ENGLISH, "%.2f " + "Mbps",
                    NetTool.convertSpeedF("Mbps", (float) average, 1024)
            );
        }

        if (maxSpeed != 0) {
            retResult += "\r\n" + context.getString(R.string.key_max_speed);
            retResult += String.format(Locale.ENGLISH, "%.2f " + "Mbps",
                    NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024)
            );
        }

        if (!"".equals(band)) {
            retResult += "\r\n" + context.getString(R.string.key_band);
            retResult += band;
        }

        if (!"".equals(percent)) {
            // report.percent is already formatted to two decimals by start, so only the percent
            // sign is appended.
            retResult += "\r\n测速合格率：";
            retResult += percent + " %";
        }

        return retResult;
    }

    /**
     * 请求账号所分配的测速地址信息，并自动发起测速
     */
    protected void requestTestUrl() {

        // Runs on the shared executor because the platform request blocks; every outcome is
        // delivered through the listener rather than returned.
        SpeedTestApplication.executor.execute(() -> {

            // The account is sent as its JSON form, with the name key, appended to the query.
            String realurl = Endpoints.url("http://203.0.113.24:4401/testUrl?info=")
                    + JsonUtils.toJson(accountInfo);

            if (useMock) {
                realurl = "https://www.fastmock.site/mock/YOUR_FASTMOCK_PROJECT_ID/regionSpeedTest/testUrl";
            }

            Logger.logObject(LOG_TAG, realurl);

            String response;
            try {
                response = SpeedTestApplication.pdaSelfManager.request(realurl, null, null);
                Logger.logObject(LOG_TAG, "response = " + response);
            } catch (IOException e) {
                // A network failure reports code 225 with no speed result and ends without
                // starting a download.
                status.detail = "平台交互异常";
                status.message = "平台交互异常";
                listener.onProgress(225, status, null);
                e.printStackTrace();
                return;
            }

            // The checks are plain substring tests. A response containing download is parsed as
            // the server assignment and starts the test. Otherwise, one containing code yields an
            // error-code message, and anything else, including null or empty, is treated as no
            // test permission. Both failure paths report code 225.
            String failMsg = "";
            //解析获取到的结果信息，
            if (response != null && !"".equals(response) && response.contains("download")) {
                //开始测速
                //获取测速网络设备的基本信息
                serverInfo = JsonUtils.fromJson(response, ServerResponse.class);
                Date dt3 = new Date();
                SimpleDateFormat matter3 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                // Stamped before the download starts, as yyyyMMddHHmmss in the device's default
                // time zone.
                report.startTime = matter3.format(dt3);//时间格式转换
                List<String> urls = new ArrayList<>();
                String downloadUrl = "http://" + serverInfo.ip + ":" + serverInfo.port + "/" + serverInfo.download;
                if (useMock) {
                    downloadUrl = Endpoints.url("http://203.0.113.222:9000/speed/500000.data?size=512000000&client=speedtester");
                }
                Logger.logObject(LOG_TAG, "downloadUrl:" + downloadUrl);
                urls.add(downloadUrl);
                // Starts the download with the configured thread count and the single URL; start
                // then receives every progress and end callback.
                start(new TestParams(threadCount, 15, 5, urls));
            } else {
                if (response != null && !"".equals(response) && response.contains("code")) {
                    ServerResponse errInfo = JsonUtils.fromJson(response, ServerResponse.class);
                    // If parsing yields null, failMsg stays empty and an empty message is reported
                    // with 225.
                    if (errInfo != null) {
                        failMsg = "与测速平台交互失败，错误码：" + errInfo.code;
                    }
                } else {
                    failMsg = "该帐号无测速权限，平台未返回测速地址";
                }
                status.message = failMsg;
                status.detail = failMsg;
                listener.onProgress(225, status, null);
            }
        });
    }

    /**
     * Entry point for a run. Status, result and report are recreated so values from an earlier run
     * do not carry over. If account is missing, getString throws before threadnumber is read, so
     * threadCount keeps its current value and accountName stays null. The request is still sent in
     * that case.
     */
    @Override
    public void parseConfig(@Nullable JSONObject config, ProgressListener progressListener) {
        this.listener = progressListener;
        this.status = new TestResult();
        this.speedResult = new SpeedResult();
        this.report = new ReportInfo();

        this.config = config;
        accountInfo = new AccountInfo();
        try {
            accountInfo.accountName = this.config.getString("account");
            threadCount = this.config.getInt("threadnumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //请求测速地址
        requestTestUrl();
    }


    //开始测速，如果网络异常，直接跳出，不再有后续报告步骤
    @Override
    public void start(TestParams config) {

        // The callback can run many times: code 0 for progress, and a nonzero code when the
        // download ends or fails.
        startDownload(config, (respcode, message,
                   speedResult1, infoList) -> {

            // A pending stop request overrides whatever code arrived, so the listener sees 168
            // regardless of how the download ended.
            if (stopRequested) {
                stopRequested = false;
                respcode = 168;
            }

            if (respcode != 0) {
                String stopCause;
                switch (respcode) {
                    // Returns early because it sends its own onProgress; falling through to the
                    // end would notify twice.
                    case 168:
                        status.message = context.getString(R.string.key_speedtest_initiative_stop);
                        status.detail = "";
                        listener.onProgress(respcode, status, this.speedResult);
                        return;
                    // Code 2 is rewritten to 10 and has no break, so it runs the completion branch
                    // and the listener then receives 10.
                    case 2:
                        respcode = 10;
                    case 10:
                        //组装汇报消息
                        try {
                            report.accountName = this.config.getString("account");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The contracted bandwidth arrives as text such as 100M. Null, empty or a
                        // bare M falls back to 1, so the divisor below is not zero. Example: 100M
                        // becomes 100 after removing M and trimming.
                        report.speed = serverInfo.speed;
                        if (report.speed == null
                                || "".equals(report.speed)
                                || "M".equals(report.speed)) {
                            report.speed = "1";//及时发生测速异常也要返回合适的速度
                        }
                        report.speed = report.speed.replace("M", "").trim();
                        Date dt3 = new Date();
                        SimpleDateFormat matter3 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                        report.stopTime = matter3.format(dt3);//时间格式转换


                        // speedResult here is the field, the last progress snapshot stored by the
                        // code 0 branch, not the callback's speedResult1.
                        int realSpeed = Integer.parseInt(report.speed);
                        // Example: downLoadByte 2048 gives fileSize 2.00.
                        report.fileSize = String.format(Locale.ENGLISH, "%.2f",
                                speedResult.downLoadByte / 1024.0F);//M
                        // Pass rate is the average speed divided by the contracted bandwidth,
                        // converted to Mbps and scaled by 100; the same string feeds the report
                        // and speedText.
                        report.percent = String.format(Locale.ENGLISH, "%.2f",
                                NetTool.convertSpeedF("Mbps", speedResult.downAvgSpeed / realSpeed, 1024) * 100.0F);
                        report.average = String.format(Locale.ENGLISH, "%.2f",
                                NetTool.convertSpeedF("Mbps", speedResult.downAvgSpeed, 1024));
                        report.maxSpeed = String.format(Locale.ENGLISH, "%.2f",
                                NetTool.convertSpeedF("Mbps", speedResult.downMaxSpeed, 1024));

                        report.source = "RMS";
                        report.wanInterface = "";
                        report.identify = serverInfo.identify;
                        // The upload runs on the executor, so its 161 or 226 event can reach the
                        // listener before or after the code 10 event sent below; both use the same
                        // status object.
                        reportResult();
                        status.downloadText = "";
                        status.speedText = report.percent + "%";
                        status.summary = "";
                        // Needs report.percent, which was set just above.
                        status.detail = buildReportText(this.speedResult);
                        break;
                    case 227:
                        stopCause = context.getString(R.string.key_net_break);
                        status.message = stopCause;
                        status.detail = status.message;
                        break;
                    case 228:
                        stopCause = "测速服务器不可达";
                        status.message = stopCause;
                        status.detail = status.message;
                        break;
                    case 229:
                        stopCause = context.getString(R.string.key_speedtest_url_err);
                        status.message = stopCause;
                        status.detail = status.message;
                        break;
                    case 230:
                        stopCause = "服务器错误";
                        status.message = stopCause;
                        status.detail = status.message;
                        break;
                    // Any other nonzero code is shown as an error label followed by the numeric
                    // code.
                    default:
                        stopCause = "错误" + respcode;
                        status.message = stopCause;
                        status.detail = status.message;
                        break;
                }
            } else {
                // Keeps the latest snapshot so the stop and completion branches can report it.
                speedResult = speedResult1;
                String speed = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", this.speedResult.currentSpeed, 1024));
                status.downloadText = buildDetail(this.speedResult);
                status.speedText = speed;
                status.summary = buildSummary(this.speedResult);
            }
            // One notification per callback, carrying the possibly rewritten code.
            listener.onProgress(respcode, status, this.speedResult);
        });
    }

    //测速结束后，汇报结果
    public void reportResult() {
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                report.ip = "";
                // The client IP comes from the PPP interface when SpeedCodes.currentCode is 34,
                // otherwise from a public-IP lookup; either runs on the executor thread before the
                // report is serialized.
                if (SpeedCodes.currentCode == 34) {
                    report.ip = PdaDeviceTool.getPppIp();
                } else {
                    report.ip = NetTool.fetchPublicIp();
                }
                String realurl = Endpoints.url("http://203.0.113.24:4401/reportUrl?info=") + JsonUtils.toJson(report);
                Logger.logObject(LOG_TAG, "realurl=" + realurl);

                if (useMock) {
                    realurl = "https://www.fastmock.site/mock/YOUR_FASTMOCK_PROJECT_ID/regionSpeedTest/reportUrl";
                }

                Logger.logObject(LOG_TAG, realurl);

                String response = "";
                try {
                    response = SpeedTestApplication.pdaSelfManager.request(realurl, null, null);
                    Logger.logObject(LOG_TAG, "response = " + response);
                } catch (IOException e) {
                    status.message = "上传服务器失败";
                    listener.onProgress(226, status, null);
                    e.printStackTrace();
                    return;
                }
                //明确是成功则返回成功
                if (response != null && !"".equals(response) && response.contains("code")) {
                    ServerResponse serverResponse = JsonUtils.fromJson(response, ServerResponse.class);
                    // Only a code of exactly 1 counts as success; the body must also contain code
                    // to be parsed at all.
                    if (serverResponse.code.equals("1")) {
                        status.message = "上传服务器成功";
                        listener.onProgress(161, status, null);
                        return;
                    } else {
                        // Codes 421 to 425 map to fixed messages; any other code except 1 leaves
                        // the message empty but still reports 226.
                        String stopCause = "";
                        String respCode = serverResponse.code;
                        if (respCode.equals("421")) {
                            stopCause = "平台交互异常-421";
                        } else if (respCode.equals("422")) {
                            stopCause = "请求资源用户名密码有误-422";
                        } else if (respCode.equals("423")) {
                            stopCause = "请求资源超时-423";
                        } else if (respCode.equals("424")) {
                            stopCause = "文件无法下载-424";
                        } else if (respCode.equals("425")) {
                            stopCause = "上传服务器失败-425";
                        }
                        status.message = stopCause;
                    }
                } else {
                    // Null, empty or code-less responses are treated as an upload failure.
                    status.message = "上传服务器失败";
                }
                listener.onProgress(226, status, null);
            }
        });
    }

    /**
     * The flag is set before stopTest so that the next startDownload callback is reported as 168
     * rather than as an error or completion.
     */
    @Override
    public void reset() {
        stopRequested = true;
        stopTest();
    }

    /**
     * Serialized into the testUrl query; its single field is sent under the key name.
     */
    public class AccountInfo implements Serializable {
        @SerializedName("name")
        public String accountName;
    }

    /**
     * Parsed from both the testUrl and reportUrl responses; the outer class reads these private
     * fields directly, and all values, port included, stay strings.
     */
    public class ServerResponse implements Serializable {
        @SerializedName("code")
        private String code;

        @SerializedName("ip")
        private String ip;

        @SerializedName("download")
        private String download;

        @SerializedName("port")
        private String port;

        @SerializedName("startTime")
        private String startTime;

        @SerializedName("speed")
        private String speed;

        @SerializedName("threadcount")
        private String threadCount;

        @SerializedName("identify")
        private String identify;
    }

    /**
     * Serialized into the reportUrl query under the SerializedName keys; the numeric values are
     * strings already formatted to two decimals.
     */
    public class ReportInfo {
        @SerializedName("name")
        public String accountName;// 账号

        @SerializedName("ip")
        public String ip;

        @SerializedName("speed")
        public String speed;  // 客户带宽

        @SerializedName("downfilelarge")
        public String fileSize; // 下行文件大小

        @SerializedName("average")
        public String average; // 下行平均带宽 保留两位小数，单位是Mbps

        @SerializedName("startTime")
        public String startTime; // 开始时间

        @SerializedName("stopTime")
        public String stopTime; // 结束时间

        @SerializedName("maxSpeed")
        public String maxSpeed;

        @SerializedName("percent")
        public String percent;

        @SerializedName("WANInterface")
        public String wanInterface;

        @SerializedName("Source")
        public String source;

        @SerializedName("identify")
        public String identify;

    }


}
