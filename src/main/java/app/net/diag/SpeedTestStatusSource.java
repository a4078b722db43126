package app.net.diag;

import app.device.Initializer;
import app.module.DialTestManager;

/**
 * Source of a status code and a per-dial-task status query.
 */
public interface SpeedTestStatusSource extends Initializer {

	public int getStatusCode();

	public int queryStatus(DialTestManager.DialTaskParams argTaskParams);

}
