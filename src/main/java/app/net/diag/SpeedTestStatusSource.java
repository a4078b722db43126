package app.net.diag;

import app.device.Initializer;
import app.module.DialTestManager;

/**
 * Starts and stops the module's BoCe dial test; each call returns the state the module replies.
 */
public interface SpeedTestStatusSource extends Initializer {

	public int stopBoce();

	public int startBoce(DialTestManager.DialTaskParams argTaskParams);

}
