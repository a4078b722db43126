/*
 * Turns speed-test payloads whose speedResult is a JSON string into display text for a download
 * test. processResult parses that JSON into a DetailedResult and keeps it in the result field.
 * formatResult, formatResultWithSuffix, getVendorName and formatSummary all read that stored
 * object rather than their result argument, so processResult has to run first for each payload.
 * The Android Context sits in a static field set by the constructor, so all instances share it and
 * the newest one replaces it; it is used only to look up localized labels.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import java.util.Locale;

public class DetailedResultHandler extends RegionControl {
    /**
     * Unit passed to NetTool.convertSpeedF and appended after every formatted speed in this class;
     * formatResultWithSuffix uses it in place of its own unit argument.
     */
    public String unit = "Mbps";
    /**
     * Last parsed payload, set only by processResult and read by every formatter; it is never null
     * once processResult has run.
     */
    DetailedResult result;
    static Context context;

    /**
     * Gson target for the JSON in speedResult: each annotation maps a JSON key to a field, and the
     * initial values are what the fallback instance created in processResult holds.
     */
    private class DetailedResult extends SpeedTestOpenApi.SpeedTestResult {
        @SerializedName("downAvgSpeed")
        private double downAvgSpeed = 0;// 平均速率
        @SerializedName("downPeakSpeed")
        private double downPeakSpeed = 0;// 峰值速率
        @SerializedName("currentSpeed")
        private double currentSpeed = 0;// 当前实时速率
        @SerializedName("downloadBandWidth")
        private String downloadBandWidth = "";// 下行带宽
        @SerializedName("usercode")
        private String userCode = "";// 错误码
        @SerializedName("percent")
        private String percent = "";// 测速合格率
    }

    public DetailedResultHandler(Context appContext) {
        context = appContext;
    }

    @Override
    public SpeedTestOpenApi.SpeedTestResult processResult(SpeedTestOpenApi.SpeedTestResult result) {
        DetailedResult parsed = JsonUtils.fromJson(result.speedResult, DetailedResult.class);
        // A null parse result is replaced by a fresh DetailedResult, so formatters see zero speeds
        // and empty strings instead of a missing object.
        this.result = parsed != null ? parsed : new DetailedResult();
        return this.result;
    }

    @Override
    public String getVendorName() {
        // Returns the pass-rate string from the stored result; it is empty for the fallback
        // instance.
        return result.percent;
    }

    @Override
    public String formatResult(int code, SpeedTestOpenApi.SpeedTestResult result) {
        String str = "";
        double downAvgSpeed = this.result.downAvgSpeed;
        double downPeakSpeed = this.result.downPeakSpeed;
        // The peak line comes first, and a peak of 0 counts as absent, which leaves str empty.
        if (downPeakSpeed != 0) {
            str = context.getString(R.string.key_max_speed) + "\r\n" + String.format("%.2f " + unit, NetTool.convertSpeedF(unit, (float) downPeakSpeed, 1024));
        }
        // The average uses Locale.ENGLISH, so its decimal separator is always a period. With a
        // peak of 0 and a nonzero average, the text starts with a line break. A nonzero peak with
        // a zero average gets a dash placeholder, and if both are 0 the method returns an empty
        // string.
        if (downAvgSpeed != 0) {
            str += "\r\n" + context.getString(R.string.key_avg_speed) + "\r\n" + String.format(Locale.ENGLISH, "%.2f " + unit, NetTool.convertSpeedF(unit, (float) downAvgSpeed, 1024));
        } else if (!str.equals("") && downAvgSpeed == 0)
            str += "\r\n" + context.getString(R.string.key_avg_speed) + "\r\n -";
        return str;
    }

    @Override
    public String formatResultWithSuffix(int code, SpeedTestOpenApi.SpeedTestResult result, String unit) {
        String strResult = "";
        // The unit argument is overwritten, so every branch converts with the field unit, which is
        // Mbps unless a caller changed it.
        unit = this.unit;

        switch (code) {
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
            case 19:
                // Only userCode values 421 through 425 produce text; any other value leaves
                // strResult empty.
                String usrCode = this.result.userCode;
                if (usrCode.equals("421"))
                    strResult = "平台交互异常-421";
                else if (usrCode.equals("422"))
                    strResult = "请求资源用户名密码有误-422";
                else if (usrCode.equals("423"))
                    strResult = "请求资源超时-423";
                else if (usrCode.equals("424"))
                    strResult = "文件无法下载-424";
                else if (usrCode.equals("425"))
                    strResult = "上传服务器失败-425";
                break;
            case 1:
                double downAvgSpeed = this.result.downAvgSpeed;
                double downPeakSpeed = this.result.downPeakSpeed;
                String bandWidth = this.result.downloadBandWidth;
                String percent = this.result.percent;
                strResult = context.getString(R.string.key_testover);
                // Each line is added only when its value is nonzero or non-empty, so the result
                // may be just the completion label. Here the average comes before the peak, the
                // reverse of formatResult.
                if (downAvgSpeed != 0) {
                    strResult += "\r\n" + context.getString(R.string.key_avg_speed) + String.format("%.2f " + unit, NetTool.convertSpeedF(unit, (float) downAvgSpeed, 1024));
                }
                if (downPeakSpeed != 0) {
                    strResult += "\r\n" + context.getString(R.string.key_max_speed) + String.format("%.2f " + unit, NetTool.convertSpeedF(unit, (float) downPeakSpeed, 1024));

                }
                // Bandwidth and percent are appended exactly as received, followed by M and %
                // respectively.
                if (!bandWidth.equals("")) {
                    strResult += "\r\n" + context.getString(R.string.key_band) + bandWidth + " M";
                }
                if (percent.equals(""))
                    ;
                else {
                    strResult += "\r\n测速合格率：" + percent + " %";
                }
                break;
            case 0:
                // Live speed is returned as a bare number with two decimals and no unit text.
                strResult = String.format("%.2f", NetTool.convertSpeedF(unit, (float) this.result.currentSpeed, 1024));
                break;
            default:
                break;
        }
        return strResult;
    }

    @Override
    public int getCode() {
        // Always 0, since DetailedResult carries no method field.
        return 0;
    }

    @Override
    public String formatSummary(int currentState, SpeedTestOpenApi.SpeedTestResult result) {
        // A non-empty bandwidth gives the label, a line break, a space, the value with M and then
        // a blank line; otherwise the result is an empty string.
        return !"".equals(this.result.downloadBandWidth) ? context.getString(R.string.key_downLoadBand) + "\r\n " + this.result.downloadBandWidth + "M\r\n\r\n" : "";
    }
}
