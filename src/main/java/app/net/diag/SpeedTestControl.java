/*
 * Declares the speed-test service. Start, stop, network-parameter and JSON sends return a success
 * flag, while module update, reset and time query return nothing.
 */
package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * 业务层：测速业务。
 */
public interface SpeedTestControl extends Initializer {

	public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean argSpeedTestBean);

	public boolean setNetworkParam(SpeedTestOpenApi.Netconfigurate argSpeedTestBean);

	public boolean sendJsonParam(JSONObject object);

	public void sendSuperModuleUpdate();

	public void resetSpeedTest();

	public void queryCurrentTime();

	public boolean stopSpeedTest();

}
