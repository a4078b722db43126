/*
 * Sends a command string to AdslScannerApi.dispatch and returns its result unchanged.
 */
package shell.util;

import app.openapi.adsl.AdslScannerApi;

public class ShellCommands {
	public static String run(String command) {
		return AdslScannerApi.dispatch(command);
	}
}
