/*
 * Turns a speed test's JSON result into display text and uploads a summary to a remote service.
 * processResult parses the result JSON into a RemoteResult kept in the result field.
 * formatSummary, formatResult, formatResultWithSuffix and getCode all read that field, so
 * processResult must first run with non-empty input. Each formatter chooses its output by an
 * integer type. For type 1, formatResultWithSuffix also builds an upload record and passes it
 * through postData to SpeedTestOpenApi.transparentTransfer. The Android Context used for string
 * resources sits in a static field that each constructor call replaces.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultReporter extends RegionControl {
    private static final String regionTag = "RegionLiaoNingOperator";
    /**
     * Gson-mapped copy of the result JSON. Each field is filled from the key named in its
     * SerializedName. Keys absent from the JSON leave the field at its initializer or Java default
     * (0, 0.0 or null).
     */
    public class RemoteResult extends SpeedTestResult {
        /**
         * 上传速度
         */
        @SerializedName("uploadSpeed")
        public double uploadSpeed;
        /**
         * 下载速度
         */
        @SerializedName("downloadSpeed")
        public double downloadSpeed;

        /**
         * 最大下载速度
         */
        @SerializedName("downloadPeakSpeed")
        public double downloadPeakSpeed;
        /**
         * 最大上传速度
         */
        @SerializedName("uploadPeakSpeed")
        public double uploadPeakSpeed;
        /**
         * 当前测速方法
         */
        @SerializedName("currentSpeedTestMethod")
        private int currentSpeedTestMethod =0 ;
        //带宽
        @SerializedName("bandWidth")
        public String bandWidth;
        @SerializedName("delay")
        public String delay;
        @SerializedName("currentSpeed")
        public double currentSpeed=0;
        @SerializedName("broadbandAccount")
        public String broadbandAccount;
        @SerializedName("installationAccount")
        public String installationAccount;
        @SerializedName("referPointNo")
        public String referPointNo;
        @SerializedName("referPointName")
        public String referPointName;
        @SerializedName("avgSpeed")
        private double avgSpeed = 0;
        @SerializedName("maxSpeed")
        private double maxSpeed = 0;
        /**
         * Filled from the JSON key nativeName, not areaName, and sent upstream under the key
         * areaName.
         */
        @SerializedName("nativeName")
        public String areaName;
        @SerializedName("clientIp")
        public String clientIp;
        /**
         * Sent in the upload record under the key companyName.
         */
        @SerializedName("regionName")
        public String regionName;
        /**
         * Selects the message in formatResultWithSuffix type 19. Codes 1 to 4 have fixed texts;
         * any other value, including the default 0 when the key is missing, gets the
         * undefined-error text.
         */
        @SerializedName("errorCode")
        int errorCode;
    }

    /**
     * Base address that postData joins with the save path for code 1 uploads. It is a mutable
     * static, so a change affects every instance.
     */
    public static String serverUrl = "http://203.0.113.1:7080/SCPDA/";
    public static String testServerAddress = "192.168.15.196:9100";

    public static String backupServerUrl = Endpoints.url("http://203.0.113.2:7000/SCPDA/");
    /**
     * Stays null until processResult parses a non-empty result, and every other overridden method
     * dereferences it.
     */
    private RemoteResult result = null;
    /**
     * Static, so it is shared by all instances and replaced by the most recent constructor call.
     */
    static Context context;

    public ResultReporter(Context _context) {
        context = _context;
        // Sets the static retry count declared in RegionControl, so the value 30 applies to
        // everything that reads RegionControl.RETRY_COUNT, not only this instance.
        RegionControl.RETRY_COUNT = 30;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult speedTestFinalResult) {
        // An empty speedResult skips parsing, so result keeps whatever the previous call stored
        // (null on the first call), and that value is returned.
        if (!speedTestFinalResult.speedResult.equals("")) {
            result = JsonUtils.fromJson(speedTestFinalResult.speedResult, RemoteResult.class);
        }
        return result;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult speedTestFinalResult) {
        String ret = "";

        // Type 1 reports upload speed and type 0 reports max speed. Any other type, or a value of
        // 0 or below, returns an empty string.
        if (type == 1) {
            if (result.uploadSpeed > 0) {
                ret += context.getString(R.string.upLoadSpeed) + "\r\n";
                // Each speed is shown twice, passed to NetTool.convertSpeedF with "Mbps" and again
                // with "MB/S", both times with 1024. Each result is formatted to two decimals, and
                // the two are joined by "\r\n =".
                ret += String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) result.uploadSpeed, 1024)) + "Mbps\r\n =";
                ret += String.format("%.2f", NetTool.convertSpeedF("MB/S", (float) result.uploadSpeed, 1024)) + "MB/S";
            }
        } else if (type == 0) {
            if (result.maxSpeed > 0) {
                ret += context.getString(R.string.key_max_speed) + "\r\n";
                ret += String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) result.maxSpeed, 1024)) + "Mbps\r\n =";
                ret += String.format("%.2f", NetTool.convertSpeedF("MB/S", (float) result.maxSpeed, 1024)) + "MB/S";
            }
        }

        return ret;
    }

    @Override
    public String formatResult(int type, SpeedTestResult speedTestFinalResult) {
        String ret = "";

        // Type 1 shows download speed and type 0 shows average speed. Other types, or values of 0
        // or below, give "".
        if (type == 1) {

            if (result.downloadSpeed > 0) {
                ret += context.getString(R.string.key_downLoadSpeed) + "\r\n";
                ret += String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) result.downloadSpeed, 1024)) + "Mbps\r\n =";
                ret += String.format("%.2f", NetTool.convertSpeedF("MB/S", (float) result.downloadSpeed, 1024)) + "MB/S";
            }
        } else if (type == 0) {

            if (result.avgSpeed > 0) {
                ret = context.getString(R.string.key_avg_speed) + "\r\n";
                ret += String.format("%.2f", NetTool.convertSpeedF("Mbps", (float) result.avgSpeed, 1024)) + "Mbps\r\n =";
                ret += String.format("%.2f", NetTool.convertSpeedF("MB/S", (float) result.avgSpeed, 1024)) + "MB/S";
            }
        }

        return ret;
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult result, String suffix) {
        String ret = "";

        // Type 19 maps the platform errorCode to a fixed message. Types 2, 3, 4 and 168 return
        // string resources without reading result.
        if (type == 19) {
            if (this.result.errorCode == 1) {
                ret = "平台交互异常";
            } else if (this.result.errorCode == 2) {
                ret = "未知账号";
            } else if (this.result.errorCode == 3) {
                ret = "上传结果失败";
            } else if (this.result.errorCode == 4) {
                String point = "测速站点";
                // Code 4 appends the refer point name only when it is non-null and non-empty;
                // otherwise the generic station label stands alone before the unavailable text.
                if (this.result.referPointName != null && !"".equals(this.result.referPointName)) {
                    point += this.result.referPointName;
                }
                ret = point + "不可用";
            } else {
                ret = "未定义平台异常";
            }
        } else if (type == 4) {
            ret = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            ret = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 2) {
            ret = context.getString(R.string.key_net_channel_not_create);
        } else if (type == 168) {
            ret = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 1) {
            // Type 1 builds the upload record, sends it through postData(1, ...) and returns the
            // whole RemoteResult as JSON. If any put throws JSONException, nothing is sent and ""
            // is returned.
            JSONObject obj = new JSONObject();
            try {
                obj.put("deviceImei", DeviceInfo2.getImei());
                // Epoch milliseconds at the moment this method runs, not when the test ran.
                obj.put("testTime", System.currentTimeMillis());
                obj.put("broadbandAccount", this.result.broadbandAccount);
                obj.put("installationAccount", this.result.installationAccount);
                obj.put("bandWidth", this.result.bandWidth);
                // Average and peak speeds pass through NetTool.convertSpeedF with "Mbps" and 1024
                // before upload, while the returned JSON keeps the raw parsed values.
                obj.put("downloadAvgSpeed", NetTool.convertSpeedF("Mbps", (float) this.result.downloadSpeed, 1024));
                obj.put("uploadAvgSpeed", NetTool.convertSpeedF("Mbps", (float) this.result.uploadSpeed, 1024));
                obj.put("downloadMaxSpeed", NetTool.convertSpeedF("Mbps", (float) this.result.downloadPeakSpeed, 1024));
                obj.put("uploadMaxSpeed", NetTool.convertSpeedF("Mbps", (float) this.result.uploadPeakSpeed, 1024));
                obj.put("areaName", this.result.areaName);
                obj.put("companyName", this.result.regionName);
                obj.put("clientIp", this.result.clientIp);
                postData(1, obj.toString());
                ret = JsonUtils.toJson(this.result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            // Type 0 returns the parsed result as JSON with no upload.
            ret = JsonUtils.toJson(this.result);
        }
        return ret;
    }

    @Override
    public void onProgress(int curProgress) {
    }

    /**
     * Wraps a request descriptor for SpeedTestOpenApi.transparentTransfer. Mode 1 posts json to
     * the save path under serverUrl; mode 0 requests a fixed query URL and ignores json. Any other
     * code sends an empty JSONObject, and a JSONException still sends the partly filled object.
     */
    public void postData(int code, String json) {
        JSONObject md = new JSONObject();
        if (code == 1) {
            try {
                md.put("mode", 1);
                md.put("url", Endpoints.url(serverUrl + "/phoneservices/saveSpeedTestData.do"));
                md.put("postfields", json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (code == 0) {
            try {
                md.put("mode", 0);
                md.put("url", Endpoints.url("http://update.market.example:8080/AppMarket/phone/phone_getFunctionParam.action?meid=" + "000000000000000"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SpeedTestOpenApi.transparentTransfer(md);
    }

    @Override
    public int getCode() {
        // Comes from the parsed JSON and stays 0 when the key is absent.
        return result.currentSpeedTestMethod;
    }
    @Override
    public String getVendorName() {
        return null;
    }
}
