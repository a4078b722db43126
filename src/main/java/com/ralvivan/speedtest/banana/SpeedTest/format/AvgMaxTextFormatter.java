/*
 * Turns a speed-test result into display text built from average, peak and current speeds. Each
 * public formatting method first parses the result's speedResult JSON into the private
 * DownloadSpeedResult through processResult. It then takes localized labels from the stored
 * Context and formats the numbers returned by NetTool.convertSpeedF, called with 1024. The status
 * code selects a fixed error message, an end-of-test summary or a bare live value.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * 平均/最大速率测试结果的文本格式
 */
public class AvgMaxTextFormatter extends RegionControl {
    /**
     * Used only to look up string resources; it is set once by the constructor.
     */
    private Context context;

    public AvgMaxTextFormatter(Context context) {
        this.context = context;
    }

    /**
     * Deserializes the JSON text in result.speedResult into a new DownloadSpeedResult, so the
     * input object's own fields are not carried over. Callers cast the returned value back to
     * DownloadSpeedResult.
     */
    @Override
    public SpeedTestOpenApi.SpeedTestResult processResult(
            SpeedTestOpenApi.SpeedTestResult result) {
        return JsonUtils.fromJson(result.speedResult, DownloadSpeedResult.class);
    }

    @Override
    public String getVendorName() {
        return null;
    }

    /**
     * Returns only the average speed, always converted and labelled as Mbps whatever suffix other
     * callers use, with the label on its own line. A zero average, including a missing key, yields
     * an empty string.
     */
    @Override
    public String formatResult(int statusCode,
                               SpeedTestOpenApi.SpeedTestResult result) {
        DownloadSpeedResult speedResult = (DownloadSpeedResult) processResult(result);
        double avgSpeed = speedResult.avgSpeed;
        if (avgSpeed != 0) {
            return context.getString(R.string.key_avg_speed) + "\r\n"
                    + String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) avgSpeed, 1024));
        }

        return "";
    }

    /**
     * The JSON is parsed before the status branch, even for error codes that never read it. Any
     * status code not handled below returns an empty string.
     */
    @Override
    public String formatResultWithSuffix(int statusCode,
                                         SpeedTestOpenApi.SpeedTestResult result, String suffix) {
        String resultStr = "";
        DownloadSpeedResult speedResult = (DownloadSpeedResult) processResult(result);
        if (statusCode == 4) {// 网络中断
            resultStr = context.getString(R.string.key_net_break);
        } else if (statusCode == 3) {// 测速地址错误
            resultStr = context.getString(R.string.key_speedtest_url_err);
        } else if (statusCode == 168) {// 主动停止
            resultStr = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (statusCode == 2) {// 创建通道失败
            resultStr = context.getString(R.string.key_net_channel_not_create);
        } else if (statusCode == 1) {// 测试结束
            double avgSpeed = speedResult.avgSpeed;
            double peakSpeed = speedResult.peakSpeed;

            // Each non-zero value is written as label, number, unit and CRLF. For example, with
            // suffix Mbps, an average of 0 and a non-zero peak, the text is the header line
            // followed by the peak line only.
            resultStr = context.getString(R.string.key_testover) + "\r\n";
            if (avgSpeed != 0) {
                resultStr += context.getString(R.string.key_avg_speed) +
                        String.format(Locale.ENGLISH, "%.2f " + suffix, NetTool.convertSpeedF(suffix, (float) avgSpeed, 1024))
                        + "\r\n";
            }
            if (peakSpeed != 0) {
                resultStr += context.getString(R.string.key_max_speed) +
                        String.format(Locale.ENGLISH, "%.2f " + suffix, NetTool.convertSpeedF(suffix, (float) peakSpeed, 1024))
                        + "\r\n";
            }
        } else if (statusCode == 0) {// 测试中
            // While the test runs, only the current speed is returned, with two decimals, a dot
            // separator and no label or unit, so the caller must supply the unit.
            resultStr += String
                    .format(Locale.ENGLISH, "%.2f", NetTool.convertSpeedF(suffix, (float) speedResult.currentSpeed, 1024));
        }
        return resultStr;
    }

    @Override
    public int getCode() {
        return 0;
    }

    /**
     * Counterpart of formatResult for the peak speed: label, newline and the value in Mbps, or an
     * empty string when the peak is zero.
     */
    @Override
    public String formatSummary(int statusCode,
                                SpeedTestOpenApi.SpeedTestResult result) {
        DownloadSpeedResult speedResult = (DownloadSpeedResult) processResult(result);
        double peakSpeed = speedResult.peakSpeed;
        if (peakSpeed != 0) {
            return context.getString(R.string.key_max_speed) + "\r\n" +
                    String.format(Locale.ENGLISH, "%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) peakSpeed, 1024));
        }

        return "";
    }

    /**
     * Gson target for the payload. Every alternate name maps to the same field, so differently
     * named keys all fill one speed, and a key that is absent leaves its speed at zero.
     */
    private class DownloadSpeedResult extends SpeedTestOpenApi.SpeedTestResult {
        @SerializedName(value = "currentSpeed", alternate = "currentspeed")
        private double currentSpeed = 0;
        @SerializedName(value = "downPeakSpeed", alternate = {"downloadPeakSpeed", "maxSpeed", "maxspeed"})
        private double peakSpeed = 0;
        @SerializedName(value = "downAvgSpeed", alternate = {"downloadSpeed", "avgSpeed", "avgspeed"})
        private double avgSpeed = 0;
        @SerializedName(value = "currentSpeedTestMethod")
        private int testMethod = 0;
        @SerializedName(value = "isCompliance")
        private String compliance = "";
    }

}
