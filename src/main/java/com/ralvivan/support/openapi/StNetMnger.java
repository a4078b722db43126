/*
 * Static facade over the device's network layer. It turns the Ethernet card on or off and reads
 * its configuration, MAC address and traffic counters. It also drives PPPoE dialing and DHCP,
 * applies static addresses, writes a speed and duplex code to a config file, and toggles a
 * MIMO/wifi property on two product models. Most calls delegate directly to NetCardManager,
 * NetConfigHelper or the SystemOper singleton. Unavailable results come back as null (traffic,
 * PPPoE account) or as empty strings (card configuration, MAC).
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import app.netcard.NetCardException;
import app.netcard.NetCardManager;
import app.netcard.NetConfigHelper;
import app.device.system.SystemOper;

import com.ralvivan.support.util.BusyBox;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 网卡/PPPoE控制类
 */
public final class StNetMnger {

    /**
     * Source-only marker annotation with no members; it documents setSpeed's parameter but does
     * not restrict the values accepted at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LanSpeed {
    }

    /**
     * 网卡1000mb全双工模式
     */
    public static final int SPEED_1000_FULL_DUPLEX = 1;
    /**
     * 网卡1000mb半双工模式
     */
    public static final int SPEED_1000_HALF_DUPLEX = 2;
    /**
     * 网卡100mb全双工模式
     */
    public static final int SPEED_100_FULL_DUPLEX = 3;
    /**
     * 网卡100mb半双工模式
     */
    public static final int SPEED_100_HALF_DUPLEX = 4;
    /**
     * 网卡10mb全双工模式
     */
    public static final int SPEED_10_FULL_DUPLEX = 5;
    /**
     * 网卡10mb半双工模式
     */
    public static final int SPEED_10_HALF_DUPLEX = 6;
    /**
     * Shared by the static methods. Every method that reads it first reassigns it from
     * SystemOper.getInstance(), so none depends on an earlier call having set it.
     */
    private static SystemOper oper;

    private StNetMnger() {
        oper = SystemOper.getInstance();
    }


    /*
    * 停用网卡
    * */

    /**
     * 停用网卡。
     */
    public static void disableNcard() {

        // Disabling is done by resetting Ethernet through NetCardManager.
        NetCardManager.resetEthernet();
    }


