/*
 * Formats speed-test status codes as display text and passes results through without parsing them.
 * formatResultWithSuffix maps a numeric type to a fixed Chinese message or an Android string
 * resource, and stores that type in errorCode. formatSummary reads errorCode, so its output
 * depends on the last type formatted. The Context is a static field set by the constructor, so it
 * is shared across instances.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

public class GenericSpeedTestHandler extends RegionControl {
    static Context context;

    public GenericSpeedTestHandler(Context appContext) {
        context = appContext;
    }

    public int errorCode = 0;

    @Override
    public SpeedTestResult processResult(SpeedTestResult spdResult) {
        return spdResult;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int type, SpeedTestResult spdResult) {
        return "";
    }

    @Override
    public String formatResultWithSuffix(int type, SpeedTestResult spdResult, String capacityUnit) {
        String result_info = "";
        // Stored before the branch so formatSummary sees every type, unmatched ones included;
        // after type 1, for example, errorCode is 1 and formatSummary returns an empty string.
        errorCode = type;
        if (type == 1) {
            result_info = "测速结束";
        }else if (type == 18) {
            result_info = "测速程序超时未返回";
        }else if (type == 5){
            // Concatenation appends spdResult's toString(), or the text null when spdResult is
            // null.
            result_info = "JSON错误" + spdResult;
        }else if (type == 7){
            result_info = "代理未找到测速可执行程序";
        }else if (type == 6){
            result_info = "测速程序未知异常" + spdResult;
        }else if (type == 4) {
            result_info = context.getString(R.string.key_net_break);
        } else if (type == 3) {
            result_info = context.getString(R.string.key_speedtest_url_err);
        } else if (type == 168) {
            result_info = context.getString(R.string.key_speedtest_initiative_stop);
        } else if (type == 2) {
            result_info = context.getString(R.string.key_net_channel_not_create);
        }else {
            result_info = "测速中...";
        }
        return result_info;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String formatSummary(int type, SpeedTestResult spdResult) {
        // errorCode starts at 0, so before any formatResultWithSuffix call the raw speedResult
        // text comes back.
        if (errorCode == 0){
            return spdResult.speedResult;
        }else {
            return "";
        }
    }
}
