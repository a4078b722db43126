/*
 * Reads device identifiers: IMEI and MEID from system properties, the telephony device id and the
 * Wi-Fi MAC address. From IMEI and MEID it derives an uppercase hex key. waitForMacAddress keeps
 * switching Wi-Fi on and polling until the adapter reports an address.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.device.system.SystemOper;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceInfo2 {
    /**
     * 获取硬件的IMEI号
     */
    public static String getImei() {
        String imei = "";
        // Models in the ST327 family read gsm.phone.imei, and any other model reads
        // gsm.phone.imei1; a null model leaves the empty string.
        SystemOper.ProductModel platformType = SystemOper.getInstance().getProductModel();
        if (null != platformType) {
            switch (platformType) {
                case ST327A:
                case ST327:
                case ST327V2:
                case ST327V3:
                case ST327V4: {
                    imei = SystemProperties.get("gsm.phone.imei", "");
                    break;
                }
                default:
                    imei = SystemProperties.get("gsm.phone.imei1", "");
                    break;
            }
        }

        return imei;
    }

    /**
     * 获取Device 唯一id ，IMEI号的另外一种方式
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    /**
     * 获取Android设备默认的MAC
     */
    private static String getMacAddress2(WifiManager wifiManager) {
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * 获取MEID，获取不到时返回"0"
     */
    public static String getMeid() {
        String meid = SystemProperties.get("gsm.phone.meid", "0");
        return meid;
    }

    /**
     * 构建设备的唯一标识key：
     * IMEI与MEID拼接后反转，只保留其中的十六进制字符并转成大写；
     * 拼接结果为空或不足8位时再追加一个UUID
     */
    public static String buildDeviceKey(Context context) {
        String imei = getImei();
        String meid = getMeid();
        String uuid = UUID.randomUUID().toString().replace("-", "");
        // Example: imei "35ab" and meid "0x9" join to "35ab0x9" and reverse to "9x0ba53". The hex
        // runs found are "9" and "0ba53", so temp becomes "90BA53".
        StringBuffer combindstr = new StringBuffer(imei + meid).reverse();
        String temp = combindstr.toString();
        String pattern = "[a-f0-9A-F]+";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(temp);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            sb.append(m.group());
        }
        temp = sb.toString().toUpperCase();
        // The length test uses the reversed joined text before filtering. In the example its 7
        // characters fall short of 8, so a 32-character hex UUID is appended, and the key then
        // differs on each call.
        if (!TextUtils.isEmpty(combindstr) && combindstr.length() >= 8) {

        } else {
            temp += uuid;
        }
        return temp.toUpperCase();
    }

    /**
     * Returns true without action when Wi-Fi is enabled or enabling; otherwise returns the result
     * of the request to switch it on.
     */
    private static boolean enableWifi(WifiManager wifiManager) {
        int wifiState = wifiManager.getWifiState();
        if (wifiState != WifiManager.WIFI_STATE_ENABLED
                && wifiState != WifiManager.WIFI_STATE_ENABLING) {
            return wifiManager.setWifiEnabled(true);
        } else {
            return true;
        }
    }

    public static String waitForMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String macAddress = DeviceInfo2.getMacAddress2(wifiManager);
        long startTime = android.os.SystemClock.currentThreadTimeMillis();
        // No time limit applies. The loop runs until the adapter reports a non-empty address,
        // checking about every 100 ms, or every 200 ms when enableWifi reports success. An
        // interrupt during either sleep returns the fixed fallback address.
        while (TextUtils.isEmpty(macAddress)) {
            if (enableWifi(wifiManager)) {
                try {
                    Thread.sleep(100);//等待wifi打开
                } catch (InterruptedException e) {
                    return "18:33:F2:57:EF:C8";
                }
                macAddress = DeviceInfo2.getMacAddress2(wifiManager);
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return "18:33:F2:57:EF:C8";
            }
        }
        macAddress = TextUtils.isEmpty(macAddress) ? "18:33:F2:57:EF:C8" : macAddress;
        SenterLog.warn("mine", "cost->" + (android.os.SystemClock.currentThreadTimeMillis() - startTime));
        return macAddress;
    }


}
