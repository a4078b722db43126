/*
 * Formats a payload that reports one direction at a time. processResult parses speedResult and
 * copies the generic avgspeed, maxspeed and minspeed values into the down fields when
 * currentSpeedTestMethod is 1, and into the up fields otherwise. formatResultWithSuffix with flag
 * 0 then prints that direction's non-zero values plus the current speed, and saves them in handler
 * fields. formatResult and formatSummary always return an empty string, and getCode returns the
 * stored method.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * 按当前测速方式（下行/上行）分别记录平均、最大、最小速率
 */
public class UpDownSpeedTestHandler extends RegionControl {
    private static final String HUNAN_REGION = "RegionHuNanTelecom";
    static Context appContext;
    /**
     * Null until processResult parses a non-empty payload; an empty payload keeps the previous
     * detail.
     */
    UpDownSpeedDetail result = null;

    /**
     * The lowercase avgspeed, maxspeed, minspeed and currentspeed keys hold the active direction's
     * values. The down and up keys fill separate fields, and processResult overwrites one set of
     * these per parse.
     */
    private class UpDownSpeedDetail extends SpeedTestResult {

        @SerializedName("currentSpeedTestMethod")
        private int testMethod = 0;

        @SerializedName("avgspeed")
        private double avgSpeed = 0;
        @SerializedName("maxspeed")
        private double maxSpeed = 0;
        @SerializedName("minspeed")
        private double minSpeed = 0;
        @SerializedName("currentspeed")
        private double currentSpeed = 0;

        @SerializedName("downAvgSpeed")
        private double downAvgSpeed = 0;
        @SerializedName("downPeakSpeed")
        private double downPeakSpeed = 0;

        @SerializedName("downMinSpeed")
        private double downMinSpeed = 0;

        @SerializedName("upAvgSpeed")
        private double upAvgSpeed = 0;

        @SerializedName("upPeakSpeed")
        private double upPeakSpeed = 0;

        @SerializedName("upMinSpeed")
        private double upMinSpeed = 0;

    }

    /**
     * Copies of the latest down values. Only flag 0 with testMethod 1 updates them, so they keep
     * their old values while up results arrive.
     */
    double downAvgSpeed;

    double downPeakSpeed;

    double downMinSpeed;

    /**
     * Updated only by flag 0 when testMethod is not 1.
     */
    double upAvgSpeed;

    double upPeakSpeed;

    double upMinSpeed;

    public UpDownSpeedTestHandler(Context context) {
        appContext = context;
        RETRY_COUNT = 30;

    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // speedResult must be non-null; an empty string skips parsing and returns the previous
        // detail.
        if (!result.speedResult.equals("")) {
            this.result = JsonUtils.fromJson(result.speedResult, UpDownSpeedDetail.class);
            // The other direction keeps what the JSON held under its own keys. For example, method
            // 2 with avgspeed 30 sets upAvgSpeed to 30 and leaves downAvgSpeed as parsed.
            if (this.result.testMethod == 1) {
                this.result.downAvgSpeed = this.result.avgSpeed;
                this.result.downPeakSpeed = this.result.maxSpeed;
                this.result.downMinSpeed = this.result.minSpeed;
            } else {
                this.result.upAvgSpeed = this.result.avgSpeed;
                this.result.upPeakSpeed = this.result.maxSpeed;
                this.result.upMinSpeed = this.result.minSpeed;
            }
        }
        return this.result;
    }

    @Override
    public String formatResult(int flag, SpeedTestResult result) {
        String speedResultStr = "";

        return speedResultStr;
    }

    @Override
    public String formatResultWithSuffix(int flag, SpeedTestResult result, String speedSuffix) {
        String speedResultStr = "";
        if (flag == 4) {
            speedResultStr = appContext
                    .getString(R.string.key_net_break);
        } else if (flag == 3) {
            speedResultStr = appContext
                    .getString(R.string.key_speedtest_url_err);
        } else if (flag == 168) {
            speedResultStr = appContext
                    .getString(R.string.key_speedtest_initiative_stop);
        } else if (flag == 2) {
            speedResultStr = appContext
                    .getString(R.string.key_net_channel_not_create);
        } else if (flag == 1) {
            // Flag 1 shows only the end text and no speeds.
            speedResultStr = appContext.getString(R.string.key_testover);
        } else if (flag == 0) {
            if (this.result.testMethod == 1) {
                this.downAvgSpeed = this.result.downAvgSpeed;
                this.downPeakSpeed = this.result.downPeakSpeed;
                this.downMinSpeed = this.result.downMinSpeed;
                // Each value line starts with a line break and appears only when non-zero, so the
                // text itself starts with one. For example, method 1 with only a non-zero average
                // gives \r\n下行平均：X unit\r\n下行当前：Y, with X and Y converted using speedSuffix.
                if (downAvgSpeed != 0) {
                    speedResultStr += "\r\n下行平均：" + String.format(
                            "%.2f",
                            NetTool.convertSpeedF(speedSuffix, (float) downAvgSpeed,
                                    1024)) + " " + speedSuffix;
                }
                if (downPeakSpeed != 0) {
                    speedResultStr += "\r\n下行最大：" + String
                            .format("%.2f",
                                    NetTool.convertSpeedF(speedSuffix, (float) downPeakSpeed,
                                            1024))
                            + " " + speedSuffix;
                }
                if (downMinSpeed != 0) {
                    speedResultStr += "\r\n下行最小：" + String
                            .format("%.2f",
                                    NetTool.convertSpeedF(speedSuffix, (float) downMinSpeed,
                                            1024))
                            + " " + speedSuffix;
                }
                // The current label is left open, and the shared step below appends the current
                // speed for either direction.
                speedResultStr += "\r\n下行当前：";

            } else {
                this.upAvgSpeed = this.result.upAvgSpeed;
                this.upPeakSpeed = this.result.upPeakSpeed;
                this.upMinSpeed = this.result.upMinSpeed;
                if (upAvgSpeed != 0) {
                    speedResultStr += "\r\n上行平均：" + String.format(
                            "%.2f",
                            NetTool.convertSpeedF(speedSuffix, (float) upAvgSpeed,
                                    1024)) + " " + speedSuffix;
                }
                if (upPeakSpeed != 0) {
                    speedResultStr += "\r\n上行最大：" + String
                            .format("%.2f",
                                    NetTool.convertSpeedF(speedSuffix, (float) upPeakSpeed,
                                            1024))
                            + " " + speedSuffix;
                }
                if (upMinSpeed != 0) {
                    speedResultStr += "\r\n上行最小：" + String
                            .format("%.2f",
                                    NetTool.convertSpeedF(speedSuffix, (float) upMinSpeed,
                                            1024))
                            + " " + speedSuffix;
                }
                speedResultStr += "\r\n上行当前：";
            }
            speedResultStr += String.format(
                    "%.2f",
                    NetTool.convertSpeedF(speedSuffix, (float) this.result.currentSpeed,
                            1024));
            // Logs the built text under the HUNAN_REGION tag.
            app.logger.Logger.logDebug(HUNAN_REGION, "界面收到测速结果" + speedResultStr);
        }
        return speedResultStr;
    }

    @Override
    public String formatSummary(int flag, SpeedTestResult result) {

        return "";
    }

    @Override
    public int getCode() {
        // Before the first non-empty processResult, result is null and this call throws.
        return result.testMethod;
    }

}
