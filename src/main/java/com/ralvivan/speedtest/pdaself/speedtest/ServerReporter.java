/*
 * Runs a download speed test against an address supplied by a portal, then posts the outcome back
 * to it. parseConfig resets the shared records and calls requestServerAddress. On a background
 * executor, that method sends the account, MAC address and IP, and starts a single-URL download
 * through start only when both the outer and nested status codes are 0. The listener in start
 * turns each download callback into updates of one shared TestResult and forwards them to the
 * ProgressListener. A finished test fills UploadRecord, which uploadResult posts on the executor.
 * UploadRecord and ServerResponse carry state between these stages, so parseConfig must run before
 * start or any build method.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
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

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerReporter extends BaseSpeedTest implements SpeedController {
    private static String logTag = "OperatorReporter";
    /**
     * Set by reset and consumed by the next download callback, which turns that callback into
     * user-stop code 168 and then clears the flag.
     */
    private boolean stopRequested = false;

    public ServerReporter(Context context) {
        super(context);
    }

    /**
     * Latest result from a progress callback (code 0); the finish branch builds its report from
     * this, not from the result passed with the finishing code.
     */
    private SpeedResult speedResult;
    private JSONObject config;
    private ProgressListener callback;
    /**
     * One status object is reused for every callback, from download callbacks and from both
     * executor tasks, so listeners receive the same instance each time.
     */
    private TestResult status = new TestResult();
    /**
     * Filled in stages: account before the address request, speedtestId after a successful address
     * reply, and speeds and ip when the test finishes.
     */
    private UploadRecord uploadRecord;
    /**
     * Replaced by the parsed address reply; its data field only comes from that reply, so
     * buildReportText needs a reply with a data object.
     */
    private ServerResponse serverResponse;


    /**
     * Appends CRLF-separated lines to the test-over string: account and speed-test ID when
     * non-empty, then average and maximum download speeds in Mbps when nonzero, since a zero speed
     * is treated as not measured.
     */
    @Override
    public String buildReportText(SpeedResult result) {
        double averageSpeed = result.downAvgSpeed;
        double maxSpeed = result.downMaxSpeed;

        String account = uploadRecord.account;
        String speedtestId = serverResponse.data.speedtestId;
        String build = context.getString(R.string.key_testover);

        if (account != null && !"".equals(account)) {
            build = build.concat("\r\n").concat(
                    context.getString(R.string.key_useraccount)).concat(account);
        }

        if (speedtestId != null && !"".equals(speedtestId)) {
            build = build.concat("\r\n").concat("测速ID：").concat(speedtestId);
        }

        if (averageSpeed != 0.0D) {
            float convertedSpeed = NetTool.convertSpeedF("Mbps", (float) averageSpeed, 1024);
            build = build.concat("\r\n").concat(
                    context.getString(R.string.key_avg_speed)).concat(String.format(Locale.ENGLISH, "%.2f " + "Mbps", convertedSpeed));
        }

        if (maxSpeed != 0.0D) {
            float convertedSpeed = NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024);
            build = build.concat("\r\n").concat(
                    context.getString(R.string.key_max_speed)).concat(String.format(Locale.ENGLISH, "%.2f " + "Mbps", convertedSpeed));
        }

        return build;
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that whichever listener callback comes next is
        // reported as 168.
        stopRequested = true;
        stopTest();
    }

    @Override
    public void start(TestParams config) {
        startDownload(config, (m, text, result, list) -> {
            // A pending stop overrides whatever code arrived, including a finish code or a
            // progress code 0, and is consumed once.
            if (stopRequested) {
                stopRequested = false;
                m = 168;
            }
            // Code 0 is a progress tick; any other code ends or fails the test.
            if (m != 0) {
                switch (m) {
                    case 2:
                    case 10:
                        // a finished test is always reported with code 10
                        m = 10;
                        // Uploaded speeds are stored as KB/s text, while the on-screen texts use
                        // Mbps.
                        uploadRecord.speedAvg = String.format(Locale.ENGLISH, "%.2f KB/s",
                                NetTool.convertSpeedF("KB/s", result.downAvgSpeed, 1024));
                        uploadRecord.speedMax = String.format(Locale.ENGLISH, "%.2f KB/s",
                                NetTool.convertSpeedF("KB/s", result.downMaxSpeed, 1024));
                        // When SpeedCodes.currentCode is 34 the PPP address is recorded, matching
                        // the rule used for the address request; otherwise ip is left as it was.
                        if (SpeedCodes.currentCode == 34) {
                            uploadRecord.ip = PdaDeviceTool.getPppIp();
                        }
                        // Runs on the executor and reports 161 or 226 through its own callback,
                        // separately from the code-10 callback sent below.
                        uploadResult();
                        status.downloadText = "";
                        status.speedText = "测试结束";
                        status.summary = "";
                        status.detail = buildReportText(speedResult);
                        break;
                    case 168:
                        // stopped by the user
                        status.message = context.getString(R.string.key_speedtest_initiative_stop);
                        status.detail = "";
                        // Returns after its own callback so the shared callback at the end is not
                        // sent a second time.
                        callback.onProgress(m, status, speedResult);
                        return;
                    case 227:
                        status.message = context.getString(R.string.key_net_break);
                        status.detail = status.message;
                        break;
                    case 228:
                        status.message = "测速服务器不可达";
                        status.detail = status.message;
                        break;
                    case 229:
                        status.message = context.getString(R.string.key_speedtest_url_err);
                        status.detail = status.message;
                        break;
                    case 230:
                        status.message = "服务器错误";
                        status.detail = status.message;
                        break;
                    // Unlisted codes show the number itself, for example 231 becomes 错误231.
                    default:
                        status.message = "错误" + m;
                        status.detail = status.message;
                        break;
                }
            } else {
                // Kept so that the finish branch and the build methods have the latest measured
                // values.
                speedResult = result;
                String formatSpeed = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", result.currentSpeed, 1024));
                status.downloadText = buildDetail(speedResult);
                status.speedText = formatSpeed;
                status.summary = buildSummary(speedResult);
            }
            callback.onProgress(m, status, speedResult);
        });

    }

    /**
     * Fresh records for each run discard the previous test's ID, account and speeds. The network
     * work happens on the executor, so this returns before any callback.
     */
    @Override
    public void parseConfig(@Nullable JSONObject config, ProgressListener callback) {
        this.callback = callback;
        this.config = config;
        speedResult = new SpeedResult();
        uploadRecord = new UploadRecord();
        serverResponse = new ServerResponse();
        requestServerAddress();
    }

    @Override
    public boolean isValidUrl(String text) {
        return false;
    }

    /**
     * Returns "" when the maximum is 0. Otherwise it returns a leading CRLF, the max-speed label,
     * another CRLF and the value, giving a label line above a value line.
     */
    @Override
    public String buildSummary(SpeedResult result) {
        double maxSpeed = result.downMaxSpeed;
        String build = "";

        if (maxSpeed != 0.0D) {
            float convertedSpeed = NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024);
            build = build.concat("\r\n").concat(
                    context.getString(R.string.key_max_speed)).concat("\r\n").concat(String.format(Locale.ENGLISH, "%.2f " + "Mbps", convertedSpeed));
        }

        return build;
    }


    /**
     * Same layout as buildSummary but for the average speed, and it returns "" when the average is
     * 0.
     */
    @Override
    public String buildDetail(SpeedResult result) {
        double averageSpeed = result.downAvgSpeed;
        String build = "";

        if (averageSpeed != 0.0D) {
            float convertedSpeed = NetTool.convertSpeedF("Mbps", (float) averageSpeed, 1024);
            build = build.concat("\r\n").concat(
                    context.getString(R.string.key_avg_speed)).concat("\r\n").concat(String.format(Locale.ENGLISH, "%.2f " + "Mbps", convertedSpeed));
        }

        return build;
    }

    /**
     * Posts uploadRecord as JSON on the executor and reports 161 only when the reply contains
     * "result" and parses to resultCode 0; every other outcome is reported as 226 with a message.
     */
    public void uploadResult() {
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = Endpoints.url("http://speedtest-portal.example:9081/networkspeedtest/pdaApp/acceptPDASpeedResult.do");

                Logger.logObject(logTag, "http://speedtest-portal.example:9081/networkspeedtest/pdaApp/acceptPDASpeedResult.do");
                String response = null;

                try {
                    response = SpeedTestApplication.pdaSelfManager.post(url, JsonUtils.toJson(uploadRecord), null);

                    Logger.logObject(logTag, "response = " + response);
                } catch (IOException e) {
                    status.message = "上传服务器失败";
                    callback.onProgress(226, status, null);
                    e.printStackTrace();
                    return;
                }
                int progressCode = 226;
                String toastStr = "";
                // contains("result") is a plain text check before parsing; a reply without it
                // counts as a failure.
                if (response != null && !"".equals(response) && response.contains("result")) {
                    // Any resultCode other than 0, 1 or -1 keeps code 226 with an empty message.
                    switch (JsonUtils.fromJson(response, ServerResponse.class).resultCode) {
                        case 0:
                            progressCode = 161;
                            toastStr = "上传服务器成功";
                            break;
                        case 1:
                            toastStr = "上传服务器失败 ";
                            break;
                        case -1:
                            toastStr = "请求资源用户名密码有误-422";
                            break;
                    }

                } else {
                    toastStr = "上传服务器失败";
                }

                status.message = toastStr;

                callback.onProgress(progressCode, status, null);
            }
        });
    }


    /**
     * Runs off the calling thread. Its only success path calls start, and every failure ends in
     * code 225 with the message in status.
     */
    protected void requestServerAddress() {
        SpeedTestApplication.executor.execute(() -> {
            RequestPayload reqPayload = new RequestPayload();
            String reqPayloadJson;
            int threadnumber;

            // If account is missing, threadnumber is not read either and defaults to 8; if only
            // threadnumber is missing, the account is kept and 8 is used.
            try {
                reqPayload.account = config.getString("account");
                threadnumber = config.getInt("threadnumber");
            } catch (JSONException e) {
                e.printStackTrace();
                threadnumber = 8;
            }

            reqPayload.terminalType = "2";

            reqPayload.terminalNo = NetTool.getMacAddress();
            // A currentCode of 34 uses the PPP address; any other value uses the public IP from
            // NetTool.
            if (SpeedCodes.currentCode == 34) {
                reqPayload.userIp = PdaDeviceTool.getPppIp();
            } else {
                reqPayload.userIp = NetTool.fetchPublicIp();
            }

            // Copied now so the final upload and report carry the account even though the reply
            // does not return it.
            uploadRecord.account = reqPayload.account;
            String url = Endpoints.url("http://speedtest-portal.example:9081/networkspeedtest/pdaApp/returnPDAAddr.do");
            Logger.logObject(logTag, url);

            reqPayloadJson = JsonUtils.toJson(reqPayload);
            Logger.logObject(logTag, "postJsonParam = " + reqPayloadJson);

            String strRes = null;
            // Default message kept when the reply is null or empty.
            String msg = "交互平台无返回";

            try {
                strRes = SpeedTestApplication.pdaSelfManager.post(url, reqPayloadJson, null);

                Logger.logObject(logTag, "response = " + strRes);
            } catch (IOException e) {
                status.detail = "平台交互异常";
                status.message = status.detail;
                callback.onProgress(225, status, null);
                e.printStackTrace();
                return;
            }
            if (strRes != null && !"".equals(strRes)) {
                serverResponse = JsonUtils.fromJson(strRes, ServerResponse.class);
                // Both the outer result and the nested statu_code must be 0. Each failure embeds
                // its code in the message, for example resultCode 2 gives 与平台交互异常 2.
                if (serverResponse.resultCode == 0) {
                    if (serverResponse.data.statusCode == 0) {
                        ArrayList<String> downloadUrl = new ArrayList();
                        String address = serverResponse.data.speedtestUrl;
                        uploadRecord.speedtestId = serverResponse.data.speedtestId;
                        Logger.logObject(logTag, "downloadUrl:" + address);
                        downloadUrl.add(address);
                        // Passes the thread count from config (or 8), the fixed values 15 and 5,
                        // and the single address from the reply; the return skips the failure
                        // callback below.
                        start(new TestParams(threadnumber, 15, 5, downloadUrl));
                        return;

                    } else {
                        msg = "平台返回测速地址异常不可测速 " + serverResponse.data.statusCode;
                    }
                } else {
                    msg = "与平台交互异常 " + serverResponse.resultCode;
                }
            }
            status.detail = msg;
            status.message = status.detail;
            callback.onProgress(225, status, null);
        });

    }

    @Override
    public String formatSpeed(String endTime) {
        return null;
    }

    /**
     * Request body for the address lookup; only account, terminalType, terminalNo and userIp are
     * filled in this class.
     */
    public class RequestPayload implements Serializable {
        @SerializedName("account")
        public String account;
        @SerializedName("city_code")
        public String cityCode;
        @SerializedName("bandwidth")
        public String bandwidth;
        @SerializedName("terminal_type")
        public String terminalType;
        @SerializedName("terminal_no")
        public String terminalNo;
        @SerializedName("user_ip")
        public String userIp;
    }


    /**
     * Parsed for both the address reply and the upload reply; the upload path reads only
     * resultCode.
     */
    public class ServerResponse implements Serializable {
        @SerializedName("result")
        public int resultCode;
        @SerializedName("desc")
        public String description;
        @SerializedName("data")
        public ResponseData data;

        /**
         * statusCode must be 0 for the test to start; speedtestId goes into UploadRecord and
         * speedtestUrl becomes the only download address.
         */
        public class ResponseData {
            @SerializedName("statu_code")
            public int statusCode;
            @SerializedName("speedtest_id")
            public String speedtestId;
            @SerializedName("speedtest_url")
            public String speedtestUrl;
        }
    }

    /**
     * Body posted by uploadResult, filled at the different stages described on the uploadRecord
     * field.
     */
    public class UploadRecord implements Serializable {
        @SerializedName("speedtest_id")
        public String speedtestId;
        @SerializedName("account")
        public String account;
        @SerializedName("speed_max")
        public String speedMax;
        @SerializedName("speed_avg")
        public String speedAvg;
        @SerializedName("ip")
        public String ip;
    }
}
