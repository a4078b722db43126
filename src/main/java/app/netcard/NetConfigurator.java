/*
 * Applies gateway, DNS and static IPv4 settings to the device's network cards. setStaticConfig
 * picks a path by product model: ST306B, ST307, ST317 and ST327 use applyStaticConfig, which
 * programs eth0, the gateway and DNS through the controllers imported from NetCardManager and then
 * records the values in NetworkSettings. Every other model uses setStaticDirect, which sends one
 * setStatic request over a local socket. Both static paths first validate every address, then call
 * ensureNetworkReady and SystemOper.resetNetwork before anything is changed. setGateway,
 * setDnsServers and setStaticConfig are static synchronized, so calls through them are serialized
 * on the class lock.
 */
package app.netcard;

import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.SystemOper;
import app.device.system.SystemOper.ProductModel;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import app.net.NetworkUtil;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.ParallelTasks;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import static app.netcard.NetCardManager.ensureNetworkReady;
import static app.netcard.NetCardManager.ethController;
import static app.netcard.NetCardManager.getDefaultDns1;
import static app.netcard.NetCardManager.getDefaultDns2;
import static app.netcard.NetCardManager.setDns;
import static app.netcard.NetCardManager.wifiController;

class NetConfigurator {

	/**
	 * Null and empty strings skip the check and go straight to setEthGateway; any other string
	 * that NetworkUtil.isIpv4Address rejects returns false without calling the controller.
	 */
	public static synchronized boolean setGateway(final String newGateway) {
		if (newGateway != null && !newGateway.isEmpty() && !NetworkUtil.isIpv4Address(newGateway))
			return false;
		return ethController.setEthGateway(newGateway);
	}

	public static synchronized boolean setDnsServers(final String dns1, final String dns2) {
        if ((dns1 == null || dns1.isEmpty() || NetworkUtil.isIpv4Address(dns1)) && (dns1 != null || dns2 != null)) {
            // The values sit in AtomicReference holders so the anonymous tasks can write back into
            // them, since captured locals must be effectively final; they are read again only
            // after runAll returns.
            final AtomicReference<String> newDns1 = new AtomicReference<>(dns1);
            final AtomicReference<String> newDns2 = new AtomicReference<>(dns2);
            ParallelTasks.runAll(new Runnable() {
                public void run() {
                    // A non-null dns1 is pushed to the Wi-Fi controller unchanged; a null one is
                    // replaced by NetCardManager's default DNS1 so the later steps have a value.
                    if (newDns1.get() != null) {
                        wifiController.setWifiDns1(newDns1.get());
                        return;
                    } else {
                        newDns1.set(getDefaultDns1());
                        return;
                    }
                }


            }, new Runnable() {
                public void run() {
                }
            });
            if (!NetworkUtil.isIpv4Address(newDns1.get()))

                newDns1.set(newDns2.get());

            // setDns receives the pair even when the second value is null; only the non-null
            // values are persisted in NetworkSettings below.
            setDns(
                    newDns1.get(),
                   newDns2.get()
            );
            if (newDns1.get() != null) {
                NetworkSettings.setDns1(newDns1.get());
            }

            if (newDns2.get() != null)
                NetworkSettings.setDns2(newDns2.get());
            // Once the arguments pass the check, the result is true whatever setDns or the
            // controllers did.
            return true;
        } else {
            return false;
        }
    }

