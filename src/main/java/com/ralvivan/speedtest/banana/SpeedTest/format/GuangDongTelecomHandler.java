/*
 * Parses a region-specific JSON speed-test result and turns it into labelled display text built
 * from Android string resources. processResult must run first with a non-empty result string,
 * because it fills parsedResult, which formatResult, formatResultWithSuffix, formatSummary and
 * getCode all read. For type 1, formatResult gives the download figures and formatSummary the
 * matching upload figures. formatResultWithSuffix gives status messages, the full final report for
 * type 1 and the live speed for type 0. The Context is a static field set by the constructor.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * 广东电信
 */

public class GuangDongTelecomHandler extends RegionControl<GuangDongTelecomHandler.GuangDongTelecomResult> {
    private static final String REGION_NAME = "RegionGuangDongTelecom";

    public GuangDongTelecomHandler(Context appContext) {
        context = appContext;
        // Sets the inherited RETRY_COUNT to 30 for this handler.
        RETRY_COUNT = 30;
    }

    static Context context;
    /**
     * Last successfully parsed result; null until processResult sees a non-empty string, and left
     * unchanged when later input is empty.
     */
    private GuangDongTelecomResult parsedResult = null;

    @Override
    public SpeedTestResult processResult(SpeedTestResult spdResult) {
        // speedResult must not be null because equals is called on it; an empty string skips
        // parsing and returns the previous parsedResult.
        if (!spdResult.speedResult.equals(""))
            parsedResult = JsonUtils.fromJson(spdResult.speedResult, GuangDongTelecomResult.class);
        return parsedResult;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int type, SpeedTestResult spdResult) {
        String formatResult = "";
        String key_downBand = "";
        String key_downSpeed = "";
        if (type == 1) {
            if (!"".equals(parsedResult.downloadBand)) {
                // Gives a label line followed by a value line ending in M; a downloadBand of 100
                // yields the label, CRLF, 100M, CRLF.
                key_downBand = context.getString(R.string.key_downLoadBand) + "\r\n" + parsedResult.downloadBand + "M\r\n";
            }
            if (!"".equals(parsedResult.downloadSpeed)) {
                key_downSpeed = context.getString(R.string.key_downLoadSpeed) + "\r\n" + parsedResult.downloadSpeed + "Mbps\r\n";
            }
            // Band comes before speed; for any type other than 1 the result stays empty.
            formatResult += key_downBand + key_downSpeed;

        }
        return formatResult;

    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult spdResult, String capacityUnit) {

        String result_info = "";
        if (type == 4) {
            result_info = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            result_info = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 168) {
            result_info = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 2) {
            result_info = context.getString(R.string.key_net_channel_not_create);
        } else if (type == 1) {
            // The report starts with the key_testover text. City, account and IP lines each end
            // with CRLF, and the figure lines each start with one, so when both groups are present
            // an empty line separates them.
            String result_init = context.getString(R.string.key_testover);
            String upSpeed = parsedResult.uploadSpeed;
            String upBand = parsedResult.uploadBand;
            String downSpeed = parsedResult.downloadSpeed;
            String downBand = parsedResult.downloadBand;
            String acount = parsedResult.account;
            String clientUserIP = parsedResult.clientIp;
            String cityName = parsedResult.cityName;
            result_info = result_init;
            if (cityName != null && !"".equals(cityName)) {
                result_info += context.getString(R.string.key_city) + cityName + "\r\n";
            }
            if (acount != null && !"".equals(acount)) {
                result_info += context.getString(R.string.key_acount) + acount + "\r\n";
            }
            if (clientUserIP != null && !"".equals(clientUserIP)) {
                result_info += (context.getString(R.string.key_userIP)) + clientUserIP + "\r\n";
            }
            if (downBand != null && !"".equals(downBand)) {
                // Bandwidths are appended with no unit here, unlike the speeds, which get Mbps.
                result_info += "\r\n" + context.getString(R.string.key_downLoadBand) + downBand;
            }
            if (downSpeed != null && !"".equals(downSpeed)) {
                result_info += "\r\n" + context.getString(R.string.key_downLoadSpeed) + downSpeed + "Mbps";
            }
            if (upBand != null && !"".equals(upBand)) {
                result_info += "\r\n" + context.getString(R.string.key_upLoadBand) + upBand;
            }
            if (upSpeed != null && !"".equals(upSpeed)) {
                result_info += "\r\n" + context.getString(R.string.upLoadSpeed) + upSpeed + "Mbps";
            }

        } else if (type == 0) {
            // For type 0, currentSpeed goes through NetTool.convertSpeedF with the caller's unit
            // and 1024, then is printed with two decimals, so a converted 3.14159 shows as 3.14.
            // String.format uses the default locale, so the decimal separator can differ.
            result_info = String.format("%.2f", NetTool.convertSpeedF(capacityUnit, (float) parsedResult.currentSpeed, 1024));
        }

        // Types not matched above return an empty string.
        return result_info;

    }

    @Override
    public int getCode() {
        // Comes from the JSON key currentSpeedTestMethod, so processResult must already have
        // parsed a result.
        return parsedResult.speedTestMethod;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult spdResult) {
        String formatSummary = "";
        String key_upBand = "";
        String key_upSpeed = "";
        if (type == 1) {
            // Upload mirror of formatResult: a band label and value ending in M, then a speed
            // label and value ending in Mbps.
            if (!"".equals(parsedResult.uploadBand)) {
                key_upBand = context.getString(R.string.key_upLoadBand) + "\r\n" + parsedResult.uploadBand + "M\r\n";
            }
            if (!"".equals(parsedResult.uploadSpeed)) {
                key_upSpeed = context.getString(R.string.upLoadSpeed) + "\r\n" + parsedResult.uploadSpeed + "Mbps\r\n";
            }
            formatSummary += key_upBand + key_upSpeed;
        }
        return formatSummary;
    }

    /**
     * Gson target for this region's JSON; each SerializedName names the key a field is read from,
     * and absent keys leave strings null and numbers zero.
     */
    public class GuangDongTelecomResult extends SpeedTestResult {
        @SerializedName(value = "downloadBandWidth")
        String downloadBand;//下行带宽
        @SerializedName(value = "broadbandAccount")
        String account; //宽带帐号
        @SerializedName(value = "cityName")
        String cityName; //地区
        @SerializedName(value = "clientIp")
        String clientIp; //client ip
        @SerializedName(value = "uploadSpeed")
        String uploadSpeed;
        @SerializedName(value = "uploadBandWidth")
        String uploadBand;
        @SerializedName(value = "downloadSpeed")
        String downloadSpeed;
        /**
         * Feeds getCode; currentSpeed below feeds the type-0 live speed.
         */
        @SerializedName(value = "currentSpeedTestMethod")
        private int speedTestMethod = 0;
        @SerializedName(value = "currentSpeed")
        private double currentSpeed = 0.0;
    }

}
