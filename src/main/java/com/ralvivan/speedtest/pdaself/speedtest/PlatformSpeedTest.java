/*
 * Runs a platform-driven download speed test as a chain of asynchronous HTTP POSTs on the shared
 * executor, where each step starts the next one from its reply. parseConfig fetches a node list.
 * onNodeListResponse times those nodes in parallel, and pushServerQuality uploads the timings,
 * which yields a download session. requestDownIndex then fetches the download address, isValidUrl
 * starts the download through start, and pushDownResult uploads the collected samples and turns
 * the platform's verdict into result text. Steps report to the listener stored by parseConfig
 * through onProgress, passing a numeric code and the shared display object. The platform host,
 * port and path are static fields chosen by the type-code constructor, so they apply to every
 * instance.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import app.logger.Logger;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-run state (display text, sample rows, session ids and node timings) that the executor
 * tasks read and write; parseConfig stores the listener and resets the sample counter and list for
 * a new run.
 */
public class PlatformSpeedTest extends BaseSpeedTest implements SpeedController {
    /**
     * 客户操作的生效配置
     */
    private static String HOST_3200001 = Endpoints.host("203.0.113.10");
    private static String PORT_3200001 = "" + Endpoints.port("203.0.113.10", 8091);
    private static String PATH_3200001 = "sts-js-appweb";
    private static String HOST_4300001 = "";
    private static String PORT_4300001 = "";
    private static String PATH_4300001 = "";
    private static String HOST_2200001 = Endpoints.host("203.0.113.20");
    private static String PORT_2200001 = "" + Endpoints.port("203.0.113.20", 8096);
    private static String PATH_2200001 = "pda-interface";
    private static String HOST_6300001 = "";
    private static String PORT_6300001 = "";
    private static String PATH_6300001 = "";
    private static String HOST_6400001 = "";
    private static String PORT_6400001 = "";
    private static String PATH_6400001 = "";
    /**
     * 从客户操作复制到这里使用
     */
    private static String activeHost = "";
    private static String activePort = "";
    private static String activePath = "";
    /**
     * One result object reused for every onProgress call; each step overwrites message, detail and
     * the speed texts, so a listener only ever sees the latest state.
     */
    private TestResult display;
    private static final String TAG = "HuaTangUnicorn";
    /**
     * Latest download sample, passed to the listener with every start callback, including failure
     * codes.
     */
    private SpeedResult lastSpeedResult;
    private ProgressListener callback;
    /**
     * Numbers the samples 1, 2, 3 and so on as secNum; parseConfig resets it to 0.
     */
    private int resultCount = 0;
    /**
     * Rows appended by start for each code 0 sample and sent as a whole in the upload at code 2.
     */
    private List<DownResultRequest.DownResultItem> downResults;
    /**
     * Body of the result upload; start fills it at code 2 and pushDownResult serializes it.
     */
    private DownResultRequest pushRequest;
    /**
     * Client configuration; only its threadnumber key is read, in isValidUrl.
     */
    private JSONObject config;
    String downloadUrl;
    /**
     * Set from the pushServerQuality reply, replaced by the one in the getDownIndexParam reply,
     * and then copied into the result upload.
     */
    private String downSession = "";
    private NodeListResponse lastNodeResponse;
    /**
     * One slot per node in the order of serverInfos. Probes replace their own slot, and untouched
     * slots keep the 999999 defaults. The list also serves as the lock for those writes.
     */
    private ArrayList<ServerQualityRequest.ServerQualityItem> nodeList = null;
    ServerQualityRequest qualityRequest = null;
    /**
     * Number of node probes that have finished; the waiting task compares it with the node count.
     */
    private int completedNodes = 0;
    /**
     * Set by reset; the next start callback consumes it and reports code 168 instead of the code
     * it carried.
     */
    private boolean userStopped = false;

    /**
     * Leaves display, lastSpeedResult and pushRequest null and does not touch the static
     * endpoints. Because every step of the flow writes to display, a run needs the type-code
     * constructor.
     */
    public PlatformSpeedTest(@NotNull Context context) {
        super(context);
    }

