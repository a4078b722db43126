/*
 * Parses JSON speed-test payloads carrying download and upload figures, account and bandwidth
 * details into a RegionResult, and formats them for display. processResult is the only writer of
 * lastResult, while every formatter and getCode read it and ignore their result argument, so a
 * parse must come first. Live speed is converted with the caller's unit, and every other figure is
 * always shown in Mbps. The Context is static, so all instances share it and each constructor
 * replaces it.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

public class RegionResultHandler extends RegionControl {
    private static final String regionTag = "RegionSpeedtest";

    static Context context;

    public RegionResultHandler(Context appContext) {
        context = appContext;
        // Sets the RETRY_COUNT inherited from RegionControl to 30 for this handler.
        RETRY_COUNT = 30;
    }

    /**
     * Gson target for speedResult. Fields without an initializer start as 0 or null, which is why
     * the string fields are checked for null before use.
     */
    public class RegionResult extends SpeedTestOpenApi.SpeedTestResult {
        @SerializedName("currentSpeedTestMethod")
        private int speedTestMethod = 0;
        @SerializedName("currentSpeed")
        private double currentSpeed = 0;// 当前实时速率
        @SerializedName("errorCode")
        int errorCode;
        @SerializedName("uploadSpeed")
        double uploadSpeed;
        @SerializedName("downloadSpeed")
        double downloadSpeed;
        @SerializedName("avgSpeed")
        private double avgSpeed = 0;// 平均速率
        @SerializedName("maxSpeed")
        private double maxSpeed = 0;// 最大速率
        @SerializedName("clientIp")
        String clientIp;
        @SerializedName("broadbandAccount")
        String broadbandAccount;
        @SerializedName("downloadPeakSpeed")
        double downloadPeakSpeed;
        @SerializedName("uploadPeakSpeed")
        double uploadPeakSpeed;
        @SerializedName("bandWidth")
        String bandWidth;
        @SerializedName("bdCodeRange")
        String bdCodeRange;
        @SerializedName("reachState")
        String reachState;

    }

    @Override
    public String getVendorName() {
        // This handler provides no vendor name, so callers get null.
        return null;
    }

    @Override
    public String formatResult(int code, SpeedTestOpenApi.SpeedTestResult result) {

        // Code 0 shows the average and code 1 the download speed, each laid out as label, line
        // break, value with two decimals, line break, Mbps. A non-positive value or any other code
        // gives an empty string.
        switch (code) {
            case 0:
                return lastResult.avgSpeed > 0 ? context.getString(R.string.key_avg_speed) + "\r\n" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.avgSpeed, 1024)) + "\r\nMbps" : "";

            case 1:
                return lastResult.downloadSpeed > 0 ? "" + context.getString(R.string.key_downLoadSpeed) + "\r\n" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.downloadSpeed, 1024)) + "\r\nMbps" : "";

            default:
                break;
        }
        return "";

    }

    @Override
    public String formatResultWithSuffix(int code, SpeedTestOpenApi.SpeedTestResult result, String unit) {
        String strResult = "";
        switch (code) {
            case 19:
                // Nested switch on the parsed errorCode: 1, 2 and 3 each have their own message,
                // and anything else, including the default 0, gets a generic platform-error text,
                // so this branch never returns empty.
                switch (lastResult.errorCode) {
                    case 1:
                        strResult = "平台交互异常";
                        break;
                    case 2:
                        strResult = "未知账号";
                        break;
                    case 3:
                        strResult = "上传结果失败";
                        break;
                    default:
                        strResult = "未定义平台异常";
                }
                break;
            case 2:
                strResult = context.getString(R.string.key_net_channel_not_create);
                break;
            case 4:
                strResult = context.getString(R.string.key_net_break);
                break;
            case 168:
                strResult = context.getString(R.string.key_speedtest_initiative_stop);
                break;
            case 3:
                strResult = context.getString(R.string.key_speedtest_url_err);
                break;
            case 1:

                // strResult is still empty at this point, so += simply sets the completion label.
                strResult += "测速结束";
                // The client IP is appended directly after the label with no separator; every
                // later field starts a new line with its own label.
                if (lastResult.clientIp != null && !"".equals(lastResult.clientIp))
                    strResult += lastResult.clientIp;
                if (lastResult.broadbandAccount != null && !"".equals(lastResult.broadbandAccount))
                    strResult += "\r\n宽带帐号：" + lastResult.broadbandAccount;
                if (lastResult.bandWidth != null && !"".equals(lastResult.bandWidth))
                    strResult += "\r\n签约带宽：" + lastResult.bandWidth;
                if (lastResult.bdCodeRange != null && !"".equals(lastResult.bdCodeRange))
                    strResult += "\r\n带宽范围：" + lastResult.bdCodeRange;
                if (lastResult.reachState != null && !"".equals(lastResult.reachState))
                    strResult += "\r\n达标状态：" + lastResult.reachState;
                // Speeds are listed only when positive, in the order download average, download
                // peak, upload average, upload peak, and are always converted to Mbps.
                if (lastResult.downloadSpeed > 0)
                    strResult += "\r\nDownAvg：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.downloadSpeed, 1024))
                            + "Mbps";
                if (lastResult.downloadPeakSpeed>0){
                    strResult+="\r\nDownMax：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.downloadPeakSpeed, 1024))
                            + "Mbps";
                }
                if (lastResult.uploadSpeed > 0)
                    strResult += "\r\nUploadAvg：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.uploadSpeed, 1024))
                            + "Mbps";
                if (lastResult.uploadPeakSpeed > 0)
                    strResult += "\r\nUploadMax：" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.uploadPeakSpeed, 1024))
                            + "Mbps";
                break;
            case 0:
                // Live speed is the only figure converted with the caller's unit, and it is
                // returned as a bare number.
                strResult = String.format("%.2f", NetTool.convertSpeedF(unit, (float) lastResult.currentSpeed, 1024));
                break;
            default:
                break;
        }
        return strResult;
    }

    @Override
    public SpeedTestOpenApi.SpeedTestResult processResult(SpeedTestOpenApi.SpeedTestResult result) {
        // An empty payload skips parsing and keeps the previous lastResult, so the formatters go
        // on showing the last values; lastResult is set only once a non-empty payload arrives.
        if (!result.speedResult.equals(""))
            lastResult = JsonUtils.fromJson(result.speedResult, RegionResult.class);
        return lastResult;
    }

    /**
     * Written only by processResult; it is null until the first non-empty payload is parsed.
     */
    private RegionResult lastResult = null;

    @Override
    public int getCode() {
        // Reports the test method from the last parse, so processResult must have set lastResult
        // beforehand.
        return lastResult.speedTestMethod;
    }

    @Override
    public String formatSummary(int currentState, SpeedTestOpenApi.SpeedTestResult result) {
        // State 0 shows the maximum speed and state 1 the upload speed, in the same label, value
        // and Mbps layout as formatResult. Non-positive values and any other state give an empty
        // string.
        switch (currentState) {
            case 0:

                return lastResult.maxSpeed > 0 ? context.getString(R.string.key_max_speed) + "\r\n" + String.format("%.2f", NetTool.convertSpeedF
                        ("Mbps", (float) lastResult
                                .maxSpeed, 1024)) + "\r\nMbps" : "";

            case 1:
                return lastResult.uploadSpeed > 0 ? "" + context.getString(R.string.upLoadSpeed) + "\r\n" + String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) lastResult.uploadSpeed, 1024)) + "\r\nMbps" : "";

            default:
                break;
        }

        return "";
    }
}