    /*
    * 启用网卡
    * */
    /**
     * 启用网卡。
     */
    public static void enableNcard() {
        try {
            // A NetCardException is printed and swallowed, so the caller gets no signal that
            // enabling failed.
            NetCardManager.ensureNetworkReady();
        } catch (NetCardException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得网卡当前配置。
     *
     * @return 网卡配置，如果获取失败则网卡配置内容默认为空
     */
    public static StNetCfgInfo getNCardProp() {
        StNetCfgInfo mInfo  = new StNetCfgInfo();
        // When loadNetCfg returns false, every field is reset to "" so that values it may have
        // partly filled in are discarded.
        if (!NetConfigHelper.loadNetCfg(mInfo)) {
            mInfo.setIP("");
            mInfo.setNetmask("");
            mInfo.setGateway("");
            mInfo.setDNS1("");
            mInfo.setDNS2("");
        }
        return mInfo;
    }

    /**
     * true为开 false为关闭
     */
    public static boolean getNCardState() {
        oper = SystemOper.getInstance();
        return oper.checkEth0Powered();
    }

    /*
     * 获取网卡MAC地址
     * */
    /**
     * 获取网卡MAC地址
     *
     * @return MAC地址，获取失败则返回空字符串
     */
    public static String getNetcardMAC() {

        String macAddress = NetConfigHelper.getMacAddress();
        // A null MAC from the helper is turned into "".
        return macAddress != null ? macAddress : "";
    }

    /**
     * 网络节点
     */
    public enum NetworkNode {
        /**
         * 以太网接口
         */
        eth0,
        /**
         * PPPoE拨号接口
         */
        ppp0
    }

    /**
     * 网络接口流量
     */
    public static final class NetworkNodeTraffic {
        /**
         * Byte counts that are fixed once built; only getNetworkNodeCurrentTraffic constructs this
         * type.
         */
        private final long rx;
        private final long tx;

        @Override
        public String toString() {
            return "NetworkNodeTraffic{" +
                    "rx=" + rx +
                    ", tx=" + tx +
                    '}';
        }

        private NetworkNodeTraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }

        /**
         * 获取接收字节总量
         *
         * @return 接收的总量(单位：byte)
         */
        public long getRxByByte() {
            return rx;
        }

        /**
         * 获取发送字节总量
         *
         * @return 发送的总量(单位：byte)
         */
        public long getTxByByte() {
            return tx;
        }
    }

    /**
     * 获取指定网络接口的流量(包含以太网&pppoe)。
     *
     * @param node 网络接口
     * @return 若未获取到流量,则返回null
     */
    public static NetworkNodeTraffic getNetworkNodeCurrentTraffic(NetworkNode node) {
        oper = SystemOper.getInstance();
        // Index 0 is taken as received bytes and index 1 as transmitted. A null array gives a null
        // result rather than zero counts.
        long[] traffic = oper.getInterfaceTraffic(node);
        NetworkNodeTraffic result = null;
        if (traffic != null)
            result = new NetworkNodeTraffic(traffic[0], traffic[1]);
        return result;
    }

    /**
     * {@link #getNetworkNodeCurrentTraffic(NetworkNode)}
     */
    @Deprecated
    public static final class PPPoETraffic {
        private final long rx;
        private final long tx;

        private PPPoETraffic(long rx, long tx) {
            this.rx = rx;
            this.tx = tx;
        }

        /**
         * 获取接收字节总量
         *
         * @return 接收的总量(单位：byte)
         */
        public long getRxByByte() {
            return rx;
        }


        /**
         * 获取发送字节总量
         *
         * @return 发送的总量(单位：byte)
         */
        public long getTxByByte() {
            return tx;
        }
    }

    /**
     * {@link #getNetworkNodeCurrentTraffic(NetworkNode)}
     *
     * @return 若未获取到流量, 则返回null
     */
    @Deprecated
    public static PPPoETraffic getPPPoECurrentTraffic() {
        oper = SystemOper.getInstance();
        // Same array layout as the generic traffic query, but read from the PPPoE-specific
        // counter.
        long[] traffic = oper.getPppTraffic();
        PPPoETraffic result = null;
        if (traffic != null)
            result = new PPPoETraffic(traffic[0], traffic[1]);
        return result;
    }

    /**
     * PPPoE拨号账号
     */
    public static final class PPPoEAccount {
        /**
         * Built only by getPPPoELatestAccount from a two-element array.
         */
        private final String userName;
        private final String password;

        private PPPoEAccount(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        /**
         * 获取拨号密码
         */
        public String getPassWord() {
            return password;
        }

        /**
         * 获取拨号用户名
         */
        public String getUserName() {
            return userName;
        }
    }

    /*
     * 获取PPPoE账号
     * */
    /**
     * 获取最近一次使用的PPPoE账号
     *
     * @return 若未获取到账号, 则返回null
     */
    public static PPPoEAccount getPPPoELatestAccount() {
        oper = SystemOper.getInstance();
        // Index 0 is the user name and index 1 the password; a null array yields null.
        String[] usernameAndPassword = oper.getPppoeUserNameAndPassword();
        PPPoEAccount result = null;
        if (usernameAndPassword != null)
            result = new PPPoEAccount(usernameAndPassword[0], usernameAndPassword[1]);
        return result;
    }


    /*
    *
    * 获取pppoe网络配置
    * */

    /**
     * 获取pppoe网络配置属性
     */
    public static StNetCfgInfo getPPPoEProp() {
        // Returns the helper's object as-is; unlike getNCardProp, no empty-string fallback is
        // applied here.
        return NetConfigHelper.getPppNetCfg();
    }


    /*
    *
    * 获取pppoe 拨号的当前状态
    * */
    /**
     * 获取pppoe当前网络工作模式
     */
    public static int getPPPoEState() {
        oper = SystemOper.getInstance();
        // Returns SystemOper's raw int state; its meanings are defined by SystemOper.
        return oper.checkPPPoEState();
    }

    /*
    * 停止pppoe拨号服务
    * */
    /**
     * 尝试停止PPPOE拨号
     */
    public static boolean stopPPPoEDial() {
        return NetConfigHelper.stopPppoe();
    }
    /*
    * pppoe拨号
    * */


    /**
     * 开始PPPoE拨号。
     *
     * @param userName 拨号用户名
     * @param password 拨号密码
     */
    public static void startPPPoEDial(String userName, String password, IHandlerLikeNotify result) {
        // The result callback is handed straight to NetConfigHelper, which reports the dial
        // outcome through it.
        NetConfigHelper.startPppoeDial(userName, password, result);
    }

    /**
     * 开启dhcp
     */
    public static boolean startDHCP(IHandlerLikeNotify result) {
        return NetConfigHelper.startDhcp(result);
    }

    /*
    * 网卡静态IP设置
    * */


    /**
     * 设置静态IP。
     *
     * @param info
     * @param result 结果通知
     */
    public static void setStaticIP(StNetCfgInfo info, IHandlerLikeNotify result) {
        // Whatever the info object holds is passed unchanged to applyNetCfg, and the outcome goes
        // to result.
        NetConfigHelper.applyNetCfg(info, result);
    }

    /**
     * 设置网卡速率与双工模式
     *
     * @param lanSpeed {@link #SPEED_1000_FULL_DUPLEX}
     *                 {@link #SPEED_1000_HALF_DUPLEX}
     *                 {@link #SPEED_100_FULL_DUPLEX}
     *                 {@link #SPEED_100_HALF_DUPLEX}
     *                 {@link #SPEED_10_FULL_DUPLEX}
     *                 {@link #SPEED_10_HALF_DUPLEX}
     */
    public static void setSpeed(@LanSpeed int lanSpeed) {
        oper = SystemOper.getInstance();
        // Without a SystemOper instance the call silently does nothing.
        if (null == oper)
            return;

        // The code is written as decimal text, for example SPEED_100_FULL_DUPLEX writes "3". This
        // happens only when the config file already exists; otherwise nothing is written.
        File configFile = oper.getConfigFile();
        if (configFile.exists()) {
            BusyBox.writeFile(String.valueOf(lanSpeed), configFile.getAbsolutePath());
        } else {
            final String log;
            {
                StringBuilder logBuilder = new StringBuilder();
                logBuilder.append("setSpeed: 当前系统<").append(oper.getProductModel().name()).append(">不支持配置");
                log = logBuilder.toString();
            }
        }
    }

    /**
     * 判定wifi/Mimo模块当前是否已上电
     *
     * @param context
     * @return true represent enable false represent disenable
     */
    public static boolean isMimoPowered(Context context) {
        // Counts as powered only when the file's content equals "1".
        return "1".equals(BusyBox.readFile("/sys/senter_ctrl/wifi_pwr_en"));
    }

    /**
     * 判定当前是否MIMO模式为wlan
     *
     * @param context
     * @return true represent MIMO false represent wifi
     */
    public static boolean isMimoWlan(Context context) {
        // Reads persist.wifi.extra, defaulting to false when the property is unset.
        return SystemProperties.getBoolean("persist.wifi.extra", false);
    }

    /**
     * 设置MIMO模式是否为wlan, 仅ST-327V5/ST-327V6型号支持
     *
     * @param context
     * @param mimo    true represent MIMO false represent wifi
     */
    public static void setMimoWlan(Context context, boolean mimo) {
        oper = SystemOper.getInstance();
        SystemOper.ProductModel productModel = oper.getProductModel();
        // A null model, or any model other than ST327V5 or ST327V6, leaves the property and
        // broadcasts untouched.
        if (productModel != null)
            switch (productModel) {
                case ST327V5:
                case ST327V6:
                    // The property is written and the broadcast sent only when the requested mode
                    // differs from the current one, so repeating the same value does not
                    // rebroadcast.
                    if (mimo != isMimoWlan(context)) {
                        SystemProperties.set("persist.wifi.extra", String.valueOf(mimo));
                        sendWifiExtraBroadcast(context);
                    }
                    break;
                default:
            }
    }

    private static void sendWifiExtraBroadcast(Context context) {
        // Announces the property change with the android.wifi.extra.changed action after it has
        // been written.
        Intent intent = new Intent("android.wifi.extra.changed");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.sendBroadcast(intent);
    }
}
