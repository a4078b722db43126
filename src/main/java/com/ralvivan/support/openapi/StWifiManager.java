/*
 * Static wifi switch helpers that forward each call to WifiSwitchProvider.getInstance(context) and
 * return its boolean result. IWifiSwitch declares the same three operations, but nothing in this
 * class implements or references it.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import app.device.hardware.wifi.control.WifiSwitchProvider;

/**
 * Wifi开关控制
 */
public class StWifiManager {

    /**
     * Declares open, close and state check with boolean results, matching the three static methods
     * below.
     */
    public interface IWifiSwitch {
        /**
         * 开启wifi
         */
        boolean openWifi();

        /**
         * 关闭wifi
         */
        boolean closeWifi();

        /**
         * 检测wifi开关状态
         */
        boolean checkWifiState();
    }

    /**
     * 开启wifi
     */
    public static boolean openWifi(Context context) {
        return WifiSwitchProvider.getInstance(context).openWifi();
    }

    /**
     * 关闭wifi
     */
    public static boolean closeWifi(Context context) {
        return WifiSwitchProvider.getInstance(context).closeWifi();
    }

    /**
     * 检测wifi开关状态
     */
    public static boolean checkWifiState(Context context) {
        return WifiSwitchProvider.getInstance(context).checkWifiState();
    }
}
