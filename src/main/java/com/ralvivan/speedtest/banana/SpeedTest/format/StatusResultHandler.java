/*
 * Maps speed-test status codes to message text without parsing the payload. formatResultWithSuffix
 * records the code it receives in statusCode, and formatSummary uses that recorded code to decide
 * whether to show the raw speedResult string. processResult passes results through unchanged.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

public class StatusResultHandler extends RegionControl {
    static Context context;

    public StatusResultHandler(Context appContext) {
        context = appContext;
    }

    @Override
    public String getVendorName() {
        return null;
    }

    @Override
    public String formatResult(int code, SpeedTestOpenApi.SpeedTestResult result) {
        return "";
    }

    /**
     * Starts at 0, so formatSummary shows the raw payload until formatResultWithSuffix records a
     * different code.
     */
    public int statusCode = 0;

    @Override
    public String formatResultWithSuffix(int code, SpeedTestOpenApi.SpeedTestResult result, String unit) {
        String strResult = "";
        statusCode = code;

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
            case 1:
                strResult = "测速结束";
                break;
            case 6:
                // Codes 6 and 5 append the result object through string concatenation, which
                // yields its toString text, or null when the object is null.
                strResult = "测速程序未知异常" + result;
                break;
            case 5:
                strResult = "JSON错误" + result;
                break;
            case 18:
                strResult = "测速程序超时未返回";
                break;
            case 7:
                strResult = "代理未找到测速可执行程序";
                break;
            default:
                // Any code not listed, including 0, yields the in-progress message.
                strResult = "测速中...";
                break;
        }
        return strResult;
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String formatSummary(int currentState, SpeedTestOpenApi.SpeedTestResult result) {
        // Returns the raw speedResult string while the recorded code is 0, and an empty string
        // otherwise.
        return statusCode == 0 ? result.speedResult : "";
    }

    @Override
    public SpeedTestOpenApi.SpeedTestResult processResult(SpeedTestOpenApi.SpeedTestResult result) {
        return result;
    }
}
