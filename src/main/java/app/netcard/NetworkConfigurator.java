/*
 * Runs DHCP on the wired interface and waits for an address, picking one of three procedures by
 * the device's product model. Each procedure readies the network through NetCardManager, starts
 * DHCP, then polls once per second. It returns Success as soon as a valid IPv4 address shows up,
 * or Error_Timeout once its counter passes a limit. The legacy and ST327 paths also copy the
 * address, mask, gateway and DNS servers into NetworkSettings, while the generic path only checks
 * the address.
 */
package app.netcard;

import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import app.net.NetworkUtil;
import app.net.NetworkUtil;

class NetworkConfigurator {
	
	/**
	 * Synchronized on the class, so concurrent callers run one procedure at a time. A
	 * NetCardException from the readiness check and an InterruptedException from a sleep both
	 * propagate unchanged.
	 */
	public static synchronized NetCardManager.DhcpResult configure() throws NetCardException,
			InterruptedException {
		switch (SystemOper.getInstance().getProductModel()) {
		case ST306B:
		case ST307:
		case ST317:
			return configureLegacy();
		case ST327:
			return configureSt327();
		default:
			return configureGeneric();
		}
	}

	private static NetCardManager.DhcpResult configureLegacy() throws NetCardException,
			InterruptedException {
		try {
			NetCardManager.ensureNetworkReady();
		} catch (NetCardException e) {
			e.printStackTrace();
			throw e;
		}
		NetCardManager.wifiController.clearEth0Dns();

		// reinit Eth
		SystemOper.getInstance().startDhcp();
		SystemOper.getInstance().deleteEth0DefaultRoute();
		// wait for an address
		for (int ip = 0;; ip++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}

			String dns1 = NetCardManager.wifiController.getDns1();
			String dns2 = NetCardManager.wifiController.getDns2();
			String ipaddr = NetCardManager.ethController
					.getIp();
			// Success here needs a valid IPv4 address plus at least one DNS string longer than
			// five characters. DNS is pushed to NetCardManager only when one of the two is valid
			// IPv4.
			if (ipaddr != null && NetworkUtil.isIpv4Address(ipaddr)
					&& (dns1.length() > 5 || dns2.length() > 5)) {
				if (NetworkUtil.isIpv4Address(dns1) || NetworkUtil.isIpv4Address(dns2)) {
					NetCardManager.setDns(dns1, dns2);
				}
				// The stored values come from StNetMnger.getNCardProp, not from the strings polled
				// above.
				StNetCfgInfo info = StNetMnger.getNCardProp();
				NetworkSettings.setIp(info.getIP());
				NetworkSettings.setSubmask(info.getNetmask());
				NetworkSettings.setGateway(info.getGateway());
				NetworkSettings.setDns1(info.getDNS1());
				NetworkSettings.setDns2(info.getDNS2());
				return NetCardManager.DhcpResult.Success;
			} else {
				if (ip > 5) {
					break;
				}
			}
		}
		return NetCardManager.DhcpResult.Error_Timeout;
	}

	private static NetCardManager.DhcpResult configureSt327() throws NetCardException,
			InterruptedException {
		SystemOper.getInstance().stopDhcpService();
		try {
			NetCardManager.ensureNetworkReady();
		} catch (NetCardException e) {
			e.printStackTrace();
			throw e;
		}
		// Bouncing the interface precedes route and DNS cleanup, so DHCP starts on a fresh link.
		NetCardManager.ethController.bringDown();
		NetCardManager.ethController.bringUp();
		NetCardManager.wifiController.clearEth0Dns();
		SystemOper.getInstance().deleteEth0DefaultRoute();
		SystemOper.getInstance().startDhcp();
		// wait for an address
		for (int ip = 0;; ip++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw e;
			}
			// Unlike the legacy path, a valid address alone is enough here. The DNS strings are
			// passed on and stored without any check.
			boolean isValid = NetworkUtil
					.isIpv4Address(NetCardManager.ethController
							.getIp());
			if (isValid) {
				String dns1 = NetCardManager.wifiController
						.getDns1();
				String dns2 = NetCardManager.wifiController
						.getDns2();
				NetCardManager.setDns(dns1, dns2);
				NetworkSettings.setIp(NetCardManager.ethController
						.getIp());
				NetworkSettings
						.setSubmask(NetCardManager.ethController
								.getNetmask());
				NetworkSettings
						.setGateway(NetCardManager.ethController
								.getGateway());
				NetworkSettings.setDns1(dns1);
				NetworkSettings.setDns2(dns2);
				return NetCardManager.DhcpResult.Success;
			} else {
				if (ip > 5) {
					break;
				}
			}
		}
		return NetCardManager.DhcpResult.Error_Timeout;
	}

	private static NetCardManager.DhcpResult configureGeneric() throws NetCardException,
			InterruptedException {
		SystemOper.getInstance().stopDhcpService();
		NetCardManager.ensureNetworkReady();
		SystemOper.getInstance().startDhcp();
		// Breaks at ip == 31, so up to 32 one-second checks, roughly half a minute.
		for (int ip = 0;; ip++) {
			Thread.sleep(1000);
			StNetCfgInfo info = new StNetCfgInfo();
			// A failed load yields an empty string, which fails the IPv4 check and keeps the loop
			// polling.
			String local = NetConfigHelper.loadNetCfg(info) ? info.getIP() : "";
			boolean isValid = local != null && NetworkUtil.isIpv4Address(local);
			if (isValid && !"0.0.0.0".equals(local)) {
				return NetCardManager.DhcpResult.Success;
			} else {
				if (ip > 30) {
					break;
				}
			}
		}
		return NetCardManager.DhcpResult.Error_Timeout;
	}
}
