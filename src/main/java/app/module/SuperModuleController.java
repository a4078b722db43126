/*
 * Drives a module speed test through the open API layer. init starts the module and relays its
 * info and errors to a DeviceCallback. startSpeedTest validates and stores a TaskConfig, then
 * queries the remote AP state for netType 3, or sends a PPPoE or DHCP setting for types 2 and 1.
 * netCallback launches the test from the stored config turned into JSON, and speedTestCallback
 * relays reports and results to the TaskCallback.
 */
package app.module;

import android.text.TextUtils;

import app.bluetooth.BluetoothChannel;
import app.device.api.DeviceApi;
import app.device.api.TestTaskApi;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;
import com.ralvivan.support.openapi.SuperModuleSpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperModuleController {

	public static SuperModuleController instance;
	private static String TAG = "ZheJiangHelper";

	DeviceApi.DeviceCallback moduleCallback;
	TestTaskApi.TaskCallback uiCallback;

	SpeedTestOpenApi.Netconfigurate netConfig;
	double downBand = 0;
	double upBand = 0;
	TestTaskApi.TaskConfig config = null;

	SuperModuleOpenApi.ModuleInitUiCallback moduleInitCallback = new SuperModuleOpenApi.ModuleInitUiCallback() {

		@Override
		public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty drt) {
			DeviceApi.DeviceInfo2 info = new DeviceApi.DeviceInfo2();
			// The module software version becomes deviceName and the module MAC becomes deviceId.
			info.deviceName = drt.getSpeedModuleSoftVersion();
			info.deviceId = drt.getSpeedModuleMac();
			moduleCallback.onInfo(info);

		}

		@Override
		public void reportState(int i, String s) {
			moduleCallback.onError(i, s);
		}

		// The power-off report is passed on as onConnected.
		@Override
		public void powerOffReport() {
			moduleCallback.onConnected();
		}
	};

	SuperModuleNetSetOpenApi.NetResultInfoUiCallback netCallback = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {

		@Override
		public void reportState(int i, String s) {
			switch (i) {

				// Codes 225, 115 and 114 are forwarded with the API's own text, and unlisted codes
				// are ignored. 179 becomes 180 with ApConnectFail unless the text is exactly
				// ApConnected.
				case 225: {
					SuperModuleController.this.uiCallback.onError(225, s);
					break;
				}
				case 115: {
					SuperModuleController.this.uiCallback.onError(115, s);
					break;
				}
				case 179: {
					if (!"ApConnected".equals(s)) {
						SuperModuleController.this.uiCallback.onError(180, "ApConnectFail");
					} else {
						SuperModuleController.this.launchSpeedTest(toJson(config));
					}
					break;
				}
				case 114: {
					// 114 is reported through onError first. The test is then launched on a new
					// thread after a 500 ms pause, so the sleep does not hold the callback thread.
					SuperModuleController.this.uiCallback.onError(114, s);
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							SuperModuleController.this.launchSpeedTest(toJson(config));
						}
					}.start();
					break;
				}

			}
		}
	};

	SpeedTestOpenApi.UICallback speedTestCallback = new SpeedTestOpenApi.UICallback() {

		@Override
		public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty drt) {

		}

		@Override
		public void ReportTest(int i, String s) {
			uiCallback.onError(i, s);
		}

		@Override
		public void powerOffReport() {

		}

		@Override
		public void speedTestResultReport(int state, SpeedTestOpenApi.SpeedTestResult speedTestResult) {
			// Only speedResult is copied from the result into the TaskResult.
			TestTaskApi.TaskResult res = new TestTaskApi.TaskResult();
			res.data = speedTestResult.speedResult;
			uiCallback.onData(state, res);
		}
	};

	private SuperModuleController() {
	}

	/**
	 * city is sent under the key region and the other fields under their own names; a
	 * JSONException is printed and the partly filled object is still returned.
	 */
	private JSONObject toJson(TestTaskApi.TaskConfig config) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("account", config.account);
			jsonObj.put("region", config.city);
			jsonObj.put("downLoadBand", config.downLoadBand);
			jsonObj.put("upLoadBand", config.upLoadBand);
			jsonObj.put("workNo", config.workNo);
			jsonObj.put("initiationTime", config.initiationTime);
			jsonObj.put("serialNumber", config.serialNumber);
			jsonObj.put("downLoadBand", config.downLoadBand);
			jsonObj.put("serialNumber", config.serialNumber);
			jsonObj.put("downLoadBand", config.downLoadBand);
			jsonObj.put("threadNumber", config.threadNumber);
			jsonObj.put("testTime", config.testTime);
			jsonObj.put("serverUrl", config.serverUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObj;
	}

	/**
	 * Returns false when the JSON cannot be parsed into a config bean or when starting the test
	 * throws; results then flow to speedTestCallback.
	 */
	private boolean launchSpeedTest(JSONObject jsonObject) {
		SpeedTestOpenApi.NetSpeedTestConfigBean netspeedTestConfaigBean;
		try {
			netspeedTestConfaigBean = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonObject.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		try {
			SuperModuleSpeedTestOpenApi.startSpeedTest(netspeedTestConfaigBean, speedTestCallback);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Type 3 needs no extra fields here, because startSpeedTest only queries the AP state for it.
	 */
	private boolean validateConfig(TestTaskApi.TaskConfig config) {

		if (config == null) {
			return false;
		}
		if (config.netType > 3 || config.netType < 1) {
			return false;
		}
		if (TextUtils.isEmpty(config.account)) {
			return false;
		}
		if (TextUtils.isEmpty(config.city)) {
			return false;
		}
		if (TextUtils.isEmpty(config.initiationTime)) {
			return false;
		}
		if (config.netType == 2 && TextUtils.isEmpty(config.password)) {
			return false;
		}

		return true;
	}

	private void queryNetState() {
		// The reply arrives in netCallback, where 179 with ApConnected starts the test.
		SuperModuleNetSetOpenApi.getRemoteApConnectState(netCallback);
	}

	public static SuperModuleController getInstance() {
		if (instance == null) {
			instance = new SuperModuleController();
		}
		return instance;
	}

	public static boolean notifyFirmwareUpdate() throws InterruptedException {

		return SuperModuleOpenApi.notifyfirmwareUpdateByItself();

	}

	private void applyNetConfig() {

		// netType 2 sends PPPoE with account and password; any other type here, which after
		// validation means 1, sends DHCP.
		if (config.netType == 2) {
			netConfig = SpeedTestOpenApi.getParamToPPPoe(config.account, config.password);
		} else {
			netConfig = SpeedTestOpenApi.getParamToDHCP();
		}
		SuperModuleNetSetOpenApi.setNetWork(netConfig, netCallback);

	}

	public void destroy() {

		try {
			// Read state on the Bluetooth channel is reset before the module is destroyed; an
			// InterruptedException is only printed.
			BluetoothChannel.resetReadState();
			SuperModuleOpenApi.destroySuperModlue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void init(DeviceApi.DeviceCallback callback) {
		moduleCallback = callback;
		try {
			// The process type is fixed to Banana116 for this controller.
			SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.Banana116, moduleInitCallback);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void startSpeedTest(TestTaskApi.TaskConfig configt, TestTaskApi.TaskCallback callback) {

		// uiCallback is stored before validation, so a rejected config is reported through it as
		// 228.
		uiCallback = callback;

		boolean invalidParams = validateConfig(configt);
		if (!invalidParams) {
			uiCallback.onError(228, "参数异常");
			return;
		}

		// Only a valid config replaces the stored one. Callbacks from an earlier run read whatever
		// is stored at the moment they fire.
		config = configt;
		downBand = 0;
		upBand = 0;

		if (configt.netType == 3) {
			queryNetState();
		} else if (configt.netType == 2 || configt.netType == 1) {
			applyNetConfig();
		}
	}
}
