/*
 * Runs a two-phase web speed test and reports the result to a server. parseConfig stores the
 * listener, reads account, band and thread counts, builds the query parameters and asks the server
 * for reference agents on the shared executor. Once the agents are known, the download test
 * starts; `listener` turns each progress code into display text, starts the upload when the
 * download finishes, and calls reportResult when both are done. The upload record, the `result`
 * strings and `displayResult` are filled step by step by these callbacks and read again at the
 * end, so parseConfig must run before anything else.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;
import android.util.ArrayMap;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.blankj.utilcode.util.EncryptUtils;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the test runner and its own controller: BaseSpeedTest does the transfers, and this
 * class picks the URLs, formats the texts and posts the final record.
 */
public class WebSpeedTask extends BaseSpeedTest implements SpeedController {
    /**
     * One entry of the report reply's `items` list; only its serial number is read.
     */
    private class SerialItem implements Serializable {
        @SerializedName("serialNo")
        private String serialNo;
    }

    /**
     * Display strings for the final detail text, filled piecemeal by parseConfig, buildSummary,
     * buildDetail and the reference-point reply.
     */
    private class SpeedResult {
        @SerializedName("downAvgSpeed")
        String downAvgSpeed;
        @SerializedName("downMaxSpeed")
        String downMaxSpeed;
        @SerializedName("upAvgSpeed")
        String upAvgSpeed;
        @SerializedName("upMaxSpeed")
        String upMaxSpeed;
        @SerializedName("account")
        String account;
        @SerializedName("band")
        String band;
        @SerializedName("serialNo")
        String serialNo;
        @SerializedName("clientLocation")
        String clientLocation;
    }

    /**
     * Parsed reply of the report POST; `errorCode` 0 means the record was accepted.
     */
    private class UploadResponse {
        @SerializedName("Id")
        private int id;
        @SerializedName("errorCode")
        private int errorCode;
        @SerializedName("items")
        private ArrayList<SerialItem> items;
    }

    /**
     * JSON body sent by reportResult; its throughput fields are copied from progress callbacks as
     * the test runs.
     */
    public class UploadRequest {
        @SerializedName("applicationType")
        private int applicationType = 12;
        @SerializedName("errorCode")
        private int errorCode = 0;
        @SerializedName("testType")
        private int testType = 1000;
        @SerializedName("uploadThroughput")
        private long uploadThroughput;
        @SerializedName("downloadThroughput")
        private long downloadThroughput;
        @SerializedName("downloadMaxThroughput")
        private long downloadMaxThroughput;
        @SerializedName("uploadMaxThroughput")
        private long uploadMaxThroughput;
        @SerializedName("account")
        private String account;
        @SerializedName("bandwidth")
        private int bandwidth;
        @SerializedName("downloadSize")
        private long downloadSize;
        @SerializedName("clientId")
        private String clientId;
        @SerializedName("macAddress")
        private String macAddress;
    }

    /**
     * Parsed reply of the reference-point request. It is accepted only when `errorCode` is 0,
     * `totalCount` is positive and the agent list is non-empty.
     */
    public class ReferenceResponse implements Serializable {
        @SerializedName("errorCode")
        private int errorCode;
        @SerializedName("referenceAgents")
        private ArrayList<ReferenceAgent> referenceAgents;
        @SerializedName("totalCount")
        private int totalCount;
    }

    /**
     * One test server, giving a download URL, an upload URL and the client location it reports.
     */
    private class ReferenceAgent implements Serializable {
        @SerializedName("downloadurl")
        private String downloadUrl;
        @SerializedName("uploadurl")
        private String uploadUrl;
        @SerializedName("clientLocation")
        private String clientLocation;
    }

    private static String serverUrl = Endpoints.url("http://203.0.113.10:5080");

    private static String referencePointPath = "/getReferencePointData";

    private static String reportPath = "/reportWebTestResultData";

    /**
     * Query parameters for the reference-point request, rebuilt on every parseConfig.
     */
    private JSONObject params;

    /**
     * Both TestParams are built only after a valid reference reply, so they are null until then.
     */
    private TestParams downloadTester;

    private TestParams uploadTester;

    private ReferenceResponse referenceData;

    private SpeedResult result;

    /**
     * Receives every progress and error code; set in parseConfig and used from executor threads.
     */
    private ProgressListener callback;

