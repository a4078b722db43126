/*
 * Formats speed-test results as text showing the current, average, maximum and minimum speeds,
 * labelled as download or upload from the reported test method. formatResultWithSuffix is the only
 * method that produces content. It parses the result's speedResult JSON into CurrentSpeedResult
 * through processResult, then branches on the status code to an error message, an end-of-test
 * summary or a running readout. formatResult and formatSummary always return empty strings. Labels
 * are looked up through a static Context that all instances share.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 速率测试结果的文本格式
 */
public class SpeedTextFormatter extends RegionControl {

    private final static String REGION_NAME = "RegionAnHuiTelecom";

    /**
     * Static, so each new formatter replaces the context that every existing instance uses.
     */
    static Context appContext;

    public SpeedTextFormatter(Context context) {
        appContext = context;
        // RETRY_COUNT is not declared in this class; constructing a formatter sets it to 30.
        RETRY_COUNT = 30;
    }

    /**
     * An empty speedResult returns the input object itself, which is not a CurrentSpeedResult.
     * Otherwise the JSON is parsed into a new CurrentSpeedResult.
     */
    @Override
    public SpeedTestOpenApi.SpeedTestResult processResult(
            SpeedTestOpenApi.SpeedTestResult result) {
        if (!result.speedResult.equals("")) {
            return JsonUtils.fromJson(result.speedResult, CurrentSpeedResult.class);
        }
        return result;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int statusCode,
                               SpeedTestOpenApi.SpeedTestResult result) {
        return "";
    }

    @Override
    public String formatResultWithSuffix(int statusCode,
                                         SpeedTestOpenApi.SpeedTestResult result, String suffix) {
        SpeedTestOpenApi.SpeedTestResult processed = processResult(result);
        // The instanceof check turns an unparsed result into a null speedResult. The error
        // branches never read it, so they still produce their messages when the payload is empty.
        CurrentSpeedResult speedResult = processed instanceof CurrentSpeedResult
                ? (CurrentSpeedResult) processed : null;
        String resultStr = "";
        if (statusCode == 4) {// 网络中断
            resultStr = appContext.getString(R.string.key_net_break);
        } else if (statusCode == 3) {// 测速地址错误
            resultStr = appContext.getString(R.string.key_speedtest_url_err);
        } else if (statusCode == 168) {// 主动停止
            resultStr = appContext.getString(R.string.key_speedtest_initiative_stop);
        } else if (statusCode == 2) {// 创建通道失败
            resultStr = appContext.getString(R.string.key_net_channel_not_create);
        } else if (statusCode == 1) {// 测试结束
            resultStr = appContext.getString(R.string.key_testover) + "\r\n";
            // The end-of-test summary uses download labels for testMethod 1, else upload labels.
            String dir = speedResult.testMethod == 1 ? "下行" : "上行";
            // The average, maximum and minimum are printed even when they are zero, unlike in the
            // running branch, so the summary always has three lines after the header.
            double avg = speedResult.avgSpeed;
            double max = speedResult.maxSpeed;
            double min = speedResult.minSpeed;
            // String.format without a Locale uses the default locale, so the decimal separator may
            // be a comma; the unit text is the suffix the speed was converted to.
            resultStr += dir + "平均："
                    + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) avg, 1024))
                    + " " + suffix;
            resultStr += "\r\n" + dir + "最大："
                    + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) max, 1024))
                    + " " + suffix;
            resultStr += "\r\n" + dir + "最小："
                    + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) min, 1024))
                    + " " + suffix;
        } else if (statusCode == 0) {// 测试中
            // Each non-zero statistic gets its own line that begins with CRLF, so the text starts
            // with a line break. The current value is always appended last, without a unit. For
            // example, testMethod 1 with avg 0 and non-zero max and min gives only the download
            // maximum, minimum and current lines.
            double avg = speedResult.avgSpeed;

            double curr = speedResult.currentSpeed;
            double max = speedResult.maxSpeed;
            double min = speedResult.minSpeed;
            if (speedResult.testMethod == 1) {
                if (avg != 0)
                    resultStr += "\r\n下行平均："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) avg, 1024))
                            + " " + suffix;
                if (max != 0)
                    resultStr += "\r\n下行最大："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) max, 1024))
                            + " " + suffix;
                if (min != 0)
                    resultStr += "\r\n下行最小："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) min, 1024))
                            + " " + suffix;
                resultStr += "\r\n下行当前：";
                resultStr += String.format("%.2f", NetTool.convertSpeedF(suffix, (float) curr, 1024));
            } else {
                if (avg != 0)
                    resultStr += "\r\n上行平均："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) avg, 1024))
                            + " " + suffix;
                if (max != 0)
                    resultStr += "\r\n上行最大："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) max, 1024))
                            + " " + suffix;
                if (min != 0)
                    resultStr += "\r\n上行最小："
                            + String.format("%.2f", NetTool.convertSpeedF(suffix, (float) min, 1024))
                            + " " + suffix;
                resultStr += "\r\n上行当前：";
                resultStr += String.format("%.2f", NetTool.convertSpeedF(suffix, (float) curr, 1024));
            }
        }

        return resultStr;
    }

    @Override
    public int getCode() {

        return 0;
    }

    @Override
    public String formatSummary(int statusCode,
                                SpeedTestOpenApi.SpeedTestResult result) {
        return "";
    }

    /**
     * Gson target whose keys are matched exactly and have no alternate names. A camel-case key
     * such as avgSpeed therefore leaves its field at zero.
     */
    private class CurrentSpeedResult extends SpeedTestOpenApi.SpeedTestResult {

        @SerializedName("currentSpeedTestMethod")
        private int testMethod = 0;
        @SerializedName("currentspeed")
        private double currentSpeed = 0;
        @SerializedName("avgspeed")
        private double avgSpeed = 0;
        @SerializedName("maxspeed")
        private double maxSpeed = 0;
        @SerializedName("minspeed")
        private double minSpeed = 0;
    }

}
