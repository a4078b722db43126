/*
 * A SpeedTestControl that does nothing: every method returns at once, and each boolean one returns
 * false, so callers see each start, stop or send as failed without any order reaching a module.
 */
package app.net.diag;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

public class NoOpSpeedTestControl implements SpeedTestControl {
	@Override
	public void init() {
		return;
	}

	@Override
	public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean argSpeedTestBean) {
		return false;
	}

	@Override
	public boolean setNetworkParam(SpeedTestOpenApi.Netconfigurate argSpeedTestBean) {
		return false;
	}

	@Override
	public boolean sendJsonParam(JSONObject object) {
		return false;
	}

	@Override
	public void sendSuperModuleUpdate() {
		return;
	}

	@Override
	public void resetSpeedTest() {
		return;
	}

	@Override
	public void queryCurrentTime() {
		return;
	}

	@Override
	public boolean stopSpeedTest() {
		return false;
	}

}
