/*
 * Parses a speed-test platform's JSON result, which carries download rates, a reach-state code and
 * a platform status, and formats it as display text. processResult must run first: it stores the
 * parsed bean in resultBean and returns that bean in place of the input. All speeds are converted
 * and labelled in Mbps whatever unit callers pass. Type 1 formatting rewrites the bean's
 * reachState code into a Chinese label, which getVendorName then returns, so call order changes
 * what getVendorName reports.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/*
 * 带达标状态的测速平台结果解析与格式化
 */
public class ReachStateHandler extends RegionControl {

    /**
     * Static, so every instance reads string resources through the Context from the latest
     * constructor call.
     */
    static Context context;
    ReachStateResultBean resultBean;
    /**
     * Fixed unit used for every conversion and label in this class.
     */
    private String unit = "Mbps";
    public ReachStateHandler(Context context) {
        this.context = context;
    }
    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // Parses on every call, even for an empty speedResult; the bean itself, a SpeedTestResult
        // subclass, is what the caller gets back.
        resultBean = JsonUtils.fromJson(result.speedResult,ReachStateResultBean.class);
        return  resultBean;
    }

    @Override
    public String getVendorName() {
        // Before type 1 formatting this is the platform's raw code, such as "1"; afterwards it is
        // the label written back by formatResultWithSuffix.
        return resultBean.reachState;
    }

    @Override
    public String formatResult(int type, SpeedTestResult result) {
        double downAvgSpeed =   resultBean.avgDownRate;
        double maxspeed = resultBean.maxRate;

        String text = "";
        // Peak comes first, then average. With both zero the text is empty; a zero average after a
        // shown peak prints the average label with " -"; a zero peak with a non-zero average
        // leaves the text starting with a line break.
        if (maxspeed!=0){
            text = context.getString(R.string.key_max_speed)
                    + "\r\n"
                    + String.format(Locale.ENGLISH, "%.2f Mbps",
                    NetTool.convertSpeedF(unit ,(float) maxspeed,1024));
        }
        if (downAvgSpeed != 0) {
            text += "\r\n" + context.getString(R.string.key_avg_speed)
                    + "\r\n"
                    + String.format(Locale.ENGLISH, "%.2f Mbps",
                    NetTool.convertSpeedF(unit ,(float) downAvgSpeed,1024));
        } else if (!"".equals(text)){
            text += "\r\n" + context.getString(R.string.key_avg_speed)
                    + "\r\n"
                    + " -";
        }

        return text;
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult result, String unit) {
        // The unit argument is not used; the field unit, Mbps, drives every conversion below.
        String unitString = this.unit;
        String text = "";
        if (type == 4) {
            text = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            text = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 168) {
            text = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 2) {
            text = context.getString(R.string.key_net_channel_not_create);
        } else if ( type == 19 ){
            // 平台返回的错误码与错误信息
            StringBuilder sbTemp = new StringBuilder("与服务器交互失败").append(",").append("错误码：").append(resultBean.code).append(",").append("错误信息：").append(resultBean.msg);
            // Produces text such as "与服务器交互失败,错误码：500,错误信息：..." from the bean's code and msg
            // fields.
            text = sbTemp.toString();
        } else if ( type == 1 ){
           // 测速结束
           if("0".equals(resultBean.status)){
               // A status of "0" marks a failed platform exchange, so no speed details are shown.
               text = "与服务器交互失败";
           } else {
               double downAvgSpeed = resultBean.avgDownRate;
               double maxspeed = resultBean.maxRate;
               double minspeed = resultBean.minRate;
               String downloadBandWidth = resultBean.dbCode;
               String downloadState = resultBean.reachState;
               String broadbandAccount = resultBean.bdAccount;
               String userIp = resultBean.clientIp;
               String bdCodeRange = resultBean.bdCodeRange;

               // Maps reachState "1" to 达标, "2" to 不达标 and anything else to 未知账号, writing the
               // label back into the bean; a second type 1 call sees the label rather than "1" or
               // "2" and turns it into 未知账号, so format once per parsed result.
               if ("1".equals(downloadState)){
                   downloadState = "达标";
                   resultBean.reachState = downloadState;
               } else if ("2".equals(downloadState)){
                   downloadState = "不达标";
                   resultBean.reachState = downloadState;
               } else {
                   downloadState = "未知账号";
                   resultBean.reachState = downloadState;
               }
               text = context.getString(R.string.key_testover);


               // String fields are shown only when neither null nor empty, in the order account,
               // IP, bandwidth, bandwidth range and reach state, followed by average, peak and
               // minimum speed when non-zero.
               if ( broadbandAccount!= null && !"".equals(broadbandAccount)) {
                   text += "\r\n" + "宽带帐号:" + broadbandAccount;
               }

               if ( userIp!= null && !"".equals(userIp)) {
                   text += "\r\n" + "IP地址:" + userIp;
               }
               if ( downloadBandWidth!= null && !"".equals(downloadBandWidth)) {
                   text += "\r\n" + context.getString(R.string.key_band) + downloadBandWidth + " M";
               }
               if ( bdCodeRange!= null && !"".equals(bdCodeRange)) {
                   text += "\r\n" + "带宽范围:" + bdCodeRange;
               }

               // Always true here, since downloadState was just set to one of three labels.
               if (!"".equals(downloadState)) {
                   text += "\r\n" + "测速达标状态:" + downloadState;
               }
               if (downAvgSpeed != 0) {
                   text += "\r\n" + context.getString(R.string.key_avg_speed)
                           + String.format(Locale.ENGLISH, "%.2f " + unitString,
                           NetTool.convertSpeedF(unitString ,(float) downAvgSpeed,1024));
               }
               if (maxspeed != 0) {
                   text += "\r\n" + context.getString(R.string.key_max_speed)
                           + String.format(Locale.ENGLISH, "%.2f " + unitString,
                           NetTool.convertSpeedF(unitString ,(float) maxspeed,1024));
               }
               if (minspeed != 0) {
                   text += "\r\n" + context.getString(R.string.key_min_speed)
                           + String.format(Locale.ENGLISH, "%.2f " + unitString,
                           NetTool.convertSpeedF(unitString ,(float)minspeed,1024));
               }
           }
        } else if (type == 0){
            // 实时速度
            text = String.format(Locale.ENGLISH, "%.2f",NetTool.convertSpeedF(unitString ,(float) resultBean.currentSpeed,1024));
        }
        return text;
    }
    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult result) {
        // The summary shows the contracted bandwidth code with an M suffix and a blank line after
        // it, then the minimum speed; each part is left out when empty or zero.
        double minspeed = resultBean.minRate;

        String text = "";
        if ( resultBean.dbCode!= null && !"".equals(resultBean.dbCode)) {
            text += context.getString(R.string.key_downLoadBand)
                    + "\r\n "
                    + resultBean.dbCode
                    + "M\r\n\r\n";
        }

        if (minspeed != 0) {
            text += context.getString(R.string.key_min_speed)
                    + "\r\n "
                    + String.format(Locale.ENGLISH, "%.2f Mbps",
                    NetTool.convertSpeedF(unit ,(float) minspeed,1024));
        }

        return text;
    }

    /**
     * Gson target that also extends SpeedTestResult, which lets processResult return it as the
     * result; the JSON key ip is bound to clientIp.
     */
    private class ReachStateResultBean  extends SpeedTestResult {
        @SerializedName("avgDownRate")    private double avgDownRate = 0;
        @SerializedName("maxRate")private double maxRate = 0;
        @SerializedName("currentSpeed")private double currentSpeed = 0;
        @SerializedName("reachState")private String reachState = "";
        @SerializedName("minRate")private double minRate = 0;
        @SerializedName("dbCode")private String dbCode = "";
        @SerializedName("bdAccount")private String bdAccount = "";
        @SerializedName("ip")private String clientIp = "";
        @SerializedName("bdCodeRange")private String bdCodeRange = "";
        @SerializedName("status")private String status = "";
        @SerializedName("code")private String code = "";
        @SerializedName("msg")
        private String msg = "";
        @Override
        public String toString() {
            // Lists every parsed field for logging, labelled with names that differ from the JSON
            // keys.
            return "JiangsuUnicornSpeedResultBean{" +
                    "downAvgSpeed=" + avgDownRate +
                    ", downPeakSpeed=" + maxRate +
                    ", currentSpeed=" + currentSpeed +
                    ", reachState=" + reachState +
                    ", downMinSpeed=" + minRate +
                    ", downloadBandWidth='" + dbCode + '\'' +
                    ", broadbandAccount='" + bdAccount + '\'' +
                    ", clientIp='" + clientIp + '\'' +
                    ", bdCodeRange='" + bdCodeRange + '\'' + ", status='" + status +'\'' +", code='" + code + '\'' + ", msg='" + msg + '\'' +
                    '}';
        }
    }
}