    public PlatformSpeedTest(@NotNull Context context, int planforType) {
        super(context);
        display = new TestResult();
        lastSpeedResult = new SpeedResult();
        pushRequest = new DownResultRequest();
        switch (planforType) {
            case 3200001:
                activeHost = HOST_3200001;
                activePort = PORT_3200001;
                activePath = PATH_3200001;
                break;
            case 2200001:
                activeHost = HOST_2200001;
                activePort = PORT_2200001;
                activePath = PATH_2200001;
                break;
            case 4300001:
                activeHost = HOST_4300001;
                activePort = PORT_4300001;
                activePath = PATH_4300001;
                break;
            case 6300001:
                activeHost = HOST_6300001;
                activePort = PORT_6300001;
                activePath = PATH_6300001;
                break;
            case 6400001:
                activeHost = HOST_6400001;
                activePort = PORT_6400001;
                activePath = PATH_6400001;
                break;
        }

    }

    /**
     * Turns the upload reply into multi-line result text. It also sets display.speedText from
     * reachState: "1" and "2" map to the two verdicts, and anything else, including null, maps to
     * the unknown-account text. Null or blank fields are left out of the text.
     */
    private String formatResult(DownIndexResponse.DownIndexData downIndexData) {
        StringBuilder builder = new StringBuilder();
        String reachState = "";
        if ("1".equals(downIndexData.reachState)) {
            reachState = "达标";
        } else if ("2".equals(downIndexData.reachState)) {
            reachState = "不达标";
        } else {
            reachState = "未知帐号";
        }
        // Overwrites the last instantaneous speed that start showed in speedText during the
        // download.
        display.speedText = reachState;
        // Each field line begins with \r\n, so the returned text starts with a line break.
        if (downIndexData.bdAccount != null && !"".equals(downIndexData.bdAccount)) {
            builder.append("\r\n宽带帐号：").append(downIndexData.bdAccount);
        }
        if (downIndexData.dbCode != null && !"".equals(downIndexData.dbCode)) {
            builder.append("\r\n").append(context.getString(R.string.key_band)).append(downIndexData.dbCode);
        }
        if (downIndexData.ip != null && !"".equals(downIndexData.ip)) {
            builder.append("\r\n用户ip：").append(downIndexData.ip);
        }
        if (downIndexData.avgDownRate != null && !"".equals(downIndexData.avgDownRate)) {
            // The rate string is multiplied by 1024 before NetTool.convertSpeedF formats it in
            // Mbps with two decimals. A non-numeric string makes Float.parseFloat throw inside the
            // executor task.
            float floatSpeed = Float.parseFloat(downIndexData.avgDownRate) * 1024;
            String formatSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", floatSpeed, 1024));
            builder.append("\r\n").append(context.getString(R.string.key_avg_speed)).append(formatSpeed);
            display.downloadText = context.getString(R.string.key_avg_speed) + "\r\n" + formatSpeed;
        }
        if (downIndexData.maxRate != null && !"".equals(downIndexData.maxRate)) {
            float floatSpeed = Float.parseFloat(downIndexData.maxRate) * 1024;
            String formatSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", floatSpeed, 1024));
            builder.append("\r\n").append(context.getString(R.string.key_max_speed)).append(formatSpeed);
            display.summary = context.getString(R.string.key_max_speed) + "\r\n" + formatSpeed;
        }
        // Unlike the average and the maximum, the minimum goes only into the text and sets no
        // display field.
        if (downIndexData.minRate != null && !"".equals(downIndexData.minRate)) {
            float floatSpeed = Float.parseFloat(downIndexData.minRate) * 1024;
            String formatSpeed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", floatSpeed, 1024));
            builder.append("\r\n").append(context.getString(R.string.key_min_speed)).append(formatSpeed);

        }

        if (downIndexData.bdCodeRange != null && !"".equals(downIndexData.bdCodeRange)) {
            builder.append("\r\n带宽范围：").append(downIndexData.bdCodeRange);
        }
        // The verdict line is always appended last, even when every other field is blank.
        builder.append("\r\n最终评价：").append(reachState);
        return builder.toString();
    }

