/*
 * Manages Wi-Fi connections through WifiManager and ConnectivityManager. connectNetwork drives the
 * main path: prepareConnection switches Wi-Fi on, waits for the adapter and for the SSID to appear
 * in scans, then reuses a saved configuration or adds one built by buildConfiguration.
 * waitForApConnection then enables that network id and polls the connected SSID. On API 29 and
 * later, connectSpecifierNetwork instead requests a network through a WifiNetworkSpecifier. Each
 * instance holds only the WifiManager given to the private constructor, and every wait blocks the
 * calling thread with sleeps.
 */
package com.ralvivan.support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.MacAddress;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public class WifiConnector {
    private final static String TAG = "com.ralvivan.support.util.y";


    /**
     * This is the only state; the static entry points create a fresh instance for each call.
     */
    private WifiManager wifiManager;

    private WifiConnector(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Builds an unsaved configuration whose SSID is wrapped in double quotes, the form
     * WifiConfiguration uses for plain-text SSIDs. WIFICIPHER_INVALID sets no key-management bit.
     */
    private WifiConfiguration buildConfiguration(String ssid, String password, WifiConnector.WifiCipher cipher) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";
        if (cipher == WifiConnector.WifiCipher.WIFICIPHER_NOPASS) {
            // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, which marks an open network.
            config.allowedKeyManagement.set(0);
        }

        if (cipher == WifiConnector.WifiCipher.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(password)) {
                // Keys of 10, 26 or 58 hex digits are stored raw as hex. Anything else is wrapped
                // in quotes and used as ASCII text, so the password abcde is stored as "abcde"
                // with the quotes.
                if (isValidWepKey(password)) {
                    config.wepKeys[0] = password;
                } else {
                    config.wepKeys[0] = "\"" + password + "\"";
                }
            }

            // Auth algorithms 0 and 1 are OPEN and SHARED. Key management stays NONE, because WEP
            // uses static keys, here at index 0.
            config.allowedAuthAlgorithms.set(0);
            config.allowedAuthAlgorithms.set(1);
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
        }

        if (cipher == WifiConnector.WifiCipher.WIFICIPHER_WPA) {
            // The passphrase is quoted as ASCII. Key management 1 is WPA_PSK, group ciphers 2 and
            // 3 are TKIP and CCMP, pairwise ciphers 1 and 2 are TKIP and CCMP, and status 2 is
            // Status.ENABLED.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedPairwiseCiphers.set(2);
            config.status = 2;
        }

        return config;
    }

    /**
     * Maps the WifiManager state values 0 to 4 to their constant names for log text; any other
     * value gives a message containing the raw number.
     */
    private String wifiStateToString(int state) {
        switch(state) {
            case 0:
                return "WifiManager.WIFI_STATE_DISABLING";
            case 1:
                return "WifiManager.WIFI_STATE_DISABLED";
            case 2:
                return "WifiManager.WIFI_STATE_ENABLING";
            case 3:
                return "WifiManager.WIFI_STATE_ENABLED";
            case 4:
                return "WifiManager.WIFI_STATE_UNKNOWN";
            default:
                return "未能解析的wifi状态-->" + state;
        }
    }

    /**
     * Returns null when the WifiManager is missing or isNetworkConnected reports false. Otherwise
     * it returns the SSID from the connection info with all double quotes removed.
     */
    public static String getConnectedSsid(Context context) {
        String ssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = null;
        if (wifiManager != null && isNetworkConnected(context)) {
            info = wifiManager.getConnectionInfo();
        }

        if (info != null) {
            ssid = info.getSSID();
            if (ssid != null)
                ssid = ssid.replace("\"", "");
        }

        return ssid;
    }

    public static void removeNetworksBySsid(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConnector connector = new WifiConnector(wifiManager);
        connector.cleanWifiInfo(ssid);
    }

    private void cleanWifiInfo(String ssid) {
        // The SSID is quoted as literal regex text. Every saved network whose SSID starts with it
        // is removed.
        Pattern patterSSID = Pattern.compile("^\"" + Pattern.quote(ssid) + ".*?\"$");
        // saveConfiguration runs after each removal, so every match is persisted on its own; a
        // null list is only logged.
        List<WifiConfiguration> existingConfigs = this.wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration tempConfig : existingConfigs) {
                if (patterSSID.matcher(tempConfig.SSID).matches()) {
                    this.wifiManager.removeNetwork(tempConfig.networkId);
                    this.wifiManager.saveConfiguration();
                }
            }
        } else {
            SenterLog.wtf(TAG, "cleanWifiInfo existingConfigs is null");
        }

    }

    private void pause(String ssid, long delay) {

    }

    /**
     * A -1 id from prepareConnection is still passed on, and waitForApConnection polls only while
     * enableNetwork reports true for that id.
     */
    public static boolean connectNetwork(Context context, String ssid, String password, WifiConnector.WifiCipher cipher) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConnector connector = new WifiConnector(wifiManager);
        int networkId = connector.prepareConnection(ssid, password, cipher);
        return connector.waitForApConnection(context, ssid, networkId);
    }

    public static boolean connectSpecifierNetwork(Context context, String ssid, String password, String bssid){
        // Single-element arrays let the anonymous callback set flags that this thread reads. Below
        // API 29 done starts true, so no request is made and the method returns false at once.
        final boolean[] success = {false};
        final boolean[] done = {android.os.Build.VERSION.SDK_INT < 29};
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            // The SSID matches as a prefix. The mask ff:ff:ff:00:00:00 compares only the first
            // three octets of the BSSID, so "12:34:56:78:9a:bc" accepts any access point starting
            // with 12:34:56.
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder().setSsidPattern
                    (new PatternMatcher(ssid,PatternMatcher.PATTERN_PREFIX))
                    .setBssidPattern(MacAddress.fromString(bssid), MacAddress.fromString("ff:ff:ff:00:00:00"))
                    .build();

            // Removing NET_CAPABILITY_INTERNET lets an access point without internet access
            // satisfy the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier).build();

            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    success[0] = true;
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    success[0] = false;
                    done[0] = true;
                }
            });
        }
        // Polls once a second until onAvailable or onUnavailable fires. The flag stays false on
        // unavailability, and an interrupt is printed and ignored.
        while (!success[0] && !done[0]) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return success[0];
    }

    /**
     * Returns a network id or -1. Enabling Wi-Fi is tried up to three times, one second apart:
     * after each failure attempts goes to 2, then 3, then 4, and 4 exceeds 3, so the method gives
     * up. An interrupt during any sleep also returns -1.
     */
    private int prepareConnection(String ssid, String password, WifiConnector.WifiCipher cipher) {
        int attempts = 1; //打开wifi尝试次数

        while(true) {
            if (!this.ensureWifiEnabled()) {
                if (++attempts > 3) { //打开wifi尝试次数检测，wifi总是打开不成功则终止连接
                    return -1;
                }

                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return -1;
                }
            } else {

                if (attempts > 1) {
                    SenterLog.wtf(TAG, "prepareConnect, 尝试打开wifi次数-->" + attempts);
                }

                // Waits up to 5 seconds, checking every 300 ms, for the state to reach
                // WIFI_STATE_ENABLED, because setWifiEnabled only starts the switch.
                long enableStart = System.currentTimeMillis();

                while(this.wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    if (System.currentTimeMillis() - enableStart > 5000L) { //设置超时为5秒
                        return -1;
                    }

                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }

                SenterLog.info(TAG, "wifi enable 耗时-->" + (float)(System.currentTimeMillis() - enableStart) / 1000.0F + "ms");
                // Rescans about once a second for up to 10 seconds. On API 23 and later a missing
                // SSID is not fatal, and the saved or new configuration is still used.
                long scanStart = System.currentTimeMillis();

                while(!this.isSsidScanned(ssid)) {
                    if (System.currentTimeMillis() - scanStart > 10000L) { //等待AP超过10秒
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //android 6.0以下直接失败
                            return -1;
                        }
                        break;
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                }

                SenterLog.debug(TAG, "等待AP可检测到耗时-->" + (float)(System.currentTimeMillis() - scanStart) / 1000.0F + "ms");
                // On API 23 and later, a saved network with this SSID is reused as it is, so the
                // given password and cipher are ignored. Below that it is removed and replaced.
                WifiConfiguration existingConfig = this.findConfiguredNetwork(ssid);
                if (existingConfig != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android 6.0以上，直接使用已有的网络配置
                        return existingConfig.networkId;
                    } else {
                        this.wifiManager.removeNetwork(existingConfig.networkId);
                    }
                }

                WifiConfiguration newConfig = this.buildConfiguration(ssid, password, cipher);
                // addNetwork returns the new id, or -1 on failure.
                return this.wifiManager.addNetwork(newConfig);
            }
        }
    }

    private boolean disableWifi() {
        // Returns true when Wi-Fi is already off; otherwise returns the result of the request to
        // switch it off.
        return this.wifiManager.isWifiEnabled() ? this.wifiManager.setWifiEnabled(false) : true;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Below API 21 only the Wi-Fi NetworkInfo is checked. From API 21 the method returns true
        // for the first network that is either of Wi-Fi type, whether connected or not, or
        // connected on any transport.
        if (cm == null) {
            return false;
        } else if( Build.VERSION.SDK_INT < 21 ){
            //noinspection deprecation
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo.isConnected();
        } else {
            for( Network network : cm.getAllNetworks() ){
                NetworkInfo networkInfo = cm.getNetworkInfo(network);
                if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.isConnected())) {
                    return true;
                }
            }

            return false;
        }

    }

    public static boolean matchesConnectedSsid(Context context, String ssid) {
        // Uses the Context passed in rather than the application context, and compares after
        // removing every double quote from the reported SSID.
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifiManager.getConnectionInfo();
        return ssid.equals(info.getSSID().replaceAll("\"", ""));
    }

    private boolean isSsidScanned(String ssid) {
        // An empty or null SSID never matches. ScanResult.SSID carries no surrounding quotes, so
        // the raw name is compared directly, unlike the quoted form used for saved configurations.
        if (TextUtils.isEmpty(ssid)) {
            return false;
        } else {
            List<ScanResult> results = this.scanNetworks();
            if (results == null) {
                return false;
            } else {
                for (ScanResult result : results) {
                    String resultSsid = result.SSID;
                    if (!TextUtils.isEmpty(resultSsid) && resultSsid.equals(ssid)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    private WifiConfiguration findConfiguredNetwork(String ssid) {
        List<WifiConfiguration> existingConfigs = this.wifiManager.getConfiguredNetworks();
        if (existingConfigs != null) {
            for (WifiConfiguration config : existingConfigs) {
                String configSsid = config.SSID;
                if (!TextUtils.isEmpty(configSsid) && configSsid.equals("\"" + ssid + "\"")) {
                    return config;
                }
            }
        } else {
            SenterLog.wtf(TAG, "isExist existingConfigs is null");
        }

        return null;
    }

    /**
     * startScan only requests a scan, so getScanResults returns the most recent results available,
     * which may come from an earlier scan. A null list is logged with a reason chosen by the Wi-Fi
     * state.
     */
    private List<ScanResult> scanNetworks() {
        this.wifiManager.startScan();
        List<ScanResult> results = this.wifiManager.getScanResults();
        if (results == null) {
            int state = this.wifiManager.getWifiState();
            if (state == WifiManager.WIFI_STATE_ENABLED) {
                SenterLog.wtf(TAG, "当前区域没有无线网络");
            } else if (state == WifiManager.WIFI_STATE_ENABLING) {
                SenterLog.wtf(TAG, "WiFi正在开启，请稍后重新点击扫描");
            } else {
                SenterLog.wtf(TAG, "WiFi没有开启，无法扫描-->" + this.wifiStateToString(state));
            }
        }

        return results;
    }

    public static boolean isSsidConnected(Context context, String ssid) {
        String connectedSsid = getConnectedSsid(context);

        SenterLog.warn(TAG, "当前连接的ssid: " + connectedSsid + " ;   想要连接的ssid: " + ssid);
        // The SSID from getConnectedSsid is already unquoted; a null or empty SSID gives false.
        return !TextUtils.isEmpty(connectedSsid) ? connectedSsid.replace("\"", "").equals(ssid) : false;
    }

    /**
     * Disables each saved network so that none connects automatically, then persists the change
     * once.
     */
    private void disconnectAll() {
        List<WifiConfiguration> configs = this.wifiManager.getConfiguredNetworks();

        for (WifiConfiguration config : configs) {
            this.wifiManager.disableNetwork(config.networkId);
            SenterLog.warn(TAG, "断掉了自动连接AP:" + config.SSID);
        }

        this.wifiManager.saveConfiguration();
    }

    private static boolean isHexString(String value) {
        // An empty string returns true, but isValidWepKey never passes one, because it accepts
        // only lengths 10, 26 or 58.
        for(int i = value.length() - 1; i >= 0; --i) {
            char c = value.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
                return false;
            }
        }

        return true;
    }

    private boolean ensureWifiEnabled() {
        // Returns true when Wi-Fi is already on; otherwise returns the result of the request to
        // switch it on, and the caller then waits for the state to settle.
        return !this.wifiManager.isWifiEnabled() ? this.wifiManager.setWifiEnabled(true) : true;
    }

    private static boolean isValidWepKey(String key) {
        int length = key.length();
        if (length != 10 && length != 26 && length != 58) {
            return false;
        } else {
            return isHexString(key);
        }
    }

    /**
     * Enables netId with the other networks disabled, then polls the connected SSID once a second
     * for up to 30 seconds. At 10 and 20 seconds elapsed, t goes from 0 to 1 and then to 2. If a
     * re-enable returns false, the loop ends and the method returns false; an interrupt also ends
     * it with false.
     */
    public boolean waitForApConnection(Context context, String ssid, int netId) {
        boolean enableNetwork = wifiManager.enableNetwork(netId, true);
        int t = 0;
        long startTime = System.currentTimeMillis();
        while(enableNetwork && System.currentTimeMillis() - startTime <= 30000L) {//设置超时为30秒
            if (isSsidConnected(context, ssid)) {
                SenterLog.warn(TAG, "AP链接成功耗时-->" + (System.currentTimeMillis() - startTime) + "ms");
                return true;
            } else {
                try {
                        // 每等待10秒重新enable一次网络
                        if (System.currentTimeMillis() - startTime >= ((t + 1) * 10000) ){
                            t++;
                            SenterLog.debug(TAG,"等了" + t * 10 + "s还是连接不上去");
                            wifiManager.enableNetwork(netId, false);
                            Thread.sleep(1000L);
                            enableNetwork = wifiManager.enableNetwork(netId, true);
                            SenterLog.debug(TAG,"重新enable了");
                        } else {
                            Thread.sleep(1000L);
                        }
                } catch (InterruptedException e) {
                    SenterLog.wtf(TAG, "AP链接状态检查被终止，这不代表过会儿AP就连接不成功！");
                    break;
                }
            }
        }

        return false;
    }

    /**
     * Chooses the security branch in buildConfiguration; WIFICIPHER_INVALID matches none of the
     * branches.
     */
    public static enum WifiCipher {
        WIFICIPHER_WEP,
        WIFICIPHER_WPA,
        WIFICIPHER_NOPASS,
        WIFICIPHER_INVALID;

        private WifiCipher() {
        }
    }
}
