/*
 * Runs a two-phase network speed test. parseConfig stores the listener, creates the per-run
 * records and reads thread counts. requestServerIps then fetches a server list on a background
 * thread, builds download and upload URL sets and starts the download phase. Every engine status
 * enters the progressListener lambda, which updates a shared TestResult and sample totals. Code 2
 * ends download and launches upload; code 3 ends upload, writes the final detail text and calls
 * reportResult, whose outcome reaches the same listener.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.HttpHelper;
import com.ralvivan.speedtest.pdaself.NetCallback;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;
import app.logger.Logger;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestTask2 extends BaseSpeedTest implements SpeedController {

    /**
     * Both settings are built in requestServerIps; uploadTasks is only read when the download
     * phase reports code 2.
     */
    private TestParams downloadTasks;
    private TestParams uploadTasks;

    /**
     * Platform endpoint that returns the server list; it is static, so any reassignment in the
     * constructor is shared by all instances.
     */
    private static String serverUrl = Endpoints.url("https://speedtest-platform.example/getServerIps.php");

    private String logTag = "CarrierSpeedTest";

    /**
     * Thread counts used for the two TestParams; parseConfig may replace them from the config
     * JSON.
     */
    private int downThreads = 8;
    private int upThreads = 3;

    /**
     * Holds the download average and peak text captured at code 2, so the upload phase and the
     * final result keep showing it.
     */
    public String testLabel = "";
    private ProgressListener callback;

    /**
     * Counts the progress samples in the current phase; samples 4 through 13 inclusive, ten
     * values, are summed into sampleSum, and both are reset when a phase ends.
     */
    private int sampleCount = 0;
    private float sampleSum = 0;//第4到第13个采样速率之和

    public boolean useMockServer = false;

    /**
     * Set by reset; the next engine callback is rewritten to code 168 and the flag is cleared, so
     * a stop is reported once.
     */
    private boolean stopRequested = false;

    /**
     * A single TestResult is mutated by every callback and by reportResult and passed to the
     * listener each time, so fields from earlier codes persist unless overwritten.
     */
    private TestResult progressInfo = new TestResult();

    /**
     * Last SpeedResult seen, sent along with every progress callback.
     */
    private SpeedResult sampleData = new SpeedResult();

    private SpeedRecord speedRecord;

    //平均速率和峰值速率的显示文字
    private SpeedSummary speedSummary;

    private JSONObject json = null;

    /**
     * Filled by requestServerIps from the platform response; read when the upload phase finishes
     * and when reporting.
     */
    private ServerInfo serverInfo;


    /**
     * Receives every engine status and ends with callback.onProgress using the possibly rewritten
     * code, so the listener sees each status, errors included.
     */
    NetCallback progressListener = (resultCode,progress,speedResult,speedList) -> {
        //主动停止时按停止处理
        if (stopRequested) {
            stopRequested = false;
            resultCode = 168;
        }
        switch (resultCode) {
            case 0:
                //下行测试中
                sampleData = speedResult;
                // Pre-increment makes the first sample number 1; of samples 1 to 20, only 4 to 13
                // add to the sum, giving ten values for the average computed at code 2.
                if (++ sampleCount >= 4 && sampleCount <= 13) {
                    sampleSum += (float) speedResult.currentSpeed;
                }
                // Two decimals in Locale.ENGLISH, so a comma-decimal device locale cannot change
                // the recorded text.
                String speedText = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", (float) speedResult.currentSpeed, 1024));
                progressInfo.downloadText = buildDetail(sampleData);
                progressInfo.speedText = speedText;
                progressInfo.summary = "";
                // Each sample is appended with a trailing '|', which code 2 trims.
                speedRecord.downloadPerSecond += (speedText+"|");
                break;
            case 1:
                Logger.logObject(logTag,"上行测试中....");
                sampleData = speedResult;
                if (++ sampleCount >= 4 && sampleCount <= 13) {
                    sampleSum += (float) speedResult.currentSpeed;
                }
                // Passes 1000 as the conversion argument, while the download branch and both
                // averages pass 1024.
                String speedTextUp = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", (float) speedResult.currentSpeed, 1000));
                // Keeps the download summary from testLabel on screen while the upload summary is
                // refreshed.
                progressInfo.downloadText = testLabel;
                progressInfo.speedText = speedTextUp;
                progressInfo.summary = buildSummary(sampleData);
                speedRecord.uploadPerSecond += (speedTextUp+"|");
                break;
            case 10:
                progressInfo.speedText = "测速完成";
                break;
            case 2:
                Logger.logObject(logTag,"下行测试完成，开始上行测试");
                sampleCount = 0;
                // The average is sampleSum over a fixed 10: ten samples summing to 500 give 50
                // before conversion, and a phase with fewer than 13 samples is still divided by
                // 10.
                speedRecord.downloadAvgSpeed = NetTool.convertSpeedF("Mbps", sampleSum / 10, 1024);
                // Rounds half-up to two decimals, e.g. 3.14159 becomes 3.14.
                BigDecimal bDown = new BigDecimal(speedRecord.downloadAvgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP);
                speedRecord.downloadAvgSpeed = bDown.floatValue();
                sampleSum = 0;
                testLabel = buildDetail(sampleData);
                // Upload starts here, before the download record is trimmed; the trim below only
                // touches downloadPerSecond.
                resumeTest(uploadTasks);
                // Removes the trailing '|'; this expects at least one download sample, since an
                // empty record gives -1 to substring.
                int testSpeedARuleDown = speedRecord.downloadPerSecond.lastIndexOf("|");
                speedRecord.downloadPerSecond = speedRecord.downloadPerSecond.substring(0,testSpeedARuleDown);
                break;
            case 3:
                sampleCount = 0;
                // Same ten-sample average and rounding as code 2, here for upload.
                speedRecord.uploadAvgSpeed = NetTool.convertSpeedF("Mbps", sampleSum / 10, 1024);
                BigDecimal bUp = new BigDecimal(speedRecord.uploadAvgSpeed).setScale(2, BigDecimal.ROUND_HALF_UP);
                speedRecord.uploadAvgSpeed = bUp.floatValue();
                sampleSum = 0;
                progressInfo.downloadText = testLabel;
                progressInfo.summary = buildSummary(speedResult);
                int testSpeedARuleUp = speedRecord.uploadPerSecond.lastIndexOf("|");
                speedRecord.uploadPerSecond = speedRecord.uploadPerSecond.substring(0,testSpeedARuleUp);
                // Lists the account, then location, IP and bandwidths only when present; the
                // account falls back to an unknown-account label.
                progressInfo.detail = "测速结束\n";
                if (serverInfo.account != null) {
                    progressInfo.detail += "宽带帐号:" + serverInfo.account + "\n";
                } else {
                    progressInfo.detail += "宽带帐号:未知账号\n";
                }
                if (serverInfo.city != null) {
                    progressInfo.detail += "用户归属地:" + serverInfo.city + "\n";
                }
                if (serverInfo.localIp != null) {
                    progressInfo.detail += "本地IP:" + serverInfo.localIp + "\n";
                }
                if (serverInfo.bandwidthDown != null) {
                    progressInfo.detail += "下行带宽:" + serverInfo.bandwidthDown + " M\n";
                }
                progressInfo.detail += "下行速率:"
                        + String.format(Locale.ENGLISH,"%.2f Mbps", speedRecord.downloadAvgSpeed)
                        + "\n";
                if (serverInfo.bandwidthUp != null) {
                    progressInfo.detail += "上行带宽:" + serverInfo.bandwidthUp + " M\n";
                }
                progressInfo.detail += "上行速率:"
                        + String.format(Locale.ENGLISH,"%.2f Mbps", speedRecord.uploadAvgSpeed)
                        + "\n";
                // The report runs on another thread, so its codes arrive independently of this
                // code 3 callback.
                reportResult();
                progressInfo.speedText = "测速完成";
                break;
            // Both codes map to the same network-break message.
            case 227:
            case 228:
                progressInfo.message = context.getString(R.string.key_net_break);
                progressInfo.detail = progressInfo.message;
                break;
            case 229:
                progressInfo.message = context.getString(R.string.key_speedtest_url_err);
                progressInfo.detail = progressInfo.message;
                break;
            // Reached when the engine sends 168 or when stopRequested rewrote any code; detail is
            // cleared so no earlier error text remains.
            case 168:
                progressInfo.message = context.getString(R.string.key_speedtest_initiative_stop);
                progressInfo.detail = "";
                break;
            // Unknown codes show the number, e.g. 230 becomes 错误230.
            default:
                progressInfo.message = "错误" + resultCode;
                progressInfo.detail = progressInfo.message;
                break;
        }
        callback.onProgress(resultCode, progressInfo, sampleData);

    };

    /**
     * useMockServer is read here, so setting it after construction does not change serverUrl.
     */
    public SpeedTestTask2(@NotNull Context context) {
        super(context);
        if (useMockServer) {
            serverUrl = "https://www.fastmock.site/mock/YOUR_MOCK_PROJECT_ID/carrierSpeed/test";
        }
    }




    @Override
    public void start(TestParams managerSettings) {
        // Starts the download phase with the shared progressListener.
        startDownload(managerSettings, progressListener);
    }

    //开始上行测试
    public void resumeTest(TestParams managerSettings) {
        // Runs the upload phase through the same listener, so codes 1 and 3 reach the same switch.
        startUpload(managerSettings, progressListener);
    }


    /***
    * 测速结束后把测速结果上报至平台
    */
    public void reportResult(){
        // The report is sent off the caller's thread on the application executor.
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Speeds use two decimals, the per-second logs are the '|' joined records, and
                // every text value goes through encodeParam.
                String param_str = String.format(Locale.ENGLISH,"&dataFrom=SDXT&clientType=android&account=%s&city=%s&ip=%s&downloadBandWidth=%s&downloadSpeed=%.2f&uploadBandWidth=%s&uploadSpeed=%.2f&logs=%s&uploadLogs=%s",
                        encodeParam(serverInfo.account), encodeParam(serverInfo.city), encodeParam(serverInfo.localIp), encodeParam(serverInfo.bandwidthDown), speedRecord.downloadAvgSpeed, encodeParam(serverInfo.bandwidthUp), speedRecord.uploadAvgSpeed, encodeParam(speedRecord.downloadPerSecond), encodeParam(speedRecord.uploadPerSecond));
                // The query string starts with '&' and is appended directly after the endpoint
                // returned by Endpoints.url.
                String uelUriInfo = Endpoints.url("http://203.0.113.12:8080/uem/main.in?module=userTestResultByPort&method=saveDate")+param_str;
                if (useMockServer) {
                    // Mock mode replaces the whole URL, so the parameters are not sent.
                    uelUriInfo = "https://www.fastmock.site/mock/YOUR_MOCK_PROJECT_ID/carrierSpeed/report";
                }
                String response = "";
                try {
                    response  = SpeedTestApplication.pdaSelfManager.request(uelUriInfo, null, null);
                    Logger.logObject(logTag,"response = " + response);
                } catch (IOException e) {
                    // On a request failure the listener gets 226 and then 10, and the method
                    // returns.
                    progressInfo.message = "上传服务器失败";
                    callback.onProgress(226, progressInfo, null);
                    callback.onProgress(10, progressInfo, null);
                    e.printStackTrace();
                    return;
                }

                // Success means a non-null response without the marker text and yields 161;
                // anything else yields 226, and 10 follows in both cases.
                if (response != null && !response.contains("OKHttpResponseCoNo = ")) {
                    progressInfo.message = "上传成功";
                    callback.onProgress(161, progressInfo, null);
                } else {
                    progressInfo.message = "上传服务器失败";
                    callback.onProgress(226, progressInfo, null);
                }
                callback.onProgress(10, progressInfo, null);
            }
        });
    }


    /**
     * URL-encodes in UTF-8 after String.valueOf, so null becomes the text "null"; returns an empty
     * string only if UTF-8 is unsupported.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }


    @Override
    public boolean isValidUrl(String url) {
        return false;
    }




    /***
    * 构造下行平均速率和峰值速率的显示文字
    */
    @Override
    public String buildDetail(SpeedResult speedList) {
        double downMax = speedList.downMaxSpeed;
        double downAvg = speedList.downAvgSpeed;
        float formatDownAvgSpeed = NetTool.convertSpeedF("Mbps", (float) downAvg, 1024);
        String summaryUp = "";
        // Returns empty text when both values are zero; if only the peak is non-zero, the text
        // starts with a line break. Non-zero values are also stored in speedSummary, which
        // parseConfig must have created.
        if (downAvg != 0) {
            speedSummary.downAvgSpeed = String.format(Locale.ENGLISH,"%.2f Mbps", formatDownAvgSpeed);
            summaryUp = "    ↓ " + context.getString(R.string.key_avg) + "\n" + speedSummary.downAvgSpeed;
        }
        if (downMax != 0) {
            float formatDownMaxSpeed = NetTool.convertSpeedF("Mbps", (float) downMax, 1024);
            speedSummary.downMaxSpeed = String.format(Locale.ENGLISH,"%.2f Mbps", formatDownMaxSpeed);
            summaryUp += "\n         " + context.getString(R.string.key_max) + "\r\n" + speedSummary.downMaxSpeed;
        }
        return summaryUp;
    }



    /***
    * 构造上行平均速率和峰值速率的显示文字
    */
    @Override
    public String buildSummary(SpeedResult speedList) {
        double upAvg = speedList.upAvgSpeed;
        double upMax = speedList.upMaxSpeed;
        float formatUpAvgSpeed = NetTool.convertSpeedF("Mbps", (float) upAvg, 1024);
        String summaryUp = "";
        // Mirrors buildDetail for upload values, writing the up fields of speedSummary.
        if (upAvg != 0) {
            speedSummary.upAvgSpeed = String.format(Locale.ENGLISH,"%.2f Mbps", formatUpAvgSpeed);
            summaryUp = "    ↑ " + context.getString(R.string.key_avg) + "\n" + speedSummary.upAvgSpeed;
        }

        if (upMax != 0) {
            float formatUpMaxSpeed = NetTool.convertSpeedF("Mbps", (float) upMax, 1024);
            speedSummary.upMaxSpeed = String.format(Locale.ENGLISH,"%.2f Mbps", formatUpMaxSpeed);
            summaryUp += "\n         " + context.getString(R.string.key_max) + "\r\n" + speedSummary.upMaxSpeed;
        }
        return summaryUp;
    }


    /**
     * Platform response mapped by JsonUtils through the SerializedName keys; serverIpDown holds a
     * comma-separated server list, and the other fields feed the detail text and the report.
     */
    public class ServerInfo implements Serializable {
        @SerializedName("bandwidthDown")
        public String bandwidthDown;
        @SerializedName("bandwidthUp")
        public String bandwidthUp;
        @SerializedName("account")
        public String account;
        @SerializedName("city")
        public String city;
        @SerializedName("localIp")
        public String localIp;
        @SerializedName("serverIpDown")
        public String serverIpDown;

    }

    /***
    * 平均速率和峰值速率的显示文字
    */
    private class SpeedSummary {
        // 下行平均速率
        @SerializedName("downAvgSpeed")
        String downAvgSpeed;

        // 下行峰值速率
        @SerializedName("downMaxSpeed")
        String downMaxSpeed;

        // 上行平均速率
        @SerializedName("upAvgSpeed")
        String upAvgSpeed;

        // 上行峰值速率
        @SerializedName("upMaxSpeed")
        String upMaxSpeed;
    }


    /***
    * 测速时记录的速率数据，上报给平台
    */
    public class SpeedRecord {
        // 每次上行速率，以|分隔
        @SerializedName("uploadPerSecond")
        private String uploadPerSecond = "";

        // 每次下行速率，以|分隔
        @SerializedName("downloadPerSecond")
        private String downloadPerSecond = "";

        // 平均上行速率
        @SerializedName("uploadAvgSpeed")
        private float uploadAvgSpeed;

        // 平均下行速率
        @SerializedName("downloadAvgSpeed")
        private float downloadAvgSpeed;
    }


    @Override
    public void reset(){
        // The flag is set before stopTest so the next engine callback is reported as 168.
        stopRequested = true;
        stopTest();
    }


    //解析配置文件信息之后封装请求的服务地址ip
    @Override
    public void parseConfig(JSONObject result, ProgressListener callback) {
        // Stores the listener and creates fresh summary and record objects for this run; they must
        // exist before any test callback.
        this.callback = callback;
        speedSummary = new SpeedSummary();
        json = new JSONObject();
        speedRecord = new SpeedRecord();
        try {
            // getString throws if a key is missing, leaving both counts at their previous values.
            // A non-numeric download count keeps the old value, while a non-numeric upload count
            // falls back to the configured default.
            String tDownNumber = result.getString("threadnumber");
            String tUpNumber = result.getString("threadNumberUp");
            if (NetTool.isNumeric(tDownNumber)) {
                downThreads = Integer.parseInt(tDownNumber);
            }
            if (NetTool.isNumeric(tUpNumber)) {
                upThreads = Integer.parseInt(tUpNumber);
            }else {
                upThreads = SpeedTestConfig.defaultUploadThreadCount;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server lookup and download start come after the counts are set, so the TestParams
        // use them.
        requestServerIps();

    }


    //获取测速服务器ip后构造下载和上传地址并开始下行测试
    protected void requestServerIps() {
        // Network work runs on a new thread pool; every failure path sends code 225 with a message
        // and returns without starting a test.
        Executors.newCachedThreadPool().execute(() -> {
            String response;
            try {
                response = new HttpHelper(true).request(serverUrl,null,null);
                Logger.logObject(logTag,"response = " + response);
            } catch (IOException e) {
                progressInfo.detail = "平台交互异常";
                progressInfo.message = "平台交互异常";
                callback.onProgress(225, progressInfo, null);
                Logger.logInfo(logTag,e.toString());
                e.printStackTrace();
                return;
            }
            // The raw text must mention serverIpDown before it is parsed.
            if (response == null || "".equals(response) || !response.contains("serverIpDown")) {
                progressInfo.message = "交互异常，返回值json结构未知（平台）";
                progressInfo.detail = progressInfo.message;
                callback.onProgress(225, progressInfo, null);
                return;
            }
            serverInfo = JsonUtils.fromJson(response, ServerInfo.class);
            if (serverInfo == null || serverInfo.serverIpDown == null) {
                progressInfo.detail = "ip反查失败，未获取资源";
                progressInfo.message = progressInfo.detail;
                callback.onProgress(225, progressInfo, null);
                return;
            }
            List<String> uController = new ArrayList<>();//下载地址
            List<String> uTask = new ArrayList<>();//上传地址
            // Splits the comma list and drops duplicates, so "a,b,a" yields two download and two
            // upload URLs.
            String[] ipList = serverInfo.serverIpDown.split(",");
            HashSet<String> ipListSet = new HashSet<>();
            for (int i = 0; i < ipList.length; i++) {
                if (ipListSet.add(ipList[i])) {
                    if (useMockServer) {
                        uController.add("http://" + ipList[i] + ":9000/speed/500000.data?size=512000000&client=speedtester");
                        uTask.add("http://" + ipList[i] + ":9000/uri-for-speed-test-only");
                    } else {
                        uController.add(Endpoints.url("http://" + ipList[i] + ":12347/shmfile/1000"));
                        uTask.add(Endpoints.url("http://" + ipList[i] + ":12347/upload"));
                    }
                    // The set grows together with both lists, so size()-1 indexes the URLs just
                    // added.
                    Logger.logObject(logTag,"downloadUrl:" + uController.get(ipListSet.size()-1));
                    Logger.logObject(logTag,"uploadUrl:" + uTask.get(ipListSet.size()-1));
                }
            }
            // Both phases pass 20 and 5 as the middle arguments; the upload settings also pass
            // false.
            downloadTasks = new TestParams(downThreads,20,5, uController);
            uploadTasks = new TestParams(upThreads,20,5,uTask,false);

            // Only download starts here; upload follows from code 2 in the listener.
            start(downloadTasks);
        });
    }

    @Override
    public String formatSpeed(String speed){
        return null;
    }

    @Override
    public String buildReportText(SpeedResult speedList) {
        return null;
    }

}
