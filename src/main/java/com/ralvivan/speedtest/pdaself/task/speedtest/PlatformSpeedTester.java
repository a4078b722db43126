/*
 * Runs a server-driven download speed test: it authenticates with a PDA server, downloads from the
 * URL the server returns, then posts the measured result back to that server. parseConfig stores
 * the listener and starts authentication on the shared executor. The authentication response goes
 * to isValidUrl, which either builds the download URL and calls start or reports code 225. start
 * turns each download callback into uiResult text, and on completion it fills testResult, uploads
 * it and reports to the listener. Server host and port are static, so they are shared by all
 * instances, and parseConfig has to run before any path that reaches the listener.
 */
package com.ralvivan.speedtest.pdaself.task.speedtest;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.HttpHelper;
import com.ralvivan.speedtest.pdaself.PdaDeviceTool;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.jetbrains.annotations.NotNull;

public class PlatformSpeedTester extends BaseSpeedTest implements SpeedController {

    private static final String LOG_TAG = "PlatformSpeedTest";
    private static String PRIMARY_HOST = Endpoints.host("203.0.113.10");
    /**
     * The configured port is concatenated onto an empty string so that it can be dropped straight
     * into the String.format URLs below.
     */
    private static String PRIMARY_PORT = "" + Endpoints.port("203.0.113.10", 6116);
    private static String BACKUP_HOST = Endpoints.host("203.0.113.20");
    private static String BACKUP_PORT = "" + Endpoints.port("203.0.113.20", 5901);
    /**
     * These statics are shared across every instance, and the last category constructor to run
     * decides serverHost and serverPort for all instances.
     */
    private static String accountName = "";
    private static String regionCode = "";
    private static String serverHost = "";
    private static String serverPort = "";
    /**
     * Set by reset and read once by the next download callback, which clears it and turns that
     * callback into code 168.
     */
    private boolean stopRequested = false;
    private ServerResponse serverResponse;// 返回服务器信息
    /**
     * Kept from parseConfig, but the shown methods never read it again.
     */
    private JSONObject configJson;
    private ProgressListener listener;
    /**
     * The body that uploadResults serializes. It is filled only when a test completes, from
     * serverResponse and speedRecord.
     */
    private TestResult testResult;
    private SpeedResult speedRecord;
    private com.ralvivan.speedtest.pdaself.result.TestResult uiResult;

    /**
     * Category 2100001 selects the primary server and 3700001 the backup. Any other value leaves
     * the static host and port unchanged from earlier construction.
     */
    public PlatformSpeedTester(@NotNull Context context, int category) {
        super(context);
        uiResult = new com.ralvivan.speedtest.pdaself.result.TestResult();
        speedRecord = new SpeedResult();
        testResult = new TestResult();
        switch (category) {
            case 2100001:
                serverHost = PRIMARY_HOST;
                serverPort = PRIMARY_PORT;
                break;
            case 3700001:
                serverHost = BACKUP_HOST;
                serverPort = BACKUP_PORT;
                break;
        }
    }

    /**
     * Only sets up the base class. uiResult, speedRecord and testResult stay null, and the server
     * address keeps whatever the statics already hold.
     */
    public PlatformSpeedTester(@NotNull Context context) {
        super(context);
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that the callback which stopTest triggers is reported
        // as a user stop (168), whatever code it carries.
        stopRequested = true;
        stopTest();
    }

