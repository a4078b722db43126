/*
 * Parses a speed-test platform's JSON result into a private bean and turns it into display
 * strings, including a lookup from platform error codes to Chinese messages. processResult must
 * run first: it stores the parsed bean in resultBean, which formatResult, formatResultWithSuffix
 * and formatSummary all read. processResult skips parsing when speedResult is empty, so the
 * formatters then see whatever bean an earlier call left, or null before any parse. The type
 * argument picks the kind of text: finished test, live speed, platform error code, JSON error or
 * one of several connection failures.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import java.util.HashMap;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/*
 * 按平台错误码(codeNum)提示的测速结果解析与格式化
 */
public class CodeNumHandler extends RegionControl {
    private static final String REGION_NAME = "RegionShandongUnicom";
    /**
     * Static, so every instance formats with the Context handed to the most recently constructed
     * handler; it is used only to read string resources.
     */
    static Context context;
    /**
     * Set by processResult and read by every formatter; it stays null until a non-empty result has
     * been parsed.
     */
    CodeNumResultBean resultBean;
    /**
     * Maps the platform's codeNum string to a Chinese description for the type 6 message; lookups
     * use the code text exactly as received.
     */
    private HashMap<String, String> codeMessages = new HashMap<>();
    public CodeNumHandler(Context context) {
        this.context = context;
        codeMessages.put("400", "请求格式(通用)错误");
        codeMessages.put("421", "数据格式错误");
        codeMessages.put("422", "用户名密码错误");
        codeMessages.put("423", "请求超时");
        codeMessages.put("424", "文件无法下载");
        codeMessages.put("425", "上传数据错误");
        codeMessages.put("426", "用户认证错误");
    }
    @Override
    public SpeedTestResult processResult(SpeedTestResult result) {
        // An empty speedResult leaves resultBean untouched, so the previous parse stays in effect;
        // the incoming result is returned unchanged either way.
        if (!"".equals(result.speedResult)){
            resultBean = JsonUtils.fromJson(result.speedResult,CodeNumResultBean.class);
        }
        return result;
    }

    @Override
    public String getVendorName() {
        // Returns null because this handler supplies no vendor name.
        return null;
    }