	/**
	 * Wraps the five values in a setStatic OperateBean and sends it with LocalSocketClient.request
	 * and a 20 000 ms timeout. The result is OperateResultBean.isOk; an IOException is printed and
	 * reported as false.
	 */
	private static boolean setStaticViaSocket(String newNetIp, String newNetMask, String newNetGateway,
                                              String newNetDns1, String newNetDns2) {
        OperateBean operateDeviceId = new OperateBean();
        operateDeviceId.setType(OperateType.setStatic);

        // A null or empty dns2 is replaced by a fixed default address here; dns1 and the other
        // values are passed as given.
        InnerStNetCfgInfo info = new InnerStNetCfgInfo(newNetIp, newNetMask, newNetGateway, newNetDns1, TextUtils.isEmpty(newNetDns2) ? "114.114.114.114" : newNetDns2);
        operateDeviceId.setInnerStNetCfgInfo(info);

        try {
            OperateResultBean result = LocalSocketClient.request(operateDeviceId, OperateResultBean.class, 20 * 1000);
            return result.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
	}

	/**
     * 根据产品设置静态ip
     *
     * @throws NetCardException
	 */
    static synchronized NetCardManager.NetCfgResult setStaticConfig(String ip, String netMask, String gateway, String dns1, String dns2) throws NetCardException {
        // Only these four models use the controller-based path; every other model, including the
        // ST327V5 and ST327V6 that setStaticDirect handles specially, goes through the socket.
        ProductModel model = SystemOper.getInstance().getProductModel();
        if (model != ProductModel.ST306B && model != ProductModel.ST307 && model != ProductModel.ST317 && model != ProductModel.ST327) {

            return setStaticDirect(ip, netMask, gateway, dns1, dns2);
        } else {
            return applyStaticConfig(ip, netMask, gateway, dns1, dns2);
        }
	}

    private static synchronized NetCardManager.NetCfgResult setStaticDirect(String ip, String netMask, String gateway, String dns1, String dns2) throws NetCardException {
        // The order of the checks decides which error is reported: ip first (null or invalid),
        // then netmask, gateway, dns1 and dns2. Gateway and DNS may be null or empty, but netmask
        // is exempt only when null, so an empty netmask goes through isIpv4Address.
        if (ip != null && NetworkUtil.isIpv4Address(ip)) {
            if (netMask != null && !NetworkUtil.isIpv4Address(netMask)) {
				return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidNetmask;
            } else if (gateway != null && !gateway.isEmpty() && !NetworkUtil.isIpv4Address(gateway)) {
				return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidGateway;
            } else if (dns1 != null && !dns1.isEmpty() && !NetworkUtil.isIpv4Address(dns1)) {
				return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidDns1;
            } else if (dns2 != null && !dns2.isEmpty() && !NetworkUtil.isIpv4Address(dns2)) {
				return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidDns2;
            } else {
                try {
                    // A NetCardException is printed and rethrown to the caller; at that point
                    // nothing on the device has been changed yet.
                    ensureNetworkReady();
                } catch (NetCardException e) {
                    e.printStackTrace();
                    throw e;
                }
                SystemOper systemOper = SystemOper.getInstance();
                // The network is reset before the socket request, so if the request fails the
                // reset has already taken effect.
                systemOper.resetNetwork();
                if (setStaticViaSocket(ip, netMask, gateway, dns1, dns2)) {
                    // On ST327V5 and ST327V6, success is reported only after a 3000 ms pause.
                    if (systemOper.getProductModel() == ProductModel.ST327V5 || systemOper.getProductModel() == ProductModel.ST327V6) {
                        SystemClock.sleep(3000);
                    }
					return NetCardManager.NetCfgResult.Success;
                } else {
                    SenterLog.error("netConfig", "staticIpST327Remote: error!");
					// A failed socket request is logged and returns the same result as an invalid
					// ip, so callers cannot tell the two apart by result alone.
					return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidIp;
                }
            }
        } else {
			return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidIp;
        }
    }

    /**
     * 不同产品实现静态IP相似功能
     *
     * @param ip       ip
     * @param netmask  掩码
     * @param gateway  网关
     * @param dns1     dns
     * @param dns2     dns
     */
    private static NetCardManager.NetCfgResult applyStaticConfig(String ip, String netmask, String gateway, String dns1, String dns2) throws NetCardException {
        // Validation matches setStaticDirect, so both paths report the same error for the same bad
        // input.
        if (ip == null || !NetworkUtil.isIpv4Address(ip)) {
            return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidIp;
        } else if (netmask != null && !NetworkUtil.isIpv4Address(netmask)) {
            return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidNetmask;
        } else if (gateway != null && !gateway.isEmpty() && !NetworkUtil.isIpv4Address(gateway)) {
            return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidGateway;
        } else if (dns1 != null && !dns1.isEmpty() && !NetworkUtil.isIpv4Address(dns1)) {
            return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidDns1;
        } else if (dns2 != null && !dns2.isEmpty() && !NetworkUtil.isIpv4Address(dns2)) {
            return NetCardManager.NetCfgResult.Error_ParameterCheck_InvalidDns2;
        } else {
            try {
                ensureNetworkReady();
            } catch (NetCardException e) {
                e.printStackTrace();
                throw e;
            }
            SystemOper.getInstance().resetNetwork();
            // The eth0 address and mask are set first. A null gateway skips setEthGateway, while
            // an empty gateway is passed on to it.
            if (!ethController.configureEth0(ip, netmask)) {
				return NetCardManager.NetCfgResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;
            } else if (gateway != null && !ethController.setEthGateway(gateway)) {
				return NetCardManager.NetCfgResult.Error_Process_GatewayCannotSet;
            } else {
                AtomicReference<String> newNetDns1 = new AtomicReference<>(dns1);
                AtomicReference<String> newNetDns2 = new AtomicReference<>(dns2);
                // The DNS block runs only when at least one DNS value is non-null. It follows
                // setDnsServers, but here a non-null dns2 also goes to setWifiDns2 and a null one
                // falls back to getDefaultDns2.
                if (newNetDns1.get() != null || newNetDns2.get() != null) {
                    ParallelTasks.runAll(new Runnable() {
                        public void run() {
                            if (newNetDns1.get() != null) {
                                wifiController.setWifiDns1(newNetDns1.get());
                            } else {
                            	newNetDns1.set(getDefaultDns1());
                            }
                        }
                    }, new Runnable() {
                        public void run() {
                            if (newNetDns2.get() != null) {
                                wifiController.setWifiDns2(newNetDns2.get());
                            } else {
                                newNetDns2.set(getDefaultDns2());
                            }
                        }
                    });
                    if (!NetworkUtil.isIpv4Address(newNetDns1.get())) {
                        newNetDns1.set(newNetDns2.get());
                    }
                    setDns(newNetDns1.get(), newNetDns2.get());
                    if (newNetDns1.get() != null) {
                        NetworkSettings.setDns1(newNetDns1.get());
                    }
                    if (newNetDns2.get() != null) {
                        NetworkSettings.setDns2(newNetDns2.get());
                    }
                }
                ParallelTasks.runAll(new Runnable() {
                    public void run() {
                        NetworkSettings.setIp(ip);
                    }
                } , new Runnable() {
                    public void run() {
                        NetworkSettings.setSubmask(netmask != null ? netmask : "255.255.255.0");
                    }
                } , new Runnable() {
                    public void run() {
                        if (gateway != null) {
                            NetworkSettings.setGateway(gateway);
                        }
                    }
                });
                return NetCardManager.NetCfgResult.Success;
            }
        }
    }
}
