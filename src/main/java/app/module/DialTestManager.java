/*
 * Runs a dial test in two stages. startDial checks the config, stores the task params and
 * callback, and sends a network setting to the module. netResultCallback then starts the task
 * through dialClient on a new thread, either when the module reports 114 or when 179 comes with a
 * connected AP, and reports the task status. The manager is a lazy singleton, and its first
 * construction creates and initialises the static dialClient.
 */
package app.module;

import android.os.SystemClock;
import android.text.TextUtils;

import app.device.api.NetConfigApi;
import app.net.diag.SpeedTestStatusSource;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;

public class DialTestManager extends ModuleClientBase {

	private static DialTestManager instance;

	/**
	 * Assigned in the constructor, so it stays null until getInstance has first run.
	 */
	public static SpeedTestStatusSource dialClient;

	private NetConfigApi.StatusCallback callback;

	private SpeedTestOpenApi.Netconfigurate netConfig;
	private DialTaskParams taskParams;

	private DialTestManager() {
		dialClient = ModuleClientBase.clientFactory.getSpeedTestStatusSource();
		dialClient.init();
	}

	private void applyNetConfig(int netType, String account, String pppoePassword, String apSsid, String apPassword, String apSecurityMode, String freRequency, String sourceMAC, String bssid) {
		// Type 2 builds a PPPoE setting, 1 builds DHCP and 3 builds an AP setting; any other value
		// falls back to DHCP.
		if (netType == 2) {
			netConfig = SpeedTestOpenApi.getParamToPPPoe(account, pppoePassword);
		} else if (netType == 1) {
			netConfig = SpeedTestOpenApi.getParamToDHCP();
		} else if (netType == 3) {
			netConfig = SpeedTestOpenApi.getParamToAp(apSsid, apPassword, apSecurityMode, freRequency, sourceMAC, bssid);
		} else {
			netConfig = SpeedTestOpenApi.getParamToDHCP();
		}
		SuperModuleNetSetOpenApi.setNetWork(netConfig, netResultCallback);

	}

	private boolean validateConfig(NetConfigApi.NetConfig config) {

		if (config == null) {
			return false;
		}
		// For every type, netType must be 1 to 3 and account and taskId must be non-empty; PPPoE
		// and AP fields are checked only for their own type.
		if (config.netType > 3 || config.netType < 1 || TextUtils.isEmpty(config.account) || TextUtils.isEmpty(config.taskId)) {
			return false;
		}
		if (config.netType == 2 && TextUtils.isEmpty(config.pppoePassword)) {
			return false;
		}
		if (config.netType == 3 && (TextUtils.isEmpty(config.apSsid) || TextUtils.isEmpty(config.apFrequency) || TextUtils.isEmpty(config.apPassword) || TextUtils.isEmpty(config.apSecurityPolicy))) {
			return false;
		}
		/**
		 * 当前频频频点需要加入.0
		 */
		if (config.netType == 3 && !config.apFrequency.contains(".")) {
			// Example: "5" becomes "5.0" while "2.4" is left alone; the caller's config object is
			// changed in place.
			config.apFrequency = config.apFrequency + ".0";
		}
		return true;
	}

	public static DialTestManager getInstance() {
		if (instance == null) {
			instance = new DialTestManager();
		}
		return instance;
	}

	SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {

		@Override
		public void reportState(int i, String s) {

			switch (i) {

				case 225: {
					callback.onResult(225, "超时未返回");
					break;
				}
				case 115: {
					callback.onResult(115, "网络配置失败");
					break;
				}
				case 179: {
					// Only the exact text ApConnected counts as connected; any other text is
					// reported as 180.
					if (!"ApConnected".equals(s)) {
						callback.onResult(180, "ApConnectFail");
					} else {
						// Statuses 16, 17 and 18 get a message; any other status is reported with
						// an empty string.
						new Thread() {
							public void run() {
								int status = DialTestManager.this.runTask(taskParams);
								String statusInfo = "";
								if (status == 16) {
									statusInfo = "拨测开启成功";
								} else if (status == 17) {
									statusInfo = "拨测开启失败";
								} else if (status == 18) {
									statusInfo = "当前正在拨测中";
								}
								callback.onResult(status, statusInfo);
							}
						}.start();
					}
					break;
				}
				case 114: {
					// Sleeps one second on the calling thread before starting the same task thread
					// as the AP case.
					SystemClock.sleep(1000);
					new Thread() {

						public void run() {
							int status = DialTestManager.this.runTask(taskParams);
							String statusInfo = "";
							if (status == 16) {
								statusInfo = "拨测开启成功";
							} else if (status == 17) {
								statusInfo = "拨测开启失败";
							} else if (status == 18) {
								statusInfo = "当前正在拨测中";
							}
							callback.onResult(status, statusInfo);
						}
					}.start();
					break;
				}

			}
		}
	};

	public static class DialTaskParams {
		@SerializedName("account")
		public String account = "senter123bc";
		@SerializedName("taskId")
		public String taskId = "333333333bc";
	}

	public int runTask(DialTaskParams params) {
		return dialClient.startBoce(params);
	}

	public void startDial(NetConfigApi.NetConfig netConfig, NetConfigApi.StatusCallback callback) {


		// A config that fails validateConfig is reported as 228.
		if (!validateConfig(netConfig)) {
			callback.onResult(228, "参数异常");
			return;
		}
		// Params and callback must be stored before applyNetConfig, because netResultCallback
		// reads both when the module answers.
		taskParams = new DialTaskParams();
		taskParams.account = netConfig.account;
		taskParams.taskId = netConfig.taskId;
		this.callback = callback;
		// apMac goes in as the source MAC and apChannel as the bssid, matching applyNetConfig's
		// parameter order.
		applyNetConfig(netConfig.netType, netConfig.account, netConfig.pppoePassword, netConfig.apSsid, netConfig.apPassword, netConfig.apSecurityPolicy, netConfig.apFrequency, netConfig.apMac, netConfig.apChannel);
	}

	public int stopBoce() {
		return dialClient.stopBoce();
	}
}