    private String tag = "ProvinceCarrier";

    /**
     * Default download thread count, replaced only when the config gives a numeric `threadnumber`.
     */
    private int downloadThreads = 8;

    private int uploadThreads = 3;

    /**
     * Download text frozen when the download phase ends (code 2), so upload progress can keep
     * showing it.
     */
    public String resultText = "";

    /**
     * Set by reset and consumed by the next listener call, which turns that call into code 168.
     */
    private boolean cancelled = false;

    private TestResult displayResult = new TestResult();

    private com.ralvivan.speedtest.pdaself.result.SpeedResult speedResult = new com.ralvivan.speedtest.pdaself.result.SpeedResult();

    /**
     * Accumulates download and upload figures across callbacks until reportResult serialises it.
     */
    private UploadRequest uploadRecord = new UploadRequest();

    /**
     * Code 0 is download progress, 1 is upload progress, 2 ends the download, and 3 ends the whole
     * test. Every path, errors included, ends by forwarding the code with the shared display and
     * speed objects.
     */
    NetCallback listener = (code, message, speed, list) -> {
        // A user-initiated stop is reported as code 168 on the next callback.
        if (cancelled) {
            code = 168;
            // Cleared here so only one callback is turned into a stop.
            cancelled = false;
        }

        if (code != 0) {
            switch (code) {
                // While uploading, `speedResult` is replaced each time, so buildSummary sees the
                // newest upload averages.
                case 1:
                    Logger.logObject(tag, "上行测试中....");
                    speedResult = speed;
                    String upSpeed = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", speed.currentSpeed, 1000));
                    displayResult.downloadText = resultText;
                    displayResult.speedText = upSpeed;
                    displayResult.summary = buildSummary(speedResult);

                    // These overwrite the previous values, so the record ends up holding the last
                    // upload figures reported.
                    uploadRecord.uploadThroughput = speed.upAvgSpeed;
                    uploadRecord.uploadMaxThroughput = speed.upMaxSpeed;
                    break;
                case 2:
                    Logger.logObject(tag, "下行测试完成，开始上行测试");
                    // Uses the last download snapshot stored by code 0. It also fills
                    // result.downAvgSpeed and downMaxSpeed, which the code 3 detail text needs.
                    resultText = buildDetail(speedResult);
                    startUpload(this.uploadTester);
                    break;
                case 3:
                    displayResult.downloadText = resultText;
                    // Must run before the detail text below, because buildSummary is what fills
                    // result.upAvgSpeed and upMaxSpeed.
                    displayResult.summary = buildSummary(speed);
                    displayResult.speedText = "测速结束";
                    displayResult.detail = "测速结束\n宽带帐号:" + result.account
                            + "\n签约带宽:" + result.band
                            + "\n下行平均:" + result.downAvgSpeed
                            + "\n下行最大:" + result.downMaxSpeed
                            + "\n上行平均:" + result.upAvgSpeed
                            + "\n上行最大:" + result.upMaxSpeed;
                    // The location comes from the last reference agent read; an empty string
                    // leaves it out.
                    if (!"".equals(result.clientLocation)) {
                        displayResult.detail += "\n用户归属地:" + result.clientLocation;
                    }

                    // Posting starts only after the detail text is built, because a serial number
                    // from the reply is appended to that text.
                    reportResult();
                    break;

                // Code 10 is what reportResult sends once reporting ends, so it is only passed on.
                case 10:
                    break;

                case 168:
                    this.displayResult.message = context.getString(R.string.key_speedtest_initiative_stop);
                    this.displayResult.detail = "";
                    break;

                // Codes 227 and 228 share the network-break message; any code not listed shows the
                // raw number.
                case 227:
                case 228:
                    this.displayResult.message = context.getString(R.string.key_net_break);
                    this.displayResult.detail = this.displayResult.message;
                    break;
                case 229:
                    this.displayResult.message = context.getString(R.string.key_speedtest_url_err);
                    this.displayResult.detail = this.displayResult.message;
                    break;
                default:
                    this.displayResult.message = "错误" + code;
                    this.displayResult.detail = this.displayResult.message;
                    break;
            }
        } else {
            speedResult = speed;

            // Two decimals in English locale, so the separator is always a dot; a converted value
            // of 93.456 shows as "93.46".
            String downSpeed = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", speed.currentSpeed, 1000));
            displayResult.downloadText = buildDetail(speedResult);
            displayResult.speedText = downSpeed;
            // Cleared because there is no upload summary during the download phase.
            displayResult.summary = "";

            // The download averages are written on every progress call, so the last call before
            // code 2 decides the reported values.
            uploadRecord.downloadThroughput = speed.downAvgSpeed;
            uploadRecord.downloadMaxThroughput = speed.downMaxSpeed;
        }

        this.callback.onProgress(code, displayResult, speedResult);
    };

