package app.module;

import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestStatusSource;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * Base of the module facades: clientFactory hands out the controls of the module session that
 * ModuleManager.start opened.
 */
public class ModuleClientBase {

	public static ClientFactory clientFactory = new ClientFactory();

	public static class ClientFactory {

		public SpeedTestControl getSpeedTestControl(SpeedTestOpenApi.UICallback callback) {
			return ModuleManager.currentSession.createSpeedTestControl(callback);
		}

		public NetSettingControl getNetSettingControl() {
			return ModuleManager.currentSession.getNetSettingControl();
		}

		public NetworkLayerTestControl getNetworkLayerTestControl() {
			return ModuleManager.currentSession.createNetworkLayerTestControl();
		}

		public FileOperationControl getFileOperationControl() {
			return ModuleManager.currentSession.createFileOperationControl();
		}

		public SpeedTestStatusSource getSpeedTestStatusSource() {
			return ModuleManager.currentSession.createSpeedTestStatusSource();
		}
	}
}
