/*
 * Turns a speed-test JSON payload into display strings and into a JSON broadcast for other apps.
 * processResult parses the raw speedResult into a BroadcastSpeedDetail kept in this.result, and
 * the format methods and getCode read that stored detail, so processResult must run first.
 * formatResultWithSuffix resets resultJson to a fail object on every call, and only flag 1
 * replaces it with a success object holding four speeds. onProgress broadcasts whatever resultJson
 * holds at that moment, so the state that receivers see follows the latest formatResultWithSuffix
 * call.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速结果格式化，测速结果以 JSON 广播发出
 */
public class BroadcastSpeedTestHandler extends RegionControl {

    private static final String LIAONING_REGION = "RegionLiaoNingCMCC";
    static Context appContext;
    /**
     * sendResultBroadcast passes this as the receiver permission, so only receivers that hold it
     * get the result.
     */
    private static final String PERMISSION_SPEEDTEST = "com.ralvivan.premission.broadcast.SPEEDTEST";
    private static final String ACTION_RESULT = "com.ralvivan.action.speedtestresult";
    /**
     * Null until processResult parses a non-empty payload; the speed branches of the format
     * methods and getCode dereference it.
     */
    private BroadcastSpeedDetail result = null;
    private JSONObject resultJson;

    public class BroadcastSpeedDetail extends SpeedTestResult {

        @SerializedName("currentSpeedTestMethod")
        private int testMethod = 0;
        @SerializedName("currentSpeed")
        private double currentSpeed = 0;

        @SerializedName("avgSpeed")
        private double avgSpeed = 0;

        @SerializedName("maxSpeed")
        private double maxSpeed = 0;
        @SerializedName("downloadSpeed")
        double downloadAvgSpeed;
        @SerializedName("uploadSpeed")
        double uploadAvgSpeed;
        @SerializedName("downloadPeakSpeed")
        double downloadPeakSpeed;
        @SerializedName("uploadPeakSpeed")
        double uploadPeakSpeed;
        /**
         * Read only by flag 19 of formatResultWithSuffix: 1, 2 and 3 pick fixed messages, and any
         * other value picks the generic one.
         */
        @SerializedName("errorCode")
        int errorCode;
        @SerializedName("clientIp")
        String clientIp;
        @SerializedName("broadbandAccount")
        String broadbandAccount;
        @SerializedName("bandWidth")
        String bandWidth;
        @SerializedName("bdCodeRange")
        String bdCodeRange;
        @SerializedName("reachState")
        String reachState;
    }


    /**
     * appContext is static, so every instance shares the context passed to the most recently
     * built handler.
     */
    public BroadcastSpeedTestHandler(Context context) {
        appContext = context;
        RETRY_COUNT = 30;
        // Starts from a fail payload so that onProgress has something to send before any format
        // call.
        resultJson = buildResultJson(false, null);
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // speedResult must be non-null. An empty string keeps the previously parsed detail, so
        // this returns the last result, or null before the first parse.
        if (!result.speedResult.equals(""))
            this.result = JsonUtils.fromJson(result.speedResult, BroadcastSpeedDetail.class);
        return this.result;
    }

