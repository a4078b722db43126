/*
 * Runs a broadband download speed test against a provincial server and reports a graded result
 * back to it. parseConfig reads the JSON settings, then on a background executor asks the server
 * for download URLs; isValidUrl checks the reply and either keeps the URL list or builds an
 * authentication error. On success, an optional ping supplies loss, avg and mdev stats, start
 * launches the download through the base class, and each sample's speed is appended to a
 * pipe-separated log. When the download ends, uploadResult sends the log, ping stats and start
 * time as a GET query, and formatSpeed turns the server's grading reply into display text. A
 * single TestResult is changed at each step and passed to the ProgressListener, and parseConfig
 * must run first because it sets the listener and params that every later step reads.
 */
package com.ralvivan.speedtest.pdaself.speedtest;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.BlueBallPdaActivity;
import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.BaseSpeedTest;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;
import com.ralvivan.speedtest.pdaself.task.TestParams;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.JsonUtils;

import app.logger.Logger;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SichuanTelecomSpeedTest extends BaseSpeedTest implements SpeedController {
    /**
     * Text of the check reply's url tag; it is sent back as the URL parameter of the upload.
     */
    private String testUrl;
    /**
     * Parsed in parseConfig; serverIp, taskInfoId and specialLineSpeedTestFlag choose the
     * endpoints, and threadNumber sizes the download.
     */
    private SpeedParams params;
    private ProgressListener listener;
    /**
     * Per-sample speeds in Kbps, each followed by '|', e.g. "2048|3072|"; cleared in parseConfig,
     * appended on each event 0, and reset to "0|0|0|" when the ping output mentions an unknown
     * host.
     */
    private String sampleLog = "";
    /**
     * Set by isValidUrl and pinged only when specialLineSpeedTestFlag is 1.
     */
    private String pingHost;
    private String pingStats="";//loss|avg|mdev
    /**
     * Sent as Code in the upload when the flag is non-zero; becomes "0" once a ping loss line is
     * seen and "1" again on unknown-host output.
     */
    private String reportCode = "1";

    private static String TAG = "SiChuanTelecom";
    /**
     * Filled by splitting the url tag on '|' only when the check passes; each entry becomes one
     * download URL.
     */
    String[] downloadUrls = null;

    /**
     * One object is changed by every step and handed to the listener, so message and detail carry
     * over between events until they are overwritten.
     */
    private TestResult resultState = new TestResult();
    /**
     * Latest sample from event 0; it is passed along with every later progress event from start.
     */
    private SpeedResult lastSample = new SpeedResult();
    /**
     * Holds the desc fields of a failed check, used only to build the error text.
     */
    private CheckParams checkParams = new CheckParams();
    /**
     * Only startTime is filled and read here; the other report values in the upload come from
     * params or are sent empty.
     */
    private ReportParams reportParams = new ReportParams();
    public SichuanTelecomSpeedTest(@NotNull Context context) {
        super(context);
    }

    public class SpeedParams {

        @SerializedName("threadnumber")
        public int threadNumber;
        @SerializedName("testtime")
        public int testTime;
        @SerializedName("serverip")
        public String serverIp;
        /**
         * requestDownloadUrls puts this placeholder back when the configured id is blank.
         */
        @SerializedName("TaskInfoID")
        public String taskInfoId = "aaaaaaaaaaa";
        @SerializedName("IMEI")
        public String imei;
        /**
         * 0 selects the ScGetUrl/ScGetSpeedTestResult paths; any other value selects the
         * awareScEnte paths, adds Code and Date to the upload and encodes pipes; only 1 also turns
         * on the ping.
         */
        @SerializedName("specialLineSpeedTestFlag")
        public int specialLineSpeedTestFlag = 17;

        @Override
        public String toString() {
            return "SichuanTelecomSpeedParam{" +
                    "threadnumber=" + threadNumber +
                    ", testtime=" + testTime +
                    ", serverip='" + serverIp + '\'' +
                    ", TaskInfoID='" + taskInfoId + '\'' +
                    ", IMEI='" + imei + '\'' +
                    ", specialLineSpeedTestFlag=" + specialLineSpeedTestFlag +
                    '}';
        }
    }

    /**
     * Fields taken from the '|'-separated desc of a failed check.
     */
    public class CheckParams{
        @SerializedName("checkcode")
        private int checkCode = 0;
        @SerializedName("taskID")
        private String taskId;
        @SerializedName("aaa_No")
        private String aaaNo;
        @SerializedName("sys_NO")
        private String sysNo;
        @SerializedName("aaa_nasportID")
        private String aaaNasPortId;
        @SerializedName("sys_nasportID")
        private String sysNasPortId;
    }

    public class ReportParams implements Serializable{

        @SerializedName("startTime")
        private String startTime;
        @SerializedName("TaskInfoID")
        private String taskInfoId;
        @SerializedName("EmpNo")
        private String empNo;
        @SerializedName("IMEI")
        private String imei;
        @SerializedName("EmpName")
        private String empName;
        @SerializedName("Sample")
        private String sample;
        @SerializedName("URL")
        private String url;
    }

    // Reads packet loss and rtt avg/mdev from the ping output lines
    private boolean parsePingOutput(List<String> pingRawOutput){
        for (int i = 0; i < pingRawOutput.size(); i++) {

            String outputRow = pingRawOutput.get(i);

            // Loss line, e.g. "5 packets transmitted, 5 received, 0% packet loss": whitespace
            // becomes commas, the "0%" token is found, and pingStats is reset to "0|", so a later
            // loss line replaces earlier stats.
            if(outputRow.contains("%")){
                reportCode = "0";
                String[] items = outputRow.replaceAll("\\s+", ",").split(",");
                for (int j = 0; j < items.length; j++) {
                    if(items[j].contains("%")){
                        pingStats = (items[j].replaceAll("%","") + "|");
                    }
                }
            }
            else if(outputRow.contains("mdev")){
                // Rtt line, e.g. "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms": the right side
                // splits on '/' into min, avg, max and "1.2 ms"; avg and trimmed mdev are
                // appended, giving "0|12.3|1.2".
                String[] stats = outputRow.split("=");
                if(stats != null && stats.length > 1){
                    String[] items = stats[1].split("\\/");
                    if(items != null && items.length > 0){
                        pingStats += (items[1] + "|" + items[3].replaceAll("ms", "").trim());
                    }
                }
            }

            // Output naming an unknown host marks the ping as failed: Code goes back to "1" and
            // sampleLog starts with three zero samples, which later download samples follow.
            if(outputRow.contains("unknown")){
                reportCode = "1";
                sampleLog = "0|0|0|";
            }
        }

        return false;
    }

    @Override
    public String buildReportText(SpeedResult lastSample) {
        // The end-of-test text is a fixed heading followed by avg and max lines, each left out
        // when zero; speeds pass through NetTool with "Mbps" and 1024 as arguments.
        double avgSpeed = lastSample.downAvgSpeed;
        double maxSpeed = lastSample.downMaxSpeed;
        String summary = context.getString(R.string.key_testover);
        if (avgSpeed != 0) {
            summary += ("\r\n" + context.getString(R.string.key_avg_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) avgSpeed, 1024)));
        }
        if (maxSpeed != 0) {
            summary += ("\r\n" + context.getString(R.string.key_max_speed) + String.format(Locale.ENGLISH, "%.2f " + "Mbps", NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024)));
        }
        return summary;
    }

    @Override
    public void reset() {
        // Only stops the running test; sampleLog and the URL fields are cleared by parseConfig,
        // not here.
        stopTest();
    }

    @Override
    public void start(final TestParams testParams) {

        startDownload(testParams, (eventCode, msg, sampleSummary, sampleDetails) -> {
            switch (eventCode) {
                // A progress sample updates the display texts and appends the current speed in
                // Kbps to sampleLog.
                case 0: {
                    lastSample = sampleSummary;
                    String speedStr = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF("Mbps", sampleSummary.currentSpeed, 1024));
                    resultState.downloadText = buildDetail(lastSample);
                    resultState.speedText = speedStr;
                    resultState.summary = buildSummary(lastSample);

                    String speedKbpsStr = String.format(Locale.ENGLISH, "%d", NetTool.convertSpeed("Kbps", (long) sampleSummary.currentSpeed));
                    sampleLog += speedKbpsStr + "|";
                    break;
                }
                case 2: {
                    // Rewriting the lambda's local code to 10 makes event 2 start the upload and,
                    // like 10, skip the listener call below; the listener next hears from
                    // uploadResult with 10 or 226.
                    eventCode = 10;
                    uploadResult();
                    break;
                }
                case 10: {
                    uploadResult();
                    break;
                }
                case 168: {
                    // Error and stop events only set message and detail; 168 is a user stop and
                    // clears detail.
                    resultState.message = context.getString(R.string.key_speedtest_initiative_stop);
                    resultState.detail = "";
                    break;
                }
                case 227: {
                    resultState.message = context.getString(R.string.key_net_break);
                    resultState.detail = resultState.message;
                    break;
                }
                case 228: {
                    resultState.message = "测速服务器不可达";
                    resultState.detail = resultState.message;
                    break;
                }
                case 229: {
                    resultState.message = context.getString(R.string.key_speedtest_url_err);
                    resultState.detail = resultState.message;
                    break;
                }
                case 230:{
                    resultState.message = "服务器错误";
                    resultState.detail = resultState.message;
                    break;
                }
            }
            // Every event except 2 and 10 is forwarded with the shared result and latest sample;
            // codes not listed above are forwarded with resultState unchanged.
            if (eventCode != 10)
                listener.onProgress(eventCode, resultState, lastSample);
        });
    }

    @Override
    public void parseConfig(JSONObject config, ProgressListener listener) {
        // The listener must be stored before the request starts, because every later step reports
        // through it; this method returns before any network work happens.
        this.listener = listener;
        sampleLog = "";
        testUrl = null;
        pingHost = null;
        params = JsonUtils.fromJson(config.toString(), SpeedParams.class);
        requestDownloadUrls();
    }

    @Override
    public boolean isValidUrl(String json) {
        // Jsoup parses the reply as HTML and tags are looked up by name; a missing querycode, desc
        // or url tag makes get(0) throw out of this method.
        Document doc  = Jsoup.parse(json);

        Logger.logObject(TAG, "doc = " + doc.toString());
        String queryCode= doc.getElementsByTag("querycode").get(0).ownText().trim();
        Logger.logObject(TAG, "queryCode = " + queryCode);

        String desc= doc.getElementsByTag("desc").get(0).ownText().trim();
        Logger.logObject(TAG, "desc = " + desc);

        testUrl= doc.getElementsByTag("url").get(0).ownText().trim();
        Logger.logObject(TAG, "url = " + testUrl);
        // The ping target defaults to a public host; in mode 16 the address comes from the reply's
        // ipAdress tag.
        pingHost = "www.baidu.com";
        if(BlueBallPdaActivity.testMode == 16)
            pingHost = doc.getElementsByTag("ipAdress").get(0).ownText().trim();


        String errcode="";
        if(queryCode != null && "0".equals(queryCode.trim())){
            String[] descs = desc.split("\\|");
            if (descs.length > 0) {
                String code = descs[descs.length - 1];
                if ("0".equals(code)) {
                    downloadUrls = testUrl.split("\\|");
                    return true;
                }
                // On a failed check, desc is read as
                // taskId|aaaNo|sysNo|aaaNasPortId|sysNasPortId|...|code. Fields that are
                // missing are left null and not shown.
                checkParams.taskId = descs[0];
                checkParams.aaaNo = descs.length > 1 ? descs[1] : null;
                checkParams.sysNo = descs.length > 2 ? descs[2] : null;
                checkParams.aaaNasPortId = descs.length > 3 ? descs[3] : null;
                checkParams.sysNasPortId = descs.length > 4 ? descs[4] : null;

                // The error text is built in a fixed order: the mode-17 header, non-empty task and
                // account fields, the code message, port IDs, and the mode-17 hint.
                if(BlueBallPdaActivity.testMode == 17)
                    errcode = "当前测速宽带信息与工时池中宽带信息比对不一致 ，请至宽带用户家中测试。\r\n";
                if (checkParams.taskId != null && !"".equals(checkParams.taskId)) {
                    errcode += "工单流水号 ：" + checkParams.taskId + "\r\n";
                }
                if (checkParams.aaaNo != null && !"".equals(checkParams.aaaNo)) {
                    errcode += "测速宽带帐号 ：" + checkParams.aaaNo + "\r\n";
                }
                if (checkParams.sysNo != null && !"".equals(checkParams.sysNo)) {
                    errcode += "工单宽带账号 ：" + checkParams.sysNo + "\r\n";
                }
                errcode += "错误信息：";

                // In mode 16, codes 1 to 6 become 1001 to 1006 to pick that mode's messages, e.g.
                // "2" becomes "1002", the ip-check text, instead of the NASPORTID text; codes from
                // 7 up are shared.
                if(BlueBallPdaActivity.testMode == 16 && ("1".equals(code) || "2".equals(code) || "3".equals(code) || "4".equals(code) || "5".equals(code) || "6".equals(code)))
                    code = "100" + code;

                switch (code) {
                    case "1":
                        errcode += "帐号校验不一致\r\n";
                        break;
                    case "2":
                        errcode += "NASPORTID校验不一致\r\n";
                        break;
                    case "3":
                        errcode += "vlanid1校验不一致\r\n";
                        break;
                    case "4":
                        errcode += "vlanid2校验不一致\r\n";
                        break;
                    case "5":
                        errcode += "工单流水号不存在\r\n";
                        break;
                    case "6":
                        errcode += "您当前输入的工单状态为完成，请确认输入信息，谢谢！\r\n";
                        break;
                    case "7":
                        errcode += "您当前输入的工时池流水号工单状态为退单，请确认输入信息，谢谢！\r\n";
                        break;
                    case "8":
                        errcode += "您当前输入的工时池流水号工单状态为挂起，请确认输入信息，谢谢！\r\n";
                        break;
                    case "9":
                        errcode += "无法获取用户帐号信息，请连网进入四川掌管签到获取。\r\n";
                        break;
                    case "10":
                        errcode += "您输入的工单是智能组网工单，请在智慧门户下的智慧营维中进行测试，谢谢。\r\n";
                        break;
                    case "31":
                        errcode += "存量用户信息不存在。\r\n";
                        break;
                    case "1001":
                        errcode += "您当前输入的工时池流水号不存在或则输入有误，请确认后，重新输入，谢谢!\r\n";
                        break;
                    case "1002":
                        errcode += "您好,ip校验不通过，请您核实，谢谢！\r\n";
                        break;
                    case "1003":
                        errcode += "您当前输入的工单状态为完成，请核实,谢谢！\r\n";
                        break;
                    case "1004":
                        errcode += "您当前输入的工时池流水号工单状态为退单，请核实,谢谢！\r\n";
                        break;
                    case "1005":
                        errcode += "您当前输入的工时池流水号工单状态为挂起，请核实,谢谢！\r\n";
                        break;
                    case "1006":
                        errcode += "您的工单类型校验不通过，请核实，谢谢！\r\n";
                        break;
                    default:
                        errcode += "未知错误，错误码：" + code + "\r\n";
                        break;
                }

                if (checkParams.aaaNasPortId != null && !"".equals(checkParams.aaaNasPortId)) {
                    errcode += "测速端口ID ：" + checkParams.aaaNasPortId + "\r\n";
                }
                if (checkParams.sysNasPortId != null && !"".equals(checkParams.sysNasPortId)) {
                    errcode += "工单端口ID ：" + checkParams.sysNasPortId + "\r\n";
                }
                if(BlueBallPdaActivity.testMode == 17){
                    errcode += "提示：只有在账号和端口ID一致的情况下才允许测速。";
                }
            }
            else {
                errcode += ("返回结果结构异常");
            }
        }
        else {
            errcode += ("认证失败");
        }

        // Each failing path ends here: the listener gets 225 with a fixed title and the built text
        // as detail, and the caller stops before any download.
        resultState.message = "认证失败";
        resultState.detail = errcode;
        listener.onProgress(225, resultState, null);
        return false;
    }

    @Override
    public String buildSummary(SpeedResult lastSample) {
        // Only the maximum speed, under its label on its own line; empty when the maximum is zero.
        double maxSpeed = lastSample.downMaxSpeed;

        String summary = "";
        if (maxSpeed != 0) {
            summary += (context.getString(R.string.key_max_speed) + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) maxSpeed, 1024)));
        }
        return summary;
    }

    @Override
    public String formatSpeed(String json) {
        String speed = "";
        String grade = "";
        String evaluate="";
        try {
            // Any missing tag, unparsable value or exception gives the same failure string as a
            // non-zero querycode.
            Document doc = Jsoup.parse(json);
            Logger.logObject(TAG, "doc = " + doc.toString());
            String queryCode= doc.getElementsByTag("querycode").get(0).ownText().trim();
            Logger.logObject(TAG, "queryCode = " + queryCode);
            String value= doc.getElementsByTag("value").get(0).ownText().trim();
            Logger.logObject(TAG, "value = " + value);
            evaluate= doc.getElementsByTag("evaluate").get(0).ownText().trim();
            Logger.logObject(TAG, "evaluate = " + evaluate);

            if(!"0".equals(queryCode))
                return "服务端评估失败";
            // value is passed to NetTool as a Kbps figure and shown with two decimals.
            speed = String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Kbps",Float.parseFloat(value), 1024));
        } catch (Exception e) {
            return "服务端评估失败";        }

        if(evaluate != null){
            // An empty or non-numeric evaluate falls through to "无评估".
            int eval;
            try {
                eval = Integer.parseInt(evaluate);
            } catch (NumberFormatException e) {
                eval = Integer.MIN_VALUE;
            }
            // Mode 16 adds 1000, so codes 0 to 11 reach the combined download and connectivity
            // texts; e.g. "3" gives 1003, while in other modes "-2" gives "较好" and "3" falls to
            // the default.
            if(BlueBallPdaActivity.testMode == 16)
                eval += 1000;
            switch (eval) {
                default:
                    grade = "无评估";
                    break;
                case 0:
                    grade = "很好";
                    break;
                case -1:
                    grade = "好";
                    break;
                case -2:
                    grade = "较好";
                    break;
                case -3:
                    grade = "一般";
                    break;
                case -4:
                    grade = "偏慢";
                    break;
                case 1000:
                    grade = "下载测速达标（很好）\r\n联通性测速达标\r\n测速结果达标";
                    break;
                case 1001:
                    grade = "下载测速达标（很好）\r\n联通性测速不达标\r\n测速结果不达标";
                    break;
                case 1002:
                    grade = "下载测速不达标（很好）\r\n联通性测速目的地址不可达\r\n测速结果不达标";
                    break;
                case 1003:
                    grade = "下载测速不达标（较好）\r\n联通性测速达标\r\n测速结果不达标";
                    break;
                case 1004:
                    grade = "下载测速不达标（较好）\r\n联通性测速不达标\r\n测速结果不达标";
                    break;
                case 1005:
                    grade = "下载测速不达标（较好）\r\n联通性测速目的地址不可达\r\n测速结果不达标";
                    break;
                case 1006:
                    grade = "下载测速不达标（一般）\r\n联通性测速达标\r\n测速结果不达标";
                    break;
                case 1007:
                    grade = "下载测速不达标（一般）\r\n联通性测速不达标\r\n测速结果不达标";
                    break;
                case 1008:
                    grade = "下载测速不达标（一般）\r\n联通性测速目的地址不可达\r\n测速结果不达标";
                    break;
                case 1009:
                    grade = "下载测速不达标（偏慢）\r\n联通性测速达标\r\n测速结果不达标";
                    break;
                case 1010:
                    grade = "下载测速达标（偏慢）\r\n联通性测速不达标\r\n测速结果不达标";
                    break;
                case 1011:
                    grade = "下载测速达标（偏慢)\r\n联通性测速目的地址不可达\r\n测速结果不达标";
                    break;
            }
        }else
            grade = "";
        return "测速完成\r\n评估速率：" + speed + "\r\n评估质量：" + grade;
    }

    protected void requestDownloadUrls() {
        // The request and check run on the shared executor, so results reach the caller only
        // through the listener.
        SpeedTestApplication.executor.execute(() -> {
            String url = "";
            if ("".equals(params.taskInfoId.trim()))
                params.taskInfoId = "aaaaaaaaaaa";
            // Flag 0 uses ScGetUrl with a TaskInfoID parameter; other flags use the awareScEnte
            // path, whose parameter is spelled TaskInfoId.
            if(params.specialLineSpeedTestFlag == 0)
                url = "http://" + params.serverIp + "/ScGetUrl?TaskInfoID=" + params.taskInfoId;
            else
                url = "http://" + params.serverIp + "/awareScEnte/ScGetUrl.do?TaskInfoId=" + params.taskInfoId;
            String response = null;
            Logger.logObject(TAG, url);
            try {

                response = SpeedTestApplication.pdaSelfManager.request(url, null, null);
                Logger.logObject(TAG, "response = " + response);
                // A null reply, or one containing this marker, counts as a failed exchange and
                // ends with event 225, like an IOException.
                if(response == null || response.contains("OKHttpResponseCoNo = ")){
                    resultState.message = "与服务器交互异常";
                    resultState.detail = resultState.message;
                    listener.onProgress(225, resultState, null);
                    return;
                }
            } catch (IOException e) {
                resultState.detail = "平台交互异常";
                resultState.message = resultState.detail;
                listener.onProgress(225, resultState, null);
                e.printStackTrace();
                return;
            }

            if (isValidUrl(response)) {
                // The ping runs only for flag 1 and a host that passes isHostName: five echoes,
                // with the last output line logged and the parsed stats kept for the upload.
                if(params.specialLineSpeedTestFlag == 1 && pingHost != null && !"".equals(pingHost) && isHostName(pingHost)){
                    List<String> pingResult = CommandRunner.run("ping -c 5 " + pingHost);
                    if(pingResult.size() > 0){
                        Logger.logObject(TAG, pingResult.get(pingResult.size() - 1));
                    }
                    parsePingOutput(pingResult);
                }
                if (downloadUrls != null && downloadUrls.length > 0) {
                    ArrayList<String> downloadUrlList = new ArrayList<>();
                    for (int i = 0; i < downloadUrls.length; i++) {
                        Logger.logObject(TAG, "downloadUrl:" + downloadUrls[i]);
                        downloadUrlList.add(downloadUrls[i]);
                    }
                    Date date = new Date();
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
                    // The start time is taken just before the download starts, in yyyyMMddHHmmss
                    // form, and is sent as startTime in the upload.
                    reportParams.startTime = dateFormat.format(date);
                    TestParams testParams = new TestParams(params.threadNumber, 25, 5, downloadUrlList);
                    start(testParams);
                } else {
                    // Reached when the check passed but no URL list is present, and reported as
                    // event 225.
                    resultState.message = "" + "未获取到下载地址";
                    resultState.detail = resultState.message;
                    listener.onProgress(225, resultState, null);
                }
            }
        });
    }

    // Host names and IPv4/IPv6 addresses only; no leading '-' so it cannot be read as an option
    private static boolean isHostName(String host) {
        return host.matches("[A-Za-z0-9._:-]+") && !host.startsWith("-");
    }

    @Override
    public String buildDetail(SpeedResult lastSample) {
        // Average speed only, after a leading line break, and empty when the average is zero.
        String detail = "";
        double avgSpeed = lastSample.downAvgSpeed;
        if (avgSpeed != 0) {
            detail += ("\r\n" + context.getString(R.string.key_avg_speed) + "\r\n" + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avgSpeed, 1024)));
        }
        return detail;
    }

    public void uploadResult() {

        // Runs on the executor and reads sampleLog, reportCode, pingStats and testUrl as they
        // stand when the download ends.
        SpeedTestApplication.executor.execute(new Runnable() {
            @Override
            public void run() {

                String url = "";
                // Flag 0 sends a plain query without Code and Date; other flags add
                // Code=reportCode and Date=pingStats and turn every '|' in the whole URL into %7C,
                // e.g. Sample "2048|3072|" becomes "2048%7C3072%7C"; EmpNo and EmpName are always
                // sent empty.
                if (params.specialLineSpeedTestFlag == 0)
                    url = "http://" + params.serverIp + "/ScGetSpeedTestResult?" +
                        "startTime=" + reportParams.startTime +
                        "&TaskInfoID=" + params.taskInfoId +
                        "&EmpNo=" +
                        "&IMEI=" + params.imei +
                        "&EmpName=" +
                        "&Sample=" + sampleLog +
                        "&URL=" + testUrl;
                else
                    url = ("http://" + params.serverIp + "/awareScEnte/ScGetSpeedTestResult.do?" +
                            "startTime=" + reportParams.startTime +
                            "&TaskInfoID=" + params.taskInfoId +
                            "&EmpNo=" +
                            "&IMEI=" + params.imei +
                            "&EmpName=" +
                            "&Sample=" + sampleLog +
                            "&Code=" + reportCode +
                            "&Date=" + pingStats +
                            "&URL=" + testUrl).replaceAll("\\|", "%7C");

                Logger.logObject(TAG, url);
                String response = null;
                try {
                    response = SpeedTestApplication.pdaSelfManager.request(url, null, null);
                } catch (IOException e) {
                    resultState.message = "上传服务器失败";
                    listener.onProgress(226, resultState, null);
                    e.printStackTrace();
                    return;
                }
                Logger.logObject(TAG, "response = " + response);
                // The same null or marker test as the URL request; a failed upload is reported as
                // 226 with a message and no detail.
                if (response == null || response.contains("OKHttpResponseCoNo = ")) {
                    resultState.message = "上传服务器失败";
                    listener.onProgress(226, resultState, null);
                    return;
                }

                // On success the graded text becomes detail and event 10 is sent; this is the only
                // place that forwards 10 to the listener.
                String detail = formatSpeed(response);
                resultState.detail = detail;
                listener.onProgress(10, resultState, null);
            }
        });

    }
}