    @Override
    public void start(final TestParams param) {
        startDownload(param, (responseCode, downloadUrl, record, uploadUrl) -> {

            // The flag is consumed here, so only one callback after a reset is rewritten to 168.
            if (stopRequested) {
                stopRequested = false;
                responseCode = 168;
            }

            switch (responseCode) {
                // Code 0 is an in-progress update. It keeps the latest record so that code 10 can
                // read speedRecord's average and maximum, and it refreshes the live speed text.
                case 0:
                    speedRecord = record;
                    uiResult.speedText = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", record.currentSpeed, 1024));
                    uiResult.downloadText = buildDetail(speedRecord);
                    uiResult.summary = buildSummary(speedRecord);
                    break;
                case 2:
                    // treated as a finished test
                    responseCode = 10;
                // Because case 2 rewrote responseCode before falling through, the listener
                // receives 10 in both cases. serverResponse must already be set by isValidUrl.
                case 10:
                    testResult.name = serverResponse.name;
                    testResult.region = serverResponse.region;
                    testResult.speed = serverResponse.speed;
                    testResult.identify = serverResponse.identify;
                    // A missing, empty or bare "M" bandwidth defaults to "1 M", which then parses
                    // as 1 below.
                    if (testResult.speed == null || "".equals(testResult.speed) || "M".equals(testResult.speed)) {
                        testResult.speed = "1 M";
                    }
                    // A bandwidth holding "_" is cut just before its first "M", or before its first
                    // "_" when it has no "M"; for example "100M_x" becomes "100".
                    if (testResult.speed == null || testResult.speed.contains("_")) {
                        int cut = testResult.speed.indexOf("M");
                        if (cut < 0) {
                            cut = testResult.speed.indexOf("_");
                        }
                        testResult.speed = testResult.speed.substring(0, cut);
                    }
                    // The start time is simply stopped minus ten seconds, and both are formatted
                    // as yyyyMMddHHmmss with no separators.
                    Date date = new Date();
                    Date date1 = new Date(date.getTime() - 10000);
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyyMMddHHmmss", Locale.ENGLISH);
                    testResult.stopTime = simpleDateFormat.format(date);
                    testResult.startTime = simpleDateFormat.format(date1);
                    // The bandwidth is parsed by removing "M" and trimming. For example "50 M"
                    // becomes "50 " and then 50; "100", left by the underscore cut, gives 100.
                    int maxSpeed = Integer.parseInt(testResult.speed.replace("M", "").trim());
                    testResult.downFileLarge = record.downLoadByte / 1024 + "KB";
                    // percent is the average download speed divided by the bandwidth number, times
                    // 100, passed through the same Mbps conversion. It is formatted with two
                    // decimals and a trailing space.
                    testResult.percent = String.format(Locale.ENGLISH, "%.2f ", NetTool.convertSpeedF("Mbps", speedRecord.downAvgSpeed / maxSpeed * 100, 1024));
                    testResult.average = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", speedRecord.downAvgSpeed, 1024));
                    testResult.maxSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", speedRecord.downMaxSpeed, 1024));
                    testResult.ip = "";
                    // The PPP address is sent only when SpeedCodes.currentCode is 34. In every
                    // other case ip is uploaded as an empty string.
                    if (SpeedCodes.currentCode == 34) {
                        testResult.ip = PdaDeviceTool.getPppIp();
                    }
                    // The upload runs asynchronously on the executor, so the UI fields below are
                    // set and reported as 10 before the upload outcome arrives separately as 161
                    // or 226.
                    uploadResults();
                    uiResult.downloadText = "";
                    // percent already ends with a space, so this shows, for example, "85.00 %".
                    uiResult.speedText = testResult.percent + "%";
                    uiResult.summary = "";
                    uiResult.detail = buildReportText(speedRecord);
                    break;
                case 168:
                    uiResult.message = context.getString(R.string.key_speedtest_initiative_stop);
                    uiResult.detail = "";
                    break;
                case 227:
                    uiResult.message = context.getString(R.string.key_net_break);
                    uiResult.detail = uiResult.message;
                    break;
                case 229:
                    uiResult.message = context.getString(R.string.key_speedtest_url_err);
                    uiResult.detail = uiResult.message;
                    break;
                case 230:
                    uiResult.message = "服务器错误";
                    uiResult.detail = uiResult.message;
                    break;
                case 228:
                    uiResult.message = "测速服务器不可达";
                    uiResult.detail = uiResult.message;
                    break;
            }

            // Every code reaches the listener, including codes no case matches. For those,
            // uiResult still carries whatever text earlier callbacks left in it.
            listener.onProgress(responseCode, uiResult, speedRecord);
        });
    }

    @Override
    public void parseConfig(JSONObject config, ProgressListener listener) {
        // The listener must be stored before authentication starts, because both the executor task
        // and later callbacks report through it.
        this.listener = listener;
        this.configJson = config;
        requestAuthentication();
    }

