/*
 * Parses a speed-test platform's JSON result that carries both download and upload figures, and
 * formats it for display. processResult parses only non-empty input and returns the stored bean,
 * so an empty speedResult gives back whatever an earlier call parsed, or null before the first.
 * formatResult and formatSummary split the display: for type 1 the first shows download speed and
 * the second upload speed, and for type 0 the first shows average speed and the second peak speed.
 * getCode exposes the test-method code the platform reported.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import com.google.gson.annotations.SerializedName;

/*
 * 上下行测速平台结果的解析与格式化
 */
public class UpDownSpeedHandler extends RegionControl {
    /**
     * Static, so all instances read string resources through the Context of the latest constructor
     * call.
     */
    static Context context;
    private UpDownSpeedResultBean resultBean = null;

    private  static final String REGION_NAME = "RegionLiaoNingCMCC";

    public UpDownSpeedHandler(Context context) {
        this.context = context;
        // Raises the inherited RETRY_COUNT to 30 for this handler.
        RETRY_COUNT = 30;
    }
    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // The bean is returned instead of the input result, which works because
        // UpDownSpeedResultBean extends SpeedTestResult.
        if (!result.speedResult.equals("")){
            resultBean = JsonUtils.fromJson(result.speedResult,UpDownSpeedResultBean.class);
        }
        return resultBean;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int type, SpeedTestResult result) {
        String text = "";

        if (type == 1) {
            // Download speed arrives as a ready-made string and is printed as is with Mbps
            // appended, so "95.4" shows as "95.4Mbps" on the second line.
            if ("".equals(resultBean.downloadSpeed)) {
                return text;
            } else {
                text += context.getString(R.string.key_downLoadSpeed) + "\r\n"
                        + resultBean.downloadSpeed + "Mbps\r\n";
            }
        } else if (type == 0) {
            // Only a positive average is shown; it is converted with base 1024, formatted to two
            // decimals in the default locale, and the unit goes on its own line.
            if (resultBean.avgSpeed > 0) {
                text += context.getString(R.string.key_avg_speed) + "\r\n"
                        + String.format("%.2f", NetTool.convertSpeedF(
                        "Mbps", (float) resultBean.avgSpeed, 1024)) + "\r\nMpbs";
            }
        }

        return text;
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult result, String unit) {
        String text = "";
        // errorCode 1 and 2 have their own messages; any other value, including 0, gets the
        // generic interaction-error text.
        if(type == 19 ){
            // 平台返回的错误码
            int  errCode=  resultBean.errorCode;
            if (errCode == 1){
                text = "未知帐号";
            }else if (errCode == 2){
                text="平台交互其它错误";
            }else{
                text = "平台交互异常";
            }
        }else if (type == 4) {
            text = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            text = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 168) {
            text = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 2) {
            text = context.getString(R.string.key_net_channel_not_create);
        } else if ( type == 1 ){
            // 测速结束

            String uploadSpeed = resultBean.uploadSpeed;
            String uploadBandWidth = resultBean.uploadBandWidth;
            String downloadSpeed = resultBean.downloadSpeed;
            String downloadBandWidth = resultBean.downloadBandWidth;
            String broadbandAccount = resultBean.broadbandAccount;
            String userIp = resultBean.clientIp;
            String testSpeedNo = resultBean.testSpeedNo;
            String referPoint = resultBean.referPoint;
            // Lines are appended only for fields that are non-null and non-empty, in the order
            // test number, reference point, account, IP, download bandwidth and speed, upload
            // bandwidth and speed; speeds get an Mbps suffix and bandwidths none.
            text = context.getString(R.string.key_testover);
            if ( testSpeedNo != null && !"".equals(testSpeedNo)) {
                text += "\r\n" + context.getString(R.string.key_test_id)
                        + testSpeedNo ;

            }
            if ( referPoint != null && !"".equals(referPoint)) {
                text += "\r\n" + context.getString(R.string.key_referencepoint)
                        + referPoint ;

            }
            if ( broadbandAccount != null && !"".equals(broadbandAccount)) {
                text += "\r\n" + context.getString(R.string.key_acount)
                        + broadbandAccount;
            }
            if ( userIp != null && !"".equals(userIp)) {
                text += "\r\n" + context.getString(R.string.key_userIP)
                        + userIp;
            }
            if ( downloadBandWidth != null && !"".equals(downloadBandWidth)) {
                text += "\r\n" + context.getString(R.string.key_signband)
                        + downloadBandWidth;
            }
            if ( downloadSpeed != null && !"".equals(downloadSpeed)) {
                text += "\r\n" + context.getString(R.string.key_downLoadSpeed)
                        + downloadSpeed+"Mbps";
            }if ( uploadBandWidth != null && !"".equals(uploadBandWidth)) {
                text += "\r\n" + context.getString(R.string.key_upLoadBand)
                        + uploadBandWidth ;
            }
            if ( uploadSpeed != null && !"".equals(uploadSpeed)) {
                text += "\r\n" + context.getString(R.string.upLoadSpeed)
                        + uploadSpeed+"Mbps";

            }

        } else if (type == 0){
            // 实时速度
            text = String.format("%.2f",NetTool.convertSpeedF(unit ,(float) resultBean.currentSpeed,1024));
        }
        return text;
    }

    @Override
    public int getCode() {
        // Returns currentSpeedTestMethod from the last parsed result, which is 0 when the platform
        // omitted it.
        return resultBean.currentSpeedTestMethod;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult result) {
        String text = "";

        if (type == 1) {
            // Upload counterpart of formatResult: type 1 prints uploadSpeed with Mbps, and type 0
            // prints a positive maxSpeed converted and formatted like the average.
            if ("".equals(resultBean.uploadSpeed)) {
                return text;
            } else {
                text += context.getString(R.string.upLoadSpeed) + "\r\n"
                        + resultBean.uploadSpeed + "Mbps\r\n";
            }
        } else if (type == 0) {
            if (resultBean.maxSpeed > 0) {
                text += context.getString(R.string.key_max_speed) + "\r\n"
                        + String.format("%.2f", NetTool.convertSpeedF(
                        "Mbps", (float) resultBean.maxSpeed, 1024)) + "\r\nMpbs";
            }
        }

        return text;
    }


    /**
     * Gson target whose string fields start with no value, so the type 1 formatter checks each one
     * for null before checking for empty.
     */
    public class UpDownSpeedResultBean extends SpeedTestResult {
        @SerializedName("currentSpeedTestMethod") private int currentSpeedTestMethod = 0;
        @SerializedName("currentSpeed") private double currentSpeed = 0;
        @SerializedName("avgSpeed")private double avgSpeed = 0;
        @SerializedName("maxSpeed")private double maxSpeed = 0;
        @SerializedName("uploadSpeed") String uploadSpeed;
        @SerializedName("uploadBandWidth")String uploadBandWidth;
        @SerializedName("downloadSpeed")  String downloadSpeed;
        @SerializedName("downloadBandWidth") String downloadBandWidth ;
        @SerializedName("broadbandAccount") String broadbandAccount;
        @SerializedName("clientIp")  String clientIp;
        @SerializedName("testSpeedNo") String testSpeedNo;
        @SerializedName("referPoint") String referPoint;
        @SerializedName("errorCode") int errorCode;

    }
}