    @Override
    public String buildReportText(SpeedResult speedResult) {
        return "";
    }

    @Override
    public void reset() {
        // The flag is set before stopTest so that the next callback from startDownload is reported
        // as code 168, whatever code it carried.
        userStopped = true;
        stopTest();
    }

    @Override
    public void start(TestParams config) {
        // Runs the download with the given parameters and maps each callback code to display text.
        // The listener then receives the possibly rewritten code together with display and
        // lastSpeedResult.
        startDownload(config, (code, msg, speedResult, list) -> {
            if (userStopped == true) {
                code = 168;
                userStopped = false;
            }
            // Kept apart from code so that a code 2 callback can take its branch while being
            // reported to the listener as 0.
            int reportCode = code;
            switch (code) {
                case 168:
                    display.message = context.getString(R.string.key_speedtest_initiative_stop);
                    display.detail = "";
                    break;
                case 227:
                    display.message = context.getString(R.string.key_net_break);
                    display.detail = display.message;
                    break;
                case 228:
                    display.message = "测速服务器不可达";
                    display.detail = display.message;
                    break;
                case 229:
                    display.message = context.getString(R.string.key_speedtest_url_err);
                    display.detail = display.message;
                    break;
                case 2:
                    // Download finished: fills the upload body with fixed identifiers, the session
                    // and every collected sample row, then queues the upload. The listener later
                    // gets 161 or 226 from that upload, followed by 10.
                    DownResultRequest pushRequest = this.pushRequest;
                    pushRequest.os = "2";
                    pushRequest.phoneInfo = "ST327";
                    pushRequest.userId = NetTool.getMacAddress();
                    this.pushRequest.singleTime = 1;
                    this.pushRequest.ignoreTime = 5;
                    this.pushRequest.downSession = downSession;
                    this.pushRequest.downType = 1;
                    this.pushRequest.speedType = "8";
                    this.pushRequest.downResults = downResults;
                    pushDownResult();
                    // the finished test is reported as code 0; the upload reports its own outcome
                    reportCode = 0;
                    break;
                case 230:
                    display.message = "测速服务器错误";
                    display.detail = display.message;
                    break;
                case 0:
                    // Progress sample: it becomes lastSpeedResult, and a row with its min, average
                    // and max speeds is appended. For example, the third sample gets secNum 3.
                    Logger.logError(TAG, "测速类测到的速率" + speedResult.currentSpeed);
                    lastSpeedResult = speedResult;
                    DownResultRequest.DownResultItem resultsBean = new DownResultRequest.DownResultItem();
                    resultCount++;
                    Logger.logVerbose(TAG, "原始result = " + speedResult.describe());
                    resultsBean.secNum = resultCount;
                    resultsBean.minRate = speedResult.downMinSpeed;
                    resultsBean.avgDownRate = speedResult.downAvgSpeed;
                    resultsBean.maxRate = speedResult.downMaxSpeed;
                    downResults.add(resultsBean);
                    // The instant speed is shown with two decimals and no unit, while the detail
                    // and summary texts carry Mbps.
                    String instantSpeed = String
                            .format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", speedResult.currentSpeed, 1024));
                    Logger.logError(TAG, "计算到的速率" + NetTool.convertSpeedF("Mbps", speedResult.currentSpeed, 1024));

                    display.downloadText = buildDetail(lastSpeedResult);
                    display.speedText = instantSpeed;
                    display.summary = buildSummary(lastSpeedResult);
                    break;
                default:
                    break;
            }
            // callback is set only by parseConfig, so start must not run before it.
            callback.onProgress(reportCode, display, lastSpeedResult);
        });
    }

