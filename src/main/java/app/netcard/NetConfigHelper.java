/*
 * Exposes network operations to open-API callers: DHCP, static configuration and PPPoE dialing
 * each run on a new background thread and report through IHandlerLikeNotify.onNotify. The first
 * onNotify argument is fixed per operation (162 dialing, 163 DHCP, 164 static configuration), the
 * second is 0 for success or -1 for failure, and the third carries an error code, 512 when
 * NetCardException is thrown. loadNetCfg and getPppNetCfg run on the caller's thread and take
 * values from NetCardManager's controllers or, on other models, from a local-socket query.
 */
package app.netcard;

import app.device.system.SystemOper;

import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.SenterLog;
import app.net.NetworkUtil;

import java.io.IOException;

public class NetConfigHelper {
    /**
     * Reruns ifconfig on each call; an empty string means no HWaddr line was found.
     */
    public static String getMacAddress() {
        return NetCardManager.ethController.getMacAddress();
    }
    /**
     * Returns true as soon as the thread starts; the DHCP outcome arrives only through the
     * callback, and with a null callback it is discarded.
     */
    public static boolean startDhcp(final IHandlerLikeNotify callback) {
        class DhcpThread extends Thread {
            @Override
            public void run() {
                try {
                    final NetCardManager.DhcpResult result = NetworkConfigurator.configure();
                    if (callback == null) {
                        return;
                    }

                    // 检查结果
                    if (result == NetCardManager.DhcpResult.Success) {
                        callback.onNotify(163, 0, 0, null);
                    } else {
                        callback.onNotify(163, -1, 272, "DHCP 超时");
                    }

                } catch (InterruptedException e) {
                    // An interrupted DHCP run is only printed; no notification reaches the
                    // callback.
                    e.printStackTrace();
                } catch (NetCardException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(163, -1, 512, "网卡打开失败");
                    }
                }
            }
        }
        DhcpThread dhcpThread = new DhcpThread();
        dhcpThread.start();
        return true;
    }
    public static boolean loadNetCfg(StNetCfgInfo netCfgInfo) {
        // All five fields are nulled first, so on a false return the caller sees nulls rather than
        // earlier values.
        netCfgInfo.setIP(null);
        netCfgInfo.setNetmask(null);
        netCfgInfo.setGateway(null);
        netCfgInfo.setDNS1(null);
        netCfgInfo.setDNS2(null);

        // Returns false without querying anything when checkEth0Powered() is false.
        if (!SystemOper.getInstance().checkEth0Powered()) {
            return false;
        }

        SystemOper.ProductModel model = SystemOper.getInstance().getProductModel();
        if (model != SystemOper.ProductModel.ST306B && model != SystemOper.ProductModel.ST307
                && model != SystemOper.ProductModel.ST317 && model != SystemOper.ProductModel.ST327) {
            // Models outside the four ask over the local socket, and a failed or unusable reply
            // returns false with the fields left null.
            StNetCfgInfo from = queryNetCfg();

            if (from == null) {
                return false;
            }

            netCfgInfo.setIP(from.getIP());
            netCfgInfo.setNetmask(from.getNetmask());
            netCfgInfo.setGateway(from.getGateway());
            netCfgInfo.setDNS1(from.getDNS1());
            netCfgInfo.setDNS2(from.getDNS2());
        } else {
            // The four models read eth0 directly; each getter reruns ifconfig or route, and the
            // DNS getters throw only for models outside the four, which this branch never reaches.
            netCfgInfo.setIP(NetCardManager.ethController.getIp());
            netCfgInfo.setNetmask(NetCardManager.ethController.getNetmask());
            netCfgInfo.setGateway(NetCardManager.ethController.getGateway());
            netCfgInfo.setDNS1(NetCardManager.ethController.getDns1());
            netCfgInfo.setDNS2(NetCardManager.ethController.getDns2());
        }
        return true;
    }
    /**
     * Validation and configuration run on the new thread, so the outcome is known only through the
     * callback under code 164.
     */
    public static boolean applyNetCfg(final StNetCfgInfo netInfo, final IHandlerLikeNotify callback){

        class ApplyNetCfgThread extends Thread {
            @Override
            public void run() {
                final NetCardManager.NetCfgResult result;
                String ip = netInfo.getIP();
                String netmask = netInfo.getNetmask();
                String gateway = netInfo.getGateway();
                String dns1 = netInfo.getDNS1();
                String dns2 = netInfo.getDNS2();

                // 判断IP地址是否为空
                if (ip == null || ip.isEmpty()) {
                    if (callback != null) {
                        // 通知IP为空
                        callback.onNotify(164, -1, 256, null);
                    }
                    return;
                }
                // 判断子掩码是否为空
                if (netmask != null && netmask.isEmpty()) {
                    // Only an empty string gets the default mask; a null mask is passed on as
                    // null.
                    netmask = "255.255.255.0";
                }
                try {
                    // 调用静态配置函数
                    result = NetCardManager.setNetCfg(ip, netmask, gateway, dns1, dns2);

                    if (callback == null) {
                        return;
                    }

                    // 检查结果
                    if (result == NetCardManager.NetCfgResult.Success) {
                        callback.onNotify(164, 0, 0, null);
                    } else {
                        // Results without their own code, including the IP check and the eth0 IP
                        // or mask failure, keep 256.
                        int errorCode = 256;
                        switch (result) {
                            case Error_ParameterCheck_InvalidNetmask:
                                errorCode = 257;
                                break;
                            case Error_ParameterCheck_InvalidGateway:
                            case Error_Process_GatewayCannotSet:
                                errorCode = 258;
                                break;
                            case Error_ParameterCheck_InvalidDns1:
                            case Error_Process_Dns1CannotSet:
                                errorCode = 259;
                                break;
                            case Error_ParameterCheck_InvalidDns2:
                            case Error_Process_Dns2CannotSet:
                                errorCode = 260;
                                break;
                            default:
                                break;
                        }
                        callback.onNotify(164, -1, errorCode, null);
                    }
                } catch (NetCardException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(164, -1, 512, null);
                    }
                }
            }
        }

        ApplyNetCfgThread applyNetCfgThread = new ApplyNetCfgThread();
        applyNetCfgThread.start();

        return false;
    }
    /**
     * When the PPPoE state check reports 1 or 2, success is notified on the caller's thread and no
     * dial starts; otherwise the dial runs on a new thread and true is returned before it
     * finishes.
     */
    public static boolean startPppoeDial(final String id, final String password, final IHandlerLikeNotify callback) {
        // 检测模式，模式为1或2时直接返回成功
        int mode = SystemOper.getInstance().checkPPPoEState();
        if ((mode == 2) || (mode == 1)) {
            if (callback != null) {
                callback.onNotify(162, 0, 0, null);
            }
            return true;
        }
        class PppoeDialThread extends Thread {
            @Override
            public void run() {
                try {
                    NetCardManager.PppoeExitCode exitCode = PppoeDialer.dial(id, password);
                    if (callback == null) {
                        return;
                    }

                    if (exitCode == NetCardManager.PppoeExitCode.EXIT_OK) {
                        callback.onNotify(162, 0, 0, null);
                    } else {
                        SenterLog.error("NCOperUtil", "PPPoE拨号失败发出通知" + exitCode.ordinal());
                        // A failed dial sends the exit code's ordinal as the error code, for
                        // example 8 for EXIT_CONNECT_FAILED.
                        callback.onNotify(162, -1, exitCode.ordinal(), null);
                    }
                } catch (InterruptedException e) {
                    // Interruption sends no notification.
                    e.printStackTrace();
                } catch (NetCardException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onNotify(162, -1, 512, null);
                    }
                }
            }
        }

        PppoeDialThread pppoeDialThread = new PppoeDialThread();
        pppoeDialThread.start();
        return true;
    }
    public static StNetCfgInfo getPppNetCfg(){
        StNetCfgInfo ret = new StNetCfgInfo();
        if(SystemOper.getInstance().checkPPPoEState() == 1){
            ret.setIP(NetCardManager.pppController.getIp());
            ret.setGateway(NetCardManager.pppController.getRemoteIp());
            ret.setDNS1(NetCardManager.pppController.getDns1());
            ret.setDNS2(NetCardManager.pppController.getDns2());
            ret.setNetmask("255.255.255.0");
        }
        return ret;
    }

    /**
     * Sends a getNetInfo request with a timeout argument of 10000 and returns null on an I/O
     * error, a null reply, or any exception while copying the reply's inner fields, such as a
     * missing inner record.
     */
    private static StNetCfgInfo queryNetCfg(){
        OperateBean response;
        try {
            OperateBean sent = new OperateBean();
            sent.setType(OperateType.getNetInfo);
            response = LocalSocketClient.request(sent, OperateBean.class, 10000);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        if (response == null) {
            return null;
        }

        StNetCfgInfo ret;
        try {
            ret = new StNetCfgInfo(
                    response.getInnerStNetCfgInfo().getIP(),
                    response.getInnerStNetCfgInfo().getNetmask(),
                    response.getInnerStNetCfgInfo().getGateway(),
                    response.getInnerStNetCfgInfo().getDNS1(),
                    response.getInnerStNetCfgInfo().getDNS2());
        } catch (Exception e) {
            return null;
        }
        return ret;
    }
    /**
     * Applies a fixed static configuration when the card is disabled or its current IP is not
     * IPv4; if that fails, by result or by NetCardException, disableNcard is called for a card
     * that was disabled beforehand.
     */
    private static void ensureFallbackNetwork() {
        final boolean nCardState = StNetMnger.getNCardState();
        final String currentIp = StNetMnger.getNCardProp().getIP();
        try {
            boolean needRestore = !nCardState || !NetworkUtil.isIpv4Address(currentIp);

            if (needRestore) {
                NetCardManager.NetCfgResult result = NetCardManager.setNetCfg(
                        "192.168.0.2",
                        "255.255.255.0",
                        "192.168.0.1",
                        "114.114.114.114",
                        "8.8.8.8");

                // A card that was already enabled is left as it is even when the fallback fails.
                if (result == null || result != NetCardManager.NetCfgResult.Success) {
                    if (!nCardState) {
                        StNetMnger.disableNcard();
                    }
                }
            }
        } catch (NetCardException e) {
            e.printStackTrace();
            if (!nCardState) {
                StNetMnger.disableNcard();
            }
        }
    }
    /**
     * Always returns true; how stopping went is not reported.
     */
    public static boolean stopPppoe() {
        PppoeDialer.stopPPPoEDial();
        return true;
    }
}
