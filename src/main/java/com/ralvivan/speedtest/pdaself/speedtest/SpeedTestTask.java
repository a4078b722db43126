/*
 * Runs a two-phase network speed test. A chain of background HTTP lookups resolves the public
 * address, then the region and operator, then the subscribed account and bandwidth, and finally a
 * test server and task; only after that does it start a multi-threaded download followed by an
 * upload. Each lookup runs on SpeedTestApplication.executor and queues the next one only on
 * success, and any failure reports code 225 with a message to the listener. Transfer events flow
 * through progressHandler, which formats speeds, fills a shared result and report, starts the
 * upload once the download ends, and forwards every event to the listener. parseConfig must run
 * first because it sets the listener and the report.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the base test hooks and SpeedController, and reset is the stop entry point.
 */
public class SpeedTestTask extends BaseSpeedTest implements SpeedController {

    /**
     * These are static, so every instance reads and overwrites the same values. The lookup chain
     * fills them in order: publicIp, then province, city and operator, then serverHost, and later
     * steps read the earlier ones. Only publicIp is cleared by the constructor, so the others keep
     * their previous values until overwritten.
     */
    public static String publicIp = "";
    public static String province = "";
    public static String city = "";
    public static String operator = "";
    public static String serverHost = "";

    private String logTag = "ChongQingCMCC";
    
    /**
     * Both are built together in requestTestUrls before the download starts, so uploadWorker is
     * already set when the download-finished event launches the upload.
     */
    private TestParams downloadWorker;
    private TestParams uploadWorker;
    /**
     * Thread counts handed to the two TestParams; parseConfig may replace them from the config.
     */
    private int downThreads = 8;
    private int upThreads = 3;

    /**
     * Download text frozen when the download phase ends. Upload progress and the final event show
     * it in place of a live download line.
     */
    public String lastSummary = "";
    
    /**
     * Set by reset and cleared by the next progress event, so only that next event is rewritten to
     * the stop code 168.
     */
    private boolean stopRequested = false;
    /**
     * One result object is reused and mutated for every event, and the listener receives this same
     * instance each time.
     */
    private TestResult taskResult = new TestResult();
    /**
     * Last transfer sample. It is replaced on codes 0 and 1 and passed along unchanged with every
     * other event.
     */
    private SpeedResult speedSample = new SpeedResult();
    /**
     * Collects throughputs and peaks from transfer events, plus the account and bandwidths from
     * the lookup chain; requestTestUrls reads the latter back into its request body.
     */
    private SpeedTestRequest testRequest = new SpeedTestRequest();

