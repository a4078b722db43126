/*
 * Formats speed-test results the same way, for a result JSON with more fields: account, region,
 * bandwidth, file size and percent. processResult parses speedResult into the shared detail field,
 * which every formatting method then reads. formatResultWithSuffix does not parse src itself, so
 * processResult must run first. Codes 4, 3, 168 and 2 give fixed resources, 1 gives a full report,
 * 6 explains codeNum through errorMessages, 5 echoes src, and 0 gives the live speed. As in the
 * sibling formatter, the Context is static and shared across instances.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import app.logger.Logger;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import java.util.HashMap;
import java.util.Locale;

public class ShandongUnicomFormatter extends RegionControl {
    /**
     * Maps the codeNum strings "400" to "426" to text for the codeTemp 6 branch. An unlisted code
     * prints "null".
     */
    private HashMap<String, String> errorMessages = new HashMap<String, String>();

    private static final String REGION_TAG = "RegionSampleCarrier";

    static Context context;

    public ShandongUnicomFormatter(Context appContext) {
        // Logs each construction under REGION_TAG.
        Logger.logInfo(REGION_TAG, "RegionSampleCarrier 构造函数");

        context = appContext;
        errorMessages.put("400", "请求格式(通用)错误");
        errorMessages.put("421", "数据格式错误");
        errorMessages.put("422", "用户名密码错误");
        errorMessages.put("423", "请求超时");
        errorMessages.put("424", "文件无法下载");
        errorMessages.put("425", "上传数据错误");
        errorMessages.put("426", "用户认证错误");
    }

    /**
     * Gson target for speedResult. Each field takes the JSON key named in its annotation, and
     * codeNum also accepts "CodeNum".
     */
    private class UnicomDetail extends SpeedTestResult {

        @SerializedName("downPeakSpeed")
        private double peakSpeed = 0;// 峰值速率

        @SerializedName("downAvgSpeed")
        private double avgSpeed = 0;// 平均速率

        @SerializedName("downMinSpeed")
        private double minSpeed = 0;// 最小速率

        @SerializedName("currentSpeed")
        private double currentSpeed = 0;// 实时速率

        @SerializedName(value = "codeNum", alternate = "CodeNum")
        private String codeNum = "";

        @SerializedName("downloadBandWidth")
        private String bandwidth = "";// 签约带宽

        @SerializedName("account")
        private String account = ""; // 用户帐号

        @SerializedName("region")
        private String region = "";

        @SerializedName("startTime")
        private String startTime = "";// 开始时间

        @SerializedName("stopTime")
        private String stopTime = "";// 结束时间

        @SerializedName("downloadFileSize")
        private String fileSize = "";// 下载文件大小

        @SerializedName("percent")
        private String percent = "";// 百分比

        @SerializedName("identify")
        private String identify = "";

        public String getAccount() {
            return account;
        }

        public void setCurrentSpeed(double currentSpeed) {
            this.currentSpeed = currentSpeed;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getCodeNum() {
            return codeNum;
        }

        public void setAvgSpeed(double avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public void setCodeNum(String codeNum) {
            this.codeNum = codeNum;
        }

        public double getCurrentSpeed() {
            return currentSpeed;
        }

        public void setBandwidth(String bandwidth) {
            this.bandwidth = bandwidth;
        }

        public void setMinSpeed(double minSpeed) {
            this.minSpeed = minSpeed;
        }

        public double getAvgSpeed() {
            return avgSpeed;
        }

        public void setFileSize(String fileSize) {
            this.fileSize = fileSize;
        }

        public void setPeakSpeed(double peakSpeed) {
            this.peakSpeed = peakSpeed;
        }

        public double getMinSpeed() {
            return minSpeed;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public double getPeakSpeed() {
            return peakSpeed;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getBandwidth() {
            return bandwidth;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getFileSize() {
            return fileSize;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getIdentify() {
            return identify;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public String getPercent() {
            return percent;
        }

        public String getRegion() {
            return region;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStopTime() {
            return stopTime;
        }
    }

    /**
     * Assigned only in processResult and then read by formatResult, formatResultWithSuffix and
     * formatSummary.
     */
    UnicomDetail detail;

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult src) {
        // An empty speedResult skips parsing, so detail keeps the previous result and that older
        // object is returned.
        if (!"".equals(src.speedResult)) {

            detail = JsonUtils.fromJson(src.speedResult, UnicomDetail.class);
        }
        return detail;
    }

    /**
     * Shows the average speed in Mbps from the stored detail. Any exception, for example when
     * detail was never parsed, is printed and leaves "".
     */
    @Override
    public String formatResult(int codeTemp, SpeedTestResult src) {
        String strBuffer = "";

        try {
            double avgspeed = detail.getAvgSpeed();
            if (avgspeed != 0) {
                strBuffer = context.getString(R.string.key_avg_speed) + "\r\n"
                        + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avgspeed, 1024));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strBuffer;
    }

    @Override
    public String formatResultWithSuffix(int codeTemp, SpeedTestResult src, String suffix) {
        // Branches read the detail stored by the last processResult call, not src, so src only
        // shows up in the code 5 text.
        String strBuffer = "";

        if (codeTemp == 4) {
            strBuffer = context.getString(R.string.key_net_break);
        } else if (codeTemp == 3) {
            strBuffer = context.getString(R.string.key_speedtest_url_err);
        } else if (codeTemp == 168) {
            strBuffer = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (codeTemp == 2) {
            strBuffer = context.getString(R.string.key_net_channel_not_create);
        } else if (codeTemp == 1) {
            double avgspeed = detail.getAvgSpeed();
            double peakspeed = detail.getPeakSpeed();
            String region = detail.getRegion();
            String bandwidth = detail.getBandwidth();

            String fileSize = detail.getFileSize();

            String percent = detail.getPercent();

            String account = detail.getAccount();

            // Code 1 report order: header, account, average, peak, region, bandwidth, file size
            // and percent. Each line appears only when its value is non-zero or non-empty.
            strBuffer = context.getString(R.string.key_testover) + "\r\n";

            // The text fields are checked for null as well as "", so a missing value skips its
            // line rather than printing "null".
            if (account != null && !"".equals(account)) {
                strBuffer = strBuffer + context.getString(R.string.key_useraccount) + account + "\r\n";
            }

            if (avgspeed != 0) {
                strBuffer = strBuffer + context.getString(R.string.key_avg_speed)
                        + String.format(Locale.ENGLISH, "%.2f " + suffix, NetTool.convertSpeedF(suffix, (float) avgspeed, 1024))
                        + "\r\n";
            }

            if (peakspeed != 0) {
                strBuffer = strBuffer + context.getString(R.string.key_max_speed)
                        + String.format(Locale.ENGLISH, "%.2f " + suffix, NetTool.convertSpeedF(suffix, (float) peakspeed, 1024))
                        + "\r\n";
            }

            if (region != null && !"".equals(region)) {
                strBuffer = strBuffer + "区域号:" + region + "\r\n";
            }
            if (bandwidth != null && !"".equals(bandwidth)) {
                // Bandwidth gets an "M" suffix, so "100" prints as "用户签约带宽:100M". File size gets a
                // "K" suffix the same way.
                strBuffer = strBuffer + "用户签约带宽" + ":" + bandwidth + "M\r\n";
            }
            if (fileSize != null && !"".equals(fileSize)) {
                strBuffer = strBuffer + "下载文件大小" + ":" + fileSize + "K\r\n";
            }
            if (percent != null && !"".equals(percent)) {
                // The percent line has no trailing CRLF, so when present it ends the report.
                strBuffer = strBuffer + "百分比" + ":" + percent + "%";
            }

        } else if (6 == codeTemp) {// 返回的解析后状态码
            // For code 6 a codeNum of "422" gives "平台错误：422;" followed by its errorMessages text.
            // An empty codeNum gives a fixed placeholder.
            String codeNum = detail.getCodeNum();
            if (!"".equals(codeNum)) {
                strBuffer = "平台错误：" + codeNum + ";" + errorMessages.get(codeNum + "");
            } else {
                strBuffer = "解析CodeNum";
            }

        } else if (5 == codeTemp) {// json解析错误
            strBuffer = "JSON错误" + src;
        } else if (0 == codeTemp) {// 返回的当前速率
            // Returns just the converted current speed with two decimals and no unit.
            double realspeed = detail.getCurrentSpeed();
            strBuffer = String.format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF(suffix, (float) realspeed, 1024));
        }
        return strBuffer;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String formatSummary(int codeTemp, SpeedTestResult src) {
        String strBuffer = "";
        try {
            double peakspeed = detail.getPeakSpeed();
            if (peakspeed != 0) {
                strBuffer = context.getString(R.string.key_max_speed) + "\r\n"
                        + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) peakspeed, 1024));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strBuffer;
    }

}
