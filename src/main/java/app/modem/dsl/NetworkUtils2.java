/*
 * Static helpers that report device state: whether the Ethernet card is powered, whether Wi-Fi is
 * connected with a specific gateway, and whether the screen is on. Each reads from SystemOper or a
 * system service at call time and keeps no state.
 */
package app.modem.dsl;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import app.device.system.SystemOper;

public class NetworkUtils2 {

    /**
     * This is the same checkEth0Powered() check probeModem waits on before connecting.
     */
    public static boolean isEth0Powered() {
        return SystemOper.getInstance().checkEth0Powered();
    }

    /**
     * WIFI 是否已连接到网关为 192.168.1.1 的网络
     * 
     * @param context
     * @return boolean true可用，false不可用
     */
    public static boolean isDeviceWifiConnected(Context context) {
        boolean isConnected = false;
        try {

            // Any exception, including one from a null WifiManager, is caught and logged, and the
            // method then returns false.
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int state = wm.getWifiState();
            // Only the enabled state goes on to the gateway check; enabling, disabling and unknown
            // states all give false.
            if (state != WifiManager.WIFI_STATE_ENABLED) {

            } else {
                final DhcpInfo dhcp = wm.getDhcpInfo();

                // 0x0101A8C0 即 192.168.1.1
                if (dhcp != null && dhcp.gateway == 0x0101A8C0) {
                    isConnected = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected;

    }

    /**
     * 屏幕是否点亮
     * 
     * @param context
     */
    public static boolean isScreenOn2(Context context) {
        // Not wrapped in try/catch, so an exception from the service lookup reaches the caller.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        return isScreenOn;
    }
}
