/*
 * Formats a generic speed-test payload into display strings. processResult parses the raw
 * speedResult into a GenericSpeedDetail on every call and stores it in result. formatResult,
 * formatSummary and the speed branches of formatResultWithSuffix read only that stored detail, so
 * processResult must run before them. formatResultWithSuffix picks its text by flag: an error
 * message from string resources, a live number, a short end summary, or, for flag 10, a full
 * report of location, account, IP, speeds and a quality word.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * 通用测速结果格式化
 */

public class GenericSpeedTestHandler2 extends RegionControl {

    /**
     * Replaced on every processResult call, and null before the first one.
     */
    GenericSpeedDetail result;
    /**
     * Shared by all instances, so the context of the most recently built handler supplies every
     * string resource.
     */
    static Context appContext;

    /**
     * Gson target for the payload. Here bandWidth is numeric and is converted like a speed, other
     * carries the quality code, and ifGuest 1 marks a guest.
     */
    private class GenericSpeedDetail extends SpeedTestResult {
        @SerializedName("downAvgSpeed")
        private double downAvgSpeed = 0;

        @SerializedName("downPeakSpeed")
        private double downPeakSpeed = 0;

        @SerializedName("currentSpeed")
        private double currentSpeed = 0;

        @SerializedName("downMinSpeed")
        private double downMinSpeed = 0;

        @SerializedName("broadbandAccount")
        private String broadbandAccount = "";

        @SerializedName("assessSpeed")
        private double assessSpeed = 0;

        @SerializedName("clientIp")
        private String clientIp = "";

        @SerializedName("bandWidth")
        private double bandWidth = 0;

        @SerializedName("other")
        private String other = "";

        @SerializedName("ifGuest")
        private int ifGuest = 0;

        @SerializedName("cityName")
        private String cityName="";

        @SerializedName("provinceName")
        private String provinceName="";

    }

    public GenericSpeedTestHandler2(Context context) {
        appContext = context;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // The payload is parsed with no empty check, so every call replaces result with whatever
        // JsonUtils returns.
        this.result = JsonUtils.fromJson(result.speedResult, GenericSpeedDetail.class);
        return this.result;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int flag, SpeedTestResult result) {
        String speedResultStr = "";
        // Prints the download average under the average label on the next line, in Mbps with two
        // decimals, so a converted 48.2 gives 48.20 Mbps. Only an exact zero gives an empty
        // string.
        double peakSpeed = this.result.downAvgSpeed;
        if (peakSpeed != 0) {
            speedResultStr = appContext.getString(R.string.key_avg_speed)
                    + "\r\n"
                    + String.format("%.2f Mbps", NetTool.convertSpeedF("Mbps", (float) peakSpeed, 1024));
        }
        return speedResultStr;
    }