    /**
     * Display strings for the closing detail text. It is created in parseConfig and filled by
     * buildDetail, buildSummary and queryAccountBandwidth.
     */
    private SpeedReport report;
    /**
     * A single handler serves both transfer phases because startDownload and startUpload both
     * receive it, so only the code selects the branch. After the switch every code, including
     * rewritten ones, goes to callback.onProgress together with the current taskResult and
     * speedSample.
     */
    NetCallback progressHandler = (resultCode, detail, result, threadResultList) -> {
        // a pending stop request turns whatever event arrives into the stop event
        if (stopRequested) {
            stopRequested = false;
            resultCode = 168;
        }
        switch (resultCode) {
            // Download progress: speedText gets the current speed to two decimals, downloadText
            // the running average and maximum, and summary is cleared because no upload figures
            // exist yet.
            case 0:
                speedSample = result;
                String downSummary = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", result.currentSpeed, 1000));
                taskResult.downloadText = buildDetail(speedSample);
                taskResult.speedText = downSummary;
                taskResult.summary = "";
                testRequest.downloadThroughput = result.currentSpeed;
                testRequest.downloadMaxThroughput = result.downMaxSpeed;
                break;
            // Upload progress: the download line stays at lastSummary while summary shows the
            // upload average and maximum.
            case 1:
                Logger.logObject(logTag, "上行测试中....");
                speedSample = result;
                String upSummary = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", result.currentSpeed, 1000));
                taskResult.downloadText = lastSummary;
                taskResult.speedText = upSummary;
                taskResult.summary = buildSummary(speedSample);
                testRequest.uploadThroughput = result.currentSpeed;
                testRequest.uploadMaxThroughput = result.upMaxSpeed;
                break;
            // Download finished. The download text is frozen from the last download sample, then
            // the upload starts with the same handler, so later upload events return to this
            // switch.
            case 2:
                Logger.logObject(logTag, "下行测试完成，开始上行测试");
                lastSummary = buildDetail(speedSample);
                runWorker(uploadWorker);
                break;
            // Code 3 is rewritten to 10 and falls through, so the listener sees 10 in both cases.
            case 3:
                resultCode = 10;
            case 10:
                taskResult.downloadText = lastSummary;
                taskResult.summary = buildSummary(result);
                // Average and maximum strings in report are assigned only when a non-zero value
                // was seen, so a field that was never assigned prints as null in this text.
                taskResult.detail = "测速结束" + "\n"
                        + "宽带帐号:" + report.account + "\n"
                        + "签约带宽下行:" + report.downBandWidth + "\n"
                        + "签约带宽上行:" + report.upBandWidth + "\n"

                        + "下行平均:" + report.downAvgSpeed + "\n"
                        + "下行最大:" + report.downMaxSpeed + "\n"
                        + "上行平均:" + report.upAvgSpeed + "\n"
                        + "上行最大:" + report.upMaxSpeed;
                // Only writes a log entry; no result is uploaded from this task.
                reportNoResult();
                break;
            // Stop code produced by reset through stopRequested. Detail is emptied and speedSample
            // stays at its last value.
            case 168:
                taskResult.message = this.context.getString(R.string.key_speedtest_initiative_stop);
                taskResult.detail = "";
                break;
            // Both codes share the network-break message.
            case 227:
            case 228:
                taskResult.message = this.context.getString(R.string.key_net_break);
                taskResult.detail = taskResult.message;
                break;
            case 229:
                taskResult.message = this.context.getString(R.string.key_speedtest_url_err);
                taskResult.detail = taskResult.message;
                break;
            // Any unlisted code becomes a fixed prefix followed by the number, so code 230 is
            // shown as that prefix plus 230.
            default:
                taskResult.message = "错误" + resultCode;
                taskResult.detail = taskResult.message;
                break;
        }
        this.callback.onProgress(resultCode, taskResult, speedSample);
    };

    /**
     * Listener set in parseConfig. Every lookup failure and every transfer event reports to it, so
     * parseConfig must run before any lookup or transfer.
     */
    private ProgressListener callback;

    private JSONObject params;

    private AgentListResponse agentList;

    /**
     * publicIp is static, so clearing it here means a new task has no address until queryPublicIp
     * sets one.
     */
    public SpeedTestTask(@NotNull Context context) {
        super(context);
        publicIp = "";
    }

    /**
     * Returns null for any input; the texts come from buildDetail and buildSummary.
     */
    @Override
    public String buildReportText(SpeedResult speedResult) {
        return null;
    }


    /**
     * Flags the stop before calling stopTest, so whichever event follows is reported as code 168
     * rather than as ordinary progress.
     */
    @Override
    public void reset() {
        stopRequested = true;
        stopTest();
    }

    /**
     * Download entry point. The upload is started separately from the progress handler when code 2
     * arrives.
     */
    @Override
    public void start(TestParams params) {
        startDownload(params, progressHandler);
    }

    /**
     * Both keys are read before either is parsed. If either key is missing, getString throws
     * before any parse and both counts keep their current values. For example, threadnumber "4"
     * with threadNumberUp "x" gives 4 down threads and the configured default for up.
     */
    @Override
    public void parseConfig(JSONObject config, ProgressListener callback) {
        this.callback = callback;
        this.report = new SpeedReport();
        this.params = new JSONObject();
        try {
            String threadNumber = config.getString("threadnumber");
            String threadNumberUp = config.getString("threadNumberUp");

            if (NetTool.isNumeric(threadNumber))
                downThreads = Integer.parseInt(threadNumber);
            // A non-numeric up count falls back to SpeedTestConfig.defaultUploadThreadCount, not to
            // the field default of 3. A non-numeric down count leaves downThreads unchanged.
            if (NetTool.isNumeric(threadNumberUp))
                upThreads = Integer.parseInt(threadNumberUp);
            else
                upThreads = SpeedTestConfig.defaultUploadThreadCount;

        } catch (JSONException e) {
            e.printStackTrace();

        }
        // This runs even after a JSON error, so a bad config still starts the lookups with the
        // existing thread counts.
        startQuery();
    }


