/*
 * Offers device helpers for the PDA speed test: fetching the device's record from a server,
 * reading the ppp0 IPv4 address through a shell pipeline, and checking Wi-Fi. fetchDeviceInfo
 * posts a form through SpeedTestApplication.pdaSelfManager, maps the first returned row's region
 * and operator to a region code, and stores both values in preferences. The other two methods only
 * read device state.
 */
package com.ralvivan.speedtest.pdaself;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.result.BaseDialogFactory;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdaDeviceTool {
    private static String TAG = "PdaTestTool";


    /**
     * PDA网络设备信息配置
     */
    public static BaseDialogFactory.Row fetchDeviceInfo(Context context) throws InterruptedException, java.io.IOException {
        // The form holds two fields: the device IMEI under "meid" and the fixed method name.
        Map<String, String> params = new HashMap(0);
        params.put("meid", DeviceInfo2.getImei());

        params.put("method", "getDeviceInfo");
        String url = Endpoints.url("http://update.vendor.example:8080/AppMarket/meid.do");
        String jsonResult = SpeedTestApplication.pdaSelfManager.post(url, params);
        BaseDialogFactory response = JsonUtils.fromJson(jsonResult, BaseDialogFactory.class);
        BaseDialogFactory.Row entry = null;
        // An empty row list leaves entry null, so the caller gets null and no preferences are
        // written.
        if (response.rows.size() > 0) {
            entry = response.rows.get(0);
            int flag = RegionControl.matchRegionCode(context, entry.regionName, entry.operatorName);
            int region;
            // The raw match flag is always stored; only the region changes, so a flag of 111111
            // stores region "999999" and a flag of 5 stores region "5".
            if (flag == 111111) {
                Prefs.putPrefString(context, "deviceMatchFlag", "" + flag);
                region = 999999;
            } else {
                Prefs.putPrefString(context, "deviceMatchFlag", "" + flag);
                region = flag;
            }
            Prefs.putPrefString(context, "region", "" + region);
            // Blocks the calling thread for one more second after the preferences are written, and
            // only when a row was found.
            Thread.sleep(1000);
        }
        return entry;
    }


    public static String getPppIp() {
        List withList = CommandRunner.run("busybox ifconfig -a ppp0|busybox grep inet|busybox grep -v 127.0.0.1|busybox grep -v inet6|busybox awk '{print $2}'|busybox tr -d \\\"addr:\\\"");
        // No output, for example when ppp0 does not exist, gives an empty string; otherwise the
        // first line is returned.
        if (withList.isEmpty()) {
            return "";
        }
        return (String) withList.get(0);
    }

    public static boolean isWifiConnected(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Returns true only when Wi-Fi is enabled and DHCP info is non-null; any exception,
            // including a null service, gives false.
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                if (wifiManager.getDhcpInfo() != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
