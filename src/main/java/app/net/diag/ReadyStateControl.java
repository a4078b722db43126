package app.net.diag;

import app.device.Initializer;

/**
 * 业务层：设备准备就绪查询业务。
 */
public interface ReadyStateControl extends Initializer {

	public boolean isReady();

	/**
	 * Busy is queried separately from ready, so callers may need to check both.
	 */
	public boolean isBusy();

}