    @Override
    public String formatResult(int flag, SpeedTestResult result) {

        String speedResultStr = "";
        // Flag 1 shows the download average and flag 0 the plain average. Any other flag, or a
        // value of zero or below, gives an empty string. The value is converted to Mbps and
        // printed with two decimals between line breaks, so a converted 95.5 gives the label,
        // 95.50 and Mbps on three lines.
        if (flag == 1) {
            if (this.result.downloadAvgSpeed > 0)
                speedResultStr += appContext.getString(R.string.key_downLoadSpeed) + "\r\n"
                        + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.downloadAvgSpeed, 1024))
                        + "\r\n" + "Mbps";
        } else if (flag == 0) {
            if (this.result.avgSpeed > 0)
                speedResultStr += appContext.getString(R.string.key_avg_speed)
                        + "\r\n"
                        + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.avgSpeed, 1024))
                        + "\r\n" + "Mbps";
        }
        return speedResultStr;
    }

    @Override
    public String formatResultWithSuffix(int flag, SpeedTestResult result, String speedSuffix) {
        String speedResultStr = "";
        // Reset first so that only a flag-1 call leaves a success payload; after any other flag,
        // the next broadcast reports fail.
        resultJson = buildResultJson(false, null);
        // Flag 19 reports a platform error picked by errorCode. Flags 4, 3, 168 and 2 use string
        // resources, flags 1 and 0 build speed text, and unlisted flags return an empty string.
        if (flag == 19) {

            if (this.result.errorCode == 1) {
                speedResultStr = "平台交互异常";
            } else if (this.result.errorCode == 2) {
                speedResultStr = "未知账号";
            } else if (this.result.errorCode == 3) {
                speedResultStr = "上传结果失败";
            } else
                speedResultStr = "未定义平台异常";
        } else if (flag == 4) {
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
            speedResultStr += "测速结束";
            // The success payload takes the raw, unconverted speeds.
            resultJson = buildResultJson(true, this.result);
            // A text field gets its own line only when non-empty, and a speed only when positive;
            // a result whose only such field is bandWidth "100M" gives 测速结束 followed by one
            // 签约带宽：100M line.
            if (this.result.clientIp != null && !"".equals(this.result.clientIp))
                speedResultStr += "\r\n用户的IP：" + this.result.clientIp;
            if (this.result.broadbandAccount != null && !"".equals(this.result.broadbandAccount))
                speedResultStr += "\r\n宽带帐号：" + this.result.broadbandAccount;
            if (this.result.bandWidth != null && !"".equals(this.result.bandWidth))
                speedResultStr += "\r\n签约带宽：" + this.result.bandWidth;
            if (this.result.bdCodeRange != null && !"".equals(this.result.bdCodeRange))
                speedResultStr += "\r\n带宽范围：" + this.result.bdCodeRange;
            if (this.result.reachState != null && !"".equals(this.result.reachState))
                speedResultStr += "\r\n达标状态：" + this.result.reachState;
            if (this.result.downloadAvgSpeed > 0) {
                speedResultStr = speedResultStr + "\r\n下行速率：" + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.downloadAvgSpeed, 1024))
                        + "Mbps";
            }
            if (this.result.downloadPeakSpeed > 0) {
                speedResultStr += "\r\n下行最大：" + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.downloadPeakSpeed, 1024))
                        + "Mbps";
            }
            if (this.result.uploadAvgSpeed > 0) {
                speedResultStr += "\r\n上行速率：" + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.uploadAvgSpeed, 1024))
                        + "Mbps";
            }
            if (this.result.uploadPeakSpeed > 0) {
                speedResultStr += "\r\n上行最大：" + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.uploadPeakSpeed, 1024))
                        + "Mbps";
            }
        } else if (flag == 0) {
            // Live reading: just the number, converted with the caller's suffix as the unit, with
            // no label or unit text.
            speedResultStr = String.format(
                    "%.2f",
                    NetTool.convertSpeedF(speedSuffix, (float) this.result.currentSpeed,
                            1024));

        }
        return speedResultStr;
    }

    @Override
    public String formatSummary(int flag, SpeedTestResult result) {

        String speedResultStr = "";
        if (flag == 1) {
            // Flag 1 shows the upload average and flag 0 the maximum speed, each in the same
            // three-line layout as formatResult and only when positive.
            if (this.result.uploadAvgSpeed > 0)
                speedResultStr += appContext.getString(R.string.upLoadSpeed) + "\r\n"
                        + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.uploadAvgSpeed, 1024))
                        + "\r\n" + "Mbps";
        } else if (flag == 0) {
            if (this.result.maxSpeed > 0)
                speedResultStr += appContext.getString(R.string.key_max_speed)
                        + "\r\n"
                        + String.format("%.2f",
                        NetTool.convertSpeedF("Mbps", (float) this.result.maxSpeed, 1024))
                        + "\r\n" + "Mbps";
        }
        return speedResultStr;
    }


    /**
     * presult is read only when result is true, so it may be null for fail. org.json rejects NaN
     * or infinite doubles with JSONException; the trace is printed and the object is returned
     * without the keys from that point on.
     */
    public JSONObject buildResultJson(boolean result, BroadcastSpeedDetail presult) {

        JSONObject json = new JSONObject();
        try {
            if (result) {
                json.put("speedTestState", "success");

                json.put("uploadAvgSpeed", presult.uploadAvgSpeed);
                json.put("downloadAvgSpeed", presult.downloadAvgSpeed);
                json.put("uploadPeakSpeed", presult.uploadPeakSpeed);
                json.put("downloadPeakSpeed", presult.downloadPeakSpeed);
            } else {
                json.put("speedTestState", "fail");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void onProgress(int code) {

        // The code argument is not read; each call rebroadcasts the current resultJson.
        sendResultBroadcast();

    }

    private void sendResultBroadcast() {

        Intent responseToClient = new Intent();
        // The JSON goes out as a string extra under the key result, and receivers parse it
        // themselves.
        responseToClient.putExtra("result", resultJson.toString());
        responseToClient.setAction(ACTION_RESULT);

        appContext.sendBroadcast(responseToClient, PERMISSION_SPEEDTEST);

    }

    @Override
    public int getCode() {
        // Before the first non-empty processResult, result is null and this call throws.
        return result.testMethod;
    }
}