    @Override
    public String formatResult(int type, SpeedTestResult result) {
        String text = "";
        // Any exception while reading resultBean or formatting, such as when nothing has been
        // parsed yet, is caught and leaves the empty string as the result.
        try {
            double downAvgSpeed =   resultBean.getDownAvgSpeed();
                    // A zero average is treated as no data and yields no text; otherwise the
                    // label, a line break and the value converted for Mbps with base 1024 follow,
                    // printed to two decimals in an English locale, so a converted 12.3456 shows
                    // as "12.35 Mbps".
                    if (downAvgSpeed != 0) {
                        text = context.getString(R.string.key_avg_speed)
                                + "\r\n"
                                + String.format(Locale.ENGLISH, "%.2f Mbps",
                                NetTool.convertSpeedF("Mbps" ,(float) downAvgSpeed,1024));
                    }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult result, String unit) {
        String text = "";
        // Types 4, 3, 168 and 2 ignore the bean and return a fixed resource string for their
        // failure; the remaining branches read resultBean, so they need processResult to have
        // parsed a result first.
        if (type == 4) {
            text = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            text = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 168) {
            text = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 2) {
            text = context.getString(R.string.key_net_channel_not_create);
        } else if ( type == 1 ){
            // 测速结束
            double downAvgSpeed = resultBean.getDownAvgSpeed();
            double peakSpeed = resultBean.getDownPeakSpeed();
            resultBean.getRegion();
            String downloadBandWidth = resultBean.getDownloadBandWidth();
            String downloadfilesize = resultBean.getDownloadFileSize();
            String percent = resultBean.getPercent();
            String name = resultBean.getName();
            String userIp = resultBean.getIp();
             // Each optional line is added only when its field differs from the empty string, in
             // the fixed order account, IP, average, peak, bandwidth, file size, percent.
             text = context.getString(R.string.key_testover)+"\r\n";
            if ( !"".equals(name)) {
                text += "用户帐号:" + name + "\r\n";
            }
            if ( !"".equals(userIp)) {
                text += "IP:" + userIp + "\r\n";
            }
            if (downAvgSpeed != 0) {
                // Here the caller's unit is both passed to the converter and appended after the
                // number, so with unit "Mbps" the line reads the label followed by, for example,
                // "35.20 Mbps".
                text += context.getString(R.string.key_avg_speed)+ String.format(Locale.ENGLISH, "%.2f " + unit,
                        NetTool.convertSpeedF(unit ,(float) downAvgSpeed,1024))+"\r\n";
            }
            if (peakSpeed != 0) {
                text += context.getString(R.string.key_max_speed)+ String.format(Locale.ENGLISH, "%.2f " + unit,
                        NetTool.convertSpeedF(unit ,(float) peakSpeed,1024))+"\r\n";
            }
            // Bandwidth, file size and percent are raw strings from the platform with fixed
            // suffixes: "100" becomes "用户签约带宽:100M" and "2048" becomes "下载文件大小:2048K".
            if ( !"".equals(downloadBandWidth)) {
                text += "用户签约带宽:" + downloadBandWidth + "M\r\n";
            }
            if ( !"".equals(downloadfilesize)) {
                text += "下载文件大小:" + downloadfilesize + "K\r\n";
            }
            if ( !"".equals(percent)) {
                // The percent line comes last and has no trailing line break.
                text += "百分比:" + percent + "%";
            }
        } else if ( type == 6 ){
            // 平台返回的错误码
            String msg = resultBean.getCodeNum();
            // For codeNum "422" the text is "平台错误：422;用户名密码错误"; a code missing from codeMessages
            // gives a null lookup, which string concatenation renders as "null".
            if (!"".equals(msg)) {
                text = "平台错误：" + msg + ";" + codeMessages.get("" + msg);
            }else{
                // An empty codeNum yields this fixed text instead of an error description.
                text = "解析CodeNum";
            }

        } else if ( type == 5 ){
            // Appends the string form of the result object after the JSON-error label.
            text = "JSON错误"+result;
        } else if(type == 0){
            // 实时速度
            double currentSpeed = resultBean.getCurrentSpeed();
            // Live speed is a bare two-decimal number with no unit suffix, converted for the
            // caller's unit.
            text = String.format(Locale.ENGLISH, "%.2f",NetTool.convertSpeedF(unit ,(float) currentSpeed,1024));
        }
        return text;
    }
    @Override
    public int getCode() {
        // Always 0, since this handler reports no code of its own.
        return 0;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult result) {
        String text = "";
        try {
            double peakSpeed = resultBean.getDownPeakSpeed();
            // Same pattern as formatResult but for the peak speed; a zero peak or any exception
            // gives an empty string.
            if (peakSpeed != 0) {
                text = context.getString(R.string.key_max_speed)
                        + "\r\n"
                        + String.format(Locale.ENGLISH, "%.2f Mbps",
                        NetTool.convertSpeedF("Mbps" ,(float) peakSpeed,1024));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


    /**
     * Gson target for the platform JSON; each field is bound to the key named in its annotation,
     * and the outer class reads it only through the getters.
     */
    private class CodeNumResultBean {
        @SerializedName("downPeakSpeed") private double downPeakSpeed = 0;
        @SerializedName("downAvgSpeed")private double downAvgSpeed = 0;
        @SerializedName("downMinSpeed")private double downMinSpeed = 0;
        @SerializedName("currentSpeed")private double currentSpeed = 0;
        /**
         * Accepts the error code under either "codeNum" or "CodeNum", since Gson also checks the
         * alternate name.
         */
        @SerializedName(value = "codeNum",   alternate = "CodeNum") private String codeNum = "";
        @SerializedName("downloadBandWidth") private String downloadBandWidth = "";
        @SerializedName("region")private String region = "";
        @SerializedName("startTime") private String startTime = "";
        @SerializedName("stopTime") private String stopTime = "";
        @SerializedName("downloadFileSize") private String downloadFileSize = "";
        @SerializedName("percent")private String percent = "";
        @SerializedName("identify") private String identify = "";
        @SerializedName("name") private String name = "";
        @SerializedName("ip") private String ip = "";
        @SerializedName("source") private String source = "";
        @SerializedName("wanInterface")private String wanInterface = "";

        public String getCodeNum() {
            return codeNum;
        }

        public void setCurrentSpeed(double currentSpeed) {
            this.currentSpeed = currentSpeed;
        }

        public void setCodeNum(String codeNum) {
            this.codeNum = codeNum;
        }

        public double getCurrentSpeed() {
            return currentSpeed;
        }

        public void setDownAvgSpeed(double downAvgSpeed) {
            this.downAvgSpeed = downAvgSpeed;
        }

        public void setDownloadBandWidth(String downloadBandWidth) {
            this.downloadBandWidth = downloadBandWidth;
        }

        public double getDownAvgSpeed() {
            return downAvgSpeed;
        }

        public void setDownMinSpeed(double downMinSpeed) {
            this.downMinSpeed = downMinSpeed;
        }

        public void setDownloadFileSize(String downloadFileSize) {
            this.downloadFileSize = downloadFileSize;
        }

        public double getDownMinSpeed() {
            return downMinSpeed;
        }

        public void setIdentify(String identify) {
            this.identify = identify;
        }

        public void setDownPeakSpeed(double downPeakSpeed) {
            this.downPeakSpeed = downPeakSpeed;
        }

        public double getDownPeakSpeed() {
            return downPeakSpeed;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getDownloadBandWidth() {
            return downloadBandWidth;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDownloadFileSize() {
            return downloadFileSize;
        }

        public void setPercent(String percent) {
            this.percent = percent;
        }

        public String getIdentify() {
            return identify;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getIp() {
            return ip;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public String getName() {
            return name;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getPercent() {
            return percent;
        }

        public void setStopTime(String stopTime) {
            this.stopTime = stopTime;
        }

        public String getRegion() {
            return region;
        }

        public void setWanInterface(String wanInterface) {
            this.wanInterface = wanInterface;
        }

        public String getSource() {
            return source;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getStopTime() {
            return stopTime;
        }

        public String getWanInterface() {
            return wanInterface;
        }
    }
}