    @Override
    public void parseConfig(JSONObject jsonConfig, final ProgressListener listener) {
        this.callback = listener;
        this.config = jsonConfig;
        // requestNodes only queues the first POST on the executor. The counter and list below are
        // reset on the calling thread, and rows are added only after the chain has reached start.
        requestNodes();
        resultCount = 0;
        downResults = new ArrayList<>();
    }

    @Override
    public boolean isValidUrl(String getUrl) {
        // Handles the getDownIndexParam reply and starts the download; the return value is always
        // false. A null or empty reply, or one that contains the OKHttpResponseCoNo marker text,
        // is ignored with no callback.
        if (getUrl != null && !"".equals(getUrl) && !getUrl.contains("OKHttpResponseCoNo = ")) {
            DownIndexResponse response = JsonUtils.fromJson(getUrl, DownIndexResponse.class);
            ArrayList<String> urlList = new ArrayList<>();
            if (response != null && response.status != null && "1".equals(response.status)) {
                downloadUrl = response.data.downAddress;
                int time = response.data.downTime;
                int threadCount = response.data.threadNum;
                try {
                    // The client's threadnumber overrides the server's thread count; if the key is
                    // missing, the JSONException keeps the server value. For example, thredNum 4
                    // with threadnumber 8 runs 8 threads.
                    threadCount = config.getInt("threadnumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Replaces the session from pushServerQuality with the one tied to this download
                // address.
                downSession = response.data.downSession;
                urlList.add(downloadUrl);
                Logger.logObject(TAG, "downloadUrl:" + downloadUrl);
                start(new TestParams(threadCount, time, 0, urlList));
            } else {
                String errorMsg;
                // A status 0 reply with a message shows the platform's code and message; any other
                // failure shows the generic text.
                if (response != null && response.status != null && "0".equals(response.status)
                        && response.message != null) {
                    errorMsg = "错误码：" + response.code + "\n" + response.message;

                } else {
                    errorMsg = "获取测速地址失败";
                }
                display.message = errorMsg;
                display.detail = errorMsg;
                // Code 225 marks a failure in the platform exchanges before the download starts.
                callback.onProgress(225, display, null);
            }

        }
        return false;
    }

    @Override
    public String buildSummary(SpeedResult result) {
        String summary = "";
        double maxSpeed = result.downMaxSpeed;
        // A maximum of exactly 0 returns an empty string, so no summary is shown until a sample
        // with a nonzero maximum arrives.
        if (maxSpeed != 0) {
            summary = context.getString(R.string.key_max_speed) + "\r\n" + String
                    .format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024));
        }
        return summary;
    }

    @Override
    public String formatSpeed(String speed) {
        return null;
    }

    /**
     * Requests the download parameters for the current downSession and hands the raw reply to
     * isValidUrl on the same executor thread.
     */
    public void requestDownIndex() {
        SpeedTestApplication.executor.execute(() -> {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("os", "2");
                jsonParam.put("phoneInfo", "ST327");
                // userId and mac both carry the device MAC address.
                jsonParam.put("userId", NetTool.getMacAddress());
                jsonParam.put("mac", NetTool.getMacAddress());
                jsonParam.put("downSession", downSession);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("jsonParam", jsonParam.toString());
            String urlBuild = String.format(Locale.ENGLISH, "http://%s:%s/%s/appTsOperAction/getDownIndexParam.action", activeHost, activePort, activePath);
            String getUrl;
            Logger.logObject(TAG, urlBuild);
            try {
                getUrl = SpeedTestApplication.pdaSelfManager.post(urlBuild, params);
                Logger.logObject(TAG, "response = " + getUrl);
            } catch (IOException e) {
                // An IOException reports 225 and ends the chain; isValidUrl is not reached.
                display.detail = "与平台通讯失败";
                display.message = "与平台通讯失败";
                callback.onProgress(225, display, null);
                e.printStackTrace();
                return;
            }
            isValidUrl(getUrl);
        });
    }