    @Override
    public String formatResultWithSuffix(int flag, SpeedTestResult result, String speedSuffix) {
        String speedResultStr = "";
        // Flags 4, 3, 168 and 2 map to string resources, and 1, 0 and 10 build speed text. Any
        // other flag returns an empty string.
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
            // Flag 1 has no zero checks, so both lines always print, even as 0.00. speedSuffix is
            // both the conversion unit and the printed unit: with Mbps, a converted 12.5 reads
            // 12.50 Mbps.
            double maxSpeed = this.result.downAvgSpeed;
            double peakSpeed = this.result.downPeakSpeed;
            speedResultStr = appContext.getString(R.string.key_testover) + "\r\n"
                    + appContext.getString(R.string.key_avg_speed)
                    + String.format("%.2f " + speedSuffix,
                    NetTool.convertSpeedF(speedSuffix, (float) maxSpeed, 1024))
                    + "\r\n" + appContext.getString(R.string.key_max_speed)
                    + String.format("%.2f " + speedSuffix,
                    NetTool.convertSpeedF(speedSuffix, (float) peakSpeed, 1024));
        } else if (flag == 0) {
            // Live reading: just the converted number, with no label or unit.
            speedResultStr = String.format(
                    "%.2f",
                    NetTool.convertSpeedF(speedSuffix, (float) this.result.currentSpeed,
                            1024));

        } else if (flag == 10) {
            double maxSpeed = this.result.downAvgSpeed;
            double peakSpeed = this.result.downPeakSpeed;
            double minSpeed = this.result.downMinSpeed;
            double assessSpeed = this.result.assessSpeed;
            double bandWidth = this.result.bandWidth;
            String quality = this.result.other;
            int ifGuest = this.result.ifGuest;
            String account = this.result.broadbandAccount;
            String account_e = "";
            // ifGuest 1 replaces the account with the fixed text guest user.
            if (ifGuest == 1) {
                account_e = "guest user";
            } else {
                account_e = account;
            }
            String userIp = this.result.clientIp;
            speedResultStr = appContext.getString(R.string.key_testover) + "\r\n";
            // Province and city lines appear only when non-empty.
            if (this.result.provinceName != null && !this.result.provinceName.equals("")) {
                speedResultStr += "省：" + this.result.provinceName + "\r\n";
            }
            if (this.result.cityName != null && !this.result.cityName.equals("")) {
                speedResultStr += "城市：" + this.result.cityName + "\r\n";
            }
            // Account and IP lines always appear. Each speed or bandwidth line below appears only
            // when its value is non-zero, and each ends with a line break.
            speedResultStr += "用户帐号:" + account_e
                    + "\r\n" + "用户IP:" + userIp + "\r\n";
            if (bandWidth != 0) {
                speedResultStr += appContext.getString(R.string.key_band)
                        + String.format("%.2f " + speedSuffix,
                        NetTool.convertSpeedF(speedSuffix, (float) bandWidth, 1024))
                        + "\r\n";
            }
            if (maxSpeed != 0) {
                speedResultStr += appContext.getString(R.string.key_avg_speed)
                        + String.format("%.2f " + speedSuffix,
                        NetTool.convertSpeedF(speedSuffix, (float) maxSpeed, 1024))
                        + "\r\n";
            }
            if (peakSpeed != 0) {
                speedResultStr += appContext.getString(R.string.key_max_speed)
                        + String.format("%.2f " + speedSuffix,
                        NetTool.convertSpeedF(speedSuffix, (float) peakSpeed, 1024))
                        + "\r\n";
            }
            if (minSpeed != 0) {
                speedResultStr += appContext.getString(R.string.key_min_speed)
                        + String.format("%.2f " + speedSuffix,
                        NetTool.convertSpeedF(speedSuffix, (float) minSpeed, 1024))
                        + "\r\n";
            }
            if (assessSpeed != 0) {
                speedResultStr += appContext
                        .getString(R.string.key_assess_speed)
                        + String.format("%.2f " + speedSuffix,
                        NetTool.convertSpeedF(speedSuffix, (float) assessSpeed, 1024))
                        + "\r\n";
            }
            // When non-null, "other" is parsed as a decimal integer; an empty or non-integer
            // value shows the unknown text. Codes 1 to 3 map to quality
            // words, and anything else shows the unknown text. This last line has no trailing
            // "\r\n".
            if (quality != null) {
                int qualityValue = 0;
                try {
                    qualityValue = Integer
                            .parseInt(this.result.other);
                } catch (NumberFormatException e) {
                    qualityValue = 0;
                }
                String qualityString = null;
                if (qualityValue == 1) {
                    qualityString = "很好";
                } else if (qualityValue == 2) {
                    qualityString = "较好";
                } else if (qualityValue == 3) {
                    qualityString = "较差";
                } else {
                    qualityString = "未知";
                }
                speedResultStr += appContext
                        .getString(R.string.key_assess_quality)
                        + qualityString;
            }
        }
        return speedResultStr;
    }

    @Override
    public String formatSummary(int flag, SpeedTestResult result) {
        String speedResultStr = "";
        // Prints the download peak under the max label in Mbps with two decimals; an exact zero
        // gives an empty string.
        double peakSpeed = this.result.downPeakSpeed;
        if (peakSpeed != 0) {
            speedResultStr = appContext.getString(R.string.key_max_speed)
                    + "\r\n"
                    + String.format("%.2f Mbps",
                    NetTool.convertSpeedF("Mbps", (float) peakSpeed, 1024));
        }
        return speedResultStr;
    }
}
