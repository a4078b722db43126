/*
 * Routes speed-test calls to a SpeedTestControl once init has created one, and to ModuleFacade's
 * manager until then; whether the static client is null decides the route.
 */
package app.module;

import app.net.diag.SpeedTestControl;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.DeviceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestFacade extends ModuleClientBase {

	private static SpeedTestControl client;

	public static void init(SpeedTestOpenApi.UICallback callback) {

		// The UI callback is bound when the client is created; later calls take no callback.
		client = ModuleClientBase.clientFactory.getSpeedTestControl(callback);
		client.init();
	}

	public static boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean speedTestConfaigBean) {
		if (client != null) {
			return client.startSpeedTest(speedTestConfaigBean);
		} else {
			// This fallback relies on ModuleFacade already having a client.
			return ModuleFacade.startSpeedTest(speedTestConfaigBean);

		}
	}

	public static boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
		if (client != null) {
			// The local client does this through setNetworkParam, while the fallback goes through
			// ModuleFacade.applyNetConfig, which can throw JSONException.
			return client.setNetworkParam(netconfigurate);
		} else {
			return ModuleFacade.applyNetConfig(netconfigurate);

		}
	}

	public static boolean sendJsonParam(JSONObject body) {

		if (client != null) {
			return client.sendJsonParam(body);
		} else {
			return ModuleFacade.sendJsonParam(body);
		}
	}

	public static String getImei() {

		return DeviceInfo2.getImei();
	}

	public static boolean stopSpeedTest() {

		if (client != null) {
			return client.stopSpeedTest();
		} else {
			return ModuleFacade.stopSpeedTest();

		}
	}
}
