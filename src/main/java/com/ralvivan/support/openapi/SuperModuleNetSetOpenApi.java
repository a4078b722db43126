/*
 * Static facade that builds network configuration objects for the module and forwards AP and
 * network operations to WifiNetFacade. Each getParamTo method returns one concrete bean as the
 * common BaseNetconfigurate type, which a caller passes to setNetWork. Results of setNetWork and
 * of the remote AP queries arrive through NetResultInfoUiCallback.reportState. Every method is a
 * single delegation and keeps no state of its own.
 */
package com.ralvivan.support.openapi;

import android.content.Context;

import app.module.WifiNetFacade;

import com.ralvivan.speedtestsdk.bean.netconfig.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;

/**
 * 该类作为SuperModule提供出去的公共的中间层 AP的OPENAPI提供类
 */
public class SuperModuleNetSetOpenApi {
    /**
     * All six values are passed to the bean in the order received.
     */
    public static BaseNetconfigurate getParamToAp(String apSsid, String apFreq, String apEnc, String apPwd, String apMac, String apSort) {
        return new ApConnectBean(apSsid, apFreq, apEnc, apPwd, apMac, apSort);
    }

    public static BaseNetconfigurate getParamToPPPoe(String pppoeAccount, String pppoePw) {
        return new PppoeConfig(pppoeAccount, pppoePw);
    }

    /**
     * The argument order is dns, gateway, ip, mask; the constructor takes them as ip, mask, gateway,
     * dns.
     */
    public static BaseNetconfigurate getParamToStaticIP(String dns, String gateWay, String ip, String mask) {
        return new StaticIpConfig(ip, mask, gateWay, dns);
    }

    public static BaseNetconfigurate getParamToDHCP() {
        return new DhcpNetConfig();
    }

    /**
     * Returns whatever WifiNetFacade.connectWifi returns; the module AP is named by WifiNetFacade,
     * not by this call.
     */
    public static boolean connectSuperModuleAp(Context context) {
        return WifiNetFacade.connectWifi(context);
    }

    public static boolean openModuleAp() throws InterruptedException {
        return WifiNetFacade.openAp();
    }

    public static boolean closeModuleAp() throws InterruptedException {
        return WifiNetFacade.closeAp();
    }

    public static boolean isConnectedAssignAp(Context context) {
        return WifiNetFacade.isWifiActive(context);
    }


    /**
     * 设置5g连接的远端ap信息
     *
     * @param mBaseNetconfigurate
     */
    public static boolean setNetWork(BaseNetconfigurate mBaseNetconfigurate, NetResultInfoUiCallback netResultInfoUiCallback) {
        // The boolean comes straight from WifiNetFacade.setNetwork, while the detailed outcome is
        // reported through the callback.
        return WifiNetFacade.setNetwork(mBaseNetconfigurate, netResultInfoUiCallback);
    }

    public static void closeModule5G() {
        WifiNetFacade.close5G();
    }

    /**
     * Maps to WifiNetFacade.resetWifi.
     */
    public static boolean distroySuperModuleAp(Context context) {
        return WifiNetFacade.resetWifi(context);
    }

    public static String getModuleApSsid() {
        return WifiNetFacade.getSsid();
    }

    /**
     * 查询已连接的远端的ap信息
     *
     * @param m_msgCallBack
     */
    public static void getConnectedRemoteApDetail(NetResultInfoUiCallback m_msgCallBack) {

        WifiNetFacade.getRemoteApConnectDetail(m_msgCallBack);
    }


    /**
     * 连接SuperModuleAp以后，通过该方法来获取当前Ap的网络连接状态,结果通过回调返回
     *
     * @param msgCallBack
     */
    public static void getRemoteApConnectState(NetResultInfoUiCallback msgCallBack) {
        WifiNetFacade.getRemoteApConnectState(msgCallBack);

    }

    /**
     * 扫描远端的ap信息，结果通过回调返回
     */
    public static void scanRemoteApInfo(NetResultInfoUiCallback ResultInfoUiCallback) {

        WifiNetFacade.scanRemoteAp(ResultInfoUiCallback);

    }

    /**
     * Empty common base, so setNetWork accepts the AP, PPPoE, static IP and DHCP beans built
     * above.
     */
    public abstract static class BaseNetconfigurate {
    }

    /**
     * 供SuperModule返回网络设置成功与否的信息的回调类
     **/
    public static abstract class NetResultInfoUiCallback {
        /**
         * Carries an int report code and a text payload.
         */
        public abstract void reportState(int type, String state);
    }


}
