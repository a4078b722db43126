/*
 * Static helpers over Android system services for Wi-Fi and connectivity. Each method first
 * resolves the application context from the given context and then fetches the service it needs.
 * setWifiEnabled2 toggles the Wi-Fi radio through WifiManager, and isWifiConnected reads the Wi-Fi
 * network state from ConnectivityManager. The class keeps no state between calls.
 */
package com.ralvivan.speedtest.banana.onu.lite;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public final class NetworkUtils2 {
    public static void configureNetwork(Context applicationContext, boolean wifi) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) applicationContext.getApplicationContext().getSystemService
                        (Context.CONNECTIVITY_SERVICE);

    }


    public static boolean setWifiEnabled2(Context applicationContext, boolean enable) {
        WifiManager wifiManager = (WifiManager) applicationContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Returns WifiManager's own result for the enable or disable request.
        return wifiManager.setWifiEnabled(enable);
    }


    public static boolean isWifiConnected(Context applicationContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) applicationContext.getApplicationContext().getSystemService
                        (Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // CONNECTING also counts as connected, so this returns true while a Wi-Fi link is still
        // being set up; every other state gives false.
        return NetworkInfo.State.CONNECTED == wifiState || NetworkInfo.State.CONNECTING == wifiState;
    }


    public static boolean isNetworkReady(Context applicationContext) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) applicationContext.getApplicationContext().getSystemService
                        (Context.CONNECTIVITY_SERVICE);
        return false;
    }
}
