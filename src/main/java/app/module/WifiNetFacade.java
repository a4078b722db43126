/*
 * Wi-Fi and network-setting helpers for the module. The phone-side methods use WifiConnector with
 * the static ssid, password and cipher, which callers set before use. The module-side methods
 * fetch a NetSettingControl from clientFactory on every call. setNetwork, getRemoteApConnectState
 * and scanRemoteAp instead go to the BaseSpeedTestManager when the current process is
 * SpeedTestAPBox.
 */
package app.module;

import android.content.Context;
import android.os.Build;

import app.net.diag.NetSettingControl;
import app.speedtest.BaseSpeedTestManager;

import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.WifiConnector;

import java.io.IOException;

public class WifiNetFacade extends ModuleClientBase {

	/**
	 * Empty until a caller assigns it; connectWifi, resetWifi and isWifiActive all compare against
	 * it.
	 */
	public static String ssid = "";
	public static String password = "";
	public static String defaultMac = "00:05:29:00:00:00";
	/**
	 * Defaults to an open network with no password.
	 */
	public static WifiConnector.WifiCipher cipher = WifiConnector.WifiCipher.WIFICIPHER_NOPASS;

	private static NetSettingControl wifiClient;

	public static void getRemoteApConnectDetail(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {

		wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
		wifiClient.getRemoteApConnectDetail(callback);
	}

	public static boolean connectWifi(Context context) {

		// On Q and later this only checks whether the connected SSID matches ssid; below Q it
		// connects using the stored password and cipher.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)
		{
			return WifiConnector.matchesConnectedSsid(context,ssid);
		}
		else
			return WifiConnector.connectNetwork(context, ssid, password, cipher);
	}

	public static boolean resetWifi(Context context) {

		// Removes saved networks with the fixed SSID given here, then returns true when ssid is
		// not connected afterwards.
		WifiConnector.removeNetworksBySsid(context, "ST116");
		return !WifiConnector.isSsidConnected(context, ssid);
	}

	public static boolean closeAp() throws InterruptedException {

		wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
		return wifiClient.closeAp();
	}

	public static boolean isWifiActive(Context context) {
		return WifiConnector.isSsidConnected(context, ssid);
	}

	public static String getSsid() {

		return ssid;
	}

	public static boolean openAp() throws InterruptedException {

		wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
		return wifiClient.openAp();
	}

	public static boolean setNetwork(SuperModuleNetSetOpenApi.BaseNetconfigurate param,
								  SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {

		// In the SpeedTestAPBox process the manager's configureBaseNetwork applies the setting; an
		// IOException while getting the manager is printed and returns false.
		if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
			BaseSpeedTestManager client = null;
			try {
				client = BaseSpeedTestManager.getInstance(SuperModuleConst.currentProcess);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return client.configureBaseNetwork(param, callback);
		} else {
			// wifiClient is reassigned on each call, so the field only holds the latest control
			// from clientFactory.
			wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
			return wifiClient.applyNetConfig(param, callback);
		}
	}

	public static void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {

		if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
			BaseSpeedTestManager client = null;
			try {
				client = BaseSpeedTestManager.getInstance(SuperModuleConst.currentProcess);
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException here is printed and the callback is never invoked.
				return;
			}
			client.getRemoteApConnectState(callback);
		} else {
			wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
			wifiClient.getRemoteApConnectState(callback);
		}
	}

	public static void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback callback) {

		if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
			BaseSpeedTestManager client = null;
			try {
				client = BaseSpeedTestManager.getInstance(SuperModuleConst.currentProcess);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			client.scanRemoteAp(callback);
		} else {
			wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
			wifiClient.scanRemoteAp(callback);
		}
	}

	public static void close5G() {
		wifiClient = ModuleClientBase.clientFactory.getNetSettingControl();
		wifiClient.close5G();
	}
}