    @Override
    public String buildDetail(SpeedResult result) {
        String detail = "";
        double avgSpeed = result.downAvgSpeed;
        // An average of exactly 0 returns an empty string, which start stores as the download
        // text.
        if (avgSpeed != 0) {
            detail = context.getString(R.string.key_avg_speed) + "\r\n" + String
                    .format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avgSpeed, 1024));
        }
        return detail;
    }

    /**
     * Uploads pushRequest as JSON. Every path that reaches the reply check, and the IOException
     * path, ends by reporting 10: after 161 on status 1, and after 226 otherwise.
     */
    public void pushDownResult() {
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                String urlBuild = String.format(Locale.ENGLISH, "http://%s:%s/%s/appTsOperAction/pushDownResult.action ", activeHost, activePort, activePath);
                Logger.logObject(TAG, urlBuild);
                // Serialized on the executor thread, so it carries whatever pushRequest holds when
                // the task runs.
                String jsonParam = JsonUtils.toJson(pushRequest);
                HashMap<String, String> params = new HashMap<>();
                params.put("jsonParam", jsonParam);
                String getUrl;
                try {
                    getUrl = SpeedTestApplication.pdaSelfManager.post(urlBuild, params);
                    Logger.logObject(TAG, "response = " + getUrl);
                } catch (IOException e) {
                    display.message = "上传服务器失败";
                    display.detail = display.message;
                    callback.onProgress(226, display, null);
                    callback.onProgress(10, display, null);
                    e.printStackTrace();
                    return;
                }
                // A reply that does not contain the text status counts as a failed upload.
                if (getUrl != null && !"".equals(getUrl) && getUrl.contains("status")) {
                    DownIndexResponse response = JsonUtils.fromJson(getUrl, DownIndexResponse.class);
                    if (response.status.equals("1")) {
                        // Clears the live download and summary texts; formatResult then sets them
                        // again only when the reply carries average or maximum rates.
                        display.downloadText = "";
                        display.summary = "";
                        display.detail = formatResult(response.data);
                        display.message = "上传服务器成功";
                        callback.onProgress(161, display, null);
                    } else {

                        // The message is built from whichever of code and msg are present; if both
                        // are missing, the message is empty.
                        String code = response.code;
                        String msg = response.message;
                        String errorMsg = "";
                        if (code != null && !"".equals(code)) {
                            errorMsg = "错误码：" + code + "\n";
                        }
                        if (msg != null && !"".equals(msg)) {
                            errorMsg = errorMsg + msg;
                        }
                        display.message = errorMsg;
                        display.detail = display.message;
                        callback.onProgress(226, display, null);
                    }
                } else {
                    display.message = "上传服务器失败";
                    display.detail = display.message;
                    callback.onProgress(226, display, null);
                }
                callback.onProgress(10, display, null);
            }
        });

    }

    /**
     * Resets the probe state for a new node list. A null or empty reply, or one with the marker
     * text, returns without any callback; a status 1 reply starts the timing probes, and any other
     * reply reports 225.
     */
    public void onNodeListResponse(String getNodeString) {
        nodeList = new ArrayList<>();
        qualityRequest = new ServerQualityRequest();
        completedNodes = 0;
        if (getNodeString == null || "".equals(getNodeString) || getNodeString.contains("OKHttpResponseCoNo = ")) {
            return;
        }
        lastNodeResponse = JsonUtils.fromJson(getNodeString, NodeListResponse.class);
        String errorMsg = "";
        if (lastNodeResponse != null && lastNodeResponse.status != null && "1".equals(lastNodeResponse.status)) {
            // Request header fields; the per-node list is attached by the waiting task below.
            qualityRequest.os = "2";
            qualityRequest.phoneInfo = "ST327";
            qualityRequest.userId = NetTool.getMacAddress();
            qualityRequest.mac = NetTool.getMacAddress();
            qualityRequest.nodeSession = lastNodeResponse.data.nodeSession;
            qualityRequest.speedType = "8";

            NodeListResponse.NodeListData nodeListData = this.lastNodeResponse.data;
            final int count = nodeListData.serverInfos.size();
            // Every node first gets a placeholder with the 999999 timing defaults, so the uploaded
            // list keeps the server's order and length even for nodes that were never probed.
            for (int i = 0; i < count; i++) {
                final NodeListResponse.NodeListData.ServerNode _node = this.lastNodeResponse.data.serverInfos.get(i);
                ServerQualityRequest.ServerQualityItem nodeTime = new ServerQualityRequest.ServerQualityItem();
                nodeTime.nodeName = _node.serverName;
                nodeTime.nodeIp = _node.serverIp;
                nodeList.add(nodeTime);
            }
            // Only the first 30 nodes are probed, each in its own executor task.
            for (int i = 0; i < count && i < 30; i++) {
                final NodeListResponse.NodeListData.ServerNode node = this.lastNodeResponse.data.serverInfos.get(i);
                final int index = i;
                SpeedTestApplication.executor.execute(() -> {
                            NetTool.CurlTiming result = NetTool.measureUrlTiming(node.serverUrl);
                            ServerQualityRequest.ServerQualityItem nodeTime1 = new ServerQualityRequest.ServerQualityItem();
                            nodeTime1.nodeName = node.serverName;
                            nodeTime1.nodeIp = node.serverIp;
                            // Each timing string is multiplied by 1000 and truncated to an int;
                            // for example, "0.0345" becomes 34.
                            nodeTime1.domainTime = (int) (Float.parseFloat(result.nameLookupTime) * 1000);
                            nodeTime1.connTime = (int) (Float.parseFloat(result.connectTime) * 1000);
                            nodeTime1.delay = (int) (Float.parseFloat(result.delayTime) * 1000);
                            nodeTime1.firstTime = (int) (Float.parseFloat(result.startTransferTime) * 1000);
                            // Each probe writes to its own index under the nodeList lock, so the
                            // order matches serverInfos whatever order the probes finish in.
                            synchronized (nodeList) {
                                completedNodes += 1;
                                nodeList.set(index, nodeTime1);
                                Logger.logObject(TAG, completedNodes + "测速节点质量情况" + index + ":" + nodeTime1.toString());
                            }
                        }
                );
            }
            // Polls once a second for at most three seconds, then uploads whatever has been
            // measured. With 40 nodes, at most 30 can complete, so it always waits the full three
            // seconds and 10 entries keep their defaults.
            SpeedTestApplication.executor.execute(() -> {
                int timeCount = 0;
                while (completedNodes < count && timeCount < 3) {
                    timeCount += 1;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Logger.logObject(TAG, "当前准备发送此时耗时" + timeCount + "s,返回数量为：" + completedNodes);
                qualityRequest.serverInfo = nodeList;
                pushServerQuality(JsonUtils.toJson(qualityRequest));
            });
        } else {
            if (lastNodeResponse != null && lastNodeResponse.status != null && "0".equals(lastNodeResponse.status)
                    && lastNodeResponse.message != null) {
                errorMsg = "错误码：" + lastNodeResponse.code + "\n" + lastNodeResponse.message;

            } else {
                errorMsg = "获取节点地址失败";
            }
            display.message = errorMsg;
            display.detail = errorMsg;
            callback.onProgress(225, display, null);
        }
    }

    /**
     * Uploads the node timings; a status 1 reply supplies downSession and starts requestDownIndex.
     * A null or empty reply, or one with the marker text, ends the chain without a callback.
     */
    public void pushServerQuality(String jsonParam) {
        SpeedTestApplication.executor.execute(() -> {
            String urlBuild = String.format(Locale.ENGLISH, "http://%s:%s/%s/appTsOperAction/pushServerQuality.action", activeHost, activePort, activePath);
            Logger.logObject(TAG, urlBuild);
            HashMap<String, String> params = new HashMap<>();
            params.put("jsonParam", jsonParam);
            String getUrl;
            try {
                getUrl = SpeedTestApplication.pdaSelfManager.post(urlBuild, params);
                Logger.logObject(TAG, "response = " + getUrl);
            } catch (IOException e) {
                display.detail = "与平台通讯失败";
                display.message = "与平台通讯失败";
                callback.onProgress(225, display, null);
                e.printStackTrace();
                return;
            }
            if (getUrl != null && !"".equals(getUrl) && !getUrl.contains("OKHttpResponseCoNo = ")) {
                DownIndexResponse response = JsonUtils.fromJson(getUrl, DownIndexResponse.class);
                if (response != null && response.status != null && "1".equals(response.status)) {
                    downSession = response.data.downSession;
                    requestDownIndex();
                } else {
                    String errorMsg = "";
                    if (response != null && response.status != null && "0".equals(response.status)
                            && response.message != null) {
                        errorMsg = "错误码：" + response.code + "\n" + response.message;

                    } else {
                        errorMsg = "上报网质失败";
                    }
                    display.message = errorMsg;
                    display.detail = errorMsg;
                    callback.onProgress(225, display, null);
                }
            }
        });
    }

    /**
     * First step of the chain: asks the platform for the node list and passes the raw reply to
     * onNodeListResponse on the same executor thread.
     */
    public void requestNodes() {
        SpeedTestApplication.executor.execute(() -> {
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("os", "2");
                jsonParam.put("phoneInfo", "ST327");
                jsonParam.put("userId", NetTool.getMacAddress());
                jsonParam.put("mac", NetTool.getMacAddress());
                // The same speedType value 8 is sent in the quality upload and the result upload.
                jsonParam.put("speedType", "8");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("jsonParam", jsonParam.toString());
            String urlBuild = String.format(Locale.ENGLISH, "http://%s:%s/%s/appTsOperAction/pushTsNodes.action", activeHost, activePort, activePath);
            String getUrl;
            Logger.logObject(TAG, urlBuild);
            try {
                getUrl = SpeedTestApplication.pdaSelfManager.post(urlBuild, params);
                Logger.logObject(TAG, "response = " + getUrl);
            } catch (IOException e) {
                display.detail = "与平台通讯失败";
                display.message = "与平台通讯失败";
                callback.onProgress(225, display, null);
                Logger.logInfoWithThrowable(TAG, "通讯失败", e);
                e.printStackTrace();
                return;
            }
            onNodeListResponse(getUrl);
        });
    }

    /**
     * One shape is parsed for three replies: the download parameters from getDownIndexParam, the
     * session from pushServerQuality, and the verdict fields from pushDownResult. Each step reads
     * only the fields it needs.
     */
    public static class DownIndexResponse {
        @SerializedName("status")
        public String status;

        public static class DownIndexData {
            @SerializedName("downTime")
            public int downTime;
            /**
             * Gson fills this from the key thredNum; isValidUrl uses it only when the client
             * config has no threadnumber.
             */
            @SerializedName("thredNum")
            public int threadNum;
            @SerializedName("downAddress")
            public String downAddress;
            @SerializedName("collectType")
            public int collectType;
            @SerializedName("singleTime")
            public int singleTime;
            @SerializedName("ignoreTime")
            public int ignoreTime;
            @SerializedName("downSession")
            public String downSession;
            @SerializedName("dbCode")
            public String dbCode;
            /**
             * The rates arrive as strings, and formatResult parses them only when they are
             * non-blank.
             */
            @SerializedName("avgDownRate")
            public String avgDownRate;
            @SerializedName("maxRate")
            public String maxRate;
            @SerializedName("minRate")
            public String minRate;
            @SerializedName("reachState")
            public String reachState;
            @SerializedName("bdCodeRange")
            public String bdCodeRange;
            @SerializedName("ip")
            public String ip;
            @SerializedName("bdAccount")
            public String bdAccount;
        }

        @SerializedName("data")
        public DownIndexData data;
        @SerializedName("code")
        public String code;
        /**
         * Read from the key msg and shown in error texts after the code.
         */
        @SerializedName("msg")
        public String message;
    }

    /**
     * Reply to pushTsNodes.action, holding the node session and the servers to probe.
     */
    public static class NodeListResponse implements Serializable {
        @SerializedName("status")
        public String status;

        public static class NodeListData {

            public static class ServerNode {
                @SerializedName("serverName")
                public String serverName;
                @SerializedName("serverIp")
                public String serverIp;
                @SerializedName("serverUrl")
                public String serverUrl;
            }

            @SerializedName("nodeSession")
            public String nodeSession;
            /**
             * The order of this list fixes the slot order in nodeList and in the uploaded timings.
             */
            @SerializedName("serverInfos")
            public List<ServerNode> serverInfos;
        }

        @SerializedName("data")
        public NodeListData data;
        @SerializedName("code")
        public String code;
        @SerializedName("msg")
        public String message;
    }

    /**
     * Body of pushServerQuality.action, built by onNodeListResponse and serialized by its waiting
     * task.
     */
    public static class ServerQualityRequest {
        @SerializedName("os")
        public String os;
        @SerializedName("phoneInfo")
        public String phoneInfo;
        @SerializedName("userId")
        public String userId;
        @SerializedName("mac")
        public String mac;
        @SerializedName("nodeSession")
        public String nodeSession;
        @SerializedName("speedType")
        public String speedType;
        @SerializedName("serverInfo")
        public List<ServerQualityItem> serverInfo;

        public static class ServerQualityItem {
            @SerializedName("nodeName")
            public String nodeName;
            @SerializedName("nodeIp")
            public String nodeIp;
            /**
             * The 999999 defaults stay on a node whose probe did not finish before the upload, or
             * that was beyond the first 30.
             */
            @SerializedName("domainTime")
            public int domainTime = 999999;
            @SerializedName("delay")
            public int delay = 999999;
            @SerializedName("connTime")
            public int connTime = 999999;
            @SerializedName("firstTime")
            public int firstTime = 999999;

            @Override
            public String toString() {
                return "ServerInfoBean{" +
                        "nodeName='" + nodeName + '\'' +
                        ", nodeIp='" + nodeIp + '\'' +
                        ", domainTime=" + domainTime +
                        ", delay=" + delay +
                        ", connTime=" + connTime +
                        ", firstTime=" + firstTime +
                        '}';
            }
        }
    }

    /**
     * Body of pushDownResult.action, filled in start when the download reports code 2.
     */
    public static class DownResultRequest implements Serializable {
        @SerializedName("os")
        public String os;
        @SerializedName("phoneInfo")
        public String phoneInfo;
        @SerializedName("userId")
        public String userId;
        @SerializedName("mac")
        public String mac;
        /**
         * start sets singleTime to 1 and ignoreTime to 5 for every upload.
         */
        @SerializedName("singleTime")
        public int singleTime;
        @SerializedName("ignoreTime")
        public int ignoreTime;
        @SerializedName("downSession")
        public String downSession;
        @SerializedName("downType")
        public int downType;
        @SerializedName("speedType")
        public String speedType;

        /**
         * One row per code 0 sample, with the speed values copied from SpeedResult.
         */
        public static class DownResultItem {
            @SerializedName("avgDownRate")
            public int avgDownRate;
            @SerializedName("maxRate")
            public int maxRate;
            @SerializedName("minRate")
            public int minRate;
            /**
             * Taken from resultCount, so it starts at 1 and increases by one per sample within a
             * run.
             */
            @SerializedName("secNum")
            public int secNum;

            @Override
            public String toString() {
                return "DownResultsBean{" +
                        "avgDownRate=" + avgDownRate +
                        ", maxRate=" + maxRate +
                        ", minRate=" + minRate +
                        ", secNum=" + secNum +
                        '}';
            }
        }

        @SerializedName("downResults")
        public List<DownResultItem> downResults;
    }

}
