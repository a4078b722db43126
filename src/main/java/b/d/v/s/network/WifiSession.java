/*
 * Wi-Fi variant of the shell session. create stores the network credentials and sets keep-alive
 * from isAutomatic. openStream checks the cipher and joins the network, recording the outcome.
 * isConnected needs that outcome and the SSID the device is joined to now to match this session's
 * SSID.
 */
package b.d.v.s.network;

import android.content.Context;

import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.WifiConnector;
import com.ralvivan.support.util.WifiConnector.WifiCipher;

import java.io.IOException;

/**
 * 基于无线网的数据通道
 */
public final class WifiSession extends ShellSession {

	private final String ssid;
	private final String password;
	private final Context context;
	private final WifiCipher cipher;

	/**
	 * Set only by openStream; disconnect leaves it unchanged, but isConnected still drops once the
	 * joined SSID changes.
	 */
	private boolean wifiConnected = false;

	private WifiSession(Context context, WifiCipher cipher, String ssid, String password) {
		this.context = context;
		this.ssid = ssid;
		this.password = password;
		this.cipher = cipher;
	}

	public static WifiSession create(Context context,  WifiCipher cipher, String ssid, String password,
			boolean isAutomatic) {
		WifiSession session = new WifiSession(context, cipher, ssid, password);
		// isAutomatic controls whether reconnect starts the idle-reporting thread.
		session.setEnabled(isAutomatic);
		return session;
	}

	private boolean matchesSsid(Context applicationContext, String ssid) {
		String connectedSsid = WifiConnector.getConnectedSsid(applicationContext);
		// A null connected SSID compares false.
		return ssid.equals(connectedSsid);
	}

	@Override
	public synchronized void disconnect() {
		super.disconnect();
		SenterLog.debug("TODO", "关闭Wifi");
        // Saved networks are removed by a fixed SSID literal, not by this session's ssid field.
        WifiConnector.removeNetworksBySsid(context, "ST116");
		notifySessionClosed();
	}

	@Override
	public boolean isConnected() {
		return wifiConnected && matchesSsid(context, ssid);
	}

	@Override
	public void openStream() throws IOException {
		super.openStream();
		WifiCipher cipher = this.cipher;
		// A missing or invalid cipher is rejected before any join attempt.
		if (cipher == null || cipher == WifiCipher.WIFICIPHER_INVALID) {
			SenterLog.debug("mine", "wifi cipher type is error!");
			throw new IllegalStateException("wifi cipher type is error!");
		}
		// A failed join throws IllegalStateException, with the password masked in the message.
		wifiConnected = WifiConnector.connectNetwork(context, ssid, password, cipher);
		if (!wifiConnected) {
			SenterLog.debug("mine", "(SSID:" + ssid + ", Password:***)" + "连接失败");
			throw new IllegalStateException("(SSID:" + ssid + ", Password:***)" + "连接失败");
		}
	}

}
