/*
 * Turns a speed test result whose speeds arrive as numeric strings into display text.
 * processResult parses the JSON into a ParsedResult kept in the result field, which the format
 * methods then read, so it must be called first. Each speed goes through convertSpeed before it is
 * printed to two decimals, and zero values are left out of the text.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

/**
 * <p>
 * 类：ResultTextFormatter
 * </p>
 */
public class ResultTextFormatter extends RegionControl {
    /**
     * Set by processResult. It holds strings, so each format method parses the ones it needs with
     * Double.parseDouble, which throws NumberFormatException on the empty-string default left when
     * a key is absent.
     */
    ParsedResult result;

    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    static Context appContext;

    public ResultTextFormatter(Context _context) {
        appContext = _context;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult speedTestFinalResult) {
        // Parses on every call; there is no empty-input check before parsing.
        result = JsonUtils.fromJson(speedTestFinalResult.speedResult, ParsedResult.class);

        return result;
    }

    /**
     * Divides by a base chosen by unit: "Mbps" uses 1024 and "KB/s" uses 8. So 2048 with "Mbps"
     * gives 2.0, and 80 with "KB/s" gives 10.0. Any other unit string, compared case-sensitively,
     * returns 0.
     */
    public float convertSpeed(String unit, float realSpeed) {
        float ret = 0.0f;

        float base = 0.0f;

        if (unit.equals("Mbps")) {
            base = 1024.0f;
        } else if (unit.equals("KB/s")) {
            base = 8.0f;
        } else {
            return ret;
        }

        ret = realSpeed / base;

        return ret;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult speedTestFinalResult) {
        String ret = "";

        // Ignores type and shows peakSpeed in Mbps; a value that parses to 0 gives "".
        double peakSpeed = Double.parseDouble(result.peakSpeed);

        if (peakSpeed != 0) {
            ret = appContext.getString(R.string.key_max_speed) + "\r\n" + String.format("%.2f Mbps", convertSpeed("Mbps", (float) peakSpeed));
        }

        return ret;
    }

    @Override
    public String formatResult(int type, SpeedTestResult speedTestFinalResult) {
        String ret = "";

        // Reads avgSpeed and ignores type; a value of 0 gives an empty string.
        double downloadPeakSpeed = Double.parseDouble(result.avgSpeed);

        if (downloadPeakSpeed != 0) {
            ret = appContext.getString(R.string.key_avg_speed) + "\r\n" + String.format("%.2f Mbps", convertSpeed("Mbps", (float) downloadPeakSpeed));
        }

        return ret;
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult result, String suffix) {
        String ret = "";

        // suffix is both the printed unit label and the unit passed to convertSpeed, so only
        // "Mbps" or "KB/s" give non-zero numbers. For example, suffix "MB/s" prints 0.00 MB/s on
        // every speed line.
        if (type == 1) {
            double downloadPeakSpeed = Double.parseDouble(this.result.peakSpeed);
            double downloadAvgSpeed = Double.parseDouble(this.result.avgSpeed);

            double upPeakSpeed = Double.parseDouble(this.result.upPeakSpeed);
            double upAgvSpeed = Double.parseDouble(this.result.upAvgSpeed);

            String id = this.result.id;

            String compliance = this.result.compliance;

            // isCompliance "1" and "0" map to pass and fail texts; anything else leaves the
            // quality line with an empty value.
            if (compliance.equals("1")) {
                compliance = "合格";
            } else if (compliance.equals("0")) {
                compliance = "不合格";
            } else {
                compliance = "";
            }
            ret = appContext.getString(R.string.key_testover) + "\r\n";

            if (!id.equals("")) {
                ret += appContext.getString(R.string.key_test_id) + id + "\r\n";
            }

            // Lines appear in this order: average download, peak download, peak upload, average
            // upload. Each is skipped when its value is 0.
            if (downloadAvgSpeed != 0) {
                ret += appContext.getString(R.string.key_downLoadSpeed) + String.format("%.2f " + suffix, convertSpeed(suffix, (float) downloadAvgSpeed)) + "\r\n";
            }

            if (downloadPeakSpeed != 0) {
                ret += appContext.getString(R.string.key_down_peak_speed) + String.format("%.2f " + suffix, convertSpeed(suffix, (float) downloadPeakSpeed)) + "\r\n";
            }

            if (upPeakSpeed != 0) {
                ret += appContext.getString(R.string.key_up_peak_speed) + String.format("%.2f " + suffix, convertSpeed(suffix, (float) upPeakSpeed)) + "\r\n";
            }

            if (upAgvSpeed != 0) {
                ret += appContext.getString(R.string.upLoadSpeed) + String.format("%.2f " + suffix, convertSpeed(suffix, (float) upAgvSpeed)) + "\r\n";
            }
            ret += appContext.getString(R.string.key_assess_quality) + compliance;
        } else if (type == 9) {
            ret = appContext.getString(R.string.key_testfalse) + "\r\n";

            String ex = this.result.configTestDesc;

            if (!ex.equals("")) {
                ret += "原因：" + ex + "\r\n";
            }
        }
        return ret;
    }

    @Override
    public int getCode() {
        // Returns 0 regardless of the parsed result.
        return 0;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    /**
     * Gson target whose fields are all strings defaulting to "". compliance is filled from the
     * JSON key isCompliance.
     */
    private class ParsedResult extends SpeedTestResult {
        @SerializedName("avgSpeed")
        private String avgSpeed = "";

        @SerializedName("peakSpeed")
        private String peakSpeed = "";

        @SerializedName("upPeakSpeed")
        private String upPeakSpeed = "";

        @SerializedName("upAvgSpeed")
        private String upAvgSpeed = "";

        @SerializedName("id")
        private String id = "";

        @SerializedName("isCompliance")
        private String compliance = "";

        @SerializedName("Auth_lineman_configTestDesc")
        private String configTestDesc = "";

        @SerializedName("Auth_lineman_errorCode")
        private String errorCode = "";
    }

}
