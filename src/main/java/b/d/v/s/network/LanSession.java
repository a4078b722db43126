/*
 * Ethernet variant of the shell session. openStream writes one fixed static configuration to the
 * network card and then opens the shell stream. isConnected counts the link as up only while the
 * card still reports those exact values, and disconnect resets ethernet after closing the shell.
 */
package b.d.v.s.network;

import app.netcard.NetCardException;
import app.netcard.NetCardManager;
import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

/**
 * 基于Lan口的数据通道
 */
public final class LanSession extends ShellSession {

	@Override
	public synchronized void disconnect() {
		// The shell session is closed before the card is touched.
		super.disconnect();
		SystemOper staff = SystemOper.getInstance();
		// The ethernet is reset only while SystemOper reports eth0 powered.
		if (staff.checkEth0Powered()) {
			NetCardManager.resetEthernet();
		}
		// Sent whether or not eth0 was powered.
		notifySessionClosed();
	}

	@Override
	public boolean isConnected() {
		SystemOper staff = SystemOper.getInstance();
		// Connected only when every card setting equals what openStream() configures. Any other
		// value, or eth0 not powered, reads as disconnected.
		if (staff.checkEth0Powered()) {
			StNetCfgInfo info = StNetMnger.getNCardProp();
			boolean bIp = "192.168.2.2".equals(info.getIP());
			boolean bMask = "255.255.255.0".equals(info.getNetmask());
			boolean bGateway = "192.168.2.1".equals(info.getGateway());
			boolean bDns1 = "192.168.2.1".equals(info.getDNS1());
			boolean bDns2 = "114.114.114.114".equals(info.getDNS2());
			// Logs each comparison separately, so a single mismatched field can be spotted.
			SenterLog.error("mine", "bIp->" + bIp + "\nbMask->" + bMask
					+ "\nbGateway->" + bGateway + "\nbDns1->" + bDns1
					+ "\nbDns2->" + bDns2);
			return bIp && bMask && bGateway && bDns1 && bDns2;
		} else {
			return false;
		}
	}

	@Override
	public void openStream() throws IOException {
		try {
			// A non-success result resets ethernet and throws IllegalStateException, which the
			// catch does not handle. Only NetCardException is turned into an IOException.
			NetCardManager.NetCfgResult result = NetCardManager.setNetCfg(
					"192.168.2.2", "255.255.255.0", "192.168.2.1",
					"192.168.2.1", "114.114.114.114");
			if (result != NetCardManager.NetCfgResult.Success) {
				NetCardManager.resetEthernet();
				throw new IllegalStateException("网卡开启失败");
			}
		} catch (NetCardException e) {
			NetCardManager.resetEthernet();
			throw new IOException("Lan set up error!");
		}
		// Reached only after the card configuration succeeded.
		super.openStream();
	}

}