    /**
     * Builds the authentication request off the calling thread and hands the raw response to
     * isValidUrl. A network failure is reported as 225 with a platform-interaction error message.
     */
    public void requestAuthentication() {
        SpeedTestApplication.executor.execute(() -> {
            JSONObject infoJson = new JSONObject();
            try {
                infoJson.put("ip", "");
                infoJson.put("port", "");
                infoJson.put("mac", "");
                infoJson.put("productclass", "ST327");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is URL-encoded because it travels as the value of the info query parameter.
            String infoVal = HttpHelper.urlEncode(infoJson.toString());
            String compositeUrl = String.format(Locale.ENGLISH, "http://%s:%s/PDAServer/services/authentication/?info=", serverHost, serverPort) + infoVal;
            app.logger.Logger.logDebug(LOG_TAG, compositeUrl);
            try {
                String responseString = SpeedTestApplication.pdaSelfManager.request(compositeUrl, null, null);
                app.logger.Logger.logDebug(LOG_TAG, "response = " + responseString);
                isValidUrl(responseString);
            } catch (IOException e) {
                uiResult.detail = "平台交互异常";
                uiResult.message = "平台交互异常";
                listener.onProgress(225, uiResult, null);
                e.printStackTrace();
                app.logger.Logger.logError(LOG_TAG, e.toString());
            }
        });
    }

    /**
     * Takes the authentication response text rather than a URL. It returns false on both paths;
     * the real outcome is either a started download or a 225 report to the listener.
     */
    @Override
    public boolean isValidUrl(String downloadUrl) {
        String message = "";
        // A response is treated as a download grant only if it contains the text "download".
        // Otherwise it falls through to the error-code check.
        if (downloadUrl != null
                && !"".equals(downloadUrl)
                && downloadUrl.contains("download")) {
            // The parsed response is kept in the field because the completion branch of start
            // later copies name, region, speed and identify from it.
            serverResponse = JsonUtils.fromJson(downloadUrl, ServerResponse.class);
            ArrayList<String> downloadUrlArray = new ArrayList<>();
            String ip = serverHost;
            String port = serverPort;

            // The server may redirect the download to another host or port. A null or empty value
            // keeps the configured one.
            if (serverResponse.ip != null && !serverResponse.ip.equals("")) {
                ip = serverResponse.ip;
            }
            if (serverResponse.port != null && !serverResponse.port.equals("")) {
                port = serverResponse.port;
            }

            String format = String.format(Locale.ENGLISH
                    , "http://%s:%s/%s?identify=%s"
                    , ip
                    , port
                    , serverResponse.download
                    , serverResponse.identify);
            app.logger.Logger.logDebug(LOG_TAG, "downloadUrl:" + format);
            downloadUrlArray.add(format);
            start(new TestParams(8, 15, 5, downloadUrlArray));
            // Returning here skips the 225 report below, so a successful grant produces no error
            // callback.
            return false;
        }
        if (downloadUrl != null
                && !"".equals(downloadUrl)
                && downloadUrl.contains("code")) {
            // This local variable shadows the field, so an error response never replaces a
            // previously stored serverResponse.
            ServerResponse serverResponse = JsonUtils.fromJson(downloadUrl, ServerResponse.class);
            if (serverResponse != null && serverResponse.code != null) {
                switch (serverResponse.code) {
                    case "400":
                        message = "请求格式(通用)错误-400";
                        break;
                    case "421":
                        message = "数据格式错误";
                        break;
                    case "422":
                        message = "用户名密码错误";
                        break;
                    case "423":
                        message = "请求资源超时-423";
                        break;
                    case "424":
                        message = "文件无法下载-424";
                        break;
                    case "425":
                        message = "上传数据错误-425";
                        break;
                    case "426":
                        message = "用户认证错误-426";
                        break;
                }
            }
        }
        // A response that contains neither "download" nor a known code still reports 225, but with
        // an empty message.
        uiResult.message = message;
        uiResult.detail = message;
        listener.onProgress(225, uiResult, null);
        return false;
    }

    /**
     * 上传测速信息到平台服务器
     */
    public void uploadResults() {
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // testResult is serialized with its SerializedName keys (for example downFileLarge
                // as "downfilelarge") and URL-encoded into the info parameter.
                String info = HttpHelper.urlEncode(JsonUtils.toJson(testResult));
                String format = String.format(Locale.ENGLISH, "http://%s:%s/PDAServer/services/results/insert/?info=%s", serverHost, serverPort, info);
                app.logger.Logger.logDebug(LOG_TAG, format);
                String responseString;
                try {
                    responseString = SpeedTestApplication.pdaSelfManager.request(format, null, null);
                    app.logger.Logger.logDebug(LOG_TAG, "response = " + responseString);
                } catch (IOException e) {
                    uiResult.message = "上传服务器失败";
                    listener.onProgress(226, uiResult, null);
                    e.printStackTrace();
                    return;
                }
                if (responseString != null && !"".equals(responseString)
                        && responseString.contains("code")) {
                    ServerResponse serverResponse = JsonUtils.fromJson(responseString, ServerResponse.class);
                    // Only code "1" counts as success and is reported as 161. Any other code is
                    // mapped to a message and falls through to the 226 report.
                    if (serverResponse.code.equals("1")) {
                        uiResult.message = "上传服务器成功";
                        listener.onProgress(161, uiResult, null);
                        return;
                    }
                    String message = "";
                    // Codes outside this list leave the message empty, but they are still reported
                    // as 226.
                    switch (serverResponse.code) {
                        case "400":
                            message = "请求格式(通用)错误-400";
                            break;
                        case "421":
                            message = "数据格式错误";
                            break;
                        case "422":
                            message = "用户名密码错误";
                            break;
                        case "423":
                            message = "请求资源超时-423";
                            break;
                        case "424":
                            message = "文件无法下载-424";
                            break;
                        case "425":
                            message = "上传数据错误-425";
                            break;
                        case "426":
                            message = "用户认证错误-426";
                            break;
                    }
                    uiResult.message = message;
                } else
                    uiResult.message = "上传服务器失败";
                listener.onProgress(226, uiResult, null);
            }
        });
    }

    @Override
    public String buildDetail(SpeedResult r) {
        // The conditional binds looser than the concatenations, so a zero average returns an empty
        // string instead of a label with no value.
        return r.downAvgSpeed == 0 ? "" : context.getString(R.string.key_avg_speed)
                + "\r\n"
                + String.format(Locale.ENGLISH
                , "%.2f Mbps"
                , NetTool.convertSpeedF("Mbps", (float) r.downAvgSpeed, 1024));
    }

    @Override
    public String buildReportText(SpeedResult r) {
        // Assembles the final multi-line text from testResult and the record. Each line is added
        // only when its value is non-empty or non-zero, and lines are joined with CRLF.
        double avg = r.downAvgSpeed;
        double max = r.downMaxSpeed;
        String band = testResult.speed;
        // A bandwidth already cut to a bare number by start, such as "100", is shown as "100 M".
        if (!band.contains("M")) {
            band = band + " M";
        }
        // Despite the variable name, this holds testResult.percent, which is shown as the
        // pass-rate line.
        String identify = testResult.percent;
        String name = testResult.name;
        String region = testResult.region;
        String downFileLarge = testResult.downFileLarge;
        String reportText;
        reportText = context.getString(R.string.key_testover);

        if (!"".equals(name)) {
            reportText += "\r\n用户帐号:" + name;
        }
        if (!"".equals(region)) {
            reportText += "\r\n区域号:" + region;
        }
        if (avg != 0) {
            reportText += "\r\n"
                    + context.getString(R.string.key_avg_speed)
                    + String.format(Locale.ENGLISH
                    , "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) avg, 1024));
        }
        if (max != 0) {
            reportText += "\r\n"
                    + context.getString(R.string.key_max_speed)
                    + String.format(Locale.ENGLISH
                    , "%.2f Mbps"
                    , NetTool.convertSpeedF("Mbps", (float) max, 1024));
        }
        if (!"".equals(band)) {
            reportText += "\r\n"
                    + context.getString(R.string.key_band)
                    + band;
        }
        if (!"".equals(downFileLarge)) {
            reportText += "\r\n" + "下载文件大小:" + downFileLarge;
        }
        if (!"".equals(identify)) {
            reportText += "\r\n" + "测速合格率:" + identify + " %";
        }
        return reportText;
    }

    @Override
    public String buildSummary(SpeedResult r) {
        // Mirrors buildDetail, but for the maximum speed: a zero maximum yields an empty string.
        return r.downMaxSpeed == 0 ? "" : context.getString(R.string.key_max_speed)
                + "\r\n"
                + String.format(Locale.ENGLISH
                , "%.2f Mbps"
                , NetTool.convertSpeedF("Mbps", (float) r.downMaxSpeed, 1024));
    }

    @Override
    public String formatSpeed(String speed) {
        return null;
    }

    /**
     * The server reply as mapped by Gson. It serves both the authentication grant and the
     * result-insert reply, and code is the only field with no default.
     */
    public class ServerResponse implements Serializable {
        @SerializedName("code")
        public String code;
        @SerializedName("speed")
        public String speed = "";
        @SerializedName("download")
        public String download = "";
        @SerializedName("ip")
        public String ip = "";
        @SerializedName("port")
        public String port = "";
        @SerializedName("identify")
        public String identify = "";
        @SerializedName("threadcount")
        public String threadCount = "8";
        @SerializedName("name")
        public String name = "";
        @SerializedName("region")
        public String region = "";
    }

    /**
     * The body posted by uploadResults. Every field is a formatted string, and the JSON keys come
     * from the annotations.
     */
    public class TestResult implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("region")
        public String region;
        @SerializedName("average")
        public String average;
        @SerializedName("ip")
        public String ip;
        @SerializedName("speed")
        public String speed;
        @SerializedName("startTime")
        public String startTime;
        @SerializedName("stopTime")
        public String stopTime;
        @SerializedName("maxSpeed")
        public String maxSpeed;
        @SerializedName("downfilelarge")
        public String downFileLarge;
        @SerializedName("percent")
        public String percent;
        @SerializedName("identify")
        public String identify;
    }
}