    /**
     * Returns false for any URL.
     */
    @Override
    public boolean isValidUrl(String url) {
        return false;
    }

    /**
     * Average and maximum are each formatted only when non-zero, and each is also stored in
     * report. Locale.ENGLISH keeps a dot as the decimal mark on every device locale. With average
     * 0 and a non-zero maximum, the text starts with the maximum part's newline. With both at 0 it
     * is empty and report keeps its earlier values.
     */
    @Override
    public String buildSummary(SpeedResult result) {
        String summary = "";
        double avg = result.upAvgSpeed;
        double max = result.upMaxSpeed;
        if (avg != 0) {
            report.upAvgSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avg, 1000));
            summary = "    ↑ " + context.getString(R.string.key_avg) + "\n" + report.upAvgSpeed;
        }
        if (max != 0) {
            report.upMaxSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) max, 1000));
            summary += "\n         " + context.getString(R.string.key_max) + "\r\n" + report.upMaxSpeed;
        }
        return summary;
    }

    @Override
    public String formatSpeed(String speed) {
        return null;
    }

    /**
     * Only starts the chain; each lookup schedules the next one on success.
     */
    protected void startQuery() {
        queryPublicIp();
    }

    /**
     * Uses the same progressHandler as the download, so upload events land in the same switch.
     */
    public void runWorker(TestParams worker) {
        startUpload(worker, progressHandler);
    }

    /**
     * Download counterpart of buildSummary. It reads downAvgSpeed and downMaxSpeed, writes
     * report.downAvgSpeed and report.downMaxSpeed, and follows the same zero and empty rules.
     */
    @Override
    public String buildDetail(SpeedResult result) {
        String summary = "";
        double avg = result.downAvgSpeed;
        double max = result.downMaxSpeed;
        if (avg != 0) {
            report.downAvgSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avg, 1000));
            summary = "    ↓ " + context.getString(R.string.key_avg) + "\n" + report.downAvgSpeed;
        }
        if (max != 0) {
            report.downMaxSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) max, 1000));
            summary += "\n         " + context.getString(R.string.key_max) + "\r\n" + report.downMaxSpeed;
        }
        return summary;
    }

    public void reportNoResult() {
        Logger.logError(logTag, "未做要求并没有上报测速结果,分析网页，下行与上行是分开上报的");
    }

    /**
     * 根据ip 返回 区与 运营商
     */
    public void queryRegion(String publicIp) {


        // Second lookup, run on the executor. It asks the region service about the given address
        // and expects JSON with code 200 and a data string. On success it stores province, city
        // and operator and queues queryAccountBandwidth; any other outcome ends the chain with
        // code 225.
        SpeedTestApplication.executor.execute(() -> {

            String url = Endpoints.url("http://speed.cq.chinamobile.com/speedtest/queryRegion/dispatch?ip=") + publicIp;
            Logger.logObject(logTag, "获取区域url:" + url);

            String response;
            try {
                response = SpeedTestApplication.pdaSelfManager.request(url, null, null);
                Logger.logObject(logTag, "response = " + response);
            } catch (IOException e) {
                taskResult.detail = "获取区域失败";
                taskResult.message = "获取区域失败";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            String userMessage;
            // A null or empty body, or one containing the marker text, is treated as a failed
            // exchange and never parsed. The same check guards every lookup in this class.
            if (response == null || "".equals(response) || response.contains("OKHttpResponseCoNo = ")) {
                Logger.logVerbose(logTag, "交互异常，地区与运营商返回值json结构未知");
                userMessage = "交互异常，地区与运营商返回值json结构未知";

            } else {
                RegionResponse regionResponse = JsonUtils.fromJson(response, RegionResponse.class);
                if (regionResponse == null || regionResponse.code != 200) {
                    Logger.logVerbose(logTag, "获取地区与运营商失败");
                    userMessage = "地区与运营商获取失败" + response;
                } else {
                    // data is "province|city|operator"
                    String[] provorcity = regionResponse.data.split("\\|");

                    // At least three parts are required: P|C|O passes and any extra parts are
                    // ignored, while P|C fails. P|C| also fails, because split drops trailing
                    // empty strings.
                    if (provorcity.length >= 3) {


                        province = provorcity[0];
                        city = provorcity[1];
                        operator = provorcity[2];
                        String.format("解析出区域与运营商:%s,%s,%s", province, city, operator);
                        Logger.logVerbose(logTag, "获取地区与运营商成功， 开始获帐号与带宽");
                        queryAccountBandwidth();
                        return;

                    } else {
                        Logger.logVerbose(logTag, "获取地区与运营商失败");
                        userMessage = "地区与运营商获取失败";
                    }
                }

            }
            // Shared failure exit: message and detail carry the same text, and the sample sent is
            // null.
            taskResult.message = userMessage;
            taskResult.detail = userMessage;
            callback.onProgress(225, taskResult, null);


        });

    }


    public void queryAccountBandwidth() {


        // Third lookup. It posts the stored province, city, operator and address as JSON, with
        // city under three keys and province under two. On code 200, the account and both
        // bandwidths go into testRequest and report, and requestTestUrls is queued.
        SpeedTestApplication.executor.execute(() -> {
            String url = Endpoints.url("http://speed.cq.chinamobile.com/speedtest/stdispatch/getIpInfo");
            Logger.logObject(logTag, "获取带宽、帐号、公网IP链接" + url);

            JSONObject jsonObjectBody = new JSONObject();
            try {
                jsonObjectBody.put("province", province);
                jsonObjectBody.put("city", city);
                jsonObjectBody.put("ip", publicIp);
                jsonObjectBody.put("shortName", city);
                jsonObjectBody.put("belongCity", city);
                jsonObjectBody.put("webProvince", province);
                jsonObjectBody.put("operator", operator);

            } catch (JSONException e) {
                taskResult.detail = "获取测速帐号带宽时参数组装错误";
                taskResult.message = "获取测速帐号带宽时参数组装错误";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            String response;
            try {
                response = SpeedTestApplication.pdaSelfManager.post(url, jsonObjectBody.toString(), null);
                Logger.logObject(logTag, "response = " + response);

            } catch (IOException e) {
                taskResult.detail = "获取测速帐号带宽失败";
                taskResult.message = "获取测速帐号带宽失败";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            String userMessage;
            if (response == null || "".equals(response) || response.contains("OKHttpResponseCoNo = ")) {
                userMessage = "交互异常，获取测速帐号带宽返回值json结构未知";

            } else {
                IpInfoResponse bandWidthResponse = JsonUtils.fromJson(response, IpInfoResponse.class);
                if (bandWidthResponse != null && bandWidthResponse.code == 200) {
                    testRequest.account = bandWidthResponse.data.account;
                    testRequest.downBandWidth = bandWidthResponse.data.downBandWidth;
                    testRequest.upBandWidth = bandWidthResponse.data.upBandWidth;
                    // Copied into report so that the closing detail text can show them.
                    report.account = testRequest.account;
                    report.downBandWidth = testRequest.downBandWidth;
                    report.upBandWidth = testRequest.upBandWidth;

                    String.format("解析出帐号带宽成功:%s;,%s;,%s", testRequest.account, testRequest.upBandWidth, testRequest.downBandWidth);
                    requestTestUrls();
                    return;


                } else {
                    userMessage = "测速帐号带宽获取失败" + response;

                }
            }
            taskResult.message = userMessage;
            taskResult.detail = userMessage;
            callback.onProgress(225, taskResult, null);


        });
    }

    /**
     * 获取公网ip， 返回值json解析获取IP
     */
    public void queryPublicIp() {
        Logger.logVerbose(logTag, "开始获取公网IP");
        // First lookup. It fetches the public-address page and, on success, stores publicIp and
        // passes it to queryRegion.
        SpeedTestApplication.executor.execute(() -> {
            String url = Endpoints.url("http://pv.sohu.com/cityjson");
            Logger.logObject(logTag, url);

            String userMessage;
            try {
                userMessage = SpeedTestApplication.pdaSelfManager.request(url, null, null);
                Logger.logObject(logTag, "response = " + userMessage);
            } catch (IOException e) {
                taskResult.detail = "获取公网IP失败";
                taskResult.message = "获取公网IP失败";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            if (userMessage == null || "".equals(userMessage) || userMessage.contains("OKHttpResponseCoNo = ")) {
                userMessage = "交互异常，公网ip返回值json结构未知";
            } else {
                Logger.logObject(logTag, "公网IP获取成功" + userMessage.toString());
                // Commas become colons so a single split works. A body {"a": "v", "b": 1} becomes
                // {"a": "v": "b": 1}, and element 1 is ' "v"' with its space and quotes kept,
                // since nothing is trimmed.
                userMessage = userMessage.replaceAll(",", ":");

                // the address is the value after the first separator
                String[] provorcity = userMessage.split(":");

                // A body with neither colon nor comma, or one like "a:" whose trailing empty part
                // split drops, yields a single element and fails.
                if (provorcity.length > 1) {
                    publicIp = provorcity[1];
                    userMessage = "公网ip = " + provorcity[1];
                    Logger.logVerbose(logTag, "获取公网IP成功， 开始获取区域信息");
                    queryRegion(publicIp);

                    return;
                } else {
                    userMessage = "公网ip获取失败" + userMessage;
                }
            }

            taskResult.message = userMessage;
            taskResult.detail = userMessage;
            callback.onProgress(225, taskResult, null);
        });

    }

    /**
     * 获取测速URL
     */
    private void requestTestUrls() {

        // Final lookup. It posts the bandwidths, address, region, operator and account with fixed
        // mode and flag values. On code 200, data.ip becomes serverHost and data.taskId goes into
        // one download and one upload address.
        SpeedTestApplication.executor.execute(() -> {
            String url = Endpoints.url("http://speed.cq.chinamobile.com/speedtest/stdispatch/beginTest");
            Logger.logObject(logTag, url);

            String fBody;
            JSONObject jsonObjectBody = new JSONObject();
            try {
                jsonObjectBody.put("dbw", testRequest.downBandWidth);
                jsonObjectBody.put("ubw,rep", testRequest.upBandWidth);
                jsonObjectBody.put("city", city);
                jsonObjectBody.put("userIp", publicIp);
                jsonObjectBody.put("province", province);
                jsonObjectBody.put("operator", operator);
                jsonObjectBody.put("mode", "Down");
                jsonObjectBody.put("nodeId", "");
                jsonObjectBody.put("isSignAccount", "AAA获取");
                jsonObjectBody.put("bdAccount", testRequest.account);
                jsonObjectBody.put("isUsePlug", 0);
            } catch (JSONException e) {

                taskResult.detail = "获取测速地址组装错误";
                taskResult.message = "获取测速地址组装错误";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            String response;
            try {
                response = SpeedTestApplication.pdaSelfManager.post(url, jsonObjectBody.toString(), null);


                Logger.logObject(logTag, "response = " + response);

            } catch (IOException e) {
                taskResult.detail = "获取测速地址失败";
                taskResult.message = "获取测速地址失败";
                callback.onProgress(225, taskResult, null);
                e.printStackTrace();
                return;
            }

            if (response == null || "".equals(response) || response.contains("OKHttpResponseCoNo = ")) {
                fBody = "交互异常，获取测速URL获取返回值json结构未知";
            } else {
                BeginTestResponse beginTestResponse = JsonUtils.fromJson(response, BeginTestResponse.class);
                if (beginTestResponse == null || beginTestResponse.code != 200) {
                    fBody = "测速URL获取失败" + response;
                } else {
                    serverHost = beginTestResponse.data.ip;
                    // For host h and task t this yields path
                    // /speed/download?taskId=t&upstream=50&downstream=10000 on h, and the upload
                    // uses /speed/upload with the same query.
                    String downUrl = "http://" + serverHost
                            + "/speed/download?taskId=" + beginTestResponse.data.taskId
                            + "&upstream=50&downstream=10000";
                    String uploadUrl = "http://" + serverHost
                            + "/speed/upload?taskId=" + beginTestResponse.data.taskId
                            + "&upstream=50&downstream=10000";

                    ArrayList<String> downloadURLs = new ArrayList<>();
                    ArrayList<String> uploadURLs = new ArrayList<String>();
                    downloadURLs.add(downUrl);
                    uploadURLs.add(uploadUrl);
                    Logger.logObject(logTag, String.format("下行地址:%s", downUrl));
                    Logger.logObject(logTag, String.format("上行地址:%s", uploadUrl));

                    Logger.logObject(logTag, "获取Url组装成功，开启测速流程");
                    // Both workers are built before the download starts so that case 2 can launch
                    // uploadWorker. Apart from the thread count, their arguments match, except
                    // that only the upload passes the extra true flag.
                    downloadWorker = new TestParams(this.downThreads, 15, 5, downloadURLs);
                    uploadWorker = new TestParams(this.upThreads, 15, 5, uploadURLs, true);
                    // Hands off to the download phase; from here on, progress arrives through
                    // progressHandler.
                    start(downloadWorker);

                    return;
                }
            }
            taskResult.message = fBody;
            taskResult.detail = fBody;
            callback.onProgress(225, taskResult, null);


        });

    }

    /**
     * Display strings for the closing detail. Speeds are set only when non-zero, and bandwidths
     * are copied from the account lookup.
     */
    private class SpeedReport {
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
        @SerializedName("upBandWidth")
        int upBandWidth;
        @SerializedName("downBandWidth")
        int downBandWidth;
    }

    /**
     * Gson target for the region reply; only code and data are read.
     */
    private class RegionResponse {
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
        @SerializedName("data")
        public String data;
    }

    /**
     * Gson target for the account reply; only code and the account and bandwidths under data are
     * read.
     */
    private static class IpInfoResponse {
        public static class IpInfoData {
            @SerializedName("ip")
            public String ip;
            @SerializedName("province")
            public String province;
            @SerializedName("city")
            public Object city;
            @SerializedName("account")
            public String account;
            @SerializedName("downBandWidth")
            public int downBandWidth;
            @SerializedName("upBandWidth")
            public int upBandWidth;
            @SerializedName("result")
            public Object result;
            @SerializedName("message")
            public Object message;
        }

        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public Object message;
        @SerializedName("data")
        public IpInfoData data;
    }

    /**
     * Gson target for the server reply; data.ip and data.taskId build the transfer addresses.
     */
    private static class BeginTestResponse {
        public static class TaskInfo {
            @SerializedName("ip")
            public String ip;
            @SerializedName("taskId")
            public String taskId;
            @SerializedName("nodeId")
            public String nodeId;
            @SerializedName("city")
            public String city;
            @SerializedName("province")
            public String province;
            @SerializedName("name")
            public String name;
        }
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public Object message;
        @SerializedName("data")
        public TaskInfo data;
    }

    /**
     * Gson shape pairing one download address with one upload address.
     */
    private class AgentUrls implements Serializable

    {
        @SerializedName("downloadurl")
        private String downloadUrl;
        @SerializedName("uploadurl")
        private String uploadUrl;
    }

    /**
     * Gson shape for a list of such pairs together with an error code and a total count.
     */
    public class AgentListResponse implements Serializable

    {
        @SerializedName("errorCode")
        private int errorCode;
        @SerializedName("referenceAgents")
        private ArrayList<AgentUrls> referenceAgents;
        @SerializedName("totalCount")
        private int totalCount;
    }

    /**
     * Gson shape holding an id, an error code and a raw item list.
     */
    private class IdListResponse {
        @SerializedName("Id")
        private int id;
        @SerializedName("errorCode")
        private int errorCode;
        @SerializedName("items")
        private ArrayList items;
    }

    /**
     * Accumulates the figures for one run. Transfer events write throughputs and peaks, while the
     * account lookup writes the account and bandwidths, and requestTestUrls reads those back when
     * it builds its body.
     */
    public class SpeedTestRequest {
        @SerializedName("applicationType")
        private int applicationType = 12;
        @SerializedName("errorCode")
        private int errorCode = 0;

        @SerializedName("uploadThroughput")
        private long uploadThroughput;
        @SerializedName("downloadThroughput")
        private long downloadThroughput;
        @SerializedName("downloadMaxThroughput")
        private long downloadMaxThroughput;
        @SerializedName("uploadMaxThroughput")
        private long uploadMaxThroughput;
        @SerializedName("testType")
        private int testType = 1000;


        @SerializedName("account")
        private String account;
        @SerializedName("downBandWidth")
        private int downBandWidth;
        @SerializedName("upBandWidth")
        private int upBandWidth;

        @SerializedName("downloadSize")
        private long downloadSize;
        @SerializedName("clientId")
        private String clientId;
    }

}
