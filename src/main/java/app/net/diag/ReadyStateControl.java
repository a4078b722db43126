/*
 * Declares opening and closing the Wifi6Box, each returning a success flag.
 */
package app.net.diag;

import app.device.Initializer;

/**
 * 业务层：Wifi6Box 开关业务。
 */
public interface ReadyStateControl extends Initializer {

	public boolean openWifi6Box();

	public boolean closeWifi6Box();

}
