/*
 * Switches the device's wired network between DHCP, static IP and PPPoE, or just reports the Wi-Fi
 * state, and can also tear the wired link down. Both applyNetConfig and disconnectNetwork report
 * back through the caller's IHandlerLikeNotify instead of return values. applyNetConfig does its
 * work on the shared application executor, so it returns before the network changes.
 * disconnectNetwork runs on the caller's thread and can block for about 40 seconds through
 * waitSeconds, which polls the shared SpeedCodes.currentCode to decide when to stop waiting early.
 */
package com.ralvivan.speedtest.pdaself;

import app.netcard.NetCardManager;
import app.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralvivan.speedtest.SpeedTestApplication;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.BusyBox;

import org.json.JSONException;

public class NetConfigApplier {
    private static String TAG = "NetSet";
    /**
     * Wi-Fi 模式下回调使用的通知码
     */
    public static final int WIFI_NOTIFY_CODE = 177;

    /**
     * 断网前准备
     */
    public static void waitSeconds(int time) {
        //状态为1时每秒计时一次，最多 time-2 秒
        int count = 0;
        // The loop ticks once a second for at most time - 2 ticks, and the fixed 2-second sleep
        // after it brings the full wait to time seconds. For time = 40 that is up to 38 + 2 = 40
        // seconds; with time of 2 or less only the 2-second sleep runs.
        while (count < time - 2) {
            // The wait ends as soon as the shared code leaves 1, but the 2-second sleep below
            // still runs.
            if (SpeedCodes.currentCode != 1) {
                break;
            }
            count++;
            Logger.logError(TAG, "计时" + count + "s");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is only printed, so the countdown goes on instead of ending early.
                e.printStackTrace();
            }
        }
        Logger.logError(TAG, "计时时间到，可以断电");
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }


    public static void disconnectNetwork(int disconnectMode, IHandlerLikeNotify callbackForTest) {
        // Mode 34 stops an active PPPoE dial (state 1) before resetting the Ethernet card on the
        // next branch.
        if (disconnectMode == 34 && StNetMnger.getPPPoEState() == 1) {
            StNetMnger.stopPPPoEDial();
        }
        // Modes 0, 2 and 34 reset Ethernet at once; mode 1 waits first; any other mode changes
        // nothing but still sends the notification below.
        if (disconnectMode == 0 || disconnectMode == 2 || disconnectMode == 34) {
            NetCardManager.resetEthernet();
            Logger.logDebug(TAG, "直接关不等待");
        }
        if (disconnectMode == 1) {
            // Blocks the calling thread for up to 40 seconds; the PPPoE state is checked only
            // after the wait, since it may change during it.
            waitSeconds(40);
            if (StNetMnger.getPPPoEState() == 1) {
                StNetMnger.stopPPPoEDial();
            }
            NetCardManager.resetEthernet();
            Logger.logDebug(TAG, "倒计时到时，断电");
        }
        //通知上游断网完毕
        callbackForTest.onNotify(4, 0, 0, null);
    }


    /**
     * 读取Nxp Wi-Fi 6功能是否启用。
     * @return 启用状态，true表示启用，false表示未启用。
     */
    private boolean isNxpWifi6Enabled() {
        // Returns true only when the node's content equals "1" exactly.
        String result = BusyBox.readFile("/sys/senter_ctrl/1012a_pow_en");
        return "1".equals(result);
    }

    public static void applyNetConfig(final SpeedTestOpenApi.Netconfigurate netConfig, final IHandlerLikeNotify  callbackForTest) throws JSONException {
        // On the GEQ device type the whole configuration goes to SpeedTestOpenApi on the caller's
        // thread, and none of the steps below run.
        if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            SpeedTestOpenApi.setNetWork(netConfig);
        } else {
            SpeedTestApplication.executor.execute(() -> {
                //开启新线程
                int ppoeStateBefore = StNetMnger.getPPPoEState();
                Logger.logDebug(TAG, "设置网络处——————————当前pppoe状态" + ppoeStateBefore);
                // A running PPPoE session is stopped first, whatever type of configuration
                // follows.
                if (ppoeStateBefore == 1) {
                    boolean reslut = StNetMnger.stopPPPoEDial();
                    Logger.logDebug(TAG, "设置网络处——————————pppoe停止结果" + reslut);
                }
                //根据网络类型设置网络参数
                if (netConfig instanceof DhcpNetConfig) {
                    Logger.logDebug(TAG, "设置网络处——————————进入dhcp设置模式");
                    if (NetworkUtils.getWifiEnabled()) {
                        // For the three wired types, testRunning is set to true only when Wi-Fi
                        // was on and is being turned off here.
                        SpeedTestConfig.testRunning = true;
                        NetworkUtils.setWifiEnabled(false);
                    }
                    StNetMnger.startDHCP(callbackForTest);
                } else if (netConfig instanceof StaticIpConfig) {
                    Logger.logDebug(TAG, "设置网络处——————————进入静态设置模式");
                    if (NetworkUtils.getWifiEnabled()) {
                        SpeedTestConfig.testRunning = true;
                        NetworkUtils.setWifiEnabled(false);
                    }
                    // The ip, mask, gateway and dns fields are copied from the config, and a fixed
                    // second DNS address is added as the last argument.
                    StNetCfgInfo mStaticIpInfo = new StNetCfgInfo(((StaticIpConfig) netConfig).ip, ((StaticIpConfig) netConfig).mask, ((StaticIpConfig) netConfig).gateway, ((StaticIpConfig) netConfig).dns, "8.8.8.8");
                    StNetMnger.setStaticIP(mStaticIpInfo, callbackForTest);
                } else if (netConfig instanceof PppoeConfig) {
                    Logger.logDebug(TAG, "设置网络处——————————进入pppoe设置模式");
                    if (NetworkUtils.getWifiEnabled()) {
                        Logger.logDebug(TAG, "设置网络处——————————wifi判断开着");
                        SpeedTestConfig.testRunning = true;
                        NetworkUtils.setWifiEnabled(false);
                        Logger.logDebug(TAG, "设置网络处——————————动作将wifi关闭");
                    }
                    Logger.logDebug(TAG, "设置网络处——————————拨号开始");
                    StNetMnger.startPPPoEDial(((PppoeConfig) netConfig).user, ((PppoeConfig) netConfig).password, callbackForTest);
                    Logger.logDebug(TAG, "设置网络处——————————拨号结束");
                } else {
                    Logger.logDebug(TAG, "设置网络处——————————进入wifi设置模式");
                    if (NetworkUtils.getWifiEnabled()) {
                        // Only the Wi-Fi state is reported: 0 when Wi-Fi is enabled and -1 when it
                        // is not; no setting is changed.
                        callbackForTest.onNotify(NetConfigApplier.WIFI_NOTIFY_CODE, 0, 0, null);
                    } else {
                        callbackForTest.onNotify(NetConfigApplier.WIFI_NOTIFY_CODE, -1, 0, null);
                    }
                }
            });
        }

    }
}