    public WebSpeedTask(@NotNull Context context) {
        super(context);
    }

    /**
     * Reads the MAC address of the default gateway, not of this device; with no gateway IP the
     * field becomes an empty string.
     */
    private void initMacAddress() {
        String gateway = NetTool.getGatewayIp();
        if (!"".equals(gateway)) {
            uploadRecord.macAddress = NetTool.getMacByIp(gateway);
        } else {
            uploadRecord.macAddress = "";
        }
    }

    @Override
    public String buildReportText(com.ralvivan.speedtest.pdaself.result.SpeedResult speedResult) {
        return null;
    }

    /**
     * Stops the transfer and marks the stop so the next callback reports code 168 instead of its
     * own code.
     */
    @Override
    public void reset() {
        this.cancelled = true;
        stopTest();
    }

    @Override
    public void start(TestParams config) {
        startDownload(config, this.listener);
    }

    /**
     * Must be called before start. It sets the listener, result and params, then sends the
     * reference request, whose reply starts the download on its own.
     */
    @Override
    public void parseConfig(JSONObject config, ProgressListener listener) {
        this.callback = listener;
        this.result = new SpeedResult();
        this.params = new JSONObject();

        try {
            uploadRecord.account = config.getString("account");
            // Band is taken as megabits and divided by 8; for band "100" this gives 100 ×
            // 1,000,000 / 8 = 12,500,000.
            uploadRecord.bandwidth = Integer.parseInt(config.getString("band")) * 1000 * 1000 / 8;

            result.account = uploadRecord.account;
            result.band = config.getString("band") + " M";

            // The download count falls back to its current value when the key is missing or not
            // numeric; the upload count falls back to the configured default.
            String downloadThreadStr = config.optString("threadnumber", String.valueOf(downloadThreads));
            String uploadThreadStr = config.optString("threadNumberUp", String.valueOf(SpeedTestConfig.defaultUploadThreadCount));
            if (NetTool.isNumeric(downloadThreadStr)) {
                downloadThreads = Integer.parseInt(downloadThreadStr);
            }

            uploadThreads = NetTool.isNumeric(uploadThreadStr) ? Integer.parseInt(uploadThreadStr) : SpeedTestConfig.defaultUploadThreadCount;

            this.params.put("type", 1);
            this.params.put("sequenceId", "");
            this.params.put("areaCode", 0);
            this.params.put("start", 0);
            this.params.put("limit", 200);
            this.params.put("clienttype", 1);
            // Replaces the numeric `areaCode` 0 put above with the configured string value.
            this.params.put("areaCode", config.getString("areaCode"));
            this.params.put("bandwidth", Integer.parseInt(config.getString("band")) * 1000 * 1000 / 8);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the executor, so initMacAddress below runs on the calling thread while the
        // request is in flight.
        requestReferencePoints();
        initMacAddress();
    }

    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    /**
     * Returns an empty string when both upload figures are zero. As a side effect it stores
     * formatted upload values in `result` for the final detail text.
     */
    @Override
    public String buildSummary(com.ralvivan.speedtest.pdaself.result.SpeedResult speedResult) {
        double up = speedResult.upAvgSpeed;
        double upMax = speedResult.upMaxSpeed;

        String text = "";
        // A zero figure is skipped, so `result` keeps whatever was stored for it before.
        if (up != 0) {
            result.upAvgSpeed = String.format(Locale.ENGLISH, "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) (up)
                            , 1000));
            text += "    ↑ " + context.getString(R.string.key_avg) + "\n";
            text += result.upAvgSpeed;
        }
        if (upMax != 0) {
            result.upMaxSpeed = String.format(Locale.ENGLISH, "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) upMax
                            , 1000));
            text += "\n         " + context.getString(R.string.key_max) + "\r\n";
            text += result.upMaxSpeed;
        }
        return text;
    }

    @Override
    public String formatSpeed(String speed) {
        return null;
    }

    /**
     * The request runs off the calling thread; any failure is reported to the callback as code
     * 225.
     */
    protected void requestReferencePoints() {
        SpeedTestApplication.executor.execute(() -> {
            String text = null;
            try {
                // The query string is also part of the signed text, so its field order must match
                // what the server checks.
                text = "type=" + params.getInt("type")
                        + "&sequenceId=" + params.getString("sequenceId")
                        + "&bandwidth=" + params.getInt("bandwidth")
                        + "&areaCode=" + params.getInt("areaCode")
                        + "&start=" + params.getInt("start")
                        + "&limit=" + params.getInt("limit")
                        + "&areaCode=" + params.getString("areaCode")
                        + "&clienttype=" + params.getInt("clienttype");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String getReferencePathUrl = serverUrl + referencePointPath + "?" + text;
            // The Authorization header carries a digest of path, server and query joined with fixed salts.
            String signatureText = referencePointPath + "-SIGN_SALT_1-"
                    + serverUrl + "-SIGN_SALT_2-"
                    + text + "-SIGN_SALT_3";

            // The header value is the MD5 digest of the whole signed text as a hex string.
            String signature = EncryptUtils.encryptMD5ToString(signatureText);

            Logger.logObject(tag, getReferencePathUrl);
            String body = null;
            try {
                // A network exception ends the task here with code 225 and does not start any
                // test.
                body = SpeedTestApplication.pdaSelfManager.request(getReferencePathUrl, "Authorization", signature);
                Logger.logObject(tag, "response = " + body);
            } catch (IOException e) {
                displayResult.detail = "平台交互异常";
                displayResult.message = "平台交互异常";
                callback.onProgress(225, displayResult, null);
                e.printStackTrace();
                return;
            }

            String err;
            // A body without "downloadurl" is rejected before parsing, as the JSON layout is then
            // unknown.
            if (body == null || "".equals(body) || !body.contains("downloadurl")) {
                err = "交互异常，返回值json结构未知（平台）";
            } else {
                this.referenceData = JsonUtils.fromJson(body, ReferenceResponse.class);
                if (this.referenceData == null
                        || this.referenceData.errorCode != 0
                        || referenceData.totalCount <= 0
                        || referenceData.referenceAgents == null
                        || referenceData.referenceAgents.isEmpty()) {
                    // A null parse shows the unknown-format message; otherwise the server's error
                    // code is shown.
                    err = this.referenceData == null ? "交互异常，返回值json结构未知（平台）" : "未获取资源，错误码" + this.referenceData.errorCode;
                } else {
                    List<String> downloadUrls = new ArrayList<String>();
                    List<String> uploadUrls = new ArrayList<String>();
                    // Takes the smaller of the two counts, so totalCount 5 with 3 agents reads 3
                    // and never goes past the list.
                    int agentCount = Math.min(this.referenceData.totalCount, this.referenceData.referenceAgents.size());
                    for (int i = 0; i < agentCount; i++) {
                        ReferenceAgent agent = this.referenceData.referenceAgents.get(i);
                        downloadUrls.add(agent.downloadUrl);
                        uploadUrls.add(agent.uploadUrl);
                        // Overwritten on each pass, so the last agent's location is the one shown.
                        this.result.clientLocation = agent.clientLocation;
                        Logger.logObject(tag, "downloadUrl:" + downloadUrls.get(i));
                        Logger.logObject(tag, "uploadUrl:" + uploadUrls.get(i));
                    }

                    // Both TestParams are built here but only the download starts now; `listener`
                    // starts the upload when code 2 arrives.
                    downloadTester = new TestParams(downloadThreads, 15, 5, downloadUrls);
                    uploadTester = new TestParams(uploadThreads, 15, 5, uploadUrls, true);

                    start(this.downloadTester);
                    return;
                }
            }

            displayResult.message = err;
            displayResult.detail = err;
            this.callback.onProgress(
                    225
                    , this.displayResult
                    , null);
        });
    }

    /**
     * Joins the stored upload parameters to the shared listener; it is called from the code 2
     * branch.
     */
    public void startUpload(TestParams config) {
        startUpload(config, this.listener);
    }

    /**
     * Works like buildSummary but for download figures, storing formatted values in `result`.
     */
    @Override
    public String buildDetail(com.ralvivan.speedtest.pdaself.result.SpeedResult speedResult) {
        double down = speedResult.downMaxSpeed;
        double downAvg = speedResult.downAvgSpeed;

        String text = "";
        if (downAvg != 0) {
            result.downAvgSpeed = String.format(Locale.ENGLISH, "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) (downAvg)
                            , 1000));

            text += "    ↓ " + context.getString(R.string.key_avg) + "\n";
            text += result.downAvgSpeed;
        }
        if (down != 0) {
            result.downMaxSpeed = String.format(Locale.ENGLISH, "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) down
                            , 1000));
            text += "\n         " + context.getString(R.string.key_max) + "\r\n";
            text += result.downMaxSpeed;
        }
        return text;
    }

    /**
     * Posts the finished record on the executor. Failures send code 226, and every path except a
     * network exception then sends code 10 with the final message.
     */
    public void reportResult() {
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String info = null;

                // The client id is the current time in milliseconds, written as a decimal string.
                uploadRecord.clientId = String.format(Locale.ENGLISH, "%d", System.currentTimeMillis());

                // The record is wrapped as the only element of an `items` array, and this exact
                // string is both signed and sent.
                info = "{\"items\":[" + JsonUtils.toJson(uploadRecord) + "]}";
                String testResultPathUrl = serverUrl + reportPath;
                String signatureText = String.format(Locale.ENGLISH, "%s-SIGN_SALT_1-%s-SIGN_SALT_2-%s-SIGN_SALT_3", reportPath, serverUrl, info);
                String signature = EncryptUtils.encryptMD5ToString(signatureText);

                // Headers are passed as key/value entry pairs, here with one header.
                ArrayMap<String, String> headers = new ArrayMap<>();
                headers.put("headKey1", "Authorization");
                headers.put("headValue1", signature);

                String body = null;
                try {
                    body = SpeedTestApplication.pdaSelfManager.post(testResultPathUrl, info, headers);
                    Logger.logObject(tag, "response = " + body);
                } catch (IOException e) {
                    displayResult.message = "上传服务器失败";
                    callback.onProgress(226, displayResult, null);
                    e.printStackTrace();
                    return;
                }

                String errMsg = "上传服务器失败";
                // A reply without "errorCode" reports 226 and still falls through to the final
                // code 10.
                if (body == null || "".equals(body) || !body.contains("errorCode")) {
                    displayResult.message = errMsg;
                    callback.onProgress(226, displayResult, null);
                } else {
                    UploadResponse response = JsonUtils.fromJson(body, UploadResponse.class);
                    if (response != null && response.errorCode == 0) {
                        // When there are several items, the last serial number wins.
                        for (int i = 0; i < response.items.size(); i++) {
                            SerialItem item = response.items.get(i);
                            result.serialNo = item.serialNo;
                        }

                        // The serial number is appended to the detail text built by code 3 in
                        // `listener`.
                        if (!"".equals(result.serialNo)) {
                            displayResult.detail += "\n测速序列号:" + result.serialNo;
                        }

                        errMsg = "上传服务器成功";
                    } else if (response == null) {
                        displayResult.message = errMsg;
                        callback.onProgress(226, displayResult, null);
                    } else {
                        // Codes 2, 3 and 5 have their own messages; any other code is shown as a
                        // number.
                        switch (response.errorCode) {
                            case 2:
                                errMsg = "上传失败：错误码2,上报结果有误";
                                break;
                            case 3:
                                errMsg = "上传失败：错误码3,入库失败";
                                break;
                            case 5:
                                errMsg = "上传失败：错误码5,无法链接数据库";
                                break;
                            default:
                                errMsg = "上传失败：错误码" + response.errorCode;
                                break;
                        }

                        displayResult.message = errMsg;
                        callback.onProgress(226, displayResult, null);
                    }
                }

                // Reached after success and after the non-exception failures, so code 10 always
                // marks that reporting is over.
                displayResult.message = errMsg;
                callback.onProgress(10, displayResult, null);
            }
        });
    }


}
